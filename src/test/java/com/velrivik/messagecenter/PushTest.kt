/*
 * Drives push delivery end to end under Robolectric: push is initialised, the welcome screen
 * started, and the cloud push service cast to PushServiceFactory.StandInPushService so pushes can
 * be sent into the app. A notification push with msgType 0 must start MessageTransferActivity,
 * carrying that type and the parsed message body with its id. A plain message push must end up as
 * exactly one posted system notification showing its text.
 */
package com.velrivik.messagecenter

import android.app.NotificationManager
import android.os.Looper
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.velrivik.host.TestApp
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.ui.MessageTransferActivity
import com.velrivik.tsmart.TSmartPush
import com.velrivik.tsmart.app.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Pushes reach the app through TBMessageReceiver (manifest) and PushManager. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun familyInviteInForegroundOpensTheInviteAndAMessageIsNotified() {
        TSmartPush.instance().initPush(app, false, true)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // Drops the activities the welcome screen started, so the next started activity is the one
        // the push opened.
        shadowOf(app).clearNextStartedActivities()
        val push = PushServiceFactory.getCloudPushService() as PushServiceFactory.StandInPushService

        push.sendNotification("Family", "Alice invites you", mapOf("id" to "inv1", "msgType" to "0"), false)
        // Idling the main looper runs the posted work that turns the push into an activity start;
        // the same is done after the message push for the notification.
        shadowOf(Looper.getMainLooper()).idle()
        val invite = shadowOf(app).nextStartedActivity
        assertEquals(MessageTransferActivity::class.java.name, invite.component!!.className)
        assertEquals(0, invite.getIntExtra("PUSH_MESSAGE_TYPE", -1))
        assertEquals("inv1", invite.getParcelableExtra<TBPushMessageBodyEntity>("PUSH_MESSAGE")!!.id)

        push.sendMessage("m1", "app", "Notice", "hello", "")
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("hello", shadowOf(notifications[0]).contentText)
    }
}
