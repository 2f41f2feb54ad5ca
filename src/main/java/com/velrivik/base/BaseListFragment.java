/*
 * Fragment version of the paged list: it finds the list in rootView, installs the subclass adapter
 * and turns pull-to-refresh and load-more into loadListData calls on the view model. Pages arrive
 * through onListData, which merges them into listData using pageIndex and sets the list's end,
 * no-network and empty states. Extra footers go into the list itself here, and the no-network text
 * can be replaced from a layout.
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
 * 分页列表Fragment：XRecyclerView下拉刷新、上拉加载更多，VM的listData每到一页就并入listData
 */
public abstract class BaseListFragment<VM extends BaseListViewModel<E>, E> extends BaseFragment<VM> {
    protected List<E> listData = new ArrayList<>();
    protected BaseRvAdapter<?> listAdapter;
    protected XRecyclerView xrvListContentContainer;
    protected int pageIndex = 1;
    private FrameLayout emptyContainer;

    /**
     * 列表的适配器，数据用listData
     */
    public abstract BaseRvAdapter<?> getListAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void initUi() {
        xrvListContentContainer = rootView.findViewById(R.id.xrv_list_content_container);
        //空布局放在列表之前（页面布局内，initListener 可查找其中的按钮）
        emptyContainer = new FrameLayout(requireContext());
        emptyContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyContainer.setVisibility(View.GONE);
        ((ViewGroup) rootView).addView(emptyContainer, 0);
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
                // Raised before the request; onListData lowers it again if this page comes back
                // null.
                getVm().loadListData(pageIndex);
            }
        });
        xrvListOtherSet();
    }

    @Override
    protected void initLiveData() {
        // The view lifecycle owner drops the observer when the fragment's view is destroyed, so a
        // recreated view does not end up with two.
        getVm().getListData().observe(getViewLifecycleOwner(), this::onListData);
    }

    /**
     * 列表的其它设置（分割线、空布局、头部等）
     */
    protected void xrvListOtherSet() {
    }

    @Override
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
        // Known total: done once listData reaches it, e.g. 40 rows with total 40. Total -1: done
        // when a page is null or shorter than pageSize, e.g. 12 of 20.
        xrvListContentContainer.setNoMore(total >= 0 ? listData.size() >= total
                : page == null || page.size() < getVm().getPageSize());
        xrvListContentContainer.setNoNetwork(page == null && !NetWorkUtil.isNetworkAvailable(requireContext()));
        // Visible only when no rows are left and addEmptyView has put a view in the container.
        emptyContainer.setVisibility(listData.isEmpty() && emptyContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void addEmptyView(@LayoutRes int layoutRes) {
        addEmptyView(LayoutInflater.from(requireContext()).inflate(layoutRes, emptyContainer, false));
    }

    /**
     * 列表为空时显示的布局
     */
    public void addEmptyView(View view) {
        emptyContainer.removeAllViews();
        emptyContainer.addView(view);
    }

    /**
     * 列表Fragment没有标题栏（由宿主页面显示），这里只是显示与否都无需处理
     */
    public void showTitleBar(boolean show) {
    }

    /**
     * 无网络时列表尾部显示的文字取自该布局（根为TextView）
     */
    public void addNoNetworkView(@LayoutRes int layoutRes) {
        View view = LayoutInflater.from(requireContext()).inflate(layoutRes, xrvListContentContainer, false);
        // Only the text is copied, and only when the inflated root is a TextView; the list's own
        // no-network view must be a TextView for the cast.
        if (view instanceof TextView) {
            ((TextView) xrvListContentContainer.getNoNetworkView()).setText(((TextView) view).getText());
        }
    }

    public void addContentHeader(View view) {
        xrvListContentContainer.addHeaderView(view);
    }

    public void addContentFooter(View view) {
        xrvListContentContainer.addFooterView(view);
    }
}
