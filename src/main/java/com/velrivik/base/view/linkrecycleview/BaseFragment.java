/*
 * Fragment base for the linked lists. The layout is inflated and initCustomView runs on it first.
 * Once the host Activity is created, the presenter is made, then listeners are set, then data is
 * requested. P is the presenter type, and T is the response type given to refreshView.
 */
package com.velrivik.base.view.linkrecycleview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 联动列表Fragment的基类：加载布局后initCustomView，Activity创建完成后initPresenter、initListener、getData
 */
public abstract class BaseFragment<P, T> extends Fragment implements View.OnClickListener {
    protected Context mContext;
    protected P mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored on attach, so it can be used from initCustomView onward.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        initCustomView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is made only here, after onCreateView, so it is still null inside
        // initCustomView.
        mPresenter = initPresenter();
        initListener();
        getData();
    }

    protected abstract int getLayoutId();

    protected abstract void initCustomView(View mRootView);

    protected abstract void initListener();

    protected abstract P initPresenter();

    protected abstract void getData();

    /**
     * 切换显示的页面：1为内容页，其它时隐藏内容
     */
    protected void showRightPage(int page) {
        if (getView() != null) {
            // INVISIBLE keeps the layout space, so the page does not jump in size when the content
            // comes back.
            getView().setVisibility(page == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 请求结果：code为结果码，response为数据
     */
    public abstract void refreshView(int code, T response);
}
