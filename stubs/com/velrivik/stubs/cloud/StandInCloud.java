package com.velrivik.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the T-Smart cloud REST API (user host /tsmart-user-api, device host /tsmart-device-api,
 * domain host /tsmart-domain) that the SDK's TSmartUser, TSmartFamily and TSmartDevice call.
 * Plain JDK HTTP server on the loopback address; state in memory; every reply is the cloud's envelope
 * {status, message, data, timestamp} with HTTP 200 (status 0 = OK, otherwise one of the cloud's codes).
 * Areas register their routes: {@link UserApi}, {@link FamilyApi}, {@link DeviceApi}, {@link SceneApi}, {@link ServiceApi}.
 * Its MQTT side (see {@link #linkMqtt}): the broker tells it when devices come and go and what they publish; it tells
 * the members of a device's family (AppMqtt's {@code <userId>/business/response/v2}) and sends devices their upgrades.
 */
public class StandInCloud {

    public static final String USER = "/tsmart-user-api";
    public static final String DEVICE = "/tsmart-device-api";
    public static final String DOMAIN = "/tsmart-domain";

    /** Cloud status codes this stand-in answers with (GlobalHttpCallback, ErrorCode, the user screens). */
    static final int BAD_ARGUMENT = 200101, WRONG_CODE = 200102, WRONG_PASSWORD = 200104,
            ACCOUNT_EXISTS = 200109, NO_ACCOUNT = 200110, TOKEN_INVALID = 200124, NO_RIGHT = 200125,
            DEVICE_NOT_EXIST = 200203, ACCOUNT_CANCELLED = 200301, TOKEN_EXPIRED = 200303, NOT_FOUND = 200304;
    static final int QR_INVALID = 200140, DEVICE_NOT_ONLINE = 200221;

    static final long ACCESS_TTL = 2 * 3600_000L, REFRESH_TTL = 30 * 24 * 3600_000L, CODE_TTL = 5 * 60_000L;

    /** One endpoint of one area: answers a call with the reply's data, or throws the cloud's error. */
    interface Route {
        JsonElement handle(Call call) throws CloudError;
    }

    static class CloudError extends Exception {
        final int status;

        CloudError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---------------------------------------------------------------- state
    static class Account {
        String userId, account, passwordMd5, nickName = "";
        boolean deleted;
    }

    static class Token {
        final Account owner;
        final boolean refresh;
        long expiresAt;
        String pair; // the other token of the same login

        Token(Account owner, boolean refresh, long ttl) {
            this.owner = owner;
            this.refresh = refresh;
            this.expiresAt = System.currentTimeMillis() + ttl;
        }
    }

    static class Code {
        String code;
        int type;
        long expiresAt;
    }

    static class Family {
        String id, name, ownerId, longitude = "", latitude = "";
        final Map<String, Integer> members = new LinkedHashMap<>(); // userId -> userType (0 = owner)
        final List<Room> rooms = new ArrayList<>();
        String country = "", city = "";                             // set with the location
        final Map<String, String> nickNames = new HashMap<>();      // userId -> name in the family
    }

    static class Room {
        String id, name, familyId;
    }

    static class Product {
        String id, category, name, productCode, image = "", model;
        int lineType;
        final List<Point> points = new ArrayList<>();
        final List<Firmware> firmware = new ArrayList<>(); // upgrade packages, the newest last
    }

    /** A data point a product defines (DataPointEntity as the timer and action screens read it); value is where a device starts. */
    public static class Point {
        public final int index, dataType;
        public final String name, value;
        int readType, taskSwitch = 1;
        float min, max;
        boolean alarm; // an alarm or fault: a value other than the normal one (value) is a device message
        final Map<String, String> entries = new LinkedHashMap<>(); // enumerated values: value -> its name

        Point(int index, String name, int dataType, String value) {
            this.index = index;
            this.name = name;
            this.dataType = dataType;
            this.value = value;
        }

        /** The range a value may take (the action screens offer a slider). */
        public Point range(float min, float max) {
            this.min = min;
            this.max = max;
            return this;
        }

        /** Marks an alarm or fault point (its entries name the alarms). */
        public Point alarm() {
            alarm = true;
            return this;
        }

        /** One value of an enumerated point and its name (the action screens offer a wheel). */
        public Point entry(String value, String name) {
            entries.put(value, name);
            return this;
        }
    }

    static class Firmware {
        String id, version, remark;
    }

    static class Region {
        int id, parentId;
        String name;
    }

    static class RepairPoint {
        String id, name, address, phone;
        int regionId;
    }

    static class Device {
        String id, uid, name, productId, familyId, roomId, version = "1.0.0";
        boolean online;
        Integer upgradeStatus; // of a firmware upgrade under way: 0 started, then the device's progress; -1 failed
        final JsonObject points = new JsonObject(); // pointIndex -> {pointIndex, type, value}
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();   // by account (phone or email)
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();               // by account, the last one sent
    final Map<String, Family> families = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, RepairApi.Ticket> repairs = new LinkedHashMap<>();
    final Set<String> onlineUids = new HashSet<>();                // devices connected to the broker
    final Map<String, String> tvLogins = new HashMap<>();          // TV login clientId -> account that confirmed it, "" not yet
    final Map<Integer, Region> regions = new LinkedHashMap<>();
    final List<RepairPoint> repairPoints = new ArrayList<>();
    final Map<String, MeshApi.Mesh> meshes = new LinkedHashMap<>();
    final Map<String, SystemMessageApi.Message> systemMessages = new LinkedHashMap<>();
    final Map<String, int[]> slides = new HashMap<>();             // caller's token ("" before login) -> gap {x, y} of its slide check
    final Map<String, JsonArray> guides = new HashMap<>();         // productId -> user guides {id, title, html5Url}
    final List<JsonObject> feedbacks = new ArrayList<>();          // {userId, type, deviceId, link, describe}
    final Map<String, String> madeDevices = new HashMap<>();       // uid -> productId of every device made
    final Map<String, JsonObject> setupSteps = new HashMap<>();    // productId/sort -> SetupNetEntity
    final Map<String, String> setupHelp = new HashMap<>();         // productId -> address of its setup help page
    final Map<String, String> pushDevices = new HashMap<>();       // userId -> push deviceId (/push/app/init)
    final MessageApi messages;                                     // family and device messages, written on the platform's events
    final Map<String, GroupApi.Group> groups = new LinkedHashMap<>();
    final Map<String, String[]> catalogue = new LinkedHashMap<>();   // productId -> {its catalogue, "united" when in the united one}
    final Map<String, JsonArray> marketServices = new HashMap<>();  // productId -> services the market offers {serviceId, serviceName}
    final Map<String, List<JsonObject>> panels = new HashMap<>();   // productId ("" the common RN base) -> panels {productId, version, url, preview}, newest last
    final Map<String, JsonArray> recommendScenes = new HashMap<>(); // productId -> recommended scenes {id, sceneName, pic, command}

    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer server;
    private int nextId = 1000;

    public StandInCloud(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        new UserApi(this);
        new FamilyApi(this);
        new DeviceApi(this);
        new SceneApi(this);
        new RepairApi(this);
        new ServiceApi(this);
        new MeshApi(this);
        new SystemMessageApi(this);
        new OtherApi(this);
        new SetupApi(this);
        messages = new MessageApi(this);
        new GroupApi(this);
        new LookupApi(this);
    }

    public StandInCloud start() {
        server.start();
        log("listening on " + url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL, e.g. http://127.0.0.1:PORT */
    public String url() {
        InetAddress a = server.getAddress().getAddress();
        String host = a.getHostAddress().contains(":") ? "[" + a.getHostAddress() + "]" : a.getHostAddress();
        return "http://" + host + ":" + port();
    }

    /** For TSmartEnvironment.setHttpUserHost. */
    public String userUrl() {
        return url() + USER;
    }

    /** For TSmartEnvironment.setHttpDeviceHost. */
    public String deviceUrl() {
        return url() + DEVICE;
    }

    /** For TSmartEnvironment.setHttpDomainHost. */
    public String domainUrl() {
        return url() + DOMAIN;
    }

    // ---------------------------------------------------------------- test-facing API

    /** The last verification code handed to this account (also logged), or null. */
    public synchronized String lastCode(String account) {
        Code c = codes.get(account);
        return c == null ? null : c.code;
    }

    /** Expires the account's access tokens: its next call answers 200303 and the SDK refreshes. */
    public synchronized void expireToken(String account) {
        expire(account, false);
    }

    /** Expires the account's refresh tokens too: refreshing then answers 200124 (the SDK kicks out). */
    public synchronized void expireRefreshToken(String account) {
        expire(account, true);
    }

    /** The account whose valid access token this is, or null (the MQTT broker checks app logins with it). */
    public synchronized String accountOfToken(String token) {
        Token t = tokens.get(token);
        return t == null || t.refresh || t.owner.deleted || t.expiresAt < System.currentTimeMillis() ? null : t.owner.account;
    }

    /** Registers an account as /account/v2/regist does (with its default family); returns its userId. */
    public synchronized String addAccount(String account, String password) {
        return createAccount(account, md5(password)).userId;
    }

    public synchronized String userId(String account) {
        Account a = accounts.get(account);
        return a == null ? null : a.userId;
    }

    /** Ids of the families the account belongs to, the default one first. */
    public synchronized List<String> familyIds(String account) {
        List<String> ids = new ArrayList<>();
        Account a = accounts.get(account);
        for (Family f : families.values()) {
            if (a != null && f.members.containsKey(a.userId)) ids.add(f.id);
        }
        return ids;
    }

    public synchronized List<String> roomIds(String familyId) {
        List<String> ids = new ArrayList<>();
        for (Room r : families.get(familyId).rooms) ids.add(r.id);
        return ids;
    }

    /** Adds a product to the catalogue (/device/app_product_category/list); returns its productId. */
    public synchronized String addProduct(String category, String name, String productCode, int lineType) {
        Product p = new Product();
        p.id = newId("p");
        p.category = category;
        p.name = name;
        p.productCode = productCode;
        p.model = productCode;
        p.lineType = lineType;
        products.put(p.id, p);
        return p.id;
    }

    /** The same under the productId the app knows the product by (HomePageActivity opens a panel by it). */
    public synchronized String addProduct(String productId, String category, String name, String productCode, int lineType) {
        Product p = products.remove(addProduct(category, name, productCode, lineType));
        p.id = productId;
        products.put(productId, p);
        return productId;
    }

    /** Puts a device of a product into a family's room (what binding does); returns its deviceId. */
    public synchronized String addDevice(String familyId, String roomId, String productId, String uid, String name) {
        if (!families.containsKey(familyId) || !products.containsKey(productId)) {
            throw new IllegalArgumentException("no such family or product");
        }
        Device d = new Device();
        d.id = newId("d");
        d.uid = uid;
        d.name = name;
        d.productId = productId;
        d.familyId = familyId;
        d.roomId = roomId;
        d.online = onlineUids.contains(uid);
        devices.put(d.id, d);
        for (Point p : products.get(productId).points) setPoint(d.id, p.name, p.index, p.dataType, p.value);
        return d.id;
    }

    public synchronized void setOnline(String deviceId, boolean online) {
        devices.get(deviceId).online = online;
    }

    /** Sets a data point the cloud holds for a device (pointDataMap: pointIndex -> {pointIndex, type, value}). */
    public synchronized void setPoint(String deviceId, int pointIndex, int type, String value) {
        setPoint(deviceId, String.valueOf(pointIndex), pointIndex, type, value);
    }

    /** The same under the point's name, as a product whose app reads points by name keeps them (pointDataMap: key -> {...}). */
    public synchronized void setPoint(String deviceId, String key, int pointIndex, int type, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("pointIndex", pointIndex);
        p.addProperty("type", type);
        p.addProperty("value", value);
        devices.get(deviceId).points.add(key, p);
    }

    /** Another family of the account, owned by it, with these rooms; returns its familyId. */
    public synchronized String addFamily(String account, String name, String... rooms) {
        Family f = new Family();
        f.id = newId("f");
        f.name = name;
        f.ownerId = accounts.get(account).userId;
        f.members.put(f.ownerId, 0);
        for (String room : rooms) {
            Room r = new Room();
            r.id = newId("r");
            r.name = room;
            r.familyId = f.id;
            f.rooms.add(r);
        }
        families.put(f.id, f);
        return f.id;
    }

    /** The photos a repair ticket holds, as uploaded (image bytes), in their order. */
    public synchronized List<byte[]> repairPhotos(String ticketId) {
        return new ArrayList<>(repairs.get(ticketId).photos.values());
    }

    /** Adds a data point to a product (dataType as DataTypeEnum numbers it); its devices start from value. */
    public synchronized Point addPoint(String productId, int index, String name, int dataType, String value) {
        Point p = new Point(index, name, dataType, value);
        products.get(productId).points.add(p);
        return p;
    }

    /** The data points the product defines (what a device of it holds). */
    public synchronized List<Point> points(String productId) {
        return new ArrayList<>(products.get(productId).points);
    }

    /** Publishes a firmware package for a product; devices of it with an older version are offered the upgrade. */
    public synchronized void addFirmware(String productId, String version, String remark) {
        Firmware f = new Firmware();
        f.id = newId("fw");
        f.version = version;
        f.remark = remark;
        products.get(productId).firmware.add(f);
    }

    /** The firmware version the cloud holds for a device (the device reports a new one at the end of an upgrade). */
    public synchronized String version(String deviceId) {
        return devices.get(deviceId).version;
    }

    /** What a TV's login page asks the cloud for: a clientId that the TV shows in its QR code and the app confirms. */
    public synchronized String newTvLogin() {
        String clientId = randomToken();
        tvLogins.put(clientId, "");
        return clientId;
    }

    /** The account that confirmed the TV login, or null while nobody has. */
    public synchronized String tvLogin(String clientId) {
        String account = tvLogins.get(clientId);
        return account == null || account.isEmpty() ? null : account;
    }

    /** Adds a region under another (1 is the country: its children are the provinces); returns its id. */
    public synchronized int addRegion(int parentId, String name) {
        Region r = new Region();
        r.id = 100 + regions.size();
        r.parentId = parentId;
        r.name = name;
        regions.put(r.id, r);
        return r.id;
    }

    /** Adds a repair point of the brand in a region (a district). */
    public synchronized void addRepairPoint(int regionId, String name, String address, String phone) {
        RepairPoint p = new RepairPoint();
        p.id = newId("rp");
        p.regionId = regionId;
        p.name = name;
        p.address = address;
        p.phone = phone;
        repairPoints.add(p);
    }

    /** Writes a system message to an account, as the platform's operators do; returns its id. */
    public synchronized String postSystemMessage(String account, String title, String text) {
        SystemMessageApi.Message m = new SystemMessageApi.Message();
        m.id = newId("sm");
        m.ownerId = accounts.get(account).userId;
        m.title = title;
        m.content = text;
        m.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        systemMessages.put(m.id, m);
        return m.id;
    }

    /** Where the gap of the caller's slide-check picture is, in thousandths of its width (as the slider reports it). */
    public synchronized int slideGap(String token) {
        return slides.get(token == null ? "" : token)[0] * 1000 / UserApi.PIC_W;
    }

    /** Adds a user guide article to a product (/guide/get); returns its id. */
    public synchronized String addGuide(String productId, String title, String html5Url) {
        JsonObject g = new JsonObject();
        g.addProperty("id", newId("g"));
        g.addProperty("title", title);
        g.addProperty("html5Url", html5Url);
        guides.computeIfAbsent(productId, k -> new JsonArray()).add(g);
        return g.get("id").getAsString();
    }

    /** The texts of the feedback an account sent (/feedback/save). */
    public synchronized List<String> feedbacks(String account) {
        List<String> texts = new ArrayList<>();
        for (JsonObject f : feedbacks) {
            if (f.get("userId").getAsString().equals(userId(account))) texts.add(f.get("describe").getAsString());
        }
        return texts;
    }

    /** A device of the product is made with this uid: the cloud knows it from then on and binds it ({@link SetupApi}). */
    public synchronized void madeDevice(String productId, String uid) {
        madeDevices.put(uid, productId);
    }

    /** A step of the product's network setup (/setupStep/view; sort 1 the first step, 3 the failure page). */
    public synchronized void addSetupStep(String productId, int sort, String intro, String tips, String btnText) {
        JsonObject step = new JsonObject();
        step.addProperty("intro", intro);
        step.addProperty("tips", tips);
        step.addProperty("btnText", btnText);
        setupSteps.put(productId + "/" + sort, step);
    }

    /** The address of the product's setup help page (/help/view). */
    public synchronized void setSetupHelp(String productId, String page) {
        setupHelp.put(productId, page);
    }

    /** Lists a product in a catalogue of /device/productCatalog/list (and of the united one, when united). */
    public synchronized void addToCatalogue(String productId, String catalogue, boolean united) {
        this.catalogue.put(productId, new String[]{catalogue, united ? "united" : ""});
    }

    /** A service the market offers for a product's devices (/device/hasMarketService/detail); returns its id. */
    public synchronized String addMarketService(String productId, String name) {
        JsonObject s = new JsonObject();
        s.addProperty("serviceId", newId("ms"));
        s.addProperty("serviceName", name);
        marketServices.computeIfAbsent(productId, k -> new JsonArray()).add(s);
        return s.get("serviceId").getAsString();
    }

    /** Publishes a control panel (an RN bundle at url) of a product, or with productId "" the common RN base; preview: not released yet. */
    public synchronized void addPanel(String productId, String version, String url, boolean preview) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", productId);
        p.addProperty("version", version);
        p.addProperty("url", url);
        p.addProperty("preview", preview);
        panels.computeIfAbsent(productId, k -> new ArrayList<>()).add(p);
    }

    /** A scene the platform recommends for a product's devices (command: its data points [{i, t, v}]); returns its id. */
    public synchronized String addRecommendScene(String productId, String name, String pic, String command) {
        JsonObject s = new JsonObject();
        s.addProperty("id", newId("rs"));
        s.addProperty("sceneName", name);
        s.addProperty("pic", pic);
        s.addProperty("command", command);
        recommendScenes.computeIfAbsent(productId, k -> new JsonArray()).add(s);
        return s.get("id").getAsString();
    }

    /** The service side handles a repair ticket (a new status): its owner sees the repair red point until opening it. */
    public synchronized void repairHandled(String ticketId, int status) {
        RepairApi.Ticket t = repairs.get(ticketId);
        t.status = status;
        t.unseen = true;
    }

    // ---------------------------------------------------------------- shared by the areas

    void route(String host, String path, Route route) {
        routes.put(host + path, route);
    }

    void log(String s) {
        System.out.println("[stand-in cloud] " + s);
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    String newCode() {
        return String.format(Locale.ROOT, "%04d", random.nextInt(10_000)); // the code screens take four digits
    }

    Account createAccount(String account, String passwordMd5) {
        Account a = new Account();
        a.userId = newId("u");
        a.account = account;
        a.passwordMd5 = passwordMd5;
        accounts.put(account, a);
        // the home screen needs a current family: a new account starts with one family and one room
        Family f = new Family();
        f.id = newId("f");
        f.name = "My Home";
        f.ownerId = a.userId;
        f.members.put(a.userId, 0);
        families.put(f.id, f);
        Room r = new Room();
        r.id = newId("r");
        r.name = "Living Room";
        r.familyId = f.id;
        f.rooms.add(r);
        log("account " + account + " registered as " + a.userId + " with family " + f.id);
        return a;
    }

    /** The family the calling account belongs to, or the cloud's error. */
    Family memberFamily(Call call, String familyId) throws CloudError {
        Family f = families.get(familyId == null ? "" : familyId);
        if (f == null) throw new CloudError(NOT_FOUND, "family not found");
        if (!f.members.containsKey(call.account().userId)) throw new CloudError(NO_RIGHT, "not a member of this family");
        return f;
    }

    /** The product named by the call's productId (for a logged-in caller), or the cloud's error. */
    Product product(Call call) throws CloudError {
        call.account();
        Product p = products.get(call.required("productId"));
        if (p == null) throw new CloudError(NOT_FOUND, "product not found");
        return p;
    }

    /** A command [{i, t, v}] of data points the device's product defines, or the cloud's error. */
    void checkCommand(Device d, String command) throws CloudError {
        try {
            for (JsonElement a : JsonParser.parseString(command).getAsJsonArray()) {
                int i = a.getAsJsonObject().get("i").getAsInt();
                if (products.get(d.productId).points.stream().noneMatch(p -> p.index == i)) throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw new CloudError(BAD_ARGUMENT, "command is not one of the device's data points");
        }
    }

    private void expire(String account, boolean refreshToo) {
        for (Token t : tokens.values()) {
            if (t.owner.account.equals(account) && (refreshToo || !t.refresh)) t.expiresAt = 0;
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- MQTT

    /** How the cloud publishes on its broker. */
    public interface Mqtt {
        void publish(String topic, String payload);
    }

    private Mqtt mqtt;

    /** The broker (StandInBroker) links itself: the cloud publishes through it and hears of devices from it. */
    public synchronized void linkMqtt(Mqtt mqtt) {
        this.mqtt = mqtt;
    }

    /** A device (login "device/&lt;uid&gt;") connected to the broker or left it: its online flag follows, its family is told. */
    public synchronized void deviceConnected(String uid, boolean online) {
        if (online ? !onlineUids.add(uid) : !onlineUids.remove(uid)) return;
        log("device " + uid + (online ? " online" : " offline"));
        for (Device d : devices.values()) {
            if (!d.uid.equals(uid)) continue;
            d.online = online;
            JsonObject status = new JsonObject();
            status.addProperty("deviceId", d.id);
            status.addProperty("online", online);
            JsonArray data = new JsonArray();
            data.add(status);
            toMembers(d, "online", data);
        }
    }

    /**
     * A device published on one of its topics (&lt;productId&gt;/&lt;uid&gt;/upload/...): its data-point reports
     * update the points the cloud holds for it; its upgrade progress updates the upgrade and reaches its family.
     */
    public synchronized void fromDevice(String uid, String topic, String payload) {
        String[] t = topic.split("/", 4);
        if (t.length < 4 || !t[1].equals(uid) || !t[2].equals("upload")) return;
        JsonArray data = JsonParser.parseString(payload).getAsJsonObject().getAsJsonArray("data");
        for (Device d : devices.values()) {
            if (!d.uid.equals(uid)) continue;
            for (JsonElement e : data) {
                JsonObject rec = e.getAsJsonObject();
                if (t[3].equals("point/data")) {
                    for (Map.Entry<String, JsonElement> p : rec.getAsJsonObject("command").entrySet()) {
                        JsonObject a = p.getValue().getAsJsonObject();
                        messages.reported(d, p.getKey(), a.get("v").getAsString());
                        setPoint(d.id, p.getKey(), a.get("i").getAsInt(), a.get("t").getAsInt(), a.get("v").getAsString());
                    }
                } else if (t[3].equals("upgrade")) {
                    int status = rec.get("status").getAsInt();
                    d.upgradeStatus = status == 100 ? null : status;
                    if (status == 100) d.version = rec.get("version").getAsString();
                }
            }
            if (t[3].equals("upgrade")) toMembers(d, "upgradeProgress", data);
        }
    }

    /** Tells each member of the device's family (AppMqtt: &lt;userId&gt;/business/response/v2, {method, data}). */
    void toMembers(Device d, String method, JsonElement data) {
        Family f = families.get(d.familyId);
        if (mqtt == null || f == null) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("method", method);
        msg.add("data", data);
        for (String userId : f.members.keySet()) mqtt.publish(userId + "/business/response/v2", msg.toString());
    }

    /** Sends a device a message on its topic &lt;productId&gt;/&lt;uid&gt;/download/&lt;what&gt;; false when it is offline. */
    boolean toDevice(Device d, String what, String method, JsonElement data) {
        if (mqtt == null || !onlineUids.contains(d.uid)) return false;
        JsonObject common = new JsonObject();
        common.addProperty("productId", d.productId);
        common.addProperty("uid", d.uid);
        JsonObject msg = new JsonObject();
        msg.addProperty("method", method);
        msg.add("common", common);
        msg.add("data", data);
        mqtt.publish(d.productId + "/" + d.uid + "/download/" + what, msg.toString());
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    /** One request as the routes see it. */
    class Call {
        final String method;
        final String path;  // the request path, e.g. /tsmart-user-api/appLogin/v2/logout/abc
        final JsonObject body;
        final String authorization;

        Call(String method, String path, JsonObject body, String authorization) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.authorization = authorization == null ? "" : authorization;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String required(String key) throws CloudError {
            String v = str(key);
            if (v == null || v.isEmpty()) throw new CloudError(BAD_ARGUMENT, key + " is required");
            return v;
        }

        int integer(String key, int dflt) {
            String v = str(key);
            try {
                return v == null ? dflt : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** The account of the access token in Authorization, or 200124 (invalid) / 200303 (expired) / 200301. */
        Account account() throws CloudError {
            Token t = tokens.get(authorization);
            if (t == null || t.refresh) throw new CloudError(TOKEN_INVALID, "token invalid");
            if (t.owner.deleted) throw new CloudError(ACCOUNT_CANCELLED, "account cancelled");
            if (t.expiresAt < System.currentTimeMillis()) throw new CloudError(TOKEN_EXPIRED, "token expired");
            return t.owner;
        }

        /** One page {total, rows} of all, by the page number under pageKey (from 1) and pageSize. */
        <T> JsonObject page(String pageKey, int defaultSize, List<T> all, Function<T, JsonElement> row) {
            int page = Math.max(1, integer(pageKey, 1)), size = Math.max(1, integer("pageSize", defaultSize));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) rows.add(row.apply(all.get(i)));
            JsonObject data = new JsonObject();
            data.addProperty("total", all.size());
            data.add("rows", rows);
            return data;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String full = ex.getRequestURI().getPath();
        JsonObject reply = new JsonObject();
        int http = 200;
        try {
            Route r = routes.get(full);
            // paths with a trailing parameter, e.g. /appLogin/v2/logout/<pushDeviceId>
            if (r == null && full.lastIndexOf('/') > 0) r = routes.get(full.substring(0, full.lastIndexOf('/')) + "/*");
            if (r == null) {
                http = 404;
                reply.addProperty("status", 404);
                reply.addProperty("message", "no such endpoint " + full);
            } else {
                JsonObject body = parse(ex.getRequestBody(), ex.getRequestHeaders().getFirst("Content-Type"));
                JsonElement data;
                try {
                    synchronized (this) {
                        data = r.handle(new Call(ex.getRequestMethod(), full, body, ex.getRequestHeaders().getFirst("Authorization")));
                    }
                    reply.addProperty("status", 0);
                    reply.addProperty("message", "success");
                    reply.add("data", data == null ? new JsonObject() : data);
                } catch (CloudError e) {
                    reply.addProperty("status", e.status);
                    reply.addProperty("message", e.getMessage());
                }
            }
        } catch (RuntimeException e) {
            reply.addProperty("status", 1);
            reply.addProperty("message", e.toString());
        }
        reply.addProperty("timestamp", System.currentTimeMillis());
        log(ex.getRequestMethod() + " " + full + " -> " + reply.get("status"));
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject parse(InputStream in, String contentType) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        if (contentType != null && contentType.startsWith("multipart/form-data")) return multipart(buf.toByteArray(), contentType);
        String s = buf.toString("UTF-8").trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); // "null" body: no fields
    }

    /**
     * A multipart/form-data body (the repair tickets' uploads) as fields: a text part is its string, a file part
     * {bytes (base64)}, a name sent more than once (a list) an array of them.
     */
    private static JsonObject multipart(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        JsonObject fields = new JsonObject();
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.endsWith("\r\n")) continue; // the preamble and the closing "--"
            String headers = part.substring(0, head);
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            JsonElement v = new com.google.gson.JsonPrimitive(new String(value, StandardCharsets.UTF_8));
            if (headers.contains("filename=\"")) {
                v = new JsonObject();
                v.getAsJsonObject().addProperty("bytes", java.util.Base64.getEncoder().encodeToString(value));
            }
            JsonElement before = fields.get(name.group(1));
            if (before == null) {
                fields.add(name.group(1), v);
            } else {
                com.google.gson.JsonArray list = before.isJsonArray() ? before.getAsJsonArray() : new com.google.gson.JsonArray();
                if (!before.isJsonArray()) list.add(before);
                list.add(v);
                fields.add(name.group(1), list);
            }
        }
        return fields;
    }

    /** Runs the stand-in cloud on its own: args [port] (default: a free port). */
    public static void main(String[] args) throws IOException {
        StandInCloud cloud = new StandInCloud(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("user host:   " + cloud.userUrl());
        System.out.println("device host: " + cloud.deviceUrl());
        System.out.println("domain host: " + cloud.domainUrl());
    }
}
