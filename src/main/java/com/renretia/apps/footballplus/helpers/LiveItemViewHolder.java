package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretia.apps.footballplus.R;

/**
 * The views of one live_item row. The favourite star toggles the row's match in the notification
 * favourites and saves at once.
 */
public class LiveItemViewHolder {

	/** Match type of the rows being bound; set by each new holder, read while binding. */
	public static NotificationFavorites.MATCH_TYPE _matchType;

	/** The clickable part of the row (its dividers lie outside). */
	public View _vItemView;
	public TextView _tvIdSchedule;
	public TextView _tvIdTeamHome;
	public TextView _tvIdTeamAway;
	public TextView _tvIdLigaType;
	public TextView _tvMatchTime;
	public TextView _tvStatusText;
	public TextView _tvTeamNameHome;
	public TextView _tvTeamNameAway;
	public TextView _tvScoreHome;
	public TextView _tvScoreAway;
	public ImageView _ivTeamIconHome;
	public ImageView _ivTeamIconAway;
	public ImageView _ivMatchStatus;
	public ImageView _ibFavorite;
	public ImageView _ivTvLogo;
	public View _llMatchDivider;
	public View _vMatchDividerDouble;
	public ProgressBar _pbLiveItem;

	public LiveItemViewHolder(final Activity activity, final View itemView, final NotificationFavorites.MATCH_TYPE matchType, final NotificationFavorites notificationFavorites) {
		_matchType = matchType;
		_vItemView = itemView.findViewById(R.id.vItemView);
		_tvIdSchedule = itemView.findViewById(R.id.tvIdSchedule);
		_tvIdTeamHome = itemView.findViewById(R.id.tvIdTeamHome);
		_tvIdTeamAway = itemView.findViewById(R.id.tvIdTeamAway);
		_tvIdLigaType = itemView.findViewById(R.id.tvIdLigaType);
		_tvMatchTime = itemView.findViewById(R.id.tvMatchTime);
		_tvStatusText = itemView.findViewById(R.id.tvStatusText);
		_tvTeamNameHome = itemView.findViewById(R.id.tvTeamNameHome);
		_tvTeamNameAway = itemView.findViewById(R.id.tvTeamNameAway);
		_tvScoreHome = itemView.findViewById(R.id.tvScoreHome);
		_tvScoreAway = itemView.findViewById(R.id.tvScoreAway);
		_ivTeamIconHome = itemView.findViewById(R.id.ivTeamIconHome);
		_ivTeamIconAway = itemView.findViewById(R.id.ivTeamIconAway);
		_ivMatchStatus = itemView.findViewById(R.id.ivMatchStatus);
		_ibFavorite = itemView.findViewById(R.id.ibFavorite);
		_ivTvLogo = itemView.findViewById(R.id.ivTvLogo);
		_llMatchDivider = itemView.findViewById(R.id.llMatchDivider);
		_vMatchDividerDouble = itemView.findViewById(R.id.vMatchDividerDouble);
		_pbLiveItem = itemView.findViewById(R.id.pbLiveItem);

		// The visible texts get the Roboto Condensed face of their style.
		RobotoCreator robotoCreator = new RobotoCreator();
		for (TextView tv : new TextView[] { _tvMatchTime, _tvStatusText, _tvTeamNameHome, _tvTeamNameAway, _tvScoreHome, _tvScoreAway })
			tv.setTypeface(robotoCreator.createFont(activity, tv.getTypeface()));

		_ibFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The row's match is the one whose id the binder wrote into the hidden field.
					String idSchedule = _tvIdSchedule.getText().toString();
					boolean exclude = !notificationFavorites.isMatchExcluded(idSchedule);
					notificationFavorites.toggleMatch(idSchedule, exclude, true);
					_ibFavorite.setBackgroundResource(exclude ? R.drawable.favorite_states_unchecked : R.drawable.favorite_states_checked);
				} catch (Exception ex) {
					Globals.log(ex);
				}
			}
		});
	}
}
