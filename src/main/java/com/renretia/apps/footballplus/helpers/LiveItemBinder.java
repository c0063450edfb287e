/*
 * Shows football matches in list rows and opens a per-match popup on tap. bindItem(Schedule) wraps
 * a Schedule in a Live, lets bindItem(Live) fill the row, then overrides its scores, icons and TV
 * logo. Tapping a row downloads extra event data on a worker thread and hands it to the UI thread
 * through a throwaway TextView and a Handler. showLivePopup turns that data into goals, details
 * and lineup panels. The lineup is fetched only on the first tap of its tab, by downloadLineup,
 * and drawn either as a LineupView field or as a plain list of rows.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Lineup;
import com.renretia.apps.footballplus.models.LineupItem;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.LiveMatchInfoExtra;
import com.renretia.apps.footballplus.models.Schedule;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.models.TeamItem;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so each call works only from its arguments and one instance can bind any number
 * of rows.
 */
public class LiveItemBinder {
	/**
	 * Binds a schedule entry by delegating to bindItem(Live) and then correcting what that call
	 * leaves wrong for schedules: scores, favorite/status icons, the TV logo and the divider. A
	 * null schedule id hides the whole row. isLastMatch only controls the divider under the row.
	 */
	public void bindItem(final Schedule schedule, final Activity activity, final LiveItemViewHolder item, final NotificationFavorites notificationFavorites, boolean isLastMatch) {
		String tmp;
		
		try {
			if (schedule.getIdSchedule() == null)
				item._vItemView.setVisibility(View.GONE);
			else {
				// Set explicitly because view holders are reused, and a row hidden for an earlier
				// null-id entry would otherwise stay hidden.
				item._vItemView.setVisibility(View.VISIBLE);
				Live live = new Live(schedule.getIdSchedule(), schedule.getScoreHome(), schedule.getScoreAway(), schedule.getMatchTime(), schedule.getIdTeamHome(), schedule.getIdTeamAway(), 
										schedule.getScoreHalfTimeHome(), schedule.getScoreHalfTimeAway(), schedule.isLineupConfirmedStringValue(), 
										schedule.getTeamLogoGuid1(), schedule.getTeamLogoGuid2());
			
				// Passing true makes the delegate skip score text and use plain team names;
				// standings are null because schedules show no table position.
				bindItem(live, activity, item, true , null , notificationFavorites) ;
				
				// Overrides the delegate's choice: there the favorite button also depends on
				// showNotificationFavorite(), while here every unfinished schedule row shows it.
				if (schedule.isFinished()) {
					item._ivMatchStatus.setVisibility(View.VISIBLE);
					item._ibFavorite.setVisibility(View.GONE);
				}
				else {
					item._ivMatchStatus.setVisibility(View.GONE);
					item._ibFavorite.setVisibility(View.VISIBLE);
				}
				
				// Needed here because the delegate sets score text only when isSchedule is false.
				item._tvScoreHome.setText(schedule.getHalfTimeAndLiveScoreHome());
				item._tvScoreAway.setText(schedule.getHalfTimeAndLiveScoreAway());
				
				// The delegate has just hidden the TV logo in every case, so it reappears only for
				// an unfinished match with a non-empty TV id; finished matches keep it hidden.
				tmp = schedule.getIdTv();
				if (tmp == null || tmp.equals("")) 
					item._ivTvLogo.setVisibility(View.GONE);
				else {
					if (!schedule.isFinished()) {
						item._ivTvLogo.setVisibility(View.VISIBLE);
						TV.setTvLogo(activity, item._ivTvLogo, schedule.getIdTv());
					}
				}
				
				if (isLastMatch)
					item._llMatchDivider.setVisibility(View.GONE);
				else
					item._llMatchDivider.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception ex) {
			// Any exception stops binding at that point, so the row may be left partly filled from
			// its previous content.
			Globals.log(ex);
		}
	}
	
	/**
	 * Builds the prefix put in front of the match time, always ending with a space when not empty.
	 * For example, SUPERCUP yields "(SC) ", and any game type not listed yields "".
	 */
	private String getGameTypeAsString(Context context, Globals.GAME_TYPE gameType)
	{
		if (gameType == Globals.GAME_TYPE.RELEGATION)
			return  "(" + context.getString(R.string.txtStandingOut) + ") ";
		else if (gameType == Globals.GAME_TYPE.SUPERCUP)
			return "(SC) ";
		else if (gameType == Globals.GAME_TYPE.LIGAUEFAQUAL)
			return "(EQ) ";
		else
			return "";				
	}
	
	/**
	 * Fills one row from a Live item. isSchedule true means plain team names and no score text.
	 * Otherwise names depend on item._matchType, which the caller must already have set, and
	 * standings are used only for the default match type. The method also installs the click
	 * listener that loads and shows the match popup.
	 */
	public void bindItem(final Live live, final Activity activity, final LiveItemViewHolder item, boolean isSchedule, ArrayList<Standings> standings, NotificationFavorites notificationFavorites) {
		String tmp;
		
		try {
			TeamItem teamItemHome = Team.getTeamItemFromOnlineCache(activity, live.getIdTeamHome());
			TeamItem teamItemAway = Team.getTeamItemFromOnlineCache(activity, live.getIdTeamAway());
			
			//Set hidden elements
			item._tvIdSchedule.setText(live.getIdSchedule());
			item._tvIdTeamHome.setText(live.getIdTeamHome());
			item._tvIdTeamAway.setText(live.getIdTeamAway());
			item._tvIdLigaType.setText(live.getLigaTypeId());
			
			//Set match time
			String groupName = "";
			// getGroupName() must not be null here. A group "A" gives " (<group label> A)", with
			// the label's first character made upper case.
			if (!live.getGroupName().equals(""))
				groupName = " (" + Globals.onlyFirstCharIsUpper(activity.getText(R.string.txtGroup).toString()) + " " + live.getGroupName() + ")";			
			
			// For example, a SUPERCUP game in group "A" becomes "(SC) " + converted kick-off time
			// + " (<group label> A)".
			String matchTime = getGameTypeAsString(activity, live.getGameType()) + 
						   	   Globals.convertUtcMatchTimeToPhoneTimeZone_Long(live.getTimeSince1970()) + groupName;

			item._tvMatchTime.setText(matchTime);

			//Set status text
			setStatusText(activity, item._tvStatusText, live);

			// Makes the status text blink for active matches: alpha goes from 1 to 0 in 100 ms
			// after a 300 ms start offset, then reverses, forever.
			if (live.isActive()) {
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
	            anim.setDuration(100); //You can manage the blinking time with this parameter
	            anim.setStartOffset(300);
	            anim.setRepeatMode(Animation.REVERSE);
	            anim.setRepeatCount(Animation.INFINITE);
	            item._tvStatusText.startAnimation(anim);
			}
			else {
				// Needed because rows are recycled; without it a row reused for an inactive match
				// would keep blinking.
				item._tvStatusText.clearAnimation();
			}

			//Show status icon (finished or favorite)
			if (live.isFinished()) {
				// Finished matches show the status icon instead of the favorite button. The TV
				// logo is hidden in both branches and only bindItem(Schedule) may show it again.
				item._ivMatchStatus.setVisibility(View.VISIBLE);
				item._ibFavorite.setVisibility(View.GONE);
				item._ivTvLogo.setVisibility(View.GONE);
			}
			else {
				item._ivMatchStatus.setVisibility(View.GONE);
				if (live.showNotificationFavorite()) {
					item._ibFavorite.setVisibility(View.VISIBLE);
				}
				else {
					item._ibFavorite.setVisibility(View.GONE);
				}
				item._ivTvLogo.setVisibility(View.GONE);					
			}
			
			//Set notification favorite image
			if (notificationFavorites.isMatchExcluded(live.getIdSchedule())) {
				// An excluded match shows the unchecked image. The image is updated even when the
				// button is hidden, so it is correct if another path makes the button visible.
				item._ibFavorite.setBackgroundResource(R.drawable.favorite_states_unchecked);
			}
			else {
				item._ibFavorite.setBackgroundResource(R.drawable.favorite_states_checked);
			}

			//Set team logos/dots depending on settings
			if (Globals.NEW_SETTINGS.showTeamLogo()) {
				// With logos off, dots reflect the live score. At 2:1 home gets green and away
				// red, at 1:2 the reverse, and at 0:0 or 1:1 both get grey.
				Team.setTeamLogo(activity, item._ivTeamIconHome, live.getTeamLogoGuid1());
				Team.setTeamLogo(activity, item._ivTeamIconAway, live.getTeamLogoGuid2());

			}
			else {
				// Compares the integer forms of the live scores.
				if (live.getScoreLiveHomeAsInt() > live.getScoreLiveAwayAsInt()) {
					item._ivTeamIconHome.setImageResource(R.mipmap.dot_green);
					item._ivTeamIconAway.setImageResource(R.mipmap.dot_red);
				}
				else if (live.getScoreLiveHomeAsInt() < live.getScoreLiveAwayAsInt()) {
					item._ivTeamIconHome.setImageResource(R.mipmap.dot_red);
					item._ivTeamIconAway.setImageResource(R.mipmap.dot_green);
				}
				else {
					item._ivTeamIconHome.setImageResource(R.mipmap.dot_grey);
					item._ivTeamIconAway.setImageResource(R.mipmap.dot_grey);						
				}
			}

			// Home and away names follow the same rules. CLEL uses the TeamCLEL name map, CUP uses
			// TeamCup, INTERNATIONAL uses the long name, and any other type gets the cached team
			// name plus a table position such as " (#3)" when standings are given.
			if (isSchedule) {
				item._tvTeamNameHome.setText(teamItemHome.getTeamName());
			}
			else {
				//LiveItemViewHolder._matchType has already been set at this stage
				if (item._matchType == NotificationFavorites.MATCH_TYPE.CLEL)				
					item._tvTeamNameHome.setText(TeamCLEL.TeamNames.get(live.getIdTeamHome()));					
				else if (item._matchType == NotificationFavorites.MATCH_TYPE.CUP)				
					item._tvTeamNameHome.setText(TeamCup.getTeamName(live.getIdTeamHome()));					
				else if (item._matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL)				
					item._tvTeamNameHome.setText(live.getTeamLongNameHome(activity));	
				else {
					// getStandingPos returns "" when the team is not found or has played no games,
					// so the name then stays unchanged.
					if (standings != null) {
						tmp = getStandingPos(standings, live.getIdTeamHome());
						tmp = teamItemHome.getTeamName() + tmp;
					}
					else
						tmp = teamItemHome.getTeamName();
					item._tvTeamNameHome.setText(tmp);																	
				}

				// Score text is only written in live mode; schedule rows get theirs from
				// bindItem(Schedule).
				item._tvScoreHome.setText(live.getHalfTimeAndLiveScoreHome());
			}
			
			if (isSchedule) {
				item._tvTeamNameAway.setText(teamItemAway.getTeamName());
			}
			else {
				//LiveItemViewHolder._matchType has already been set at this stage
				if (item._matchType == NotificationFavorites.MATCH_TYPE.CLEL)				
					item._tvTeamNameAway.setText(TeamCLEL.TeamNames.get(live.getIdTeamAway()));
				else if (item._matchType == NotificationFavorites.MATCH_TYPE.CUP)				
					item._tvTeamNameAway.setText(TeamCup.getTeamName(live.getIdTeamAway()));
				else if (item._matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL)				
					item._tvTeamNameAway.setText(live.getTeamLongNameAway(activity));									
				else {
					if (standings != null) {
						tmp = getStandingPos(standings, live.getIdTeamAway());
						tmp = teamItemAway.getTeamName() + tmp;
					}
					else
						tmp = teamItemAway.getTeamName();
					item._tvTeamNameAway.setText(tmp);									
				}

				item._tvScoreAway.setText(live.getHalfTimeAndLiveScoreAway());
			}
			
			// The click runs a two-thread handoff. The worker shows the progress bar via
			// runOnUiThread, downloads the extra info, stores it in the detached TextView and
			// sends message 1. The Handler hides the progress bar and opens the popup only for
			// message 1.
			item._vItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					try {
						final TextView content = new TextView(activity);
						// Created inside onClick, so the Handler is bound to the UI thread's
						// looper and handleMessage can touch views.
						final Handler handler = new Handler()
						{
			        		@Override
			        		public void handleMessage(Message msg)
			        		{
			        			try {
			        				item._pbLiveItem.setVisibility(View.GONE);
			        				
			        				// Message 0 comes from the worker's catch block; the progress
			        				// bar is hidden and nothing else is shown.
			        				if (msg.what == 0) {
			        					//error
			        				}
			        				else {
			        					// Team names are read from the row at this moment, so they
			        					// may carry a " (#3)" standings suffix; the lineup code
			        					// trims everything from the parenthesis on before using
			        					// them as titles.
			        					showLivePopup(content.getText().toString(), activity, view, live.isLineupConfirmed(), item._tvTeamNameHome.getText().toString(), 
			        							item._tvTeamNameAway.getText().toString(), live.getIdSchedule());
			        				}
								}
								catch (Exception ex2) {
									Globals.log(ex2);
								}
			              }
			        	};
						
						new Thread() {
			        		public void run() {
			        			try {
			        				activity.runOnUiThread(new Runnable() {
		        					    @Override
		        					    public void run() {
		        					    	item._pbLiveItem.setVisibility(View.VISIBLE);
		        					    }
		        					});
			        				
			        				// Runs on the worker thread, off the UI thread.
			        				// getMatchInfoExtra returns "" when its own download throws,
			        				// so message 1 is still sent and the popup opens with that
			        				// empty text.
			        				String matchInfoExtra = getMatchInfoExtra(live.getIdSchedule(), item._matchType);
			        				content.setText(matchInfoExtra);

			        				handler.sendEmptyMessage(1);
			        			}
			        			catch (Exception ex) {
				                	Globals.log(ex);
				                	activity.runOnUiThread(new Runnable() {
		        					    @Override
		        					    public void run() {
		        					    	item._pbLiveItem.setVisibility(View.GONE);
		        					    }
		        					});
				        			handler.sendEmptyMessage(0);
								}
			        		}
			        	}.start();
					}
					catch (Exception ex) {
						Globals.log(ex);
					}
				}					
			}); 
			
			// Only CLEL rows touch the double divider, which is shown below the entry flagged
			// IsOfSpecialInterestLast. For any other match type its visibility is left as it was.
			if (item._matchType == NotificationFavorites.MATCH_TYPE.CLEL)
				if (live.IsOfSpecialInterestLast)
					item._vMatchDividerDouble.setVisibility(View.VISIBLE);
				else
					item._vMatchDividerDouble.setVisibility(View.GONE);
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	/**
	 * Parses jsonString as a JSON array of LiveMatchInfoExtra and builds three panels that share
	 * the llPopupLive container: goals (shown first), details and lineup. The tab buttons swap
	 * which panel sits in the container. The lineup is downloaded lazily on the first tap. Tapping
	 * any panel or the close button dismisses the popup.
	 */
	public void showLivePopup(String jsonString, final Activity activity, final View parentView, final boolean isLineupConfirmed, final String teamNameHome, final String teamNameAway, final String idSchedule) {
		try {
			
			//Deserialize to Array of MatchInfoExtra
		    StringReader stringReader = new StringReader(jsonString);
	    	Type collectionType = new TypeToken<ArrayList<LiveMatchInfoExtra>>(){}.getType();
	        // Malformed JSON throws here; the catch at the end only logs it, and no popup appears.
	        List<LiveMatchInfoExtra> liveMatchInfoExtras = new Gson().fromJson(stringReader, collectionType);
			
			//Create main popup layout
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.popup_live, null);
			final LinearLayout llPopupLive = (LinearLayout) mainLayout.findViewById(R.id.llPopupLive);
			// Panels use a padding of 10 dp in pixels, rounded by adding 0.5 before truncating. At
			// density 2.0 this gives 20.5, which becomes 20 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			//Content padding
			int padding = (int) (10 * activity.getResources().getDisplayMetrics().density + 0.5f);
			
			//Create goals layout
			LinearLayout llLiveMatchInfoGoals = new LinearLayout(activity);
			llLiveMatchInfoGoals.setOrientation(LinearLayout.VERTICAL);
			llLiveMatchInfoGoals.setBackgroundResource(R.drawable.background_states_popup);
			llLiveMatchInfoGoals.setLayoutParams(lp);
			llLiveMatchInfoGoals.setPadding(padding, padding, padding, padding);

			//Create details layout
			LinearLayout llLiveMatchInfoDetails = new LinearLayout(activity);
			llLiveMatchInfoDetails.setOrientation(LinearLayout.VERTICAL);
			llLiveMatchInfoDetails.setBackgroundResource(R.drawable.background_states_popup);
			llLiveMatchInfoDetails.setLayoutParams(lp);
			llLiveMatchInfoDetails.setPadding(padding, padding, padding, padding);

			//Create lineup layout
			LinearLayout llLiveMatchInfoLineup = new LinearLayout(activity);
			llLiveMatchInfoLineup.setOrientation(LinearLayout.VERTICAL);
			llLiveMatchInfoLineup.setBackgroundResource(R.drawable.background_states_popup);
			// Gets no padding here; downloadLineup adds page padding only when the plain-list form
			// is used, because the field view fills the full popup width.
			llLiveMatchInfoLineup.setLayoutParams(lp);

			//Fill content array
			int goalsInfoNo = 0, detailsInfoNo = 0;
			// Each event becomes one inflated row, placed in either the goals or the details
			// panel; the two counters record how many went to each.
			if (liveMatchInfoExtras != null && liveMatchInfoExtras.size() > 0) {
				for (int i=0; i < liveMatchInfoExtras.size(); i++) {					
					//Goals and details
					LinearLayout item = null;
					
					//Set titles, goals and missed penalties (display name+extra info on two lines)
					item = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);
					// For example, player "Smith" at minute 67 gives "Smith    67'".
					String title = liveMatchInfoExtras.get(i).getPlayerName() + "    " + liveMatchInfoExtras.get(i).getMinute() + "'";
					TextView title_tv = ((TextView) item.findViewById(R.id.tvTitle));			
					title_tv.setText(title);
					
					//Extra info
					String extraInfo = "";
					// Event codes are compared as strings and the first matching branch wins.
					// Codes 8 and 12 get the penalty text, 9 and 11 the missed-penalty text, and
					// 10 the own-goal text. An assist name is shown only when none of these codes
					// match.
					if (liveMatchInfoExtras.get(i).getIdEventType().equals("8") || liveMatchInfoExtras.get(i).getIdEventType().equals("12")) {
						extraInfo = "   " + activity.getText(R.string.txtPenalty);
					}
					else if (liveMatchInfoExtras.get(i).getIdEventType().equals("9") || liveMatchInfoExtras.get(i).getIdEventType().equals("11")) {
						extraInfo = "   " + activity.getText(R.string.txtMissedPenalty);
					}
					else if (liveMatchInfoExtras.get(i).getIdEventType().equals("10")) {
						extraInfo = "   " +  activity.getText(R.string.txtOwngoal);
					}
					else if (!liveMatchInfoExtras.get(i).getAssistName().equals("")) {
						extraInfo = "   (" + liveMatchInfoExtras.get(i).getAssistName() + ")";
					}
					// When extraInfo stays empty, the extra-info view keeps whatever visibility
					// the item layout gives it.
					if (!extraInfo.equals("")) {
						TextView extraInfo_tv = ((TextView) item.findViewById(R.id.tvExtraInfo));
						extraInfo_tv.setVisibility(View.VISIBLE);
						extraInfo_tv.setText(extraInfo);
					}
										
					//Set icon (either left or right dependent on team)
					String idEventType = liveMatchInfoExtras.get(i).getIdEventType();
					Drawable d = null;
					if (idEventType.equals("14")) d = activity.getResources().getDrawable(R.mipmap.yellowcard);
					else if (idEventType.equals("9") || idEventType.equals("11")) d = activity.getResources().getDrawable(R.mipmap.missedpenalty);
					else if (idEventType.equals("15")) d = activity.getResources().getDrawable(R.mipmap.twoyellowcard);
					else if (idEventType.equals("16")) d = activity.getResources().getDrawable(R.mipmap.redcard);
					else if (idEventType.equals("32") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("1")) d = activity.getResources().getDrawable(R.mipmap.subs_in);
					else if (idEventType.equals("20") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("1")) d = activity.getResources().getDrawable(R.mipmap.subs_out);
					else if (idEventType.equals("32") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("2")) d = activity.getResources().getDrawable(R.mipmap.subs_in_conversely);
					else if (idEventType.equals("20") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("2")) d = activity.getResources().getDrawable(R.mipmap.subs_out_conversely);
					
					// Side "1" puts the icon on the left; every other value, not just "2", puts it
					// on the right.
					if (liveMatchInfoExtras.get(i).getEventBelongTo().equals("1")) {
						ImageView iv_tmp = (ImageView)item.findViewById(R.id.ivLeft);
						if (d != null)
							iv_tmp.setImageDrawable(d);
						else
							iv_tmp.setImageResource(R.mipmap.penalty);
					}
					else {
						ImageView iv_tmp = (ImageView)item.findViewById(R.id.ivRight);
						if (d != null) {
							iv_tmp.setImageDrawable(d);
						}
						else
							iv_tmp.setImageResource(R.mipmap.penalty);
					}

                    // Codes 20 and 32 go to the details panel; every other code, cards included,
                    // goes to the goals panel.
                    if (idEventType.equals("20") || idEventType.equals("32")) {
                        llLiveMatchInfoDetails.addView(item);
                        detailsInfoNo++;
                    }
                    else {
                        llLiveMatchInfoGoals.addView(item);
                        goalsInfoNo++;
                    }
				}
			}
			
			//Show "no information" in tabs without entries
			if (goalsInfoNo == 0) {
				LinearLayout item = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);

				((TextView) item.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
				
				llLiveMatchInfoGoals.addView(item);
			}
			
			if (detailsInfoNo == 0) {
				LinearLayout item = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);

				((TextView) item.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
				
				llLiveMatchInfoDetails.addView(item);
			}
			
			// The native ad is added only when there is something to show: at least one event or a
			// confirmed lineup.
			if ((goalsInfoNo != 0) || (detailsInfoNo != 0) || isLineupConfirmed) {
				NativePopup.addNativeAd(activity, llPopupLive);
			}
			
			if (goalsInfoNo == 0 && detailsInfoNo == 0 && !isLineupConfirmed) {
				mainLayout.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
			}
			
			// The goals panel is the initial content, matching the default selected tab.
			llPopupLive.addView(llLiveMatchInfoGoals);
			
			
			final RelativeLayout btnPopupLiveGoals = (RelativeLayout) mainLayout.findViewById(R.id.btnPopupLiveGoals);
			final RelativeLayout btnPopupLiveDetails = (RelativeLayout) mainLayout.findViewById(R.id.btnPopupLiveDetails);
			final RelativeLayout btnPopupLiveLineup = (RelativeLayout) mainLayout.findViewById(R.id.btnPopupLiveLineup);
			final RelativeLayout btnPopupLiveClose = (RelativeLayout) mainLayout.findViewById(R.id.btnPopupLiveClose);
			final ProgressBar pb_lineup = (ProgressBar) mainLayout.findViewById(R.id.pb_lineup);
			final View pb_lineup_dummy = mainLayout.findViewById(R.id.pb_lineup_dummy);
			
			// Without a confirmed lineup the tab menu is hidden, so only the goals panel can ever
			// be seen.
			if (!isLineupConfirmed) {
		    	((LinearLayout)mainLayout.findViewById(R.id.llPopLiveTopMenu)).setVisibility(View.GONE);
		    	mainLayout.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
		    }
			
			//Set buttons
			btnPopupLiveGoals.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(final View view) {
		    		btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_button_selected);
		    		btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		
		    		// Each tab clears the container before adding its panel, because a panel still
		    		// attached to llPopupLive cannot be added again without first being removed.
		    		llPopupLive.removeAllViews();	    		
		    		llPopupLive.addView(llLiveMatchInfoGoals);
		    	}					
		    }); 
			
			btnPopupLiveDetails.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(final View view) {
		    		btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_button_selected);
		    		btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		
		    		llPopupLive.removeAllViews();	    		
		    		llPopupLive.addView(llLiveMatchInfoDetails);
		    	}					
		    });
				
			// The popup is created before the lineup listener so its width can be passed on to
			// size the field view.
			final LinearLayout llLineupContent = llLiveMatchInfoLineup;
			final MyPopup myPopup = new MyPopup(activity, mainLayout);
			
			btnPopupLiveLineup.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(final View view) {
		    		
		    		btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_button_selected);
		    		
		    		llPopupLive.removeAllViews();
		    		
		    		// An empty lineup panel means it has not been loaded yet or the last download
		    		// failed, so tapping the tab again repeats the download.
		    		if (llLineupContent.getChildCount() == 0) {
		    			
		    			//Begin downloading lineup
		    			pb_lineup_dummy.setVisibility(View.GONE);
		    			pb_lineup.setVisibility(View.VISIBLE);
		    			
		    			// Uses the popup's width at tap time, and the already parsed events, so
		    			// LineupView can draw them on the field.
		    			downloadLineup(activity, idSchedule, llPopupLive, llLineupContent, teamNameHome, teamNameAway, pb_lineup, pb_lineup_dummy, myPopup.getWidth(), liveMatchInfoExtras);
		    		}
		    		else 
		    			llPopupLive.addView(llLineupContent);
		    	}					
		    });
			
			// Taps on panel content dismiss the popup, as does the close button below.
			llLiveMatchInfoGoals.setOnClickListener(new View.OnClickListener() {
				@Override
		    	public void onClick(final View view) {
					myPopup.dismiss();					
		    	}					
			});
		    
			llLiveMatchInfoDetails.setOnClickListener(new View.OnClickListener() {
				@Override
		    	public void onClick(final View view) {
					myPopup.dismiss();					
		    	}					
			});
			
			llLiveMatchInfoLineup.setOnClickListener(new View.OnClickListener() {
				@Override
		    	public void onClick(final View view) {
					myPopup.dismiss();					
		    	}					
			});
			
			btnPopupLiveClose.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(final View view) {		    		
		    		myPopup.dismiss();
		    	}					
		    });
			
			myPopup.show(parentView, 0.9f);			
			
		}
		catch (Exception ex) {
			Globals.log(ex);
		}		
	}
	
	/**
	 * Downloads the lineup for idSchedule on a worker thread and renders it into contentView on
	 * the UI thread. Unlike the row click flow, message 0 means success here and 1 means failure.
	 * contentView is added to parentView only if that container is still empty, that is, if the
	 * lineup tab is still the one being shown.
	 */
	private static void downloadLineup(final Context context, final String idSchedule, final LinearLayout parentView, final LinearLayout contentView, final String teamNameHome, final String teamNameAway, final ProgressBar pbLineup, final View pb_lineup_dummy, final int popupWidth, final List<LiveMatchInfoExtra> liveMatchInfoExtras) {
		try {	
			final TextView content = new TextView(context);
			
			final Handler handler = new Handler()
			{
        		@Override
        		public void handleMessage(Message msg)
        		{
        			try {
        				// Both outcomes swap the spinner back to its placeholder, so a failed
        				// download leaves the tab usable for a retry.
        				pbLineup.setVisibility(View.GONE);
        				pb_lineup_dummy.setVisibility(View.VISIBLE);
        				
        				if (msg.what == 0) {
        					String lineup = content.getText().toString();        		
    						
        					// The field view is used only when exactly 22 positioned players are
        					// present; otherwise, or if parsing fails, the plain list is used.
        					boolean isSoccerFieldPossible = fieldReady(lineup);
    						if (isSoccerFieldPossible)
    							fillLineupSoccerField(context, lineup, contentView, teamNameHome, teamNameAway, popupWidth, liveMatchInfoExtras);
    						else {
    							// Padding is applied only for the list form, since the field view
    							// is sized to the full popup width.
    							int padding = content.getResources().getDimensionPixelSize(R.dimen.pagePadding);
    							contentView.setPadding(padding, padding, padding, padding);					
    							
    							fillLineup(context, lineup, contentView, teamNameHome, teamNameAway);
    						}
    						
    						// The lineup is shown only while its tab is still open (the panel
    						// stays empty until then); else a later tap on the tab shows it.
    						if (parentView.getChildCount() == 0)
    							parentView.addView(contentView);
        				}
					}
					catch (Exception ex2) {
						Globals.log(ex2);
					}
              }
        	};
			
			new Thread() {
        		public void run() {
        			try {
        				// The request body is "idl=" followed by the schedule id.
        				StringBuilder data = new StringBuilder("idl=" + idSchedule);
        				String lineup = Globals.downloadData("80", data.toString());
        		
        				
        				//Only a JSON object is used as lineup; anything else only restores the
        				//progress placeholder
        				if (lineup.startsWith("{")) {
        					content.setText(lineup.toString());
        					handler.sendEmptyMessage(0);
        				} else
        					handler.sendEmptyMessage(1);
        			}
        			catch (Exception ex) {
        				// Any exception, including one thrown by startsWith on a null result, is
        				// reported as failure.
        				handler.sendEmptyMessage(1);
					}
        		}
        	}.start();
		}
		catch(Exception ex) {
			Globals.log(ex);
		}
	}
	
	/**
	 * Returns true only when goalkeepers, defenders, midfielders and forwarders of both teams add
	 * up to exactly 22; starters and substitutes are not counted. For example, 1+4+4+2 per team
	 * gives 11+11 = 22. A parse error or a missing team throws and yields false.
	 */
	private static boolean fieldReady(String lineup) {
		try {
			int totalPlayers = 0;
					
			Gson gson = new Gson();
			Lineup lineupObject = gson.fromJson(lineup, new TypeToken<Lineup>(){}.getType());
			if (lineupObject.getTeamHome().getGoalKeeper() != null) totalPlayers++;
			if (lineupObject.getTeamHome().getDefenders() != null) totalPlayers += lineupObject.getTeamHome().getDefenders().size();
			if (lineupObject.getTeamHome().getMidfielders() != null) totalPlayers += lineupObject.getTeamHome().getMidfielders().size();
			if (lineupObject.getTeamHome().getForwarders() != null) totalPlayers += lineupObject.getTeamHome().getForwarders().size();
			
			if (lineupObject.getTeamAway().getGoalKeeper() != null) totalPlayers++;
			if (lineupObject.getTeamAway().getDefenders() != null) totalPlayers += lineupObject.getTeamAway().getDefenders().size();
			if (lineupObject.getTeamAway().getMidfielders() != null) totalPlayers += lineupObject.getTeamAway().getMidfielders().size();
			if (lineupObject.getTeamAway().getForwarders() != null) totalPlayers += lineupObject.getTeamAway().getForwarders().size();
			
			if (totalPlayers == 22) return true;
			else return false;
		}
		catch (Exception ex) {
			Globals.log(ex);
			return false;
		}
	}
	
	/**
	 * Sizes and adds one LineupView holding the field, substitutes and an optional footer. If
	 * building it runs out of memory, it falls back to the plain list, which clears contentView
	 * first.
	 */
	private static void fillLineupSoccerField(final Context context, final String lineup, final LinearLayout contentView, final String teamNameHome, final String teamNameAway, int popupWidth, List<LiveMatchInfoExtra> liveMatchInfoExtras) {
		try {
			final int paddingElement = context.getResources().getDimensionPixelOffset(R.dimen.elementPadding);
			final int paddingPage = context.getResources().getDimensionPixelSize(R.dimen.pagePadding);
			// Uses integer division before scaling. With popupWidth 990 and element padding 10,
			// (990-20)/11 = 88, and 0.8*88 = 70.4 truncates to 70.
			final int fontSizeSplitViewSubstitutions = (int)(0.8f * ((popupWidth-paddingElement*2)/11));
			final int teamLogoSize = context.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
			
			contentView.removeAllViews();
			Gson gson = new Gson();
			Lineup lineupObject = gson.fromJson(lineup, new TypeToken<Lineup>(){}.getType());
			
			// The field height is a fixed multiple of the width; a width of 990 gives 1498 px.
			final int fieldeHeight = (int)(popupWidth * 1.5132743f);
			int subsHeight = 0;
			int footerHeight = 0;
			
			int coaches = 0;
			if (lineupObject.getTeamHome().getCoach() != null && !lineupObject.getTeamHome().getCoach().getPersonName().equals(""))
				coaches++;
			if (lineupObject.getTeamAway().getCoach() != null && !lineupObject.getTeamAway().getCoach().getPersonName().equals(""))
				coaches++;
			
			// Both values must be non-null. The footer gets height only when spectators or a venue
			// is known: one logo size plus three element paddings.
			if (lineupObject.getSpectators().equals("") && lineupObject.getVenueName().equals(""))
				footerHeight = 0;
			else {
				footerHeight = teamLogoSize + paddingElement + paddingElement + paddingElement;
			}
			
			// One line of font size plus page padding for each substitute and each named coach,
			// plus 7 page paddings and two logo heights. For example, 7+7 substitutes and 2
			// coaches at 70+16 px each give 16*86 = 1376, before the fixed parts are added.
			subsHeight = (fontSizeSplitViewSubstitutions + paddingPage) * (lineupObject.getTeamHome().getSubstitutions().size() + lineupObject.getTeamAway().getSubstitutions().size() + coaches) +
							paddingPage*(7) +
							teamLogoSize*2;
			
			String titleHome, titleAway;
			titleHome = trimParanthesisFromTeamName(teamNameHome);
			titleAway = trimParanthesisFromTeamName(teamNameAway);

			LineupView lineupView = new LineupView(context, popupWidth, fieldeHeight, subsHeight, lineupObject, liveMatchInfoExtras, titleHome , titleAway);
			// The view gets an explicit height equal to the sum of its three parts, because
			// LineupView is given these sizes rather than measuring itself.
			int totalHeight = (subsHeight + fieldeHeight + footerHeight);
			lineupView.setLayoutParams(new LinearLayout.LayoutParams(popupWidth, totalHeight));

			contentView.addView(lineupView);
			
		} catch (Exception ex) {
			Globals.log(ex);
		}
		catch (OutOfMemoryError err) {
			//Do normal lineup
			try {
				// Reached only on OutOfMemoryError; fillLineup removes any partly added views
				// before adding its rows.
				fillLineup(context, lineup, contentView, teamNameHome, teamNameAway);
			} catch (Exception ex) {
				Globals.log(ex);
			}
			
		}
	}

	/**
	 * Fills contentView with one row per person, home team first and then away team, in this
	 * order: header, goalkeeper, starters, defenders, midfielders, forwarders, coach, substitutes.
	 * A color of -1 keeps the layout's colors, while coaches and substitutes get accent colors. An
	 * exception from parsing or a missing team stops all remaining rows.
	 */
	private static void fillLineup(final Context context, final String lineup, final LinearLayout contentView, final String teamNameHome, final String teamNameAway) {
		try {
			contentView.removeAllViews();
			Gson gson = new Gson();
			Lineup lineupObject = gson.fromJson(lineup, new TypeToken<Lineup>(){}.getType());
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			//Home team
			addTeamHeader(context, inflater, contentView, lineupObject.getTeamHome().getTeamLogoGuid(), teamNameHome, lineupObject.getFormationHome());
			addPerson(inflater, contentView, lineupObject.getTeamHome().getGoalKeeper(),context.getResources().getText(R.string.txtLineupTypeGK).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamHome().getStarters(), context.getResources().getText(R.string.txtLineupTypeSTART).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamHome().getDefenders(), context.getResources().getText(R.string.txtLineupTypeDEF).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamHome().getMidfielders(), context.getResources().getText(R.string.txtLineupTypeMID).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamHome().getForwarders(),context.getResources().getText(R.string.txtLineupTypeFWD).toString(), -1);
			addPerson(inflater, contentView, lineupObject.getTeamHome().getCoach(), context.getResources().getText(R.string.txtLineupTypeCOACH).toString(), context.getResources().getColor(R.color.accent));
			addPersons(inflater, contentView, lineupObject.getTeamHome().getSubstitutions(), context.getResources().getText(R.string.txtLineupTypeSUBST).toString(), context.getResources().getColor(R.color.lightPrimary));
			
			//Away team
			addTeamHeader(context, inflater, contentView, lineupObject.getTeamAway().getTeamLogoGuid(), teamNameAway, lineupObject.getFormationAway());
			addPerson(inflater, contentView, lineupObject.getTeamAway().getGoalKeeper(), context.getResources().getText(R.string.txtLineupTypeGK).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamAway().getStarters(), context.getResources().getText(R.string.txtLineupTypeSTART).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamAway().getDefenders(), context.getResources().getText(R.string.txtLineupTypeDEF).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamAway().getMidfielders(), context.getResources().getText(R.string.txtLineupTypeMID).toString(), -1);
			addPersons(inflater, contentView, lineupObject.getTeamAway().getForwarders(), context.getResources().getText(R.string.txtLineupTypeFWD).toString(), -1);
			addPerson(inflater, contentView, lineupObject.getTeamAway().getCoach(), context.getResources().getText(R.string.txtLineupTypeCOACH).toString(), context.getResources().getColor(R.color.accent));
			addPersons(inflater, contentView, lineupObject.getTeamAway().getSubstitutions(), context.getResources().getText(R.string.txtLineupTypeSUBST).toString(), context.getResources().getColor(R.color.lightPrimary));
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	private static void addTeamHeader(final Context context, final LayoutInflater inflater, final LinearLayout contentView, final String teamLogoGuid, final String teamName, final String formation) {
		try {
			LinearLayout player = (LinearLayout) inflater.inflate(R.layout.popup_lineup_teamheader, null);
			((TextView)player.findViewById(R.id.tvTeamName)).setText(trimParanthesisFromTeamName(teamName.toUpperCase()));
			ImageView iv = (ImageView)player.findViewById(R.id.ivRightLogo);
			
			// With logos switched off, the logo view is hidden rather than left empty, so it takes
			// no space.
			if (Globals.NEW_SETTINGS.showTeamLogo()) {
				Team.setTeamLogo(context, iv, teamLogoGuid);
			}
			else {
				iv.setVisibility(View.GONE);
			}
			
			((TextView)player.findViewById(R.id.tvFormation)).setText(formation);			
			contentView.addView(player);
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
	}	
	
	/**
	 * A null list makes list.size() throw a NullPointerException, which is logged here, so that
	 * group adds no rows and the caller goes on with the next one.
	 */
	private static void addPersons(final LayoutInflater inflater, final LinearLayout contentView, final ArrayList<LineupItem> list, final String playerPosition, final int color) {
		try {
			for (int i=0; i < list.size(); i++) {				
				addPerson(inflater, contentView, list.get(i), playerPosition, color);
			}
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	/**
	 * A null person throws on getPersonName() and is only logged. A person with an empty name adds
	 * no row.
	 */
	private static void addPerson(final LayoutInflater inflater, final LinearLayout contentView, final LineupItem person, final String playerPosition, final int color) {
		try {
			//Skip persons without a name
			if (person.getPersonName().equals(""))
				return;
			
			LinearLayout player = (LinearLayout) inflater.inflate(R.layout.popup_lineup_item, null);
			TextView tvPlayerNumber = (TextView)player.findViewById(R.id.tvPlayerNumber);
			TextView tvPersonName = (TextView)player.findViewById(R.id.tvPersonName);
			TextView tvPlayerPosition = (TextView)player.findViewById(R.id.tvPlayerPosition);
			if (color != -1) {
				tvPlayerNumber.setTextColor(color);
				tvPersonName.setTextColor(color);
				tvPlayerPosition.setTextColor(color);
			}
			
			// An empty shirt number or "0" is shown as "-".
			if (person.getShirtNumber().equals("") || person.getShirtNumber().equals("0"))
				tvPlayerNumber.setText("-");
			else
				tvPlayerNumber.setText(person.getShirtNumber());
			
			tvPersonName.setText(person.getPersonName());
			tvPlayerPosition.setText(playerPosition + " ");							
			contentView.addView(player);
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	/**
	 * Cuts the name just before the space that precedes the first "(", so "Team (#3)" becomes
	 * "Team". The character before "(" is dropped without checking, and a name starting with "("
	 * makes substring throw; the callers' catch blocks log that.
	 */
	private static String trimParanthesisFromTeamName(String name) {
    	if (name.contains("(")) {
    		return name.substring(0, name.indexOf("(")-1);
    	}
    	else {
    		return name;
    	}		
	}
	
	//Find position in the standings
    private String getStandingPos(ArrayList<Standings> list, String idTeam) {
    	// Returns the position of the first entry that matches idTeam and has played at least one
    	// game, e.g. " (#3)"; otherwise it returns "". Games played is parsed for every entry
    	// checked, so a non-numeric value throws up to bindItem's catch.
    	if (list != null) {
    		for (int i=0; i < list.size(); i++) {
    			int gp = Integer.valueOf(list.get(i).getGamesPlayed());
    			if (list.get(i).getIdTeam().equals(idTeam) && gp > 0) {
    				return " (#" + list.get(i).getPosition() + ")";
    			}
    		}
    	}
    	
    	return "";
    }
	
	/**
	 * Requests operation "6" with body "idl=<id>" and returns the raw response text, or "" if the
	 * call throws; matchType does not affect the request.
	 */
	public String getMatchInfoExtra(final String id_live_new, NotificationFavorites.MATCH_TYPE matchType) {
		try {
			String operation = "6";				
        	StringBuilder data = new StringBuilder("idl=" + id_live_new);
			return Globals.downloadData(operation, data.toString());
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
		
		return "";
	}
	
	/**
	 * Shows minutes played during a running half, otherwise the status or a countdown. A blank
	 * status clears the view's text.
	 */
	private void setStatusText(final Context context, final TextView tvStatusText, final Live live) {
		try {
			String statusText = Text.getStatusText(context, live.getIdStatus());
			if (statusText.trim().equals("")) {
				tvStatusText.setText("");
				return;
			}
			
    		//Display played minutes while a half is running, else the status or a countdown
    		if (live.getIdStatus().equals("7") && !live.getMatchStarted().equals("")) {
    			// Status "7" shows minutes since kick-off clamped to 1..45. At 50 minutes elapsed
    			// the text is "(<status>, 45')"; at 0 it shows 1'.
    			long timeSinceStart = Globals.getTimeDiffInMinutes(live.getMatchStarted());
				if (timeSinceStart < 1) timeSinceStart = 1;
				else if (timeSinceStart > 45) timeSinceStart = 45;
				
				tvStatusText.setText("(" + statusText + ", " + timeSinceStart + "')");
    		}
			else if (live.getIdStatus().equals("9") && !live.getSecondHalfStarted().equals("")) {
    			// Status "9" adds 45 to the minutes since the second half began and clamps the
    			// result to 45..90. For example, 20 minutes in shows 65' and 60 minutes in shows
    			// 90'.
    			long timeSinceStart = Globals.getTimeDiffInMinutes(live.getSecondHalfStarted());
    			timeSinceStart += 45;
    			if (timeSinceStart < 45) timeSinceStart = 45;
    			if (timeSinceStart > 90) timeSinceStart = 90;
    			
				tvStatusText.setText("(" + statusText + ", " + timeSinceStart + "')");
    		}
			else {				
				// Otherwise a countdown is shown when one applies, else the status text; both
				// forms end with a trailing space.
				String gameTimeLeft = getCountDown(live.getTimeSince1970(), live);
				if (gameTimeLeft.equals(""))
					tvStatusText.setText("(" + statusText + ") ");
				else
					tvStatusText.setText("(" + gameTimeLeft + ") ");
			}				
		} 
		catch (Exception ex) {
			Globals.log(ex);
		}
	}

	
	/**
	 * Returns time left until kick-off as hh:mm:ss when the match is neither finished nor
	 * postponed and starts within the next 24 hours; otherwise it returns "".
	 */
	private String getCountDown(final String matchStart, final Live live) {
		if (!live.isFinished() && !live.isPostponed()) {
			// Negated so that a kick-off in the future gives a positive count of seconds.
			long countDownInSeconds = - Globals.getTimeDiffInSeconds(matchStart);
			// Exactly 86400 seconds is still accepted and formats as "24:00:00"; a kick-off
			// already passed gives a negative value and no countdown.
			if (countDownInSeconds <= 24*60*60 && countDownInSeconds >= 0) {
				// For example, 3725 seconds gives 1 hour, (3725-3600)/60 = 2 minutes and 5
				// seconds, formatted as "01:02:05".
				long hours = countDownInSeconds/3600;
				long minutes = (countDownInSeconds-(hours*3600))/60;
				long seconds = countDownInSeconds-(hours*3600+minutes*60);
				
				String ret = String.format("%02d:%02d:%02d", hours, minutes, seconds);
				return ret;
			}
		}

		return "";
	}
}
