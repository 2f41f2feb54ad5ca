package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.host.Got;
import com.velrivik.host.GotPage;
import com.velrivik.host.TestApp;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.interfaces.ITSmartMessage;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's system-message calls, through TSmartApi, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SystemMessageSdkTest {

    /**
     * Reads the red-dot flag; unboxing data throws if the cloud returns no value.
     */
    private static boolean redPoint() {
        Got<Boolean> shown = new Got<Boolean>() {};
        TSmartApi.TSmartUser().totalPointShow(shown);
        return shown.await().data;
    }

    @Test
    public void anAccountsSystemMessagesAreListedReadAndDeleted() {
        String account = TestApp.register("secret1");
        String other = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String first = TestApp.cloud.postSystemMessage(account, "Maintenance", "The service pauses at 2:00.");
        TestApp.cloud.postSystemMessage(other, "Not yours", "For another account.");
        String second = TestApp.cloud.postSystemMessage(account, "New feature", "Scenes can run at sunset.");
        ITSmartMessage messages = TSmartApi.TSmartMessage();

        GotPage<MessageEntity> all = new GotPage<MessageEntity>() {};
        messages.systemMessageList(1, 10, all);
        // Two of the three posted messages belong to this account. The newest comes first, so row
        // 0 is the second message posted.
        assertEquals(2, all.await().total);
        assertEquals(second, all.rows.get(0).getId());
        assertEquals("The service pauses at 2:00.", all.rows.get(1).getContent());
        assertTrue(redPoint());

        Got<MessageEntity> detail = new Got<MessageEntity>() {};
        messages.systemMessageDetail(second, detail);
        assertEquals("New feature", detail.await().data.getTitle());
        // Opening the second message's detail marks it read, which leaves the first as the only
        // unread one.
        GotPage<MessageEntity> unread = new GotPage<MessageEntity>() {};
        messages.systemMessageUnReadList(1, 10, unread);
        assertEquals(first, unread.await().rows.get(0).getId());
        assertEquals(1, unread.total);

        Got<JsonObject> allRead = new Got<JsonObject>() {};
        messages.systemMessageAllRead(allRead);
        // The result is not checked; awaiting only makes sure the call has finished before the
        // flag is read.
        allRead.await();
        assertFalse(redPoint());

        Got<JsonObject> deleted = new Got<JsonObject>() {};
        messages.systemMessageDelete(new String[]{first}, deleted);
        deleted.await();
        GotPage<MessageEntity> left = new GotPage<MessageEntity>() {};
        messages.systemMessageList(1, 10, left);
        assertEquals(1, left.await().total);
        assertEquals(second, left.rows.get(0).getId());
    }
}
