package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Account;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Route;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.*;

/**
 * Stand-in for the cloud's endpoints beside the accounts: the company's agreements (/protocol/list, on the
 * user host after login, on the domain host before), the user guides of a product (/guide/get), feedback
 * (/feedback/save, device host), advertising (/advertising/list) and the app's push registration (/push/app/init).
 * Request fields and reply shapes as TSmartUser and TSmartOther send and parse them.
 */
class OtherApi {
    private final StandInCloud c;
    /** The company's agreements by type (1 user agreement, 2 privacy policy): the app's own pages. */
    private final Map<Integer, String> protocols = new LinkedHashMap<>();
    /** Advertising booked for the company's app: none. */
    private final JsonArray ads = new JsonArray();

    OtherApi(StandInCloud cloud) {
        c = cloud;
        protocols.put(1, "file:///android_asset/user_agreement.html");
        protocols.put(2, "file:///android_asset/privacy_policy.html");
        Route protocolList = call -> {
            call.required("companyId");
            JsonArray list = new JsonArray();
            protocols.forEach((type, url) -> {
                JsonObject p = new JsonObject();
                p.addProperty("type", type);
                p.addProperty("url", url);
                list.add(p);
            });
            return list;
        };
        c.route(USER, "/protocol/list", protocolList);
        c.route(DOMAIN, "/protocol/list", protocolList);
        c.route(USER, "/guide/get", call -> {
            String productId = call.required("productId");
            if (!c.products.containsKey(productId)) throw new CloudError(NOT_FOUND, "product not found");
            return c.guides.getOrDefault(productId, new JsonArray()).deepCopy();
        });
        c.route(DEVICE, "/feedback/save", this::feedback);
        c.route(USER, "/advertising/list", call -> {
            call.required("companyId");
            return ads.deepCopy();
        });
        c.route(USER, "/push/app/init", call -> {
            Account a = call.account();
            c.pushDevices.put(a.userId, call.required("deviceId"));
            c.log("push device of " + a.account + ": " + c.pushDevices.get(a.userId));
            return null;
        });
    }

    /** type 1 about the app, 2 about a device (deviceId); link: how to reach the user; describe: the text. */
    private JsonElement feedback(Call call) throws CloudError {
        Account a = call.account();
        int type = call.integer("type", 0);
        String deviceId = call.str("deviceId");
        if (type != 1 && type != 2) throw new CloudError(BAD_ARGUMENT, "type must be 1 or 2");
        if (type == 2 && !c.devices.containsKey(deviceId == null ? "" : deviceId)) throw new CloudError(DEVICE_NOT_EXIST, "device not found");
        JsonObject f = new JsonObject();
        f.addProperty("userId", a.userId);
        f.addProperty("type", type);
        f.addProperty("deviceId", deviceId);
        f.addProperty("link", call.required("link"));
        f.addProperty("describe", call.required("describe"));
        c.feedbacks.add(f);
        c.log("feedback from " + a.account + ": " + f.get("describe").getAsString());
        return null;
    }
}
