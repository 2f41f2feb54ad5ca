package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Point;
import com.velrivik.stubs.cloud.StandInCloud.Product;
import com.velrivik.stubs.cloud.StandInCloud.Region;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;
import static com.velrivik.stubs.cloud.StandInCloud.DOMAIN;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;
import static com.velrivik.stubs.cloud.StandInCloud.NO_ACCOUNT;
import static com.velrivik.stubs.cloud.StandInCloud.USER;

/**
 * Stand-in for the cloud's lookups, as TSmartUser, TSmartOther and TSmartDevice call them: the countries the platform
 * serves (its table below; each region tree hangs under its country's id, region 1 being China) and the domains of the
 * data centre serving them (DomainEntity: type 0 the user host, 1 the device host; this one stand-in serves all), the
 * regions below one with the weather of the place in FamilyApi's table, the product catalogues (the products listed in
 * one, {@link StandInCloud#addToCatalogue}, as TBBigCategory of TBProductCategory), a device's and a product's data
 * points, and the control panels a product has published ({@link StandInCloud#addPanel}: PanelInfoEntity,
 * RnVersionEntity).
 */
class LookupApi {
    /** The countries the platform serves: id, name, telephone country code. */
    private static final String[][] COUNTRIES = {
            {"1", "China", "86"},
            {"2", "Japan", "81"},
            {"3", "United States", "1"},
            {"4", "Germany", "49"},
    };
    private static final int REGISTER = 1; // VerificationCodeType.TYPE_REGISTER

    private final StandInCloud c;

    LookupApi(StandInCloud cloud) {
        c = cloud;
        c.route(DOMAIN, "/country/list", call -> {
            JsonArray list = new JsonArray();
            for (String[] country : COUNTRIES) {
                JsonObject e = new JsonObject();
                e.addProperty("id", country[0]);
                e.addProperty("countryName", country[1]);
                e.addProperty("countryCode", country[2]);
                list.add(e);
            }
            return list;
        });
        c.route(USER, "/account/v2/getCountry", call -> {
            country(String.valueOf(call.integer("countryCode", -1)), 2);
            JsonObject e = new JsonObject();
            e.addProperty("domainName", c.userUrl());
            return e;
        });
        c.route(DOMAIN, "/domain/get", call -> {
            country(call.required("countryId"), 0);
            return domains(c, call.str("type"));
        });
        c.route(DOMAIN, "/domain/register/get", call -> {
            String account = call.required("accountNum");
            if (!c.accounts.containsKey(account) && call.integer("optType", -1) != REGISTER) throw new CloudError(NO_ACCOUNT, "account not registered");
            return domains(c, null);
        });
        c.route(USER, "/district/v2/weather/list", this::regionWeather);
        c.route(DEVICE, "/device/productCatalog/list", call -> catalogue(call, false));
        c.route(DEVICE, "/device/unitedProductCatalog/list", call -> catalogue(call, true));
        c.route(USER, "/device/dataPoint/list", call -> {
            Device d = c.devices.get(call.required("id"));
            if (d == null) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
            c.memberFamily(call, d.familyId);
            return d.points.deepCopy();
        });
        c.route(DEVICE, "/product/appAllPointList", this::productPoints);
        c.route(DEVICE, "/panel/selectedInfo/get", call -> panel(c.product(call).id, true));
        c.route(DEVICE, "/panel/selectedInfo/nonPreview/get", call -> panel(c.product(call).id, false));
        c.route(DEVICE, "/panel/rnVersion/get", call -> panel(call.str("productId") == null ? "" : c.product(call).id, false));
    }

    /** The country of that id (column 0) or code (column 2), or 200304. */
    private static String[] country(String key, int column) throws CloudError {
        for (String[] country : COUNTRIES) if (country[column].equals(key)) return country;
        throw new CloudError(NOT_FOUND, "the platform serves no such country");
    }

    /** The data centre's hosts (DomainEntity), all of them or those of one type. */
    static JsonArray domains(StandInCloud c, String type) {
        JsonArray list = new JsonArray();
        String[] hosts = {c.userUrl(), c.deviceUrl()};
        for (int i = 0; i < hosts.length; i++) {
            if (type != null && !type.equals(String.valueOf(i))) continue;
            JsonObject e = new JsonObject();
            e.addProperty("type", i);
            e.addProperty("domain", hosts[i]);
            list.add(e);
        }
        return list;
    }

    /** The regions below parentId (DistrictWeatherEntity), each with the weather of its place when the table has it. */
    private JsonElement regionWeather(Call call) throws CloudError {
        int parentId = call.integer("parentId", -1);
        if (parentId != 1 && !c.regions.containsKey(parentId)) country(String.valueOf(parentId), 0);
        JsonArray list = new JsonArray();
        for (Region r : c.regions.values()) {
            if (r.parentId != parentId) continue;
            JsonObject e = new JsonObject();
            e.addProperty("districtId", String.valueOf(r.id));
            e.addProperty("districtName", r.name);
            for (String[] place : FamilyApi.WEATHER) {
                if (!place[0].equalsIgnoreCase(r.name)) continue;
                JsonObject now = new JsonObject();
                now.addProperty("code", place[3]);
                now.addProperty("text", place[4]);
                now.addProperty("temperature", place[5]);
                now.addProperty("humidity", place[6]);
                e.add("now", now);
            }
            list.add(e);
        }
        return list;
    }

    /** The catalogues in the order products were listed in them: TBBigCategory {id, categorName, productCategories}. */
    private JsonElement catalogue(Call call, boolean unitedOnly) throws CloudError {
        call.required("companyId");
        Map<String, Map<String, JsonArray>> catalogues = new LinkedHashMap<>(); // catalogue -> category -> products
        for (Map.Entry<String, String[]> listed : c.catalogue.entrySet()) {
            Product p = c.products.get(listed.getKey());
            if (p == null || unitedOnly && listed.getValue()[1].isEmpty()) continue;
            catalogues.computeIfAbsent(listed.getValue()[0], k -> new LinkedHashMap<>())
                    .computeIfAbsent(p.category, k -> new JsonArray()).add(DeviceApi.product(p));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> catalogue : catalogues.entrySet()) {
            JsonObject e = new JsonObject();
            e.addProperty("id", "c" + Math.abs(catalogue.getKey().hashCode()));
            e.addProperty("categorName", catalogue.getKey());
            e.add("productCategories", DeviceApi.categories(catalogue.getValue()));
            list.add(e);
        }
        return list;
    }

    /** The product's data points as one page {total, rows} of DataPointEntity (with their enumerated values). */
    private JsonElement productPoints(Call call) throws CloudError {
        Product p = c.product(call);
        JsonArray rows = new JsonArray();
        for (Point point : p.points) {
            JsonObject e = DeviceApi.point(point);
            e.addProperty("dataValue", point.value);
            JsonArray enums = new JsonArray();
            DeviceApi.addEntries(enums, point, p.id);
            e.add("dataPointEnums", enums);
            rows.add(e);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", rows.size());
        page.add("rows", rows);
        return page;
    }

    /** The newest panel published for the product ("" the common RN base), released ones only unless preview. */
    private JsonElement panel(String productId, boolean preview) throws CloudError {
        List<JsonObject> all = c.panels.get(productId);
        for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i);
            if (!preview && p.get("preview").getAsBoolean()) continue;
            JsonObject e = p.deepCopy();
            e.remove("preview");
            return e;
        }
        throw new CloudError(NOT_FOUND, "no panel published");
    }
}
