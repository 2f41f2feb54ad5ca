/*
 * Shows a screen for a push message passed in intent extras, then closes it. onCreate connects the
 * view model's LiveData before initData reads the extras. Message type 0 opens a family-invite
 * dialog whose buttons report the answer to the view model. Any other type goes through
 * skipMessageHandle, which checks the login state, and skipMessage, which picks a target screen by
 * the body's msgType. The two toast observers are registered with observeForever, so onDestroy
 * must remove them.
 */
package com.velrivik.messagecenter.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.vm.MessageTransferActivityVM
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.messagecenter.R
import org.greenrobot.eventbus.EventBus

class MessageTransferActivity : AppCompatActivity() {

    /**
     * Created on the main thread, so the delayed skipMessage calls posted through it run on the
     * main looper.
     */
    private val handler = Handler()
    private lateinit var vm: MessageTransferActivityVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        vm = ViewModelProviders.of(this).get(MessageTransferActivityVM::class.java)
        initLiveData()
        initData()
    }

    private fun initData() {
        // A missing extra gives -1, which takes the non-invite branch.
        val messageType =
            intent.getIntExtra("PUSH_MESSAGE_TYPE", -1)
        val messageTitle =
            intent.getStringExtra("PUSH_MESSAGE_TITLE")
        val msg = intent.getParcelableExtra<TBPushMessageBodyEntity>(
            "PUSH_MESSAGE"
        )
        // type 0: family invite
        if (messageType == 0) {
            if (msg != null) {
                showFamilyInvite(messageTitle, msg)
            } else {
                finish()
            }
        } else {
            // A null body skips routing, but the activity still finishes. A delayed skipMessage
            // posted by skipMessageHandle runs after this finish, because nothing removes it.
            msg?.apply { skipMessageHandle(this) }
            finish()
        }
    }

    private fun initLiveData() {
        // observeForever is not bound to this lifecycle, so these two observers stay active until
        // onDestroy removes them.
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
        vm.loadingShow.observe(this, Observer { if (it == true) showLoading() else dismissLoading() })
        // Any emission closes the activity, whatever value it carries.
        vm.familyInviteAccept.observe(this, Observer { finish() })
    }

    /**
     * 跳转到消息对应的页面
     */
    private fun skipMessageHandle(it: TBPushMessageBodyEntity) {
        // With no user object nothing is routed, and initData then just finishes.
        if (TSmartApi.TSmartUser() == null) return
        //如果已登录，直接跳转
        if (TSmartApi.TSmartUser()?.isHttpLogin == true) {
            skipMessage(it)
        } else {
            //如果有过登录，则进入首页
            if (!TextUtils.isEmpty(TSmartApi.TSmartUser()?.refreshToken)) {
                // A saved refresh token means an earlier login. The home screen opens first, and
                // the message target opens 1500 ms later, on top of it.
                RouterRuler.getInstance().startHomeActivity(this)
                //延迟1.5秒
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        skipMessage(it)
                    }
                }, 1500)
            } else {
                //未登录，则进入登陆页面
                RouterRuler.getInstance().startLoginActivity(this, null)
            }
        }
    }

    /**
     * 家庭邀请
     */
    private fun showFamilyInvite(title: String?, msg: TBPushMessageBodyEntity?) {
        // The dialog cannot be cancelled by touching outside it, so the user must pick a button or
        // dismiss it another way.
        val entity = DialogCommonEntity()
        entity.title = title
        entity.titleSize = 18
        entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        entity.canceledOnTouchOutside = false
        entity.msg = msg?.text
        entity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        entity.msgGravity = Gravity.CENTER
        entity.msgSize = 14
        entity.leftBtnText = getString(R.string.user_refused_join)
        entity.leftTextColorRes = R.color.color_text_hint
        entity.leftClick = View.OnClickListener {
            // 2 refuses the invite and 1 accepts it. msg is non-null here because initData only
            // calls this with a non-null body.
            vm.familyInviteAccept(msg!!.id, 2)
            DialogUtil.dismissDialog()
        }
        entity.rightBtnText = getString(R.string.user_accept_invite)
        entity.rightTextColorRes = R.color.color_text_garnet
        entity.rightClick = View.OnClickListener {
            vm.familyInviteAccept(msg!!.id, 1)
            DialogUtil.dismissDialog()
        }
        // Either button dismisses the dialog, so either answer also finishes the activity.
        entity.dismissListener = DialogInterface.OnDismissListener {
            finish()
        }
        DialogUtil.showCommonTipDialog(this, entity)
    }

    /**
     * 跳转到对应页面
     */
    private fun skipMessage(msg: TBPushMessageBodyEntity) {
        // Targets are started from the manager's current activity, not from this one, because this
        // activity has usually finished by the time skipMessage runs.
        val activity = ActivityManager.getManager().currentActivity
        if (activity != null) {
            // 0 opens the message center, 2 opens a web page and 1 opens a device. Any other
            // msgType does nothing.
            when (msg.msgType) {
                0 -> {
                    // If the message center is already the current screen, no second copy is
                    // started.
                    if (activity.javaClass != MessageCenterActivity::class.java) {
                        RouterRuler.getInstance().startMessageCenterActivity(activity)
                    }
                }
                2 -> {
                    // Any open web page activity is closed first, so only one copy shows the new
                    // URL.
                    ActivityManager.getManager()
                        .CloseActivity(CommonWebPageActivity::class.java)
                    val intent = Intent(activity, CommonWebPageActivity::class.java)
                    intent.putExtra(
                        Constant.KEY_FOR_WEB_PAGE_TITLE,
                        getString(R.string.message_center_system_message)
                    )
                    intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, msg.url)
                    activity.startActivity(intent)
                }
                1 -> {
                    // For type 1 the body's id is the device id used in the lookup. Nothing is
                    // routed unless the request succeeds.
                    TSmartApi.TSmartDevice().getDeviceInfo(msg.id,
                        object : HttpUICallback<TBDevice>() {
                            override fun onSuccess(
                                iHttpBaseTask: IHttpBaseTask,
                                tbDevice: TBDevice
                            ) {
                                super.onSuccess(iHttpBaseTask, tbDevice)
                                // Opening the device detail waits 500 ms after the response
                                // arrives.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        if (tbDevice != null) {
                                            gotoDeviceDetail(tbDevice)
                                        }
                                    }

                                }, 500)
                            }
                        }
                    )
                }
            }
        }
    }

    fun gotoDeviceDetail(tbDevice: TBDevice) {
        when (tbDevice.lineType) {
            // Line types 0, 1 and 2 are opened by posting a loading event with the product id and
            // device id. Any other type only shows a "developing" toast.
            0, 1, 2 -> {
                val event = XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
                event.objArg = tbDevice.productId
                event.strArg = tbDevice.deviceId
                EventBus.getDefault().post(event)
            }
            else -> playToast(getString(R.string.device_list_developing))
        }
    }

    /**
     * Shows string toasts from the view model.
     */
    private val toastObserve: Observer<String?> = Observer<String?> { this.playToast(it) }

    private fun playToast(msg: String?) {
        SingleToast.show(applicationContext, msg)
    }

    private fun playToast(msgRes: Int?) {
        // A null resource id shows nothing.
        msgRes?.apply { playToast(getString(this)) }
    }

    /**
     * Shows resource-id toasts from the view model, using the Int overload of playToast.
     */
    private val toastObserveRes: Observer<Int?> = Observer<Int?> { playToast(it) }

    private fun showLoading() {
        DialogUtil.showLoading(this, "", true)
    }

    private fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
    }

}
