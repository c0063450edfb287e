package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A focusable popup centred on the screen over the anchor's window. A tap outside or the back key
 * closes it.
 */
public class MyPopup extends PopupWindow {

	private final Activity _activity;

	public MyPopup(final Activity activity, final View contentView) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		_activity = activity;
		setOutsideTouchable(true);
		// A background is needed for outside taps and the back key to reach the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Shows the popup centred, widthFactor of the screen wide (0.8f on a 1000 px screen gives 800
	 * px), as high as its content allows.
	 */
	public void show(final View anchor, final float widthFactor) {
		try {
			setWidth((int) (_activity.getResources().getDisplayMetrics().widthPixels * widthFactor));
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			showAtLocation(anchor, Gravity.CENTER, 0, 0);
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
}
