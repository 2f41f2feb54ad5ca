package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartMessage;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The SDK's system-message calls, through TSmartApi, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SystemMessageSdkTest {

    /** What reached a paged callback. */
    static class Page extends HttpPageDataCallback<MessageEntity> {
        int total = -1;
        List<MessageEntity> rows;

        @Override
        public void onSuccess(IHttpBaseTask action, int count, List<MessageEntity> data) {
            total = count;
            rows = data;
        }

        @Override
        public void onFailure(IHttpBaseTask action, int code, String message) {
            throw new AssertionError(code + " " + message);
        }

        Page await() {
            Await.until(() -> rows != null);
            return this;
        }
    }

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

        Page all = new Page();
        messages.systemMessageList(1, 10, all);
        assertEquals(2, all.await().total);
        assertEquals(second, all.rows.get(0).getId());
        assertEquals("The service pauses at 2:00.", all.rows.get(1).getContent());
        assertTrue(redPoint());

        Got<MessageEntity> detail = new Got<MessageEntity>() {};
        messages.systemMessageDetail(second, detail);
        assertEquals("New feature", detail.await().data.getTitle());
        Page unread = new Page();
        messages.systemMessageUnReadList(1, 10, unread);
        assertEquals(first, unread.await().rows.get(0).getId());
        assertEquals(1, unread.total);

        Got<JsonObject> allRead = new Got<JsonObject>() {};
        messages.systemMessageAllRead(allRead);
        allRead.await();
        assertFalse(redPoint());

        Got<JsonObject> deleted = new Got<JsonObject>() {};
        messages.systemMessageDelete(new String[]{first}, deleted);
        deleted.await();
        Page left = new Page();
        messages.systemMessageList(1, 10, left);
        assertEquals(1, left.await().total);
        assertEquals(second, left.rows.get(0).getId());
    }
}
