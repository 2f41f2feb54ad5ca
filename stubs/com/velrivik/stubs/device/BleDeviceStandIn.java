package com.velrivik.stubs.device;

import com.clj.fastble.BleManager;
import com.velrivik.stubs.cloud.StandInCloud;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for a T-Smart device that is set up over Bluetooth LE, a peripheral on the FastBle stand-in's radio (the
 * device itself is not rebuilt). It advertises as BleSecondActivityVM looks for one: the name "NORITZ_..." and
 * manufacturer data "TB", its product code (4 bytes) and its MAC (6 bytes). Its uid is the MD5 of its productId and MAC
 * (lower case hex), as the app binds it; the cloud knows it by that uid from its making (StandInCloud.madeDevice).
 * It takes the set-up frames that BleNetConnectingVM writes on service ffe0, characteristic ffe1 (AA 55, the frame's
 * length, serial, flag, command, payload, checksum = byte sum xor 0x33), however they are split into packets: the
 * cloud's MQTT address (command 0x0D, answered with 0x0D), then the router's SSID and password (command 'y', each with
 * its length byte), answered with 'y' once it has joined that router, which takes only its own password; then it goes
 * online on the broker as a {@link DeviceStandIn}. Without that it does not answer (the app times out).
 * A Bluetooth-only product's device is only found and bound; it is never asked for a network.
 */
public class BleDeviceStandIn {
    static final String SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb", CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";

    private final StandInCloud cloud;
    private final String broker, productId, uid, routerSsid, routerPassword;
    private final int productCode;
    private final byte[] mac;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private BleManager.Peripheral peripheral;
    private String cloudAddress;
    private volatile DeviceStandIn online;

    /** A device of the product (its catalogue code) with this MAC, in reach of one router (null for none). */
    public BleDeviceStandIn(StandInCloud cloud, String broker, String productId, int productCode, byte[] mac,
                            String routerSsid, String routerPassword) {
        this.cloud = cloud;
        this.broker = broker;
        this.productId = productId;
        this.productCode = productCode;
        this.mac = mac.clone();
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.uid = md5(productId.toLowerCase(Locale.ROOT) + hex(mac, ""));
        cloud.madeDevice(productId, uid);
    }

    public String uid() {
        return uid;
    }

    /** Starts advertising (in range of the phone). */
    public BleDeviceStandIn advertise() {
        String name = "NORITZ_" + hex(mac, "").substring(8).toUpperCase(Locale.ROOT);
        byte[] record = new byte[2 + name.length() + 2 + 12];
        record[0] = (byte) (1 + name.length());
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, record, 2, name.length());
        int m = 2 + name.length();
        record[m] = 13;
        record[m + 1] = (byte) 0xFF; // manufacturer data
        record[m + 2] = 'T';
        record[m + 3] = 'B';
        for (int i = 0; i < 4; i++) record[m + 4 + i] = (byte) (productCode >> (24 - 8 * i));
        System.arraycopy(mac, 0, record, m + 8, 6);
        peripheral = BleManager.getInstance().addPeripheral(hex(mac, ":").toUpperCase(Locale.ROOT), -50, record, this::written);
        return this;
    }

    /** The device on the broker once it has joined the router, else null. */
    public DeviceStandIn joined() {
        return online;
    }

    /** Switches it off: out of range, off the broker. */
    public void off() {
        if (peripheral != null) BleManager.getInstance().removePeripheral(peripheral);
        if (online != null) online.offline();
    }

    private List<byte[]> written(String service, String characteristic, byte[] packet) {
        if (!SERVICE.equalsIgnoreCase(service) || !CHARACTERISTIC.equalsIgnoreCase(characteristic)) return null;
        frame.write(packet, 0, packet.length);
        byte[] f = frame.toByteArray();
        int length = f.length < 4 ? Integer.MAX_VALUE : (f[2] & 0xFF) << 8 | (f[3] & 0xFF);
        if (f.length < length) return null; // the rest comes in the next packets
        frame.reset();
        if ((f[0] & 0xFF) != 0xAA || (f[1] & 0xFF) != 0x55 || length < 9 || f[length - 1] != checksum(f, length)) return null;
        if (f[7] == 0x0D) {
            cloudAddress = new String(f, 8, length - 9, StandardCharsets.UTF_8);
            return answer(f, 0x0D);
        }
        if (f[7] == 'y' && cloudAddress != null && cloudAddress.contains(":")) {
            int s = f[8] & 0xFF, p = 9 + s < length ? f[9 + s] & 0xFF : length;
            if (10 + s + p != length - 1) return null;
            String ssid = new String(f, 9, s, StandardCharsets.UTF_8), password = new String(f, 10 + s, p, StandardCharsets.UTF_8);
            if (ssid.equals(routerSsid) && password.equals(routerPassword)) {
                if (online == null) online = new DeviceStandIn(cloud, broker, productId, uid).online(); // else already on it
                return answer(f, 'y');
            }
        }
        return null;
    }

    /** The acknowledgement of a frame: its serial, flag '@', the command, no payload. */
    private static List<byte[]> answer(byte[] request, int cmd) {
        byte[] a = {(byte) 0xAA, 0x55, 0, 9, request[4], request[5], '@', (byte) cmd, 0};
        a[8] = checksum(a, 9);
        return Collections.singletonList(a);
    }

    private static byte checksum(byte[] f, int length) {
        int sum = 0;
        for (int i = 0; i < length - 1; i++) sum += f[i];
        return (byte) ((byte) sum ^ 0x33);
    }

    private static String hex(byte[] b, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(sb.length() > 0 ? separator : "").append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)), "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
