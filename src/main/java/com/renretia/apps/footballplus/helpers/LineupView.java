package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Lineup;
import com.renretia.apps.footballplus.models.LineupForTeam;
import com.renretia.apps.footballplus.models.LineupItem;
import com.renretia.apps.footballplus.models.LiveMatchInfoExtra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a lineup: the field with the home team in the top half and the away team in the bottom
 * half, one row per line (goalkeeper, defenders, midfielders, forwarders), each player a dot in his
 * shirt colour with his number and name and the icons of his match events. Below the field each
 * team's title and formation, substitutes and coach follow, and last venue and spectators when
 * given.
 */
public class LineupView extends View {
	// Distance of each line from the own goal line, as a share of the field height.
	private static final float[] LINE_POSITIONS = { 0.06f, 0.18f, 0.31f, 0.43f };

	private final int _width, _fieldHeight, _subsHeight, _paddingPage, _paddingElement, _rowHeight, _titleHeight;
	private final Lineup _lineup;
	private final List<LiveMatchInfoExtra> _events;
	private final String _titleHome, _titleAway;
	private final Paint _linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint _textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Typeface _regular, _bold;
	private final Map<Integer, Bitmap> _icons = new HashMap<Integer, Bitmap>();

	public LineupView(final Context context, final int width, final int fieldHeight, final int subsHeight, final Lineup lineup, final List<LiveMatchInfoExtra> liveMatchInfoExtras, final String titleHome, final String titleAway) {
		super(context);
		_width = width;
		_fieldHeight = fieldHeight;
		_subsHeight = subsHeight;
		_lineup = lineup;
		_events = liveMatchInfoExtras;
		_titleHome = titleHome;
		_titleAway = titleAway;
		_paddingPage = context.getResources().getDimensionPixelSize(R.dimen.pagePadding);
		_paddingElement = context.getResources().getDimensionPixelOffset(R.dimen.elementPadding);
		_titleHeight = context.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
		// The same row height LiveItemBinder reserves for each substitute and coach.
		_rowHeight = (int) (0.8f * ((width - _paddingElement * 2) / 11)) + _paddingPage;
		RobotoCreator robotoCreator = new RobotoCreator();
		_regular = robotoCreator.createFont(context, Typeface.DEFAULT);
		_bold = robotoCreator.createFont(context, Typeface.DEFAULT_BOLD);
		_linePaint.setStyle(Paint.Style.STROKE);
		_linePaint.setColor(Color.WHITE);
		_linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		try {
			canvas.drawColor(Color.rgb(27, 58, 32));
			drawField(canvas);
			drawTeam(canvas, _lineup.getTeamHome(), true);
			drawTeam(canvas, _lineup.getTeamAway(), false);
			float y = _fieldHeight + _paddingPage;
			y = drawBench(canvas, _lineup.getTeamHome(), _titleHome, _lineup.getFormationHome(), "1", y);
			drawBench(canvas, _lineup.getTeamAway(), _titleAway, _lineup.getFormationAway(), "2", y + _paddingPage);
			// Footer, only filled when venue or spectators are known.
			float footerY = _fieldHeight + _subsHeight + _paddingElement + _titleHeight * 0.7f;
			setText(_regular, _titleHeight * 0.4f, Color.WHITE);
			canvas.drawText(ellipsize(_lineup.getVenueName(), _width * 0.6f), _paddingPage, footerY, _textPaint);
			_textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(_lineup.getSpectators(), _width - _paddingPage, footerY, _textPaint);
			_textPaint.setTextAlign(Paint.Align.LEFT);
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	private void drawField(final Canvas canvas) {
		final float m = _paddingElement, w = _width, h = _fieldHeight;
		_fillPaint.setColor(Color.rgb(56, 142, 60));
		canvas.drawRect(0, 0, w, h, _fillPaint);
		canvas.drawRect(m, m, w - m, h - m, _linePaint);
		canvas.drawLine(m, h / 2, w - m, h / 2, _linePaint);
		canvas.drawCircle(w / 2, h / 2, w * 0.13f, _linePaint);
		// Penalty and goal areas at both ends.
		canvas.drawRect(w * 0.2f, m, w * 0.8f, h * 0.12f, _linePaint);
		canvas.drawRect(w * 0.2f, h * 0.88f, w * 0.8f, h - m, _linePaint);
		canvas.drawRect(w * 0.36f, m, w * 0.64f, h * 0.045f, _linePaint);
		canvas.drawRect(w * 0.36f, h * 0.955f, w * 0.64f, h - m, _linePaint);
	}

	private void drawTeam(final Canvas canvas, final LineupForTeam team, final boolean isHome) {
		ArrayList<LineupItem> keeper = new ArrayList<LineupItem>();
		if (team.getGoalKeeper() != null)
			keeper.add(team.getGoalKeeper());
		List<ArrayList<LineupItem>> lines = new ArrayList<ArrayList<LineupItem>>();
		lines.add(keeper);
		lines.add(team.getDefenders());
		lines.add(team.getMidfielders());
		lines.add(team.getForwarders());
		for (int l = 0; l < lines.size(); l++) {
			// A line the feed left out stays empty.
			if (lines.get(l) == null)
				continue;
			ArrayList<LineupItem> line = new ArrayList<LineupItem>(lines.get(l));
			// Players stand left to right by position number, as seen from their own goal.
			Collections.sort(line, new LineupItem());
			float y = _fieldHeight * (isHome ? LINE_POSITIONS[l] : 1 - LINE_POSITIONS[l]);
			for (int i = 0; i < line.size(); i++) {
				int slot = isHome ? line.size() - i : i + 1;
				drawPlayer(canvas, line.get(i), _width * slot / (float) (line.size() + 1), y, _width / (float) (line.size() + 1), isHome);
			}
		}
	}

	private void drawPlayer(final Canvas canvas, final LineupItem player, final float x, final float y, final float space, final boolean isHome) {
		final float r = _width / 24f;
		int shirt = isHome ? Color.WHITE : Color.rgb(21, 101, 192);
		if (player.getShirtColor() != null)
			shirt = Color.parseColor(player.getShirtColor());
		_fillPaint.setColor(shirt);
		canvas.drawCircle(x, y, r, _fillPaint);
		// Dark numbers on light shirts, white numbers on dark ones.
		boolean light = Color.red(shirt) * 299 + Color.green(shirt) * 587 + Color.blue(shirt) * 114 > 150000;
		setText(_bold, r, light ? Color.BLACK : Color.WHITE);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(player.getShirtNumber(), x, y + r * 0.35f, _textPaint);
		setText(_regular, r * 0.75f, Color.WHITE);
		canvas.drawText(ellipsize(lastName(player.getPersonName()), space - _paddingElement), x, y + r * 1.9f, _textPaint);
		_textPaint.setTextAlign(Paint.Align.LEFT);
		drawEventIcons(canvas, player.getPersonName(), isHome ? "1" : "2", x + r, y - r, r * 0.9f);
	}

	/**
	 * One row for the title with the formation, one per substitute and one for a named coach.
	 * Returns the y below the last row.
	 */
	private float drawBench(final Canvas canvas, final LineupForTeam team, final String title, final String formation, final String belongTo, float y) {
		setText(_bold, _titleHeight * 0.45f, Color.WHITE);
		canvas.drawText(ellipsize(title.toUpperCase() + "  " + formation, _width - 2 * _paddingPage), _paddingPage, y + _titleHeight * 0.65f, _textPaint);
		y += _titleHeight + _paddingPage;
		final float textSize = (_rowHeight - _paddingPage) * 0.8f;
		for (LineupItem sub : team.getSubstitutions()) {
			setText(_regular, textSize, Color.WHITE);
			float baseline = y + textSize;
			canvas.drawText(sub.getShirtNumber(), _paddingPage, baseline, _textPaint);
			String name = ellipsize(sub.getPersonName(), _width * 0.6f);
			float nameX = _paddingPage + textSize * 2;
			canvas.drawText(name, nameX, baseline, _textPaint);
			drawEventIcons(canvas, sub.getPersonName(), belongTo, nameX + _textPaint.measureText(name) + _paddingElement, y, textSize);
			y += _rowHeight;
		}
		LineupItem coach = team.getCoach();
		if (coach != null && !coach.getPersonName().equals("")) {
			setText(_regular, textSize, getResources().getColor(R.color.accent));
			canvas.drawText(ellipsize(getResources().getText(R.string.txtLineupTypeCOACH) + " " + coach.getPersonName(), _width - 2 * _paddingPage), _paddingPage, y + textSize, _textPaint);
			y += _rowHeight;
		}
		return y;
	}

	/**
	 * Draws, from left to right, the icon of each event of this player (same name and side), as
	 * the match popup's goals and details tabs show them.
	 */
	private void drawEventIcons(final Canvas canvas, final String personName, final String belongTo, float x, final float y, final float size) {
		if (_events == null || personName.equals(""))
			return;
		for (LiveMatchInfoExtra event : _events) {
			if (!personName.equals(event.getPlayerName()) || !belongTo.equals(event.getEventBelongTo()))
				continue;
			Bitmap icon = getIcon(event.getIdEventType());
			if (icon == null)
				continue;
			canvas.drawBitmap(icon, null, new RectF(x, y, x + size, y + size), null);
			x += size + _paddingElement / 2f;
		}
	}

	private Bitmap getIcon(final String idEventType) {
		int resId;
		if (idEventType.equals("14")) resId = R.mipmap.yellowcard;
		else if (idEventType.equals("15")) resId = R.mipmap.twoyellowcard;
		else if (idEventType.equals("16")) resId = R.mipmap.redcard;
		else if (idEventType.equals("9") || idEventType.equals("11")) resId = R.mipmap.missedpenalty;
		else if (idEventType.equals("32")) resId = R.mipmap.subs_in;
		else if (idEventType.equals("20")) resId = R.mipmap.subs_out;
		else resId = R.mipmap.penalty;
		if (!_icons.containsKey(resId))
			_icons.put(resId, BitmapFactory.decodeResource(getResources(), resId));
		return _icons.get(resId);
	}

	private void setText(final Typeface typeface, final float size, final int color) {
		_textPaint.setTypeface(typeface);
		_textPaint.setTextSize(size);
		_textPaint.setColor(color);
	}

	private String ellipsize(final String text, final float width) {
		return TextUtils.ellipsize(text, _textPaint, width, TextUtils.TruncateAt.END).toString();
	}

	/** "Christian Eriksen" gives "Eriksen"; a single name stays as it is. */
	private static String lastName(final String name) {
		return name.trim().substring(name.trim().lastIndexOf(' ') + 1);
	}
}
