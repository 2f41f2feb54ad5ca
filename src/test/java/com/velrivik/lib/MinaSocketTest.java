/*
 * Checks that the MINA socket client delivers whole frames however the TCP stream splits them. A
 * thread acting as the device listens on loopback, reads one frame, and answers with two echoes in
 * a single write. It then sends a third frame in two writes 200 ms apart. The client's payload
 * callback must see exactly three frames, equal byte for byte to those sent.
 */
package com.velrivik.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MinaSocketTest {

    /** A frame as the device protocol has it: 0x68 0x64, the whole frame's length in two bytes, the body. */
    private static byte[] frame(String body) {
        byte[] b = body.getBytes();
        // The length field counts the 4 header bytes too; "hello" gives 9 bytes: 68 64 00 09 then
        // the five letters.
        byte[] f = new byte[4 + b.length];
        f[0] = 0x68;
        f[1] = 0x64;
        f[2] = (byte) (f.length >> 8);
        f[3] = (byte) f.length;
        System.arraycopy(b, 0, f, 4, b.length);
        return f;
    }

    @Test
    public void framesGoOutAndComeBackWholeHoweverTheBytesArrive() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 and loopback address suit the single
        // local client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // the device side: reads one frame, then answers with two frames in one write and a third split in two
        Thread device = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                byte[] head = in.readNBytes(4);
                // Masking with 0xFF stops a byte at or above 0x80 sign-extending; the header's
                // length less its own 4 bytes gives the body size.
                byte[] body = in.readNBytes(((head[2] & 0xFF) << 8 | (head[3] & 0xFF)) - 4);
                OutputStream out = s.getOutputStream();
                byte[] echo = frame(new String(body));
                byte[] two = new byte[echo.length * 2];
                System.arraycopy(echo, 0, two, 0, echo.length);
                System.arraycopy(echo, 0, two, echo.length, echo.length);
                out.write(two);
                out.flush();
                byte[] last = frame("last");
                // The first write carries the header and one body byte, so the receiver must hold
                // a partial frame until the rest arrives.
                out.write(last, 0, 5);
                out.flush();
                Thread.sleep(200);
                out.write(last, 5, last.length - 5);
                out.flush();
                // The socket stays open for a while after the last write so the client can read it
                // before the connection closes.
                Thread.sleep(500);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        device.start();

        MinaSocketFactory.init(5000, 5000, null);
        IMinaSocket socket = MinaSocketFactory.getMinaSocket();
        // A thread-safe list lets the polling loop below read it while the callback appends to it.
        List<byte[]> received = new CopyOnWriteArrayList<>();
        socket.setProcessPayload((buf, ip, port) -> received.add(buf));
        int port = server.getLocalPort();
        socket.connect("127.0.0.1", port, 3000, false);
        assertTrue(socket.isConnected("127.0.0.1", port));
        assertTrue(socket.getTcpClient("127.0.0.1", port).send(frame("hello"), 3000));

        long end = System.currentTimeMillis() + 5000;
        // The loop polls for up to 5 seconds and stops as soon as three frames are in; the size
        // check then fails on a timeout with fewer.
        while (received.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(3, received.size());
        // Both echoes are rebuilt by frame() from the same body, so each equals the frame the
        // client sent.
        assertArrayEquals(frame("hello"), received.get(0));
        assertArrayEquals(frame("hello"), received.get(1));
        assertArrayEquals(frame("last"), received.get(2));
        socket.disconnect("127.0.0.1", port);
        // Joining waits for the device thread to finish its final sleep and close its socket
        // before the server is closed.
        device.join();
        server.close();
    }
}
