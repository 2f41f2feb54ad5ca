/*
 * Base screen for a paged list: it wires the title and list views, installs the subclass adapter
 * and turns pull-to-refresh and load-more into loadListData calls on the view model. Each page the
 * view model publishes comes back through onListData, which merges it into listData and updates
 * the list's end, no-network and empty states. pageIndex links each request to its reply.
 */
package com.velrivik.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.NetWorkUtil;
import com.velrivik.base.view.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表页面：XRecyclerView下拉刷新、上拉加载更多，VM的listData每到一页就并入listData
 */
public abstract class BaseListActivity<VM extends BaseListViewModel<E>, E> extends BaseActivity<VM> {
    protected List<E> listData = new ArrayList<>();
    protected BaseRvAdapter<?> listAdapter;
    protected XRecyclerView xrvListContentContainer;
    /**
     * Starts at 1; load-more raises it before the request, and onListData lowers it again when
     * that page comes back null.
     */
    protected int pageIndex = 1;
    protected TextView tvLeft;
    protected TextView tvTitle;
    protected TextView tvRight1;
    protected TextView tvRight2;
    //列表下方固定的底部栏
    protected FrameLayout flContentFooter;
    protected FrameLayout emptyContainer;

    /**
     * 列表的适配器，数据用listData
     */
    public abstract BaseRvAdapter<?> getListAdapter();

    @Override
    protected int getCenterLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void initUi() {
        tvLeft = findViewById(R.id.tv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight1 = findViewById(R.id.tv_right1);
        tvRight2 = findViewById(R.id.tv_right2);
        xrvListContentContainer = findViewById(R.id.xrv_list_content_container);
        flContentFooter = findViewById(R.id.fl_content_footer);
        //空布局放在列表之前（页面布局内，页面可查找其中的控件）
        emptyContainer = new FrameLayout(this);
        emptyContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyContainer.setVisibility(View.GONE);
        ((ViewGroup) xrvListContentContainer.getParent()).addView(emptyContainer, 0);
        // Called once here, so getListAdapter must return an adapter ready to use; onListData
        // calls notifyDataSetChanged on it for every page.
        listAdapter = getListAdapter();
        xrvListContentContainer.setAdapter(listAdapter);
        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                getVm().loadListData(pageIndex);
            }
        });
        xrvListOtherSet();
    }

    @Override
    protected void initLiveData() {
        // initListener runs only after the observer is attached, so a subclass listener that
        // starts a load still has its result handled.
        getVm().getListData().observe(this, this::onListData);
        initListener();
    }

    /**
     * 列表的其它设置（分割线、空布局、头部等）
     */
    protected void xrvListOtherSet() {
    }

    protected void initListener() {
    }

    /**
     * 从第一页重新加载
     */
    public void refreshList() {
        pageIndex = 1;
        getVm().loadListData(pageIndex);
    }

    private void onListData(List<E> page) {
        // A page is read against the current pageIndex, so it must answer the latest request; page
        // 1 replaces the rows and later pages append.
        if (pageIndex == 1) {
            listData.clear();
        }
        if (page != null) {
            listData.addAll(page);
        } else if (pageIndex > 1) {
            pageIndex--;
        }
        listAdapter.notifyDataSetChanged();
        xrvListContentContainer.refreshComplete();
        xrvListContentContainer.loadMoreComplete();
        int total = getVm().getTotal();
        // With a known total the end is reached by count: total 45, after pages of 20, 20 and 5
        // the list holds 45 and no more is offered. With total -1, a null page or one shorter than
        // pageSize, such as 7 of 20, ends loading.
        xrvListContentContainer.setNoMore(total >= 0 ? listData.size() >= total
                : page == null || page.size() < getVm().getPageSize());
        // The no-network footer appears only when the page is null and the device has no
        // connection.
        xrvListContentContainer.setNoNetwork(page == null && !NetWorkUtil.isNetworkAvailable(this));
        // Shown only when no rows are left and addEmptyView has put a view in the container.
        emptyContainer.setVisibility(listData.isEmpty() && emptyContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void addEmptyView(@LayoutRes int layoutRes) {
        addEmptyView(LayoutInflater.from(this).inflate(layoutRes, emptyContainer, false));
    }

    /**
     * 列表为空时显示的布局
     */
    public void addEmptyView(View view) {
        emptyContainer.removeAllViews();
        emptyContainer.addView(view);
    }

    /**
     * 是否允许下拉刷新
     */
    public void setCanRefresh(boolean canRefresh) {
        xrvListContentContainer.setPullRefreshEnabled(canRefresh);
    }

    /**
     * 是否允许上拉加载更多
     */
    public void setCanLoadMore(boolean canLoadMore) {
        xrvListContentContainer.setLoadingMoreEnabled(canLoadMore);
    }

    public void addContentHeader(View view) {
        xrvListContentContainer.addHeaderView(view);
    }

    public void addContentFooter(View view) {
        flContentFooter.addView(view);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (tvTitle != null) {
            getMTitleBar().setTitleText(title == null ? "" : title.toString());
        }
    }
}
