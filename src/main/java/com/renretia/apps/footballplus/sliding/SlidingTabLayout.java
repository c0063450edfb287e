package com.renretia.apps.footballplus.sliding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.RobotoCreator;

/**
 * Tab strip over a ViewPager: one tab per page titled by the adapter's getPageTitle. A tap on a tab
 * shows its page, and a swipe of the pager moves the selection. The selected tab is underlined and
 * scrolled into view when the tabs are wider than the strip.
 */
public class SlidingTabLayout extends HorizontalScrollView
{
    public interface SlidingTabEventListener
    {
        void onTabChanged(int position);
    }

    private final LinearLayout _tabStrip;
    private final Paint _indicatorPaint = new Paint();
    private final int _indicatorHeight;
    private ViewPager _viewPager;
    private Activity _activity;
    private SlidingTabEventListener _slidingTabEventListener;
    private int _currentPosition = 0;

    public SlidingTabLayout(Context context)
    {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Tabs that fit share the whole width; more tabs than fit keep their own width and scroll.
        setFillViewport(true);

        _indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        _indicatorPaint.setColor(Color.WHITE);

        _tabStrip = new LinearLayout(context)
        {
            @Override
            protected void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);
                View tab = getChildAt(_currentPosition);
                if (tab != null)
                    canvas.drawRect(tab.getLeft(), getHeight() - _indicatorHeight, tab.getRight(), getHeight(), _indicatorPaint);
            }
        };
        _tabStrip.setWillNotDraw(false);
        _tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(_tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(final ViewPager viewPager)
    {
        try
        {
            _viewPager = viewPager;
            _tabStrip.removeAllViews();

            PagerAdapter adapter = viewPager.getAdapter();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            for (int i = 0; i < adapter.getCount(); i++)
            {
                final int position = i;
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setAllCaps(true);
                tab.setGravity(Gravity.CENTER);
                tab.setTextColor(Color.WHITE);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tab.setPadding(padding, padding, padding, padding);
                tab.setSingleLine(true);
                if (_activity != null)
                    tab.setTypeface(new RobotoCreator().createFont(_activity, Typeface.DEFAULT_BOLD));
                tab.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        _viewPager.setCurrentItem(position);
                    }
                });
                _tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
            }

            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    selectTab(position);
                    if (_slidingTabEventListener != null)
                        _slidingTabEventListener.onTabChanged(position);
                }
            });
            selectTab(viewPager.getCurrentItem());
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * The activity gives the tabs their Roboto Condensed font, also to tabs built before this call.
     */
    public void setActivity(final Activity activity)
    {
        _activity = activity;
        Typeface typeface = new RobotoCreator().createFont(activity, Typeface.DEFAULT_BOLD);
        for (int i = 0; i < _tabStrip.getChildCount(); i++)
            ((TextView) _tabStrip.getChildAt(i)).setTypeface(typeface);
    }

    public void setSlidingTabEventListener(final SlidingTabEventListener slidingTabEventListener)
    {
        _slidingTabEventListener = slidingTabEventListener;
    }

    /**
     * Position of the selected tab, which is the page the pager shows.
     */
    public int getCurrentPosition()
    {
        return _currentPosition;
    }

    private void selectTab(final int position)
    {
        _currentPosition = position;
        for (int i = 0; i < _tabStrip.getChildCount(); i++)
        {
            View tab = _tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // Tabs other than the selected one are dimmed.
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        _tabStrip.invalidate();

        final View selected = _tabStrip.getChildAt(position);
        if (selected != null)
        {
            // After a layout pass the tab has its place; centre it in the strip.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }
}
