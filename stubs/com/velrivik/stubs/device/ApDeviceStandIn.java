package com.velrivik.stubs.device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.stubs.cloud.StandInCloud;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a T-Smart Wi-Fi device in its set-up (hotspot, "AP") mode (the device itself is not rebuilt). Its
 * hotspot is named "T-Smart_..." (what NetSecondVM looks for); the phone that joins it gets the loopback network, with
 * the device at its gateway address, and the device listens there on port 10086 for the local protocol that
 * TSmartTcp.getTSmartAP() speaks: frames of a 43-byte header ("hd", the frame's length, 1 for the key exchange, the
 * session key, the payload's byte sum; the plain framing of the `encrypt` stand-in) and a JSON payload
 * {cmd, serial, ...}, each answered with the same cmd and serial and a result (0 = done).
 * cmd 0 (key exchange) hands out a new session key, under which every later frame must come; cmd 27 (query) answers its
 * uid and productId; cmd 3 is the heartbeat; cmd 82 (set-up) takes the router's ssid and password: the router it can
 * see accepts only its own password, otherwise the device answers 1 (no such network) or 2 (password refused) and
 * stays in set-up mode. Once joined it closes its hotspot and goes online on the broker as a {@link DeviceStandIn}.
 * The cloud knows it by its uid from its making (StandInCloud.madeDevice).
 */
public class ApDeviceStandIn {
    public static final int PORT = 10086;
    static final int DONE = 0, NO_NETWORK = 1, WRONG_PASSWORD = 2, UNKNOWN_COMMAND = 3;
    private static final int HEAD = 43;

    private final StandInCloud cloud;
    private final String broker, productId, uid, routerSsid, routerPassword;
    private final SecureRandom random = new SecureRandom();
    private volatile ServerSocket hotspot;
    private final Set<Socket> phones = ConcurrentHashMap.newKeySet(); // connected to it
    private volatile DeviceStandIn online;

    /** A device of the product with this uid, in reach of one router; broker is the broker's host:port. */
    public ApDeviceStandIn(StandInCloud cloud, String broker, String productId, String uid, String routerSsid, String routerPassword) {
        this.cloud = cloud;
        this.broker = broker;
        this.productId = productId;
        this.uid = uid;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        cloud.madeDevice(productId, uid);
    }

    /** The name of its hotspot. */
    public String hotspotName() {
        return "T-Smart_" + uid.substring(Math.max(0, uid.length() - 4));
    }

    /** Enters set-up mode: opens its hotspot and listens at its gateway address. */
    public ApDeviceStandIn setupMode() throws IOException {
        ServerSocket s = new ServerSocket(PORT, 4, InetAddress.getLoopbackAddress());
        hotspot = s;
        daemon(() -> {
            while (!s.isClosed()) {
                try {
                    Socket phone = s.accept();
                    daemon(() -> serve(phone));
                } catch (IOException e) {
                    return; // the hotspot closed
                }
            }
        });
        return this;
    }

    /** The device on the broker once it has joined the router, else null. */
    public DeviceStandIn joined() {
        return online;
    }

    /** Switches it off: its hotspot and the connections to it drop. */
    public void off() {
        try {
            if (hotspot != null) hotspot.close();
            for (Socket phone : phones) phone.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (online != null) online.offline();
    }

    private void serve(Socket phone) {
        phones.add(phone);
        try (Socket s = phone) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String key = null;
            while (true) {
                byte[] head = new byte[HEAD];
                in.readFully(head);
                int length = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
                if (head[0] != 'h' || head[1] != 'd' || length < HEAD) return; // not the protocol: hang up
                byte[] payload = new byte[length - HEAD];
                in.readFully(payload);
                if (sum(payload) != ((head[37] & 0xFF) << 24 | (head[38] & 0xFF) << 16 | (head[39] & 0xFF) << 8 | (head[40] & 0xFF))) continue;
                JsonObject msg = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                int cmd = msg.get("cmd").getAsInt();
                JsonObject reply = new JsonObject();
                reply.addProperty("cmd", cmd);
                reply.add("serial", msg.get("serial"));
                if (head[4] == 1) { // key exchange: only the session request comes so
                    if (cmd != 0) continue;
                    byte[] k = new byte[8];
                    random.nextBytes(k);
                    key = hex(k);
                    reply.addProperty("result", DONE);
                    reply.addProperty("key", key);
                    send(out, null, reply);
                    continue;
                }
                if (key == null || !key.equals(new String(head, 5, 32, StandardCharsets.ISO_8859_1).trim())) continue; // not this session's
                int result = DONE;
                if (cmd == 27) {
                    reply.addProperty("uid", uid);
                    reply.addProperty("productId", productId);
                } else if (cmd == 82) {
                    result = !routerSsid.equals(str(msg, "ssid")) ? NO_NETWORK
                            : !routerPassword.equals(str(msg, "password")) ? WRONG_PASSWORD : DONE;
                } else if (cmd != 3) {
                    result = UNKNOWN_COMMAND;
                }
                reply.addProperty("result", result);
                send(out, key, reply);
                if (cmd == 82 && result == DONE) { // leaves set-up mode for the router, and so the cloud
                    hotspot.close();
                    online = new DeviceStandIn(cloud, broker, productId, uid).online();
                    return;
                }
            }
        } catch (IOException e) {
            // the phone hung up
        } finally {
            phones.remove(phone);
        }
    }

    private static String str(JsonObject msg, String name) {
        return msg.has(name) && !msg.get(name).isJsonNull() ? msg.get(name).getAsString() : null;
    }

    /** One frame: the header (key-exchange flag when no key, the key, the payload's byte sum) and the JSON. */
    private static void send(OutputStream out, String key, JsonObject msg) throws IOException {
        byte[] payload = msg.toString().getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[HEAD + payload.length];
        f[0] = 'h';
        f[1] = 'd';
        f[2] = (byte) (f.length >> 8);
        f[3] = (byte) f.length;
        f[4] = (byte) (key == null ? 1 : 0);
        if (key != null) System.arraycopy(key.getBytes(StandardCharsets.ISO_8859_1), 0, f, 5, key.length());
        int s = sum(payload);
        f[37] = (byte) (s >> 24);
        f[38] = (byte) (s >> 16);
        f[39] = (byte) (s >> 8);
        f[40] = (byte) s;
        System.arraycopy(payload, 0, f, HEAD, payload.length);
        out.write(f);
        out.flush();
    }

    private static int sum(byte[] b) {
        int s = 0;
        for (byte x : b) s += x & 0xFF;
        return s;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "device set-up hotspot");
        t.setDaemon(true);
        t.start();
    }
}
