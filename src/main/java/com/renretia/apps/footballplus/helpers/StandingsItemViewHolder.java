/*
 * Holds the views of one standings row, each found once by id when the holder is built, so binding
 * a row reads them through getters instead of searching the view tree again. The holder keeps no
 * other state, and every field is final, so a holder always stays tied to the row it was built
 * for.
 */
package com.renretia.apps.footballplus.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.apps.footballplus.R;

/**
 * The views of one standings_item row. The team icon may be absent from the layout and is then
 * null.
 */
public class StandingsItemViewHolder {
	private final View _itemView;
	private final TextView _tvPosition;
	private final ImageView _ivTeamIcon;
	private final TextView _tvPositionComment;
	private final ImageView _ivStandingUpDown;
	private final TextView _tvTeamName;
	private final TextView _tvGamesPlayed;
	private final TextView _tvGoalsDiff;
	private final TextView _tvPoints;
	private final TextView _tvIdTeam;
	private final View _vStandingInfoDivider;
	private final View _vMarginTop;

	/**
	 * findViewById searches the whole subtree of itemView. A view that the layout lacks leaves its
	 * field null, and the matching getter then returns null.
	 */
	public StandingsItemViewHolder(final View itemView) {
		_itemView = itemView;
		_tvPosition = itemView.findViewById(R.id.tvPosition);
		_ivTeamIcon = itemView.findViewById(R.id.ivTeamIcon);
		_tvPositionComment = itemView.findViewById(R.id.tvPositionComment);
		_ivStandingUpDown = itemView.findViewById(R.id.ivStandingUpDown);
		_tvTeamName = itemView.findViewById(R.id.tvTeamName);
		_tvGamesPlayed = itemView.findViewById(R.id.tvGamesPlayed);
		_tvGoalsDiff = itemView.findViewById(R.id.tvGoalsDiff);
		_tvPoints = itemView.findViewById(R.id.tvPoints);
		_tvIdTeam = itemView.findViewById(R.id.tvIdTeam);
		_vStandingInfoDivider = itemView.findViewById(R.id.vStandingInfoDivider);
		_vMarginTop = itemView.findViewById(R.id.vMarginTop);
	}

	/**
	 * This is the row passed in, not a child found by id. It is never null, since a null itemView
	 * would already fail at the first findViewById in the constructor.
	 */
	public View ItemView() { return _itemView; }
	public TextView TvPosition() { return _tvPosition; }
	public ImageView IvTeamIcon() { return _ivTeamIcon; }
	public TextView TvPositionComment() { return _tvPositionComment; }
	public ImageView StandingUpDown() { return _ivStandingUpDown; }
	public TextView TvTeamName() { return _tvTeamName; }
	public TextView TvGamesPlayed() { return _tvGamesPlayed; }
	public TextView TvGoalsDiff() { return _tvGoalsDiff; }
	public TextView TvPoints() { return _tvPoints; }
	public TextView TvIdTeam() { return _tvIdTeam; }
	public View StandingInfoDivider() { return _vStandingInfoDivider; }
	public View MarginTop() { return _vMarginTop; }
}
