package com.velrivik.stubs.device;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrivik.stubs.cloud.StandInCloud;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Stand-in for a T-Smart cellular (4G, "honeycomb") device (the device itself is not rebuilt): it needs no set-up, it
 * is online on the broker from its power-on as a {@link DeviceStandIn}, with the uid the app binds it by, the MD5 of its
 * productId and MAC (lower case hex); the cloud knows it by that uid from its making (StandInCloud.madeDevice).
 * It carries a QR label, the picture the user scans: the Base64 of the JSON {common: {type: 1}, payload: {productId,
 * mac}} that ActivityScanQr reads as a QRShareBean.
 */
public class CellularDeviceStandIn {
    private final StandInCloud cloud;
    private final String broker, productId, mac, uid;
    private volatile DeviceStandIn online;

    /** A device of the product with this MAC (12 hex digits). */
    public CellularDeviceStandIn(StandInCloud cloud, String broker, String productId, String mac) {
        this.cloud = cloud;
        this.broker = broker;
        this.productId = productId;
        this.mac = mac;
        this.uid = md5(productId.toLowerCase(Locale.ROOT) + mac.toLowerCase(Locale.ROOT));
        cloud.madeDevice(productId, uid);
    }

    public String uid() {
        return uid;
    }

    /** Powers it on: it goes online. */
    public CellularDeviceStandIn on() {
        online = new DeviceStandIn(cloud, broker, productId, uid).online();
        return this;
    }

    public void off() {
        if (online != null) online.offline();
    }

    /** Writes a photo of its QR label (a PNG) into the folder and returns it. */
    public File label(File folder) throws IOException, WriterException {
        JsonObject common = new JsonObject();
        common.addProperty("type", 1);
        JsonObject payload = new JsonObject();
        payload.addProperty("productId", productId);
        payload.addProperty("mac", mac);
        JsonObject qr = new JsonObject();
        qr.add("common", common);
        qr.add("payload", payload);
        String text = Base64.getEncoder().encodeToString(qr.toString().getBytes(StandardCharsets.UTF_8));
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage photo = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) photo.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        File file = new File(folder, "label-" + mac + ".png");
        ImageIO.write(photo, "png", file);
        return file;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
