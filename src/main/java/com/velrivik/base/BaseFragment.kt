/*
 * Base fragment, generic over a view-model type, that creates that view model in onCreate. It
 * links the view model's loading and toast LiveData to a loading dialog and a toast helper.
 * onAttach stores the host BaseActivity and its title bar views. onViewCreated reads them again
 * and then runs the four abstract init hooks in a fixed order: UI, LiveData, listeners, data. The
 * title and status bar setters pass their calls to the host, so they do nothing when no
 * BaseActivity is attached. Lifecycle, user-visible-hint and hidden callbacks track visibility,
 * and the lazyLoad flag limits lazyLoad() to one call until the view is destroyed.
 */
package com.velrivik.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast

import java.lang.reflect.ParameterizedType

/**
 * A subclass must give a concrete VM type argument in its direct superclass, because initVM reads
 * that argument by reflection.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment(), View.OnClickListener {
    //当前fragment所属的activity
    var mActivity: BaseActivity<*>? = null

    //当前fragment的根view
    @JvmField
    protected var rootView: View? = null

    //当前页面中的顶部根布局
    protected var titleBar: ConstraintLayout? = null

    //当前页面中的顶部根布局中的左按钮
    protected var titleLeft: TextView? = null

    //当前页面的viewModel，只有调用了initVM之后不为null

    lateinit var vm: VM

    //是否需要懒加载，在onDestroyView时重置为true
    var lazyLoad = true

    //状态栏高度
    @JvmField
    var statusBarHeight = 44

    /**
     * The four init hooks run from onViewCreated, after vm is set and the host references are
     * refreshed, so they may use both.
     */
    protected abstract fun initUi()

    protected abstract fun initLiveData()

    protected abstract fun initListener()

    protected abstract fun initData()

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        //示例化viewModel
        super.onCreate(savedInstanceState)
        // Running initVM here sets vm before onCreateView and onViewCreated, so the lateinit
        // property is ready for every init hook.
        initVM()
    }

    /**
     * 根据getLayoutId加载布局，未提供布局时使用默认实现
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 or less means no layout is given, and the Fragment default view
        // creation is used instead.
        if (this.getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), null)
            return rootView
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * View create完毕，
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //在onViewCreated后，此时可以获取当前所属关联activity
        statusBarHeight = mActivity?.statusBarHeight ?: 44
        titleBar = mActivity?.layoutTitle
        titleLeft = mActivity?.titleBar?.tv_left
        //初始化页面內容
        initUi()
        //初始化实现方法
        initLiveData()
        //初始化监听
        initListener()
        //初始化数据
        initData()
    }

    private fun initVM() {
        // For example, a class declared as LoginFragment : BaseFragment<LoginViewModel>() yields
        // LoginViewModel here as argument 0.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        (type as Class<VM>).also {
            // ViewModelProviders.of(this) scopes the view model to this fragment rather than to
            // the host activity.
            vm = ViewModelProviders.of(this).get(it)
        }
        // The fragment is the lifecycle owner; a value of true shows the dialog, and false or null
        // dismisses it.
        vm.loadingShow.observe(this, Observer { data ->
            if (data == true) {
                showLoading()
            } else dismissLoading()
        })
        vm.toastShow.observe(this, Observer { data ->
            playToast(data)
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a BaseActivity host is stored; any other host leaves mActivity null, so every title
        // helper becomes a no-op.
        if (context is BaseActivity<*>) {
            mActivity = context
            titleBar = context.layoutTitle
            titleLeft = mActivity?.titleBar?.tv_left
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    /**
     * Set to true in onStart and onResume and to false in onPause and onStop, and overwritten by
     * the hint and hidden callbacks below.
     */
    var isVisibleToUser = false
        private set

    override fun onStart() {
        super.onStart()
        isVisibleToUser = true
    }

    override fun onStop() {
        super.onStop()
        isVisibleToUser = false
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
    }

    override fun onPause() {
        super.onPause()
        isVisibleToUser = false
    }

    override fun onDestroyView() {
        // Resetting the flag lets the next visibility change call lazyLoad again once the view is
        // recreated.
        super.onDestroyView()
        //在销毁的时候重置lazyLoad条件
        lazyLoad = true
    }

    /**
     * 当fragment是否可见时会执行
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The isAdded check skips lazy loading when the hint arrives before the fragment is added.
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", "${javaClass.simpleName}--setUserVisibleHint:$isVisibleToUser")
    }

    /**
     * 当fragment是否隐藏时会执行
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden maps to not visible, so the fragment becomes visible again when it is shown.
        isVisibleToUser = !hidden
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", "${javaClass.simpleName}--onHiddenChanged:$hidden")
    }

    fun onTitleClick(viewTitle: View): Boolean {
        return false
    }

    fun onTitleLeftClick(viewTitle: View): Boolean {
        return false
    }

    /**
     * Installs the listener on the host title bar's first right button and always reports false.
     */
    fun onTitleRight1Click(listener: View.OnClickListener): Boolean {
        mActivity?.mTitleBar?.tv_right1?.setOnClickListener(listener)
        return false
    }

    fun onTitleRight2Click(listener: View.OnClickListener): Boolean {
        mActivity?.mTitleBar?.tv_right2?.setOnClickListener(listener)
        return false
    }

    /**
     * 如果当前页面有统一点击事件 可在这里统一处理 默认是点击事件只给当前view单独处理事件
     */
    override fun onClick(view: View) {
    }

    /**
     * 设置状态栏背景色
     */
    fun setStatusBarBg(@ColorRes colorRes: Int) {
        mActivity?.setStatusBarBg(colorRes)
    }

    /**
     * 设置标题栏背景色
     */
    fun setTitleBarBg(@ColorRes colorRes: Int) {
        mActivity?.setTitleBarBg(colorRes)
    }

    /**
     * 设置标题栏标题
     */
    protected fun setTitleCenter(title: String) {
        mActivity?.mTitleBar?.setTitleText(title)
    }

    /**
     * 设置标题栏左侧文字
     */
    protected fun setTitleLeft(title: String) {
        mActivity?.mTitleBar?.setLeftText(title)
    }

    /**
     * 设置右一标题
     *
     */
    protected fun setTitleRight1(title: String) {
        mActivity?.mTitleBar?.setRight1Text(title)
    }

    /**
     * 设置右二标题
     *
     */
    protected fun setTitleRight2(title: String) {
        mActivity?.mTitleBar?.setRight2Text(title)
    }

    /**
     * 设置标题左侧图标
     *
     */
    protected fun setLeftDrawable(@DrawableRes drawable: Int) {
        mActivity?.mTitleBar?.setLeftDrawable(drawable)
    }

    /**
     * 设置标题右1图标
     *
     */
    protected fun setRight1Drawable(@DrawableRes drawable: Int) {
        mActivity?.mTitleBar?.setRight1Drawable(drawable)
    }

    /**
     * 设置标题右2图标
     *
     */
    protected fun setRight2Drawable(@DrawableRes drawable: Int) {
        mActivity?.mTitleBar?.setRight2Drawable(drawable)
    }

    /**
     * 提示用户
     */
    fun playToast(msg: String?) {
        SingleToast.show(context, msg)
    }

    fun playToast(msgRes: Int) {
        SingleToast.show(context, getString(msgRes))
    }

    /**
     * 等待提示窗口
     */

    fun showLoading() {
        DialogUtil.showLoading(context, "")
    }

    /**
     * Differs from showLoading only by passing true as the third argument.
     */
    fun showLoadingCancelable() {
        DialogUtil.showLoading(context, "", true)
    }

    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    /**
     * Only clears the flag, so the checks in setUserVisibleHint and onHiddenChanged call it at
     * most once per view lifetime.
     */
    fun lazyLoad() {
        lazyLoad = false
    }
}
