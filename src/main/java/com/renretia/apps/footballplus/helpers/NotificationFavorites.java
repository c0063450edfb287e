/*
 * Keeps two persisted maps that decide which matches raise notifications: per-match exclusions and
 * excluded teams, plus a third map of flagged euro matches. Each map is loaded lazily from a cache
 * file as JSON by its init method on first use, then kept in memory. Every public read or write
 * calls that init first. The bulk setters parse cached Schedule or Live lists and derive each
 * match's exclusion from whether either team is a favourite, via isFavoriteTeam. They record each
 * result with toggleMatch without saving, then write the whole match map once, while team changes
 * are saved only when the caller asks.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.Schedule;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationFavorites {
	
	/**
	 * Pairs each constant with an int code; fromKey does a linear search over values() and returns
	 * null when no constant has the given code, e.g. fromKey(72) gives CUP while fromKey(1) gives
	 * null.
	 */
	public enum MATCH_TYPE {
		LIGA(2), 
		SCHEDULE(3),
		CUP(72),
		CLEL(50),
		INTERNATIONAL(60),
		REL_SUPER_LIGAUEFA(74);  
		public int intValue;
        private MATCH_TYPE(int value) {
        	intValue = value;
        }
        public int getIntValue() {
            return intValue;
       }
        public static MATCH_TYPE fromKey(int key) {
            for(MATCH_TYPE input : MATCH_TYPE.values()) {
                if( input.getIntValue() == key ) {
                    return input;
                }
            }
            return null;
        }
	}
	
	private Context _context;
	private final String EXCLUDED_MATCHES = "EXCLUDED_MATCHES";
	private final String INITIAL_EURO_MATCHES = "INITIAL_EURO_MATCHES";
	/**
	 * Match id to excluded flag; null means not loaded yet, which is what the init methods check
	 * before reading the cache, and _initielEuroMatches works the same way.
	 */
	private Map<String, Boolean> _excludedMatches = null;
	private Map<String, Boolean> _initielEuroMatches = null;
	
	public NotificationFavorites(Context context)
	{
		_context = context;		
	}
			
	/**
	 * A match counts as excluded only when it has an entry whose value is true; an unknown id or a
	 * false entry both give false.
	 */
	public boolean isMatchExcluded(String idSchedule)
	{
		initNotificationFavorites_ExcludedMatches();
		return _excludedMatches.containsKey(idSchedule) && _excludedMatches.get(idSchedule);
	}
	
	/**
	 * Overwrites any previous flag for the id, since the remove before put has the same result as
	 * put alone. Passing saveImmediately false lets the bulk setters change many entries and write
	 * the file once at the end.
	 */
	public void toggleMatch(String idSchedule, boolean excludeMatch, boolean saveImmediately)
	{
		initNotificationFavorites_ExcludedMatches();
		
		if (_excludedMatches.containsKey(idSchedule))
		{
			_excludedMatches.remove(idSchedule);
			_excludedMatches.put(idSchedule, excludeMatch);
		}
		else			
		{
			_excludedMatches.put(idSchedule, excludeMatch);
		}
		
		if (saveImmediately)
		{
			saveNotificationFavorites_ExcludedMatches();
		}
	}
	
	/**
	 * The empty map is assigned before the read, so if reading or parsing throws, the map stays
	 * empty and later calls return early without retrying. A non-empty cache text replaces it with
	 * the parsed map.
	 */
	private void initNotificationFavorites_ExcludedMatches()
	{
		try
		{
			if (_excludedMatches != null)
				return;
			
			_excludedMatches = new HashMap<String, Boolean>();
			
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
			
			String jsonMap = Globals.readFromCacheFile(_context, EXCLUDED_MATCHES);
			if(!jsonMap.equals("")){
				_excludedMatches  = gson.fromJson(jsonMap, type);
			}
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	/**
	 * Serialises the whole in-memory map and overwrites the cache file; the init call first means
	 * a save before any read still loads the stored entries and does not drop them.
	 */
	private void saveNotificationFavorites_ExcludedMatches()
	{
		try
		{
			initNotificationFavorites_ExcludedMatches();
			
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
	
			String jsonMap = gson.toJson(_excludedMatches, type);
			Globals.writeToCacheFile(_context, EXCLUDED_MATCHES, jsonMap);
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	/**
	 * Parses cacheFile as a Schedule list when isScheduleHandler is true, otherwise as a Live
	 * list, and gives a default only to matches that have no entry yet, so earlier per-match
	 * choices survive. Example: match s1 is absent, its home team is excluded and its away team is
	 * not in the excluded-team map, so isFavoriteTeam(away) is true and s1 is stored as false,
	 * meaning notify.
	 */
	public void setFavoritesBasedOnSettings_SpecificCacheFile(String cacheFile, boolean isScheduleHandler)
	{	
		try
		{
			String s = Globals.readFromCacheFile(_context, cacheFile);
			if (s!= null && s.length() > 0)
			{
				if (isScheduleHandler)
				{
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Schedule>>(){}.getType();
					ArrayList<Schedule> scheduleList = gson.fromJson(s, type);
					if(scheduleList!= null)
					{
						// Both maps must be loaded before the loop, because the containsKey check
						// reads _excludedMatches directly rather than through a public method.
						initNotificationFavorites_ExcludedMatches();
						initNotificationFavorites_ExcludedTeamsLiga();
						
						for(int i = 0; i < scheduleList.size(); i++)
						{
							Schedule sch = scheduleList.get(i);
							if (!_excludedMatches.containsKey(sch.getIdSchedule()))
							{
								if (isFavoriteTeam(sch.getIdTeamHome()) || isFavoriteTeam(sch.getIdTeamAway()))
								{
									toggleMatch(sch.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(sch.getIdSchedule(), true, false);
								}
							}
						}					
						
						//se salveaza lista de meciuri, chiar daca nu s-au facut modificari
						saveNotificationFavorites_ExcludedMatches();
					}
				}
				else
				{
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Live>>(){}.getType();
					ArrayList<Live> liveList = gson.fromJson(s, type);
					if(liveList!= null)
					{
						initNotificationFavorites_ExcludedMatches();
						initNotificationFavorites_ExcludedTeamsLiga();
						
						for(int i = 0; i < liveList.size(); i++)
						{
							Live sch = liveList.get(i);
							if (!_excludedMatches.containsKey(sch.getIdSchedule()))
							{
								if (isFavoriteTeam(sch.getIdTeamHome()) || isFavoriteTeam(sch.getIdTeamAway()))
								{
									toggleMatch(sch.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(sch.getIdSchedule(), true, false);
								}
							}
						}
						
						//se salveaza lista de meciuri, chiar daca nu s-au facut modificari
						saveNotificationFavorites_ExcludedMatches();
					}				
				}
			}
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	/**
	 * Walks every navigation item and, for league, grouped-live and international-live entries,
	 * reads the matching cached list and resets each listed match to the team-based default.
	 * Unlike the specific-cache variant there is no containsKey check, so per-match choices for
	 * listed matches are overwritten. An exception anywhere stops the remaining items and is only
	 * logged.
	 */
	public void setFavoritesBasedOnSettings_FromSettingsScreen()
	{	
		try
		{
	    	NavigationAdapter navigationAdapter = GlobalsToOverride.getNavigationAdapter(_context);
	    	for (int i = 0 ; i < navigationAdapter.getCount() ; i++)
	    	{
	    		NavigationItem navigationItem = navigationAdapter.getItem(i);
	    		if (navigationItem.getNavigationType() == NavigationAdapter.NavigationType.LIGA)
	    		{
					String cacheFile =  Globals.readFromCacheFile(_context, Globals.getCurrentCacheScheduleFromSpecificHandler(navigationItem.getHandler()));
					if (cacheFile!= null && cacheFile.length() > 0)
					{
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Schedule>>(){}.getType();
						ArrayList<Schedule> scheduleList = gson.fromJson(cacheFile, type);
						if(scheduleList!= null) 
						{
							initNotificationFavorites_ExcludedMatches();
							initNotificationFavorites_ExcludedTeamsLiga();
							
							for(int j = 0; j < scheduleList.size(); j++)
							{
								Schedule sch = scheduleList.get(j);
								if (isFavoriteTeam(sch.getIdTeamHome()) || isFavoriteTeam(sch.getIdTeamAway()))
								{
									toggleMatch(sch.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(sch.getIdSchedule(), true, false);
								}
							}

							//se salveaza lista de meciuri, chiar daca nu s-au facut modificari
							saveNotificationFavorites_ExcludedMatches();
						}
					}				
					
	    			// tp becomes 122 when the current handler is one of the two named handlers,
	    			// otherwise 2, and is passed as the second argument when building the live
	    			// cache file name.
	    			String tp = "2";
	    			if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
					{
						tp = "122";						
					}
					
					cacheFile = Globals.readFromCacheFile(_context, Globals.getCurrentCacheLiveFromSpecificHandler(navigationItem.getHandler(), tp,""));
					if (cacheFile!= null && cacheFile.length() > 0)
					{
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Live>>(){}.getType();
						ArrayList<Live> liveList = gson.fromJson(cacheFile, type);
						if(liveList!= null)
						{
							initNotificationFavorites_ExcludedMatches();
							initNotificationFavorites_ExcludedTeamsLiga();
							
							for(int j = 0; j < liveList.size(); j++)
							{
								Live sch = liveList.get(j);
								if (isFavoriteTeam(sch.getIdTeamHome()) || isFavoriteTeam(sch.getIdTeamAway()))
								{
									toggleMatch(sch.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(sch.getIdSchedule(), true, false);
								}
							}
							
							//se salveaza lista de meciuri, chiar daca nu s-au facut modificari
							saveNotificationFavorites_ExcludedMatches();
						}				
					}
				}
				else if (navigationItem.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP)
				{
	    			// The grouped-live cache name is built from the item's liga tag, so each group
	    			// is read from its own file.
	    			String url = Globals.getCurrentCacheLive("65", "gt=15&idg=" + navigationItem.getLigaTag());
					
					String cacheFile = Globals.readFromCacheFile(_context, url);
					if (cacheFile!= null && cacheFile.length() > 0)
					{
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Live>>(){}.getType();
						ArrayList<Live> liveList = gson.fromJson(cacheFile, type);
						if(liveList!= null)
						{
							initNotificationFavorites_ExcludedMatches();
							initNotificationFavorites_ExcludedTeamsLiga();
							
							for(int j = 0; j < liveList.size(); j++)
							{
								Live sch = liveList.get(j);
								if (isFavoriteTeam(sch.getIdTeamHome()) || isFavoriteTeam(sch.getIdTeamAway()))
								{
									toggleMatch(sch.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(sch.getIdSchedule(), true, false);
								}
							}
							
							//se salveaza lista de meciuri, chiar daca nu s-au facut modificari
							saveNotificationFavorites_ExcludedMatches();
						}				
					}
				}
	    		else if (navigationItem.getNavigationType() == NavigationAdapter.NavigationType.INTERNATIONAL_LIVE)
				{
	    			String url = Globals.getCurrentCacheLive("67", "");
					
					String cacheFile = Globals.readFromCacheFile(_context, url);
					if (cacheFile!= null && cacheFile.length() > 0)
					{
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Live>>(){}.getType();
						ArrayList<Live> liveList = gson.fromJson(cacheFile, type);
						if(liveList!= null)
						{
							initNotificationFavorites_ExcludedMatches();
							initNotificationFavorites_ExcludedTeamsLiga();
							
							for(int j = 0; j < liveList.size(); j++)
							{
								Live sch = liveList.get(j);
								if (isFavoriteTeam(sch.getIdTeamHome()) || isFavoriteTeam(sch.getIdTeamAway()))
								{
									toggleMatch(sch.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(sch.getIdSchedule(), true, false);
								}
							}
							
							//se salveaza lista de meciuri, chiar daca nu s-au facut modificari
							saveNotificationFavorites_ExcludedMatches();
						}				
					}
				}
	    	}    	
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
/* Favorite teams section */
	
	private final String EXCLUDED_TEAMS_LIGA = "EXCLUDED_TEAMS_LIGA";
	private Map<String, Boolean> _excludedTeamsLiga = null;
	
	/**
	 * A team is a favourite unless its id is a key in the excluded-teams map; the stored value is
	 * ignored. Any exception yields true, so matches are notified by default.
	 */
	public boolean isFavoriteTeam(String idTeam)
	{
		boolean isFavourite = true;
		
		try
		{
			initNotificationFavorites_ExcludedTeamsLiga();
			
			isFavourite = !_excludedTeamsLiga.containsKey(idTeam);						
		}
		catch(Exception ex)
		{
			isFavourite = true;			
		}
		
		return isFavourite;
	}	
		
	/**
	 * Marks the team as excluded, that is not a favourite; an existing entry is left unchanged.
	 * The file is written only when isAjaxCall is true, otherwise the caller must call
	 * saveNotificationFavorites_ExcludedTeams later. Exceptions are dropped without logging.
	 */
	public void putInMapAndSave_ExcludedTeams(String idTeam, boolean isAjaxCall)
	{
		try
		{
			initNotificationFavorites_ExcludedTeamsLiga();
			
			if(!_excludedTeamsLiga.containsKey(idTeam))
			{
				_excludedTeamsLiga.put(idTeam,true);
			}
						
			if (isAjaxCall)
				saveNotificationFavorites_ExcludedTeams();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Makes the team a favourite again by dropping its key, and an absent id changes nothing; the
	 * save rule is the same as in putInMapAndSave_ExcludedTeams.
	 */
	public void removeFromMapAndSave_ExcludedTeams(String idTeam, boolean isAjaxCall)
	{
		try
		{
			initNotificationFavorites_ExcludedTeamsLiga();
			
			if(_excludedTeamsLiga.containsKey(idTeam))
			{
				_excludedTeamsLiga.remove(idTeam);
			}
						
			if (isAjaxCall)
				saveNotificationFavorites_ExcludedTeams();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void saveNotificationFavorites_ExcludedTeams()
	{
		try
		{
			initNotificationFavorites_ExcludedTeamsLiga();
			
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
	
			String jsonMap = gson.toJson(_excludedTeamsLiga, type);
			// The file name is EXCLUDED_TEAMS_LIGA with a suffix from
			// Globals.getKeyForWorldApp(""), and init reads the same name, so both places must
			// keep building it the same way.
			Globals.writeToCacheFile(_context, EXCLUDED_TEAMS_LIGA + Globals.getKeyForWorldApp(""), jsonMap);
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	private void initNotificationFavorites_ExcludedTeamsLiga()
	{
		try
		{
			if (_excludedTeamsLiga != null)
				return;		
			
			_excludedTeamsLiga = new HashMap<String, Boolean>();
			
			String jsonMap = Globals.readFromCacheFile(_context, EXCLUDED_TEAMS_LIGA + Globals.getKeyForWorldApp(""));
			if(!jsonMap.equals("")){
			
				Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
				Gson	gson = new Gson();
				_excludedTeamsLiga  = gson.fromJson(jsonMap, type);
				
			}
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	/**
	 * Same lazy-load pattern as the excluded-matches map, reading the INITIAL_EURO_MATCHES file.
	 */
	private void initNotificationFavorites_InitielEuroMatches()
	{
		try
		{
			if (_initielEuroMatches != null)
				return;
			
			_initielEuroMatches = new HashMap<String, Boolean>();
			
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
			
			String jsonMap = Globals.readFromCacheFile(_context, INITIAL_EURO_MATCHES);
			if(!jsonMap.equals("")){
				_initielEuroMatches  = gson.fromJson(jsonMap, type);
			}
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	private void saveNotificationFavorites_InitielEuroMatches()
	{
		try
		{
			initNotificationFavorites_InitielEuroMatches();
			
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
	
			String jsonMap = gson.toJson(_initielEuroMatches, type);
			Globals.writeToCacheFile(_context, INITIAL_EURO_MATCHES, jsonMap);
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	/**
	 * True only for an id stored with value true; setFavoritesForEuroMatches only ever stores
	 * true.
	 */
	public boolean containsInitielEuroMatches(String idSchedule)
	{
		initNotificationFavorites_InitielEuroMatches();
		return _initielEuroMatches.containsKey(idSchedule) && _initielEuroMatches.get(idSchedule);
	}
	
	/**
	 * Stores the matches of the downloaded euro round (Live JSON) whose home or away team Team or
	 * TeamCup knows.
	 */
	public void setFavoritesForEuroMatches(String jsonData)
	{
		try
		{
			ArrayList<Live> liveList = new Gson().fromJson(jsonData, new TypeToken<ArrayList<Live>>(){}.getType());
			initNotificationFavorites_InitielEuroMatches();
			// Entries are only added, never removed, so matches flagged by earlier calls stay
			// flagged after a new download.
			for (Live live : liveList)
			{
				if (Team.containsTeamHomeOrTeamAway(_context, live.getIdTeamHome(), live.getIdTeamAway()) || TeamCup.containsTeamHomeOrTeamAway(live.getIdTeamHome(), live.getIdTeamAway()))
				{
					_initielEuroMatches.put(live.getIdSchedule(), true);
				}
			}
			// Writes once after the loop, even when nothing was added.
			saveNotificationFavorites_InitielEuroMatches();
		}
		catch(Exception ex)
		{
			Globals.log(ex);
		}
	}
}
