/*
 * Turns push callbacks from TSmartPush into EventBus events, system notifications and launches of
 * MessageTransferActivity. init must run first: it stores the context, registers this object as
 * the push data callback and fetches the NotificationManager that showPushMessage uses. The
 * notification callbacks copy the extra map into a TBPushMessageBodyEntity and post an XgEvent
 * carrying it. When the app is in the foreground, they also open the activity at once for type 0
 * messages that have an id. The single instance is created lazily under a lock.
 */
package com.velrivik.messagecenter.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.velrivik.base.BaseApplication
import com.velrivik.base.bean.XgEvent
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.ui.MessageTransferActivity
import com.velrivik.messagecenter.views.ITopPushClickListener
import com.velrivik.tsmart.TBPushMessage
import com.velrivik.tsmart.TSmartPush
import com.velrivik.tsmart.interfaces.PushDataCallback
import com.velrivik.tsmart.messagecenter.R

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class PushManager : PushDataCallback, ITopPushClickListener {

    /**
     * Shared by onMessage, which formats the current time, and showPushMessage, which parses that
     * string back; the pattern keeps only minutes, so a receipt at 14:05:37 is shown as 14:05:00.
     */
    private val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")

    companion object {
        const val MESSAGE_FAMILY = 0
        const val MESSAGE_DEVICE = 1
        const val MESSAGE_SYSTEM = 2

        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PushManager()
        }
    }

    /**
     * showFamilyInvite and onNotificationClick check isInitialized, so before init they silently
     * do nothing.
     */
    internal lateinit var mContext: Context
    /**
     * Set only in init and read by showPushMessage without a check, so onMessage with a non-null
     * context must not arrive before init.
     */
    private lateinit var mManager: NotificationManager

    /**
     * The app counts as background when the lifecycle listener's ref count is below 1.
     */
    private val isRunBackground: Boolean
        get() = BaseApplication.getBaseApp().lifecycleListener.getRefCount() < 1

    fun init(context: Context) {
        mContext = context
        val push = TSmartPush.instance()
        push.setPushDataCallback(this)
        mManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Posts the event without a message object, then builds a notification stamped with the
     * current time only when the callback supplies a context.
     */
    override fun onMessage(context: Context?, message: TBPushMessage?) {
        EventBus.getDefault()
            .post(XgEvent().apply { action = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE" })
        context?.let {
            val msg = TBPushMessageBodyEntity()
            msg.text = message?.content
            msg.time = sdf.format(Date())
            showPushMessage(it, message?.title, msg)
        }
    }

    override fun onNotification(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?
    ) {
        val msg = TBPushMessageBodyEntity()

        msg.id = extraMap?.get("id")
        // A missing msgType becomes -1, which skips the invite branch; a non-numeric value makes
        // toInt throw NumberFormatException.
        msg.msgType = (extraMap?.get("msgType") ?: "-1").toInt()
        msg.time = extraMap?.get("time")
        msg.text = summary
        msg.productId = extraMap?.get("productId")
        msg.url = extraMap?.get("url")


        // For example, msgType "0" with id "42" while in the foreground opens the invite screen;
        // the event below is posted in every case.
        if (!isRunBackground && msg.msgType == 0 && !TextUtils.isEmpty(msg.id)) {
            showFamilyInvite(title, msg)
        }

        EventBus.getDefault().post(XgEvent().apply {
            action = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE"
            objArg = msg
        })
    }

    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        val msg = TBPushMessageBodyEntity()

        msg.id = extraMap?.get("id")
        msg.msgType = (extraMap?.get("msgType") ?: "-1").toInt()
        msg.time = extraMap?.get("time")
        msg.text = summary
        msg.productId = extraMap?.get("productId")
        msg.url = extraMap?.get("url")

        if (!isRunBackground && msg.msgType == 0 && !TextUtils.isEmpty(msg.id)) {
            showFamilyInvite(title, msg)
        }

        EventBus.getDefault().post(XgEvent().apply {
            action = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE"
            objArg = msg
        })
    }

    /**
     * Posts no event; the parsed message goes straight to the same path as a click.
     */
    override fun onNotificationOpened(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?
    ) {
        val msg = TBPushMessageBodyEntity()

        msg.id = extraMap?.get("id")
        msg.msgType = (extraMap?.get("msgType") ?: "-1").toInt()
        msg.time = extraMap?.get("time")
        msg.text = summary
        msg.productId = extraMap?.get("productId")
        msg.url = extraMap?.get("url")

        onNotificationClick(msg)
    }

    override fun onNotificationRemoved(context: Context?, title: String?) {
    }

    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extra: String?
    ) {
    }

    private fun showFamilyInvite(title: String?, message: TBPushMessageBodyEntity) {
        if (this::mContext.isInitialized) {
            val intent = Intent(mContext, MessageTransferActivity::class.java)
            // Required because mContext need not be an Activity, and starting an activity from a
            // non-activity context needs a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("PUSH_MESSAGE_TYPE", MESSAGE_FAMILY)
            intent.putExtra("PUSH_MESSAGE_TITLE", title)
            intent.putExtra("PUSH_MESSAGE", message)
            mContext.startActivity(intent)
        }
    }

    private fun showPushMessage(context: Context, title: String?, message: TBPushMessageBodyEntity) {
        val intent = Intent(context, MessageTransferActivity::class.java)
        intent.putExtra("PUSH_MESSAGE", message)
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // only the newest notification keeps a live tap intent.
        val pi = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // An empty time falls back to the current clock.
        val time: Long = if (!TextUtils.isEmpty(message.time)) {
            val date = sdf.parse(message.time)
            date.time
        } else {
            System.currentTimeMillis()
        }
        val ts = TSmartPush.instance()
        val notification = NotificationCompat.Builder(context, ts.channelId)
            .setContentTitle(title)
            .setContentText(message.text)
            .setWhen(time)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pi)
            .setFullScreenIntent(pi, true)
            .setAutoCancel(true)
            .build()
        // The id is epoch seconds, so two notifications within the same second share an id, and
        // the later one replaces the earlier.
        mManager.notify((System.currentTimeMillis() / 1000).toInt(), notification)
    }

    /**
     * Reached both from onNotificationOpened and through ITopPushClickListener.
     */
    override fun onNotificationClick(message: TBPushMessageBodyEntity) {
        if (this::mContext.isInitialized) {
            val intent = Intent(mContext, MessageTransferActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("PUSH_MESSAGE", message)
            mContext.startActivity(intent)
        }
    }
}
