/*
 * Carousel fragment built on a ViewPager, with indicator dots, optional endless cycling and
 * optional auto-scroll. The setters for the time, auto-scroll, cycling and dots must be called
 * before setData, which reads them. setData itself needs onCreateView to have run, since it uses
 * the pager and the indicator row. When cycling, the caller's list has a copy of the last page at
 * the front and a copy of the first page at the end. Once the pager settles on a copy, it jumps
 * without animation to the matching real page. The auto-scroll runnable steps one page at a time
 * on the main thread until the view is destroyed.
 */
package com.velrivik.base.view.carousel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrivik.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播Fragment：循环时首尾各多一页（最后一页、第一页的副本），滑到副本时跳到对应的真实页；可自动轮播
 */
public class ViewCycleViewPager extends Fragment {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final List<View> views = new ArrayList<>();
    private final List<ImageView> indicators = new ArrayList<>();
    /**
     * Bound to the main looper, so the runnable always touches the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Auto-scroll delay in milliseconds between page steps.
     */
    private int time = 5000;
    private boolean isWheel = false;
    private boolean isCycle = false;
    private boolean showIndicator = true;

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself when auto-scroll is off or there is at most one page, so
            // one page never loops.
            if (viewPager != null && isWheel && views.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // When cycling, the copy at the end is reached first, and the idle jump sends the
                // pager back to page 1 before it can wrap. Without cycling, the last page wraps to
                // page 0.
                if (next >= views.size()) {
                    next = 0;
                }
                viewPager.setCurrentItem(next, true);
                // Reschedules itself, so there is one pending post at a time as long as setData
                // removed the old one first.
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.carousel_view_cycle_view_pager, container, false);
        viewPager = root.findViewById(R.id.vp_carousel);
        indicatorLayout = root.findViewById(R.id.ll_carousel_indicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a copy gives a real index of -1 or realCount, which matches no dot, so
                // the dots stay blank until the jump selects the real page.
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Jumps only when idle, so a swipe or animation is not cut short. More than two
                // pages are needed for there to be a real page between the copies.
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && views.size() > 2) {
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        // Example: pages [C', A, B, C, A'] (size 5). Settling on item 0, the copy
                        // C', jumps to item 3, the real C.
                        viewPager.setCurrentItem(views.size() - 2, false);
                    } else if (current == views.size() - 1) {
                        // In the same example, settling on item 4, the copy A', jumps to item 1,
                        // the real A.
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        return root;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setWheel(boolean wheel) {
        isWheel = wheel;
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    /**
     * 指示点居中
     */
    public void setIndicatorCenter() {
        // Needs onCreateView to have run, and the indicator row's parent must be a FrameLayout for
        // this cast to hold.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    /**
     * @param list     要显示的页面（循环时含首尾副本）
     * @param position 显示第几页（不含副本）
     */
    public void setData(List<? extends View> list, int position) {
        // The views are copied into this fragment's own list, so later changes to the caller's
        // list are not seen.
        views.clear();
        views.addAll(list);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                View v = views.get(pos);
                // A view can still be attached from an earlier adapter or pager, so it is taken
                // off that parent before it is added here.
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                container.removeView((View) object);
            }
        });
        indicatorLayout.removeAllViews();
        indicators.clear();
        // Leaves the two copies out of the dot count. For the 5-page example above, 3 dots are
        // made.
        int realCount = isCycle ? views.size() - 2 : views.size();
        // With dots hidden, the loop makes none, so updateIndicator has nothing to mark.
        for (int i = 0; showIndicator && i < realCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.carousel_indicator);
            int pad = (int) (4 * getResources().getDisplayMetrics().density);
            dot.setPadding(pad, pad, pad, pad);
            indicatorLayout.addView(dot);
            indicators.add(dot);
        }
        indicatorLayout.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        // The position counts real pages, so when cycling it moves one place right past the
        // leading copy. For example, position 0 shows item 1.
        viewPager.setCurrentItem(isCycle ? position + 1 : position, false);
        // Called directly, because setCurrentItem without animation does not report the first page
        // to the listener reliably.
        updateIndicator(viewPager.getCurrentItem());
        // Removes any earlier timer before posting a new one, so calling setData again does not
        // start a second auto-scroll loop.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /**
     * 高度改为填满父布局
     */
    public void releaseHeight() {
        // Does nothing until the fragment's view exists, or when that view has no layout params
        // yet.
        View root = getView();
        if (root != null) {
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                root.setLayoutParams(lp);
            }
        }
    }

    private void updateIndicator(int position) {
        // Changes a pager position into a real page index by taking off the leading copy when
        // cycling.
        int real = isCycle ? position - 1 : position;
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setSelected(i == real);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the auto-scroll before the view goes away, so the runnable never steps a pager
        // that is gone.
        handler.removeCallbacks(wheelRunnable);
        super.onDestroyView();
    }
}
