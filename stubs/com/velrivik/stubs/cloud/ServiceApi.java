package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Account;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Region;
import com.velrivik.stubs.cloud.StandInCloud.RepairPoint;

import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.QR_INVALID;
import static com.velrivik.stubs.cloud.StandInCloud.USER;

/**
 * Stand-in for the cloud's service calls of the scan and maintenance screens: the app confirming a TV's login
 * (the TV shows a QR of a clientId it got from the cloud; an unknown or used one is 200140, "invalid QR"),
 * the administrative regions below one (List of RegionInfo) and the brand's repair points in a chosen region
 * (paged {total, rows} of MaintainEntity), as TSmartUser calls them.
 */
class ServiceApi {
    private final StandInCloud c;

    ServiceApi(StandInCloud cloud) {
        c = cloud;
        c.route(USER, "/appLogin/v2/tv_token/generate", this::tvLogin);
        c.route(USER, "/district/v2/list", this::regions);
        c.route(DEVICE, "/repairPoint/list", this::repairPoints);
    }

    private JsonElement tvLogin(Call call) throws CloudError {
        Account a = call.account();
        String clientId = call.required("clientId");
        if (!"".equals(c.tvLogins.get(clientId))) throw new CloudError(QR_INVALID, "QR code invalid");
        c.tvLogins.put(clientId, a.account);
        return new JsonObject();
    }

    private JsonElement regions(Call call) throws CloudError {
        int parentId = call.integer("parentId", -1);
        JsonArray list = new JsonArray();
        for (Region r : c.regions.values()) {
            if (r.parentId != parentId) continue;
            JsonObject e = new JsonObject();
            e.addProperty("id", r.id);
            e.addProperty("name", r.name);
            list.add(e);
        }
        return list;
    }

    /** The points in the most precise region chosen (area, else city, else province) or below it; none without one. */
    private JsonElement repairPoints(Call call) throws CloudError {
        call.account();
        int region = -1;
        for (String level : new String[]{"province", "city", "area"}) {
            int id = call.integer(level, -1);
            if (c.regions.containsKey(id)) region = id;
        }
        JsonArray rows = new JsonArray();
        for (RepairPoint p : c.repairPoints) {
            boolean inside = false;
            for (Region r = c.regions.get(p.regionId); r != null && !inside; r = c.regions.get(r.parentId)) {
                inside = r.id == region;
            }
            if (!inside) continue;
            JsonObject e = new JsonObject();
            e.addProperty("id", p.id);
            e.addProperty("repairName", p.name);
            e.addProperty("address", p.address);
            e.addProperty("phone", p.phone);
            rows.add(e);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", rows.size());
        page.add("rows", rows);
        return page;
    }
}
