package com.velrivik.devicelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrivik.devicelist.ui.scan.ActivityScanFail;
import com.velrivik.devicelist.ui.scan.ActivityScanQr;
import com.velrivik.devicelist.ui.scan.ActivityScanSuccess;
import com.velrivik.host.TestApp;
import com.velrivik.host.Screens;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.devicelist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The scan screen reads a QR code from a picture: a TV's login QR opens the scan result, whose button confirms
 * the TV's login on the cloud; a QR the app does not know opens the failure screen with its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ScanTest {

    @Test
    public void tvLoginIsConfirmedAndAnUnknownQrIsRefused() throws Exception {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String clientId = TestApp.cloud.newTvLogin(); // what the TV shows in its QR, as QRShareBean in Base64
        String tv = "{\"common\":{\"type\":2},\"payload\":{\"inviteId\":\"" + clientId + "\"}}";

        // The TV payload is Base64 of UTF-8 JSON with the login id as inviteId; NO_WRAP keeps it
        // on one line.
        Activity success = Screens.open(scan(Base64.encodeToString(tv.getBytes("UTF-8"), Base64.NO_WRAP)));
        assertEquals(ActivityScanSuccess.class, success.getClass());
        success.findViewById(R.id.btn_login_on_tv).performClick();
        Await.until(success::isFinishing);
        assertEquals(success.getString(R.string.net_scan_login_tv_success), ShadowToast.getTextOfLatestToast());
        assertEquals(account, TestApp.cloud.tvLogin(clientId));

        // A link in no format the app knows must lead to the failure screen.
        Activity fail = Screens.open(scan("https://example.org/not-a-velrivik-code"));
        assertEquals(ActivityScanFail.class, fail.getClass());
        Screens.await(fail.findViewById(R.id.tv_qr_error), fail.getString(R.string.net_scan_qr_invalid));
    }

    /** Picks a picture of a QR code of that content on the scan screen; returns the screen it moves to. */
    private static Intent scan(String content) throws Exception {
        ActivityScanQr screen = Robolectric.buildActivity(ActivityScanQr.class).setup().get();
        screen.findViewById(R.id.tv_right2).performClick(); // the album
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The album button asks for a picture through a pick intent.
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400);
        int[] pixels = new int[400 * 400];
        // Pixels are row-major: index i is x = i % 400, y = i / 400, so i = 401 is (1, 1). Set
        // modules are opaque black and the rest opaque white.
        for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % 400, i / 400) ? 0xff000000 : 0xffffffff;
        // nanoTime keeps the two pictures of one test from sharing a file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick as an album would, with the picture's file URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return Screens.next(screen);
    }
}
