/*
 * Runs a multi-level cascading picker: a strip of tabs, one per level, sits in the returned view,
 * and the choices for the active level appear in a list inside a drop-down popup. Each level's
 * items come from a DataProvider, which is asked with the level number and the id of the item
 * picked one level up; each answer fills that level and moves the active level forward. Picking an
 * item clears every deeper level and requests the next one. When the last level is picked, or the
 * provider returns nothing, the chosen item of each level goes to the SelectedListener. The first
 * level loads when getNextData is called while tabIndex is still 0.
 */
package com.velrivik.base.view.addressselector;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.velrivik.base.R;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.view.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the popup list's item-click listener, so each tapped row goes to onItemClick for the
 * active level.
 */
public class SelectorLayout implements AdapterView.OnItemClickListener {
    public static final int INDEX_INVALID = -1;

    private final Context context;
    /**
     * Chosen position for each level, or INDEX_INVALID once a choice at a higher level has cleared
     * that level.
     */
    private int[] selectedIndex;
    DataProvider dataProvider;
    private TextView[] tabs;
    private ListView mRecycleView;
    /**
     * One more than the level whose list is showing, and 0 before anything has loaded; getNextData
     * fetches the level with this index and then advances it, never past selectDeep.
     */
    private int tabIndex = 0;
    private SelectAdapter[] adapters;
    /**
     * One item list per level; the constructor replaces this list with one holding exactly
     * selectDeep empty lists.
     */
    List<List<ISelectAble>> allDatas = new ArrayList<>();
    private SelectedListener listener;
    private ReSelecteListener reSelecteListener;
    private ProgressBar progressBar;
    private LinearLayout ll_tabLayout;
    private CommonPopupWindow mPopupRegion;
    /**
     * view holds the tab strip and the indicator, while the list and the progress bar live in the
     * popup.
     */
    private View indicator, view;
    private int selectDeep;
    private OnCancelListener onCancelListener;

    public SelectorLayout(Context context, int selectDeep) {
        this.context = context;
        allDatas = new ArrayList<>(selectDeep);
        selectedIndex = new int[selectDeep];
        this.selectDeep = selectDeep;
        // The level lists must exist before initAdapters and initViews run, because both size
        // their arrays from allDatas.
        for (int i = 0; i < selectDeep; i++) {
            allDatas.add(new ArrayList<ISelectAble>());
        }
        initAdapters();
        initViews();
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    private void initAdapters() {
        adapters = new SelectAdapter[allDatas.size()];
        for (int i = 0; i < selectDeep; i++) {
            adapters[i] = new SelectAdapter(allDatas.get(i));
        }
    }

    private void initViews() {
        view = LayoutInflater.from(context).inflate(R.layout.address_selector_layout, null);
        mPopupRegion = new CommonPopupWindow.Builder(context)
                .view(R.layout.device_list_popup_repair_point_list)
                .isFocusable(true)
                .isTouchable(true)
                .cancelTouchable(true)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .inAnimation(TextViewUtils.getTranslateAnimation(-1, 0, 300, new AccelerateDecelerateInterpolator()))
                .outAnimation(TextViewUtils.getTranslateAnimation(0, -1, 300, new AccelerateDecelerateInterpolator()))
                .animationDuration(300)
                .build();
        mRecycleView = (ListView) mPopupRegion.getChildView(R.id.rv_repair_points_list);
        progressBar = (ProgressBar) mPopupRegion.getChildView(R.id.progressBar);
        indicator = view.findViewById(R.id.indicator);
        ll_tabLayout = view.findViewById(R.id.layout_tab);
        // Each tab is created in the same order as its level, so tabs[i] always labels
        // allDatas.get(i).
        tabs = new TextView[allDatas.size()];

        for (int i = 0; i < allDatas.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.simple_text_view, ll_tabLayout, false);
            ll_tabLayout.addView(tv);
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab whose list is already showing only fires the reselect
                    // callback. Any other tab becomes active, and tabIndex stores it one-based, so
                    // tapping tab 1 sets tabIndex to 2.
                    if (tabIndex - 1 == index) {
                        callbackReSelect();
                    } else {
                        tabIndex = index + 1;
                        mRecycleView.setAdapter(adapters[index]);
                        // Scrolls back to the row chosen earlier on that level, so the user sees
                        // their previous pick.
                        if (selectedIndex[index] != INDEX_INVALID) {
                            mRecycleView.setSelection(selectedIndex[index]);
                        }
                        callbackReSelect();
                        updateTabsVisibility(tabIndex - 1);
                        updateIndicator(tabIndex - 1);
                    }
                }
            });
            tabs[i] = tv;
        }
        mRecycleView.setOnItemClickListener(this);
        // Level 0 is still empty at this point, so the indicator settles under the first tab.
        updateIndicator(tabIndex);
    }

    private void showPopWindows(Boolean isShow) {
        // Showing while the popup is already open closes it, so repeated show calls toggle it.
        if (isShow) {
            if (!mPopupRegion.isShowing()) {
                // Posting defers showAsDropDown until the anchor view's message queue runs.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        mPopupRegion.showAsDropDown(view, 0, 0, Gravity.BOTTOM);
                    }
                });
            } else {
                mPopupRegion.dismiss();
            }
        } else {
            mPopupRegion.dismiss();
        }
    }

    public View getView() {
        return view;
    }

    private void updateIndicator(final int tabIndex) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // The indicator moves to the given level's tab if that level has items. Otherwise
                // it falls back one tab: tabIndex 2 with an empty list goes to tab 1, and tabIndex
                // 0 or 1 goes to tab 0.
                if (allDatas.get(tabIndex).size() != 0) {
                    buildIndicatorAnimatorTowards(tabs[tabIndex]).start();
                } else {
                    if (tabIndex - 1>0){
                        buildIndicatorAnimatorTowards(tabs[tabIndex- 1]).start();
                    }else {
                        buildIndicatorAnimatorTowards(tabs[0]).start();
                    }
                }
            }
        });
    }

    private AnimatorSet buildIndicatorAnimatorTowards(TextView tab) {
        // Both animators start from the indicator's current position and width, so a move
        // mid-animation continues from wherever it is.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(indicator, "X", indicator.getX(), tab.getX());
        final ViewGroup.LayoutParams params = indicator.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(params.width, tab.getMeasuredWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Width has no setter ObjectAnimator can drive, so each frame writes it into the
                // layout params and reassigns them to trigger a relayout.
                params.width = (Integer) animation.getAnimatedValue();
                indicator.setLayoutParams(params);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(xAnimator, widthAnimator);
        return set;
    }

    private void updateTabsVisibility(int tabIndex) {
        for (int i = 0; i < tabs.length; i++) {
            // A tab stays visible only while its level holds items, so clearing deeper levels
            // hides their tabs.
            tabs[i].setVisibility(allDatas.get(i).size() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped list belongs to level tabIndex - 1.
        selectedIndex[tabIndex - 1] = position;

        ISelectAble model = allDatas.get(tabIndex - 1).get(position);
        // Long names are cut to five characters on the tab, so "Springfield" shows as "Sprin...".
        if (model.getName().length() > 5) {
            tabs[tabIndex - 1].setText(model.getName().substring(0, 5) + "...");
        } else {
            tabs[tabIndex - 1].setText(model.getName());
        }

        // Every level after the tapped one is emptied, relabelled with the select prompt and
        // marked unselected, because its items depended on the old choice.
        for (int i = tabIndex; i < allDatas.size(); i++) {
            tabs[i].setText(context.getString(R.string.select));
            allDatas.get(i).clear();
            adapters[i].setSelectedIndex(INDEX_INVALID);
            adapters[i].notifyDataSetChanged();
            selectedIndex[i] = INDEX_INVALID;
        }

        adapters[tabIndex - 1].setSelectedIndex(position);
        adapters[tabIndex - 1].notifyDataSetChanged();

        // With selectDeep 3, a tap in level 2 leaves tabIndex at 3 and finishes the selection.
        // Otherwise the tapped item's id is used as the parent for the next level.
        if (tabIndex == selectDeep) {
            callbackInternal();
        } else {
            updateTabsVisibility(tabIndex - 1);
            updateIndicator(tabIndex);
            getNextData(model.getId());
        }
    }

    /**
     * Selects by id, applying the same steps as a tap, so a choice can be made in code rather than
     * by touch.
     */
    public void select(ISelectAble model) {
        int i, j = 0;
        // Stop at the first item with a matching id; if none matches, index 0 of the current tab is used
        search:
        for (i = 0; i < allDatas.size(); i++) {
            for (int k = 0; k < allDatas.get(i).size(); k++) {
                if (allDatas.get(i).get(k).getId() == model.getId()) {
                    tabIndex = i + 1;
                    selectedIndex[i] = k;
                    j = k;
                    break search;
                }
            }
        }
        // If nothing matched, tabIndex keeps its value and selectedIndex is left untouched.
        ISelectAble model2 = allDatas.get(tabIndex - 1).get(j);
        if (model2.getName().length() > 5) {
            tabs[tabIndex - 1].setText(model2.getName().substring(0, 5) + "...");
        } else {
            tabs[tabIndex - 1].setText(model2.getName());
        }

        for (i = tabIndex; i < allDatas.size(); i++) {
            tabs[i].setText(context.getString(R.string.select));
            allDatas.get(i).clear();
            adapters[i].setSelectedIndex(INDEX_INVALID);
            adapters[i].notifyDataSetChanged();
            selectedIndex[i] = INDEX_INVALID;
        }

        adapters[tabIndex - 1].setSelectedIndex(j);
        adapters[tabIndex - 1].notifyDataSetChanged();

        if (tabIndex == selectDeep) {
            callbackInternal();
        } else {
            updateTabsVisibility(tabIndex - 1);
            updateIndicator(tabIndex);
            getNextData(model2.getId());
        }
    }

    public void getNextData(int preId) {
        // Returns without a provider, leaving the progress bar and tabIndex as they were.
        if (dataProvider == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The receiver reads tabIndex when send runs, not when the request was made, so it fills
        // whatever level tabIndex names at that moment.
        dataProvider.provideData(tabIndex, preId, new DataProvider.DataReceiver() {
            @Override
            public void send(List<ISelectAble> data) {
                // An empty answer means the previous level was the last one with children, so the
                // selection is reported as it stands.
                if (data.size() > 0) {
                    allDatas.get(tabIndex).clear();
                    allDatas.get(tabIndex).addAll(data);
                    adapters[tabIndex].notifyDataSetChanged();
                    mRecycleView.setAdapter(adapters[tabIndex]);
                    updateTabsVisibility(tabIndex);
                    updateProgressVisibility();
                    updateIndicator(tabIndex);
                    // The cap keeps tabIndex within selectDeep. With selectDeep 3, filling level 2
                    // makes tabIndex 3, and it stays there.
                    tabIndex = tabIndex + 1 >= selectDeep ? selectDeep : tabIndex + 1;
                } else {
                    callbackInternal();
                }
            }
        });
    }

    private void callbackInternal() {
        if (listener != null) {
            ArrayList<ISelectAble> result = new ArrayList<>(allDatas.size());
            for (int i = 0; i < selectDeep; i++) {
                // The result always holds selectDeep entries in level order, with null for any
                // level whose selectedIndex is INDEX_INVALID.
                result.add(allDatas.get(i) != null && selectedIndex[i] != INDEX_INVALID ? allDatas.get(i).get(selectedIndex[i]) : null);
            }
            listener.onAddressSelected(result);
        }
        // The progress bar is hidden even without a listener, since loading has ended either way.
        progressBar.setVisibility(View.GONE);
    }

    private void callbackReSelect() {
        if (reSelecteListener != null) {
            reSelecteListener.onReSelect();
        }
    }

    private void updateProgressVisibility() {
        // Uses whichever adapter the list currently holds, so the spinner hides once the shown
        // level has rows.
        int count = mRecycleView.getAdapter().getCount();
        progressBar.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    public void setListVisibility(boolean isShow){
        if (isShow){
            showPopWindows(true);
        }else {
            showPopWindows(false);
        }
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setVisibilityProgress(int progressStatus){
        progressBar.setVisibility(progressStatus);
    }

    public SelectedListener getOnAddressSelectedListener() {
        return listener;
    }

    public void setSelectedListener(SelectedListener listener) {
        this.listener = listener;
    }

    public void setReSelectListener(ReSelecteListener listener) {
        this.reSelecteListener = listener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * Callback type taken by setOnCancelListener.
     */
    interface OnCancelListener{
        void onCancel();
    }
}
