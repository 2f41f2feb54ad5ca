package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;

/**
 * Stand-in for the cloud's repair-ticket area on the device host (/repair/bill/...), as TSmartOther calls it: create
 * and modify come as multipart forms (the ticket's fields, its photos as "files" parts, on modify the ids of photos
 * to drop as "deleteImageIds"), the list is paged {total, rows} of RepairBillEntity, newest first, the detail one of
 * them with its photos ("imageList"). A ticket belongs to the account that made it and names a device of one of its
 * families; it is untreated (status -1) until the service side handles it ({@link StandInCloud#repairHandled}); the red
 * point shows while a handled ticket of the caller's is not opened (detail) since.
 */
class RepairApi {
    private final StandInCloud c;

    /** One ticket: the form as sent, the device as it was then, the photos (id -> image bytes) and the status. */
    static class Ticket {
        String id, ownerId, createTime, deviceId, deviceName, productName, productImage;
        String linkman, phone, addr, addrDetail, faultDesc, notes;
        int status = -1;
        boolean unseen; // handled by the service side and not opened since (the repair red point)
        final Map<String, byte[]> photos = new LinkedHashMap<>();
    }

    RepairApi(StandInCloud cloud) {
        c = cloud;
        c.route(DEVICE, "/repair/bill/create", this::create);
        c.route(DEVICE, "/repair/bill/modify", this::modify);
        c.route(DEVICE, "/repair/bill/list", this::list);
        c.route(DEVICE, "/repair/bill/detail", call -> {
            Ticket t = own(call);
            t.unseen = false;
            JsonObject e = bill(t);
            JsonArray images = new JsonArray(); // RepairImageEntity: the photo's id and its picture as a data: url
            for (Map.Entry<String, byte[]> p : t.photos.entrySet()) {
                JsonObject image = new JsonObject();
                image.addProperty("id", p.getKey());
                image.addProperty("repairId", t.id);
                image.addProperty("imagePath", "data:image/" + ((p.getValue()[0] & 0xff) == 0xff ? "jpeg" : "png") + ";base64,"
                        + Base64.getEncoder().encodeToString(p.getValue()));
                images.add(image);
            }
            e.add("imageList", images);
            return e;
        });
        c.route(DEVICE, "/repair/redPoint/show", call -> {
            String userId = call.account().userId;
            return new com.google.gson.JsonPrimitive(c.repairs.values().stream().anyMatch(t -> t.unseen && t.ownerId.equals(userId)));
        });
    }

    private Ticket own(Call call) throws CloudError {
        Ticket t = c.repairs.get(call.required("id"));
        if (t == null || !t.ownerId.equals(call.account().userId)) throw new CloudError(NOT_FOUND, "repair ticket not found");
        return t;
    }

    private JsonElement create(Call call) throws CloudError {
        Ticket t = new Ticket();
        t.ownerId = call.account().userId;
        fill(call, t, new ArrayList<>());
        t.id = c.newId("rb");
        t.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        c.repairs.put(t.id, t);
        JsonObject data = new JsonObject();
        data.addProperty("id", t.id);
        return data;
    }

    private JsonElement modify(Call call) throws CloudError {
        Ticket t = own(call);
        List<String> drop = new ArrayList<>();
        for (JsonElement id : values(call, "deleteImageIds")) drop.add(id.getAsString());
        fill(call, t, drop);
        JsonObject data = new JsonObject();
        data.addProperty("id", t.id);
        return data;
    }

    /** Checks the form (a device of the caller's families, the fields the screen requires, images) and keeps it. */
    private void fill(Call call, Ticket t, List<String> drop) throws CloudError {
        Device d = c.devices.get(call.required("deviceId"));
        if (d == null) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
        c.memberFamily(call, d.familyId);
        String linkman = call.required("linkman"), phone = call.required("phone"), addr = call.required("addr");
        String fault = call.required("faultDesc");
        List<byte[]> photos = new ArrayList<>();
        for (JsonElement f : values(call, "files")) {
            byte[] b = f.isJsonObject() ? Base64.getDecoder().decode(f.getAsJsonObject().get("bytes").getAsString()) : new byte[0];
            boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
            boolean png = b.length > 8 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            if (!jpeg && !png) throw new CloudError(BAD_ARGUMENT, "files: not a JPEG or PNG image");
            photos.add(b);
        }
        for (String id : drop) {
            if (!t.photos.containsKey(id)) throw new CloudError(NOT_FOUND, "no photo " + id + " on this ticket");
        }
        Product p = c.products.get(d.productId);
        t.deviceId = d.id;
        t.deviceName = d.name;
        t.productName = p.name;
        t.productImage = p.image;
        t.linkman = linkman;
        t.phone = phone;
        t.addr = addr;
        t.addrDetail = call.str("addrDetail");
        t.faultDesc = fault;
        t.notes = call.str("notes");
        t.photos.keySet().removeAll(drop);
        for (byte[] b : photos) t.photos.put(c.newId("img"), b);
    }

    /** A form field sent once or several times (a multipart name repeats for each element of a list). */
    private static List<JsonElement> values(Call call, String key) {
        List<JsonElement> list = new ArrayList<>();
        JsonElement e = call.body.get(key);
        if (e == null || e.isJsonNull()) return list;
        if (e.isJsonArray()) e.getAsJsonArray().forEach(list::add);
        else list.add(e);
        return list;
    }

    private JsonElement list(Call call) throws CloudError {
        String userId = call.account().userId;
        List<Ticket> mine = new ArrayList<>();
        for (Ticket t : c.repairs.values()) if (t.ownerId.equals(userId)) mine.add(0, t);
        return call.page("pageNum", 10, mine, this::bill);
    }

    /** RepairBillEntity as Gson reads it. */
    private JsonObject bill(Ticket t) {
        JsonObject e = new JsonObject();
        e.addProperty("id", t.id);
        e.addProperty("createTime", t.createTime);
        e.addProperty("status", t.status);
        e.addProperty("deviceId", t.deviceId);
        e.addProperty("deviceName", t.deviceName);
        e.addProperty("productName", t.productName);
        e.addProperty("productImage", t.productImage);
        e.addProperty("linkman", t.linkman);
        e.addProperty("phone", t.phone);
        e.addProperty("addr", t.addr);
        e.addProperty("addrDetail", t.addrDetail);
        e.addProperty("faultDesc", t.faultDesc);
        e.addProperty("notes", t.notes);
        return e;
    }
}
