/*
 * Base screen that places a subclass's content inside a shared shell layout, which has a status
 * bar spacer, a title bar and a center frame. It also binds a ViewModel whose loading and toast
 * LiveData drive the dialogs and toasts. onCreate runs in a fixed order: shell layout, activity
 * registration, center view inflation, status bar setup, ViewModel creation, title bar and view
 * lookups, and then the subclass hooks initUi, initData and initLiveData. The ViewModel type is
 * read by reflection from the subclass's generic argument. onDestroy removes the
 * forever-observers, the pending handler work and the activity registration made in onCreate.
 */
package com.velrivik.base

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), View.OnClickListener,
        PermissionsManager.RequestPermissionCallBack {
    lateinit var vm: VM
    @JvmField
    var layoutBase: ConstraintLayout? = null
    @JvmField
    var layoutStatusBar: View? = null
    @JvmField
    var layoutCenter: FrameLayout? = null
    @JvmField
    var layoutTitle: ConstraintLayout? = null
    /**
     * Pixel height of the status bar. It stays at 44 unless setStatusBar manages to read the
     * system dimension.
     */
    @JvmField
    var statusBarHeight = 44
    /**
     * Every queued callback and message on this handler is dropped in onDestroy.
     */
    @JvmField
    var mHandler = Handler()

    lateinit var mTitleBar: BaseActivityTitleHandle

    val titleBar: BaseActivityTitleHandle
        get() {
            // Builds the handle on first access if onCreate has not assigned it yet. onCreate
            // assigns a fresh instance regardless.
            if (!this::mTitleBar.isInitialized) {
                mTitleBar = BaseActivityTitleHandle(
                        this,
                        findViewById(R.id.tv_left),
                        findViewById(R.id.tv_title),
                        findViewById(R.id.tv_right1),
                        findViewById(R.id.tv_right2)
                )
            }
            return mTitleBar
        }

    // 供按Java写法调用getVm()/getMTitleBar()/getTitleBar()的Kotlin页面
    @JvmName("vmOf")
    fun getVm(): VM = vm

    /**
     * These JVM names differ because the vm, mTitleBar and titleBar properties already compile to
     * getVm(), getMTitleBar() and getTitleBar(), so reusing those names would clash.
     */
    @JvmName("mTitleBarOf")
    fun getMTitleBar(): BaseActivityTitleHandle = mTitleBar

    @JvmName("titleBarOf")
    fun getTitleBar(): BaseActivityTitleHandle = titleBar

    /**
     * 中间的布局id
     */
    @LayoutRes
    protected abstract fun getCenterLayoutId(): Int

    /**
     * 初始化ui
     */
    protected abstract fun initUi()

    /**
     * 初始化data
     */
    protected abstract fun initData()

    /**
     * 初始化LiveData
     */
    protected abstract fun initLiveData()

    /**
     * Created in onCreate with this activity as the callback target. Permission results are
     * forwarded to it.
     */
    protected var permissionsManager: PermissionsManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shell layout must be set first, because every findViewById below and in
        // setCenterView looks up ids inside it.
        setContentView(R.layout.activity_base)
        ActivityManager.getManager().addActivity(this)
        permissionsManager = PermissionsManager(this)
        //设置中心布局
        setCenterView()
        //设置状态栏透明
        setStatusBar()
        //设置状态栏字体为黑色
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        // initVM runs before the subclass hooks so that initUi, initData and initLiveData can use
        // vm.
        initVM()
        mTitleBar = BaseActivityTitleHandle(
                this,
                findViewById(R.id.tv_left),
                findViewById(R.id.tv_title),
                findViewById(R.id.tv_right1),
                findViewById(R.id.tv_right2)
        )
        layoutBase = findViewById(R.id.layout_base)
        layoutStatusBar = findViewById(R.id.view_top)
        layoutCenter = findViewById(R.id.layout_center)
        layoutTitle = findViewById(R.id.title_bar)
        // The subclass hooks run last, after vm, the title handle and the layout fields have all
        // been assigned.
        initUi()
        initData()
        initLiveData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These two observers were added with observeForever, which is not tied to the lifecycle,
        // so they stay attached to the ViewModel until they are removed here.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
        mHandler.removeCallbacksAndMessages(null)
        ActivityManager.getManager().removeActivity(this)
    }

    override fun onClick(v: View) {

    }

    /**
     * 初始化vm
     */
    private fun initVM() {
        // Takes the first type argument of the direct superclass, so a subclass must declare
        // BaseActivity<SomeViewModel> with a concrete class. A superclass that is not
        // parameterized, or an argument that is itself a type variable, makes the casts fail.
        val type = (javaClass
                .genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val tClass = type as Class<VM>
        // ViewModelProviders returns the same instance for this activity across configuration
        // changes.
        vm = ViewModelProviders.of(this).get(tClass)
        // Only true shows the loading dialog; null or false dismisses it. This observation follows
        // the activity's lifecycle.
        vm.loadingShow.observe(this as LifecycleOwner, Observer { it ->
            if (it != null && it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
    }

    private val toastObserve : Observer<String> = Observer { playToast(it) }

    /**
     * Resolves the string resource id before toasting. A null id is ignored.
     */
    private val toastObserveRes : Observer<Int> = Observer {
        if (it != null) {
            playToast(getString(it))
        }
    }

    /**
     * 隐藏状态栏
     */
    protected fun hintViewTop() {
        // Collapses the status bar spacer to 1 pixel, paints it black, hides the title bar and
        // turns off the dark status bar text that onCreate enabled.
        val layoutParams = layoutStatusBar?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = 1
        }
        layoutStatusBar?.layoutParams = layoutParams
        setStatusBarBg(R.color.black)
        setTitleBarVisibility(View.GONE)
        StatusNavigationBarUtils.setLightStatusBar(this, false)
    }

    /**
     * 显示状态栏
     */
    protected fun showViewTop() {
        // Restores the transparent status bar, the title bar and the dark status bar text. The
        // spacer height is set to 1 first, and setStatusBar then resizes it to the measured status
        // bar height when that lookup succeeds.
        val layoutParams = layoutStatusBar?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = 1
        }
        layoutStatusBar?.layoutParams = layoutParams
        setStatusBar()
        setTitleBarVisibility(View.VISIBLE)
        StatusNavigationBarUtils.setLightStatusBar(this, true)
    }


    /**
     * Hides the status bar with FLAG_FULLSCREEN and, on Android 9 and later, lets content extend
     * into short-edge display cutouts.
     */
    protected fun fullScreenMode() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        displayCutoutMode()
    }


    private fun displayCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 设置页面全屏显示
            val window = window
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    /**
     * 设置中间布局
     */
    private fun setCenterView() {
        // A non-positive id is treated as having no layout: only a toast is shown and the center
        // frame stays empty.
        if (getCenterLayoutId() > 0) {
            // The view is inflated without a parent, so its root's XML layout params are not
            // applied. The explicit MATCH_PARENT params make it fill the center frame.
            val view = layoutInflater.inflate(getCenterLayoutId(), null)
            val layoutParams =
                    FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    )
            findViewById<FrameLayout>(R.id.layout_center).addView(view, layoutParams)
        } else {
            playToast("getLayoutId返回的布局不存在")
        }
    }

    fun playToast(msg: String?) {
        return SingleToast.show(getApplicationContext(), msg)
    }

    fun playToast(msgRes: Int) {
        return playToast(getString(msgRes))
    }

    /**
     * 展示进度对话框
     */
    fun showLoading() {
        // Shows the dialog with an empty message. The third argument is true here and in both
        // other variants.
        DialogUtil.showLoading(this, "", true)
    }

    /**
     * 展示进度对话框
     */
    fun showLoading(msg: String) {
        DialogUtil.showLoading(this, msg, true)
    }

    /**
     * 展示进度对话框-可点击取消
     */
    fun showLoadingCancelable() {
        DialogUtil.showLoading(this, "", true)
    }

    /**
     * 关闭进度对话框
     */
    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    /**
     * 设置顶部状态栏颜色
     *
     * @param colorRes
     */
    fun setStatusBarBg(colorRes: Int) {
        findViewById<View>(R.id.view_top).setBackgroundResource(colorRes)
    }

    /**
     * 设置标题栏颜色
     *
     * @param colorRes
     */
    fun setTitleBarBg(colorRes: Int) {
        layoutTitle?.setBackgroundResource(colorRes)
    }

    /**
     * 设置标题栏是否隐藏
     */
    fun setTitleBarVisibility(visible: Int) {
        layoutTitle?.visibility = visible
    }

    fun setSubTitle(subTitle: String) {
        findViewById<TextView>(R.id.tv_sub_title).text = subTitle
        findViewById<TextView>(R.id.tv_sub_title).visibility = View.VISIBLE
    }

    private fun setStatusBar() {
        // Resource id 0 removes any background from the spacer.
        setStatusBarBg(0)
        try {
            // Reads the framework's internal status_bar_height dimension id by reflection,
            // resolves it to pixels and sizes the spacer to match, so content starts below the
            // translucent status bar.
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = field.get(obj).toString().toInt()
            val statusBarHeight1 = resources.getDimensionPixelSize(x)
            val params = findViewById<View>(R.id.view_top).layoutParams
            params.height = statusBarHeight1
            statusBarHeight = statusBarHeight1
            findViewById<View>(R.id.view_top).layoutParams = params
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } catch (e1: Exception) {
            val window = window
            val localLayoutParams = window.attributes
            localLayoutParams.flags = localLayoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window.attributes = localLayoutParams
        }
    }

    /**
     * 默认点击返回键
     */
    open fun onLeftClick(v: View) {
        // Open so that subclasses can replace the default back navigation.
        onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the results to the manager created in onCreate. Nothing is forwarded while it
        // is null.
        if (permissionsManager != null)
            permissionsManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Empty defaults; subclasses override the permission callbacks they need.
     */
    override fun onPermissionsSuccess(requestCode: Int) {

    }

    override fun onPermissionsFailure(requestCode: Int) {

    }
}
