/*
 * Shows a checklist of teams in a preference dialog and stores the checked team ids as one
 * semicolon-joined string. onPrepareDialogBuilder fills _items and the parallel _teamIds array
 * from one of three sources: the world-app team cache (with a leading all/none row), the cached
 * standings of one league, or the standings of every live group. restoreCheckedEntries then marks
 * the stored ids in _clickedDialogEntryIndices, and FavoriteTeamsAdapter renders one checkbox per
 * item and writes clicks back into that shared array by position. onDialogClosed turns the array
 * into the stored value, records unchecked teams as excluded in NotificationFavorites, and fires
 * the registered callback.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.models.TeamItemLight;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteTeamsListPreference extends ListPreference
{
  /**
   * Joins ids when saving and splits them when reading, so stored values look like "7;9".
   */
  private static final String SEPARATOR = ";";
  /**
   * Read from the "myLigaTag" XML attribute; it stays null with the single-argument constructor or
   * when the attribute is absent, which selects the world-app team list.
   */
  private String _ligaTag;
  private Context _context;
  /**
   * Parallel to _items and _clickedDialogEntryIndices: index i in all three refers to the same
   * team.
   */
  private String[] _teamIds;
  private boolean[] _clickedDialogEntryIndices;
  private List<FavoriteTeamsItem> _items;
  private IMyCallBack _iMyCallBack;
  /**
   * Set only while showMeFirstTime runs its synthetic close, so the callback is not fired then.
   */
  private boolean _fromShowMeFirst = false;

  public FavoriteTeamsListPreference(Context context) 
  {
    super(context);
    _context=context;
  }

  public FavoriteTeamsListPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      _context=context;
      _ligaTag=attrs.getAttributeValue("http://renretia.dk", "myLigaTag");
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
  {
    try
    {
      // Rebuilt on every opening, so the checks come from the stored value, not from earlier
      // unsaved clicks.
      _items = new ArrayList<FavoriteTeamsItem>();
      ArrayList<Standings> mList=new ArrayList<Standings>();
      
      // Built in code (world app) there is no liga tag: the list is the downloaded team list.
      if (_ligaTag == null)
      {
        prepareForWorldApp();
        restoreCheckedEntries();
        builder.setAdapter(new FavoriteTeamsAdapter(_context, R.layout.favorite_teams_listpreference_item, _items), null);
        return;
      }

      // "INT_ENDSPIEL" merges the standings of all LIVE_WITH_GROUP navigation entries instead of
      // reading one league.
      boolean isLive=_ligaTag.equals("INT_ENDSPIEL");
      if (!isLive)
      {
        NavigationAdapter nav=GlobalsToOverride.getNavigationAdapter(_context);
        NavigationItem item=null;
        
        // Linear search for the navigation entry with this tag; if none matches, item stays null
        // and the getHandler call below throws, which the outer catch logs, leaving the builder
        // without an adapter.
        for (int i=0; i<nav.getCount(); i++)
        {
          if (nav.getItem(i).getLigaTag().equals(_ligaTag))
          {
            item=nav.getItem(i);
            break;
          }
        }
        
        String data=Globals.readFromCacheFile(_context, Globals.getCurrentCacheStandingFromSpecificHandler(item.getHandler()));
        mList=new Gson().fromJson(data, new TypeToken<ArrayList<Standings>>() {}.getType());
        // Nothing cached yet: the dialog lists no teams.
        if (mList==null)
          mList=new ArrayList<Standings>();
      }
      else
      {
        NavigationAdapter nav=GlobalsToOverride.getNavigationAdapter(_context);
        for (int i=0; i<nav.getCount(); i++)
        {
          NavigationItem item=nav.getItem(i);
          if (item.getNavigationType()==NavigationAdapter.NavigationType.LIVE_WITH_GROUP)
          {
            // Each group's cache key is built from the same post parameters used for its live
            // table, with the group's tag as idg.
            String keyPostParams="gt=15&idg="+item.getLigaTag();
            String key=Globals.getCurrentCacheStandingLiveTable(keyPostParams);
            String json=Globals.readFromCacheFile(_context, key);
            if (json!=null && json.length()>0)
            {
              ArrayList<Standings> possibleList=new Gson().fromJson(json, new TypeToken<ArrayList<Standings>>() {}.getType());
              for (int s=0; s<possibleList.size(); s++)
                mList.add(possibleList.get(s).clone());
            }
          }  
        }
      }
        
      // Standings also acts as the comparator; a fresh instance switched to name order is enough
      // to sort the list.
      Standings dummy=new Standings();
      dummy.makeItSortByName(_context);
      Collections.sort(mList, dummy);
      
      _teamIds = new String[mList.size()];

      for (int i=0; i<mList.size(); i++)
      {
        FavoriteTeamsItem favoriteTeamsItem = new FavoriteTeamsItem();
        favoriteTeamsItem._teamId=mList.get(i).getIdTeam();
        // Falls back to the online-cache team name when the standings carry an empty long name.
        favoriteTeamsItem._teamName=mList.get(i).getTeamLongName(_context).equals("") ? Team.getTeamItemFromOnlineCache(_context, mList.get(i).getIdTeam()).getTeamName() : mList.get(i).getTeamLongName(_context);
        _items.add(favoriteTeamsItem);
        _teamIds[i]=mList.get(i).getIdTeam();
      }

      // Sized to mList so positions match _items and _teamIds; this path has no all/none row.
      _clickedDialogEntryIndices = new boolean[mList.size()];
      
      restoreCheckedEntries();
      FavoriteTeamsAdapter adapter = new FavoriteTeamsAdapter(_context, R.layout.favorite_teams_listpreference_item, _items);
      builder.setAdapter(adapter, null);
    } 
    catch (Exception ex)
    {
      Globals.log(ex);
    }
    
  }

  /**
   * Runs the close path as if confirmed, with the flag keeping the callback quiet, then opens the
   * dialog; if no dialog has been prepared yet, _teamIds is null and the close path saves nothing.
   */
  public void showMeFirstTime()
  {
    try
    {
      _items = new ArrayList<FavoriteTeamsItem>();
      _fromShowMeFirst=true;
      onDialogClosed(true);
      _fromShowMeFirst=false;
      showDialog(null);
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  private void prepareForWorldApp()
  {
    try
    {
      // When the cached data is an empty string, _items stays empty and the boolean array below
      // gets length zero.
      String data=Globals.readFromCacheFile(_context, "TEAM-SETTINGS-"+Globals.getKeyForWorldApp(""));
      if (!data.equals(""))
      {
        ArrayList<TeamItemLight> mList=new Gson().fromJson(data, new TypeToken<ArrayList<TeamItemLight>>() {}.getType());
        for (int i=0; i<mList.size(); i++)
        {
          FavoriteTeamsItem favoriteTeamsItem = new FavoriteTeamsItem();
          favoriteTeamsItem._teamId=mList.get(i).getIdTeam();
          
          // A non-empty alternative name takes precedence over the cached team name.
          String temp=Team.getAlternativeTeamName(_context, favoriteTeamsItem._teamId);
          if (!temp.equals(""))
            favoriteTeamsItem._teamName=temp;
          else
            favoriteTeamsItem._teamName=mList.get(i).getTeamName();
          
          _items.add(favoriteTeamsItem);
        }
  
        // Sorting happens before copying ids, so _teamIds[i+1] matches _items[i]; after the
        // all/none row is inserted at 0, _teamIds[i] matches _items[i] again.
        Collections.sort(_items, new FavoriteTeamsItem());
  
        // One extra slot for the "-1" all/none entry: three cached teams give four ids and, after
        // insertion, four items.
        _teamIds=new String[mList.size()+1];
  
        for (int i=0; i<_items.size(); i++)
        {
          _teamIds[i+1]=_items.get(i)._teamId;
        }

        // All entry:
        _teamIds[0]="-1";
        FavoriteTeamsItem favoriteTeamsItem = new FavoriteTeamsItem();
        favoriteTeamsItem._teamId="-1";
        favoriteTeamsItem._teamName=_context.getText(R.string.txtFavoriteTeamAll).toString().toUpperCase()+" / "+_context.getText(R.string.txtFavoriteTeamNone).toString().toUpperCase();
        
        _items.add(0, favoriteTeamsItem);
      }

      // Sized after the all/none row is inserted, so it covers every row.
      _clickedDialogEntryIndices = new boolean[_items.size()];
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Also serves as its own comparator, ordering by name with String.compareTo, which is
   * case-sensitive: "Zeta" sorts before "alpha".
   */
  private static class FavoriteTeamsItem implements Comparator<FavoriteTeamsItem> 
  {
    private String _teamId;
    private String _teamName;

    public int compare(FavoriteTeamsItem favRes1, FavoriteTeamsItem favRes2) {
      return favRes1._teamName.compareTo (favRes2._teamName);
    }
  }

  private static class ViewHolder 
  {
    protected CheckBox _check_box;
  }

  private class FavoriteTeamsAdapter extends ArrayAdapter<FavoriteTeamsItem> 
  {
    private List<FavoriteTeamsItem> _items;
    private Context _context;
    private int _resource;

    public FavoriteTeamsAdapter(Context context, int resource, List<FavoriteTeamsItem> items) 
    {
      super(context, resource, items);
      _context = context;
      _resource = resource;
      _items = items;
    }

    public View getView(final int pos, View inView, ViewGroup parent) 
    {
      View v = inView;
      try
      {
        ViewHolder viewHolder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, ignoring inView, so each row gets fresh listeners
        // and the ViewHolder is never reused.
        v = inflater.inflate(_resource, parent, false);

        viewHolder._check_box = (CheckBox) v.findViewById(R.id.check_box);
        viewHolder._check_box.setPadding(50,0,0,0);
        
        // Set explicit colors below API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
          v.setBackgroundColor(Color.WHITE);
          viewHolder._check_box.setTextColor(Color.BLACK);
        }
        
        // The "-1" row copies its checked state into every index, and notifyDataSetChanged redraws
        // the visible rows to match.
        if (_items.get(pos)._teamId.equals("-1"))
        {
          viewHolder._check_box.setOnClickListener(new View.OnClickListener() 
          {
            public void onClick(View view)
            {
               try
               {
                 CheckBox checkBox = (CheckBox) view;
                 
                 for (int i=0; i<_items.size(); i++)
                 {
                   _clickedDialogEntryIndices[i] = checkBox.isChecked();
                 }
                 notifyDataSetChanged();
               }
               catch (Exception ex)
               {
                 Globals.log(ex);
               }
            }
          });
        }
        
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        viewHolder._check_box.setFocusable(false);
        
        // The position travels in the tag so the shared listener knows which index to update.
        viewHolder._check_box.setTag(pos);
        viewHolder._check_box.setText(_items.get(pos)._teamName);
        // The checked state is set before the listener is attached, so restoring it does not write
        // back into the array.
        viewHolder._check_box.setChecked(_clickedDialogEntryIndices[pos]);
        viewHolder._check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
              try
              {
                int selectedPosition = (Integer) buttonView.getTag();
                _clickedDialogEntryIndices[selectedPosition] = isChecked;
              }
              catch (Exception ex)
              {
                Globals.log(ex);
              }
            }
        });
      }
      catch (Exception ex)
      {
        Globals.log(ex);
      }
      return v;
    }
  }

  /**
   * Null means nothing was ever stored and leads restoreCheckedEntries to check everything, while
   * "" yields an empty array and so no checks. Otherwise "12;34" becomes ["12","34"]; split drops
   * trailing empty pieces.
   */
  public static String[] parseStoredValue(CharSequence val) {
      if (val == null) {
          return null;
      }
      else
      {
          if ("".equals(val)) {
              return new String[0];
          }
          else {
              return ((String)val).split(SEPARATOR);
          }
      }
  }

  /**
   * Unlike parseStoredValue, null and "" both give an empty set.
   */
  public static Set<String> parseStoredValueAsSet(CharSequence val) {
      Set<String> set = new HashSet<String>();

      if (val != null && !"".equals(val)) {
          String[] sep = ((String)val).split(SEPARATOR);
          for (String s : sep) {
            set.add(s);
          }
      }
      return set;
  }

  private void restoreCheckedEntries()
  {
    try
    {
      String[] entryValues = _teamIds;
  
      // Each stored id is trimmed and marks only the first matching index; ids no longer in the
      // list are ignored.
      String[] vals = parseStoredValue(getValue());
      if (vals != null) 
      {
          for (int i=0; i<vals.length; i++) 
          {
            String val = vals[i].trim();
            for (int j=0; j<entryValues.length; j++)
            {
              String entryVal = entryValues[j];
              if (entryVal.equals(val)) {
                  _clickedDialogEntryIndices[j] = true;
                  break;
              }
            }
          }
      }
      else
      {
        // First init
        for (int j=0; j<entryValues.length; j++)
        {
          _clickedDialogEntryIndices[j] = true;
        }
      }
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  @Override
  protected void onBindView(View view) {
      super.onBindView(view);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) 
  {
    try
    {
      // Checked ids are appended with a trailing separator, for example ids ["-1","7","9"] with
      // checks [false,true,true] give "7;9;". Checked teams are removed from the excluded map and
      // unchecked ones added, and the map is saved once after the loop.
      String[] entryValues=_teamIds;
      if (positiveResult && entryValues != null) 
      {
        NotificationFavorites checkList=new NotificationFavorites(_context);
        
        StringBuffer value = new StringBuffer();
        for (int i=0; i<entryValues.length; i++) {
            if (_clickedDialogEntryIndices[i]) 
            {
                value.append(entryValues[i]).append(SEPARATOR);
                checkList.removeFromMapAndSave_ExcludedTeams(entryValues[i].toString(), false);
            }
            else
            {
              checkList.putInMapAndSave_ExcludedTeams(entryValues[i].toString(), false);
            }
        }
        
        checkList.saveNotificationFavorites_ExcludedTeams();
        
        // The change listener receives the buffer with its trailing separator, and the value is
        // trimmed only after acceptance. The excluded teams above are saved even if the listener
        // rejects the change.
        if (callChangeListener(value)) {
            String val = value.toString();
            // Strips the final separator, turning "7;9;" into "7;9".
            if (val.length() > 0) { val = val.substring(0, val.length()-SEPARATOR.length()); }
            setValue(val);
        }
        
        // Runs after setValue so favorites are derived from the newly stored settings.
        checkList.setFavoritesBasedOnSettings_FromSettingsScreen();
      }
      
      
      // Fires on cancel as well as confirm, but not during showMeFirstTime.
      if (_iMyCallBack!=null && !_fromShowMeFirst)
        _iMyCallBack.callBackCall();
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  public void setMyCallBack(final IMyCallBack iMyCallBack) {
    _iMyCallBack = iMyCallBack;
  }
  
  public interface IMyCallBack {
    void callBackCall();
  }
}
