/*
 * Inflates an array of layout resources into views and hands them, with fixed settings, to a
 * ViewCycleViewPager. initialize rebuilds the view list on each call. When cycling is wanted, it
 * pads the list with the last layout at the head and the first at the tail.
 */
package com.velrivik.base.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**init ViewCycleViewPager
 */
public class ViewCycleInitialize {

    private Context context;
    private ViewCycleViewPager cycleViewPager;
    private List<View> allViewsToShow = new ArrayList<>();
    private int[] viewRes;
    private boolean showIndicator = true;

    public ViewCycleInitialize(Context context, int[] viewRes, ViewCycleViewPager cycleViewPager, boolean showIndicator) {
        this.context = context;
        this.viewRes = viewRes;
        this.cycleViewPager = cycleViewPager;
        this.showIndicator = showIndicator;
    }

    public void initialize(boolean needCycle) {
        allViewsToShow.clear();
        int resListSize = viewRes.length;
        // An empty array returns early and leaves the pager unconfigured.
        if (resListSize <= 0){
            return;
        } else {
            if (needCycle) {
                // Each padding view is a separate inflation, so it is a different View object from
                // its twin in the main run.
                allViewsToShow.add(LayoutInflater.from(context).inflate(viewRes[resListSize - 1],null));
            }
            for (int i = 0; i < resListSize; i++) {
                allViewsToShow.add(LayoutInflater.from(context).inflate(viewRes[i],null));
            }
            if (needCycle) {
                allViewsToShow.add(LayoutInflater.from(context).inflate(viewRes[0],null));
            }
        }
        cycleViewPager.setTime(3000);
        cycleViewPager.setWheel(true);
        cycleViewPager.setCycle(needCycle);
        cycleViewPager.setShowIndicator(showIndicator);
        cycleViewPager.setIndicatorCenter();
        cycleViewPager.setData(allViewsToShow, 0);

    }

    /**
     * Returns the live list, which the next initialize call clears and refills.
     */
    public List<View> getAllViewsToShow(){return allViewsToShow;}
}
