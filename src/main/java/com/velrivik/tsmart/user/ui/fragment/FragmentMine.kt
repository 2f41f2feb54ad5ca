/*
 * Shows the "mine" screen: the signed-in user's avatar, nickname and phone or email, the app
 * version, a clickable filing number, and entries for the user agreement, privacy policy and
 * update check. Taps call MineVM methods, and MineVM answers through LiveData that initLiveData
 * observes; those observers fill the views, open a web page or show an update dialog. Both
 * initData and pull-to-refresh call refreshUserInfo, and the refresh spinner stops only when the
 * user-info LiveData emits. The fragment is registered on EventBus from initUi until onDestroy, so
 * a user-info update event posted elsewhere makes it re-read the logged-in user.
 */
package com.velrivik.tsmart.user.ui.fragment

import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velrivik.base.BaseFragment
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.AppUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.ITBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.tcp.AppTool
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter
import com.velrivik.tsmart.user.vm.MineVM
import com.velrivik.util.update.TBAppUpdateAgent
import com.velrivik.util.update.TBUpdateResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentMine : BaseFragment<MineVM>() {
    override fun getLayoutId(): Int {
        return R.layout.user_fragment_mine
    }

    override fun initData() {
        // First load of the user; the result arrives through userInfoLiveData, not as a return
        // value.
        vm.refreshUserInfo()
    }

    override fun initUi() {
        val titleBar = requireView().findViewById<ConstraintLayout>(R.id.title_bar)
        val layoutParams = titleBar.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            // Moves the title bar down by the status bar height; any other LayoutParams type is
            // left unchanged.
            layoutParams.topMargin = statusBarHeight
        }
        // 注册Event
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container)
            .setOnRefreshListener {
                // The spinner is stopped by finishRefresh in the userInfoLiveData observer, so it
                // keeps spinning until that LiveData emits.
                vm.refreshUserInfo()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container).setEnableLoadMore(false)
        val textMineAppVersionValue = requireView().findViewById<TextView>(R.id.text_mine_app_version_value)
        // For example, version name 2.3.1 shows as "V2.3.1"; the update check later replaces this
        // text without the "V" prefix.
        textMineAppVersionValue.text = "V" + AppTool.getAppVersionName(context)

        val caseNumber = "沪ICP备09077343号-11A"
        val span = SpannableString(caseNumber)
        //给字符的某一段设置点击事件。
        val clickableSpan = object : NoUnderLineSpan(caseNumber, true) {
            override fun onClick(widget: View) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val url = "https://beian.miit.gov.cn/"
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }
        // The span runs from 0 to the full length, so every character is clickable;
        // EXCLUSIVE_EXCLUSIVE keeps text added at either edge outside the span.
        span.setSpan(clickableSpan, 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.color_4c88ff)), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tv = requireView().findViewById<TextView>(R.id.tv_case_number)
        tv.text = span
        val tvCaseNumber = requireView().findViewById<TextView>(R.id.tv_case_number)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // link would do nothing.
        tvCaseNumber.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        // All four views send their taps to onClick below, which picks the action by view id.
        requireView().findViewById<TextView>(R.id.text_mine_app_version).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_user_info).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.text_user_agreement).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.text_mine_privacy_policy_title).setOnClickListener(this)
    }

    override fun initLiveData() {
        // Runs even when the user is null, so the refresh spinner still stops and the fields show
        // their fallbacks.
        vm.userInfoLiveData.observe(this) { tbUser: TBUser? ->
            // 设置用户信息
            setUserInfo(tbUser)
            // 刷新结束
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container).finishRefresh()
        }
        //用户协议
        vm.userProtocolLiveData.observe(this) { list ->
            list?.forEach {
                // Only entries of type 1 open a page; if the list holds several type-1 entries,
                // each one opens a page.
                if (it.type == 1) {
                    toH5Page(it.url, R.string.user_login_top_title_hint_protocol_h5_title)
                }
            }
        }
        //隐私政策
        vm.privacyPolicyLiveData.observe(this) { list ->
            list?.forEach {
                if (it.type == 2) {
                    toH5Page(it.url, R.string.user_login_top_title_hint_privacy_h5_title)
                }
            }
        }
        //app更新
        vm.tBUpdateResponseLiveData.observe(this) { updateInfo: TBUpdateResponse ->
            if (updateInfo.versionCode > AppUtils.getVersionCode(context)) {
                //发现新版本
                requireView().findViewById<TextView>(R.id.text_mine_app_version_value).text = "发现新版本"
                context?.let {
                    requireView().findViewById<TextView>(R.id.text_mine_app_version_value).setTextColor(ContextCompat.getColor(it, R.color.color_text_garnet))
                }
                appUpdateTip(updateInfo)
            } else {
                requireView().findViewById<TextView>(R.id.text_mine_app_version_value).text = AppUtils.getVersionName(context)
                context?.let {
                    requireView().findViewById<TextView>(R.id.text_mine_app_version_value).setTextColor(ContextCompat.getColor(it, R.color.color_text_hint))
                }
                playToast("当前已是最新版本")
            }
        }
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.cl_user_info -> {
                startActivity(Intent(context, ActivityPersonalCenter::class.java))
            }
            R.id.text_mine_app_version -> {
                // Offline taps show an error toast and send no request.
                if(!NetWorkUtil.isNetworkAvailable(context)){
                    playToast(R.string.error_259)
                    return
                }
                // Skipped when the fragment is detached and context is null.
                context?.let { vm.checkAppVersion(it) }
            }
            R.id.text_user_agreement -> {
                vm.getUserProtocol()
            }
            R.id.text_mine_privacy_policy_title -> {
                vm.getPrivacyPolicy()
            }
            else -> {

            }
        }
    }

    /**
     * The avatar loads only when app user info is present, so otherwise the previous image stays.
     * The nickname falls back to a placeholder string when it is null or empty. The second line
     * shows the email when the phone is null or empty, and shows blank when both are missing.
     */
    private fun setUserInfo(tbUser: ITBUser?) {
        val appUserInfo = tbUser?.getAppUserInfo()
        if (appUserInfo != null) {
            // Glide.with(this) ties the load to the fragment lifecycle; the same icon serves as
            // placeholder and error image, and the image is cropped to a circle.
            Glide.with(this)
                    .load(appUserInfo.headImgUrl)
                    .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
                    .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
                    .apply(RequestOptions.circleCropTransform())
                    .into(requireView().findViewById<ImageView>(R.id.image_mine_photo_icon))
        }
        requireView().findViewById<TextView>(R.id.text_mine_nick_name).text =
                if (tbUser?.userName.isNullOrEmpty()) getString(R.string.user_info_empty) else tbUser?.userName
        requireView().findViewById<TextView>(R.id.text_mine_phone_number).text =
          if (TextUtils.isEmpty(tbUser?.phone)) tbUser?.email else tbUser?.phone
    }

    private fun onUnreadMessage(notice: Boolean) {
        val event = XgEvent()
        event.intArg = if (notice) 1 else 0
        event.action = "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE"
        EventBus.getDefault().post(event)
    }

    /**
     * Delivered on the main thread because the handler updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        when (event.action) {
            //用户信息刷新
            ActivityPersonalCenter.TAG_FOR_UPDATE_USER_INFO -> {
                // Registration lasts until onDestroy, so the event can arrive after the view is
                // gone; the null check avoids requireView failing. The user is re-read from
                // TSmartApi, not taken from the event.
                if (view != null) setUserInfo(TSmartApi.TSmartUser()?.loginUser())
            }
            else -> {}
        }
    }
    /**
     * 注销Event
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Resolves the title resource to text, then delegates to the String overload.
     */
    private fun toH5Page(url: String?, title: Int) {
        val webTitle = resources.getString(title)
        toH5Page(url, webTitle)
    }

    /**
     * The title and URL travel as extras under Constant keys; nothing starts when context is null.
     */
    private fun toH5Page(url: String?, title: String?) {
        val intent = Intent(activity, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        context?.startActivity(intent)
    }

    private fun appUpdateTip(updateInfo: TBUpdateResponse) {
        // The dialog appears only while the fragment is visible; otherwise only the version label
        // changes.
        if (!isVisible) {
            return
        }
        val dialogCommonEntity = DialogCommonEntity()
        dialogCommonEntity.title = "发现新版本"
        // The message lists the new version, the installed version, a blank line, then the update
        // log.
        dialogCommonEntity.msg = "发现新版本：v" + updateInfo.versionName + "\n当前版本：v" + AppUtils.getVersionName(context) + "\n\n更新日志：\n" + updateInfo.updateLog
        // Back and outside taps cannot close the dialog, so only its two buttons dismiss it.
        dialogCommonEntity.cancelable = false
        dialogCommonEntity.canceledOnTouchOutside = false
        dialogCommonEntity.msgGravity = Gravity.START
        dialogCommonEntity.msgColor = context?.resources?.getColor(R.color.color_text_hint)!!
        dialogCommonEntity.leftBtnText = "下次再说"
        dialogCommonEntity.leftTextColorRes = R.color.color_text_hint
        dialogCommonEntity.rightBtnText = "立即升级"
        dialogCommonEntity.rightTextColorRes = R.color.color_text_garnet
        dialogCommonEntity.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        dialogCommonEntity.rightClick = View.OnClickListener {
            // Hands installation to the update agent, then closes the dialog.
            TBAppUpdateAgent.getInstance().startInstall()
            DialogUtil.dismissDialog()
        }
        DialogUtil.showCommonTipDialog(context, dialogCommonEntity)
    }
}
