/*
 * Shows a three-column grid of products grouped under full-width category headers, and can scroll
 * so that a chosen row sits at the top of the list. The category list comes from the fragment
 * arguments or from saved state. It is flattened into one list of header rows and product rows,
 * which the adapter and the header decoration both read. The caller sets the listener before the
 * view is built, then calls setData with a row position. Tapping a product opens a screen chosen
 * by user-guide mode and the product's line type.
 */
package com.velrivik.setupnet.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.view.linkrecycleview.BaseFragment;
import com.velrivik.base.view.linkrecycleview.CheckListener;
import com.velrivik.base.view.linkrecycleview.ItemHeaderDecoration;
import com.velrivik.base.view.linkrecycleview.RvListener;
import com.velrivik.base.view.linkrecycleview.SortDetailPresenter;
import com.velrivik.setupnet.adapter.ProductAdapter;
import com.velrivik.tsmart.cloud.entity.TBProduct;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.setupnet.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentProductList extends BaseFragment<SortDetailPresenter, String> implements CheckListener {
    /**
     * Categories to show. They are saved under the same "right" key that initData reads from the
     * arguments.
     */
    private ArrayList<TBProductCategory> rightList;

    /**
     * Set when a jump leaves the target row below the viewport. The scroll listener clears it
     * after aligning that row once.
     */
    private boolean move = false;

    /**
     * Row position last passed to setData. The scroll listener reads it to find the row to align.
     */
    private int mIndex = 0;

    private RecyclerView mRv;

    /**
     * Single list instance shared with the adapter and the decoration, so rows added in initData
     * reach both after the notify call.
     */
    private List<TBProduct> mDatas = new ArrayList<>();

    private ProductAdapter mAdapter;

    private GridLayoutManager mManager;

    private ItemHeaderDecoration mDecoration;

    /**
     * Only the reference is handed to the decoration in initPresenter, so setListener must run
     * before then to take effect there.
     */
    private CheckListener checkListener;

    private boolean isUserGuide = false;

    public FragmentProductList() {
    }

    public FragmentProductList(boolean isUserGuide) {
        this.isUserGuide = isUserGuide;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUserGuide", isUserGuide);
        outState.putParcelableArrayList("right", rightList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Both fields are restored before the base call. A category list found in the arguments
        // still wins later in initData.
        if (savedInstanceState != null) {
            isUserGuide = savedInstanceState.getBoolean("isUserGuide", isUserGuide);
            rightList = savedInstanceState.getParcelableArrayList("right");
        }
        super.onActivityCreated(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.net_fragment_product_list;
    }

    @Override
    protected void initCustomView(View mRootView) {
        mRv = mRootView.findViewById(R.id.rv_product_list);
    }

    @Override
    protected void initListener() {
        mRv.addOnScrollListener(new RecyclerViewListener());
    }

    @Override
    protected SortDetailPresenter initPresenter() {
        showRightPage(1);
        mManager = new GridLayoutManager(mContext, 3);
        // Header rows span all 3 columns and products take 1. A category with 4 products therefore
        // fills a header row, one full row of 3 and a row holding a single product.
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mDatas.get(position).isTitle() ? 3 : 1;
            }
        });
        mRv.setLayoutManager(mManager);
        mAdapter = new ProductAdapter(mContext, mDatas, new RvListener() {
            @Override
            public void onItemClick(int type, int index) {
                // Only taps reported with the content view id open a screen. In user-guide mode
                // every product goes to the guide. Otherwise line types 1 and 2 open one flow,
                // type 6 opens the BLE flow with id and product code, and any other type opens the
                // network flow by id.
                if (type == R.id.content) {
                    TBProduct product_ = mDatas.get(index);
                    if (isUserGuide) {
                        RouterRuler.getInstance().startUserGuideActivity(mContext, product_);
                    } else {
                        if (product_.getLineType() == 1 || product_.getLineType() == 2) {
                            RouterRuler.getInstance().startHoneycombActivity(getContext(), product_);
                        } else if (product_.getLineType() == 6) {
                            RouterRuler.getInstance().startBleFirstActivity(getContext(), product_.getId(), product_.getProductCode(), null);
                        } else
                            RouterRuler.getInstance().startNetFirstActivity(getContext(), product_.getId());
                    }
                }
            }

        });
        mRv.setAdapter(mAdapter);
        mDecoration = new ItemHeaderDecoration(mContext, mDatas);
        mRv.addItemDecoration(mDecoration);
        // Passes the outer listener directly, so header changes from the decoration go straight to
        // it and not through check.
        mDecoration.setCheckListener(checkListener);
        initData();
        return new SortDetailPresenter();
    }

    /**
     * Builds one flat row list: for each category a synthetic header row, then its products.
     */
    private void initData() {
        ArrayList<TBProductCategory> argumentList = getArguments().getParcelableArrayList("right");
        if (argumentList != null) {
            this.rightList = argumentList;
        }
        // With categories A (2 products) and B (1 product), the rows become header A, a1, a2,
        // header B, b1 at positions 0 to 4.
        for (int i = 0; i < rightList.size(); i++) {
            TBProduct detailBean = new TBProduct();
            String typeName = rightList.get(i).getTypeName();
            // One fixed category name is replaced by a localized string resource. That replaced
            // name is then used for the header title and for every product's titleName.
            if ("冰箱".equals(typeName)) {
                typeName = mContext.getString(R.string.refrigerator);
            }
            detailBean.setTitle(true);
            detailBean.setTitleName(typeName);
            detailBean.setName(typeName);
            // The tag is the category index as text, for example "1" for the second category. The
            // header and its products share it.
            detailBean.setTag(String.valueOf(i));
            mDatas.add(detailBean);
            List<TBProduct> items = rightList.get(i).getProductList();
            for (int j = 0; j < items.size(); j++) {
                TBProduct item = items.get(j);
                item.setTitleName(typeName);
                item.setTag(String.valueOf(i));
                mDatas.add(item);
            }
        }
        // The adapter and the decoration are only updated once every row is in place.
        mAdapter.notifyDataSetChanged();
        mDecoration.setData(mDatas);
    }

    @Override
    protected void getData() {

    }

    @Override
    public void refreshView(int code, String response) {

    }

    @Override
    public void onClick(View v) {

    }


    private class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // If a smooth or fling scroll comes to rest while move is still set, the target row is
            // aligned to the top.
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                // n is the target's index among attached children. For mIndex 20 with first
                // visible 17, n is 3. The range check skips rows that are not laid out.
                int n = mIndex - mManager.findFirstVisibleItemPosition();
                Log.d("n---->", String.valueOf(n));
                if (0 <= n && n < mRv.getChildCount()) {
                    int top = mRv.getChildAt(n).getTop();
                    Log.d("top--->", String.valueOf(top));
                    mRv.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The first onScrolled after scrollToPosition does the alignment. Clearing move first
            // stops the scrollBy it triggers from aligning again.
            if (move) {
                move = false;
                int n = mIndex - mManager.findFirstVisibleItemPosition();
                if (0 <= n && n < mRv.getChildCount()) {
                    int top = mRv.getChildAt(n).getTop();
                    mRv.scrollBy(0, top);
                }
            }
        }
    }

    /**
     * Any running scroll is stopped first so its motion cannot undo the positioning.
     */
    public void setData(int n) {
        mIndex = n;
        mRv.stopScroll();
        smoothMoveToPosition(n);
    }

    public void setListener(CheckListener listener) {
        this.checkListener = listener;
    }

    private void smoothMoveToPosition(int n) {
        int first = mManager.findFirstVisibleItemPosition();
        int last = mManager.findLastVisibleItemPosition();
        Log.d("first--->", String.valueOf(first));
        Log.d("last--->", String.valueOf(last));
        // With first 4 and last 12: n 2 jumps straight to row 2. n 7 scrolls by the top of child 3
        // to lift it to the top. n 30 only brings the row into view at the bottom, so move defers
        // the alignment to the listener.
        if (n <= first) {
            mRv.scrollToPosition(n);
        } else if (n <= last) {
            Log.d("pos---->", String.valueOf(n) + "VS" + first);
            int top = mRv.getChildAt(n - first).getTop();
            Log.d("top---->", String.valueOf(top));
            mRv.scrollBy(0, top);
        } else {
            // target is below the visible range: jump there, then align it in the scroll listener
            mRv.scrollToPosition(n);
            move = true;
        }
    }

    @Override
    public void check(int position, boolean formClick) {
        // Forwards the check unchanged to the outer listener.
        checkListener.check(position, formClick);
    }
}
