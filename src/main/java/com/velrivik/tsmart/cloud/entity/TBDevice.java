/*
 * Holds one device's cloud record; Gson maps the JSON key "id" to deviceId. Each
 * notifyDataPointUpdate variant turns incoming TBAttribute values into a fresh map of
 * TBAttributeRec entries keyed by name. It merges that map into pointDataMap, hands it to every
 * registered TBObserver, and then broadcasts it through java.util.Observable. Online state lives
 * in two places: the online int and, when set, deviceFields, which wins on read and is kept in
 * step on write. Hex string mesh addresses are parsed to ints only when read.
 */
package com.velrivik.tsmart.cloud.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.interfaces.ITBDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class TBDevice extends Observable implements Serializable, ITBDevice {

    public static final long serialVersionUID = 536871008L;

    private int                          deviceType;
    @SerializedName("id")
    private String                       deviceId;
    private String                       extAddr;
    private String                       SN;
    private String                       gatewayUid;
    private String                       deviceNo;
    private String                       productId;
    private String                       productModel;
    private String                       model;
    private int                          online;
    private String                       companyId;
    private TBDeviceFields               deviceFields;
    private Map<String, TBAttributeRec> pointDataMap;
    private String                       version;
    private List<DeviceVersionEntity>     deviceVersions;
    private TBGateway                    gateway;
    private int                          lineType;
    private Boolean                      onoff;
    private String                       abstractId;
    private Integer                      supportGroup;
    private Boolean                      currentGroup;
    /**
     * Used as the matching table for updates only while pointDataMap is null or empty; stays null
     * until set.
     */
    private Map<String, TBAttributeRec> quickSwichConfigDataMap;
    private String                       deviceName;
    private String                       imagePath;

    private String meshId;
    private String unicastAddr;
    private String url;
    private boolean isMeshOnline;

    private String deviceKey;
    private String deviceUuid;

    private List<ServiceMarketOpen> marketOpens;

    /**
     * Kept apart from java.util.Observable's own observer list; the methods that add, remove or
     * clear entries are synchronized on this device.
     */
    private List<TBObserver> mTBObservers = new ArrayList<>();

    /**
     * Private, so instances come from newTBDevice; sets the defaults the getters rely on: empty
     * strings for deviceNo and deviceName, an empty pointDataMap and onoff false.
     */
    private TBDevice() {
        deviceNo = "";
        deviceName = "";
        pointDataMap = new HashMap<>();
        onoff = false;
    }

    public static TBDevice newTBDevice() {
        return new TBDevice();
    }

    synchronized public void deleteTBObservers() {
        mTBObservers.clear();
    }

    synchronized public void addTBObserver(TBObserver tbObserver) {
        mTBObservers.add(tbObserver);
    }

    synchronized public void deleteTBObserver(TBObserver tbObserver) {
        mTBObservers.remove(tbObserver);
    }

    /**
     * When the key is absent, returns a blank TBAttributeRec that is not put into the map, so
     * callers never get null but changes made to that blank record are not kept.
     */
    public TBAttributeRec getDataPoint(String abstractKey) {
        TBAttributeRec point = pointDataMap.get(abstractKey);
        if (point == null) {
            point = new TBAttributeRec();
        }
        return point;
    }

    /**
     * Matches each incoming attribute against the stored records by point index, so one attribute
     * can refresh several keys that share an index, and an attribute with no match is dropped.
     * Example: if pointDataMap holds "power" with index 1 and an attribute arrives whose getI()
     * returns 1, a new "power" record is built with index 1, the getT() value as its type and
     * getV() turned into a string as its value.
     */
    @Override
    public void notifyDataPointUpdate(List<TBAttribute> points) {
        Map<String, TBAttributeRec> pointDataRecMap = new HashMap<>(0);

        for (TBAttribute point : points) {
            // pointDataMap takes priority; the quick-switch table is consulted only when
            // pointDataMap is null or empty.
            if (pointDataMap != null && !pointDataMap.isEmpty()) {
                for (Map.Entry<String, TBAttributeRec> entry : pointDataMap.entrySet()) {
                    if (point.getI() == entry.getValue().getPointIndex()) {
                        // A new record is built instead of editing the stored one, so the merge
                        // below replaces the map entry outright.
                        TBAttributeRec rec = new TBAttributeRec();
                        rec.setPointIndex(point.getI());
                        rec.setType(point.getT());
                        rec.setValue(String.valueOf(point.getV()));
                        pointDataRecMap.put(entry.getKey(), rec);
                    }
                }
            } else if (null != quickSwichConfigDataMap && !quickSwichConfigDataMap.isEmpty()) {
                for (Map.Entry<String, TBAttributeRec> entry : quickSwichConfigDataMap.entrySet()) {
                    if (point.getI() == entry.getValue().getPointIndex()) {
                        TBAttributeRec rec = new TBAttributeRec();
                        rec.setPointIndex(point.getI());
                        rec.setType(point.getT());
                        rec.setValue(String.valueOf(point.getV()));
                        pointDataRecMap.put(entry.getKey(), rec);
                    }
                }
                // Merged inside the loop, and pointDataRecMap keeps growing, so records from
                // earlier points are merged again on each pass; this only rewrites the same
                // values.
                quickSwichConfigDataMap.putAll(pointDataRecMap);
            }
        }
        // Runs after both branches, so after a quick-switch update pointDataMap is no longer
        // empty, and later updates are matched against it instead of the quick-switch table.
        pointDataMap.putAll(pointDataRecMap);

        // TBObservers get only the changed records, and they are notified before the Observable
        // observers.
        for (TBObserver tbObserver : mTBObservers) {
            tbObserver.setTBAttribute(pointDataRecMap);
            tbObserver.notifyObservers();
        }

        // java.util.Observable ignores notifyObservers unless setChanged was called first, and it
        // clears the flag again once it notifies.
        setChanged();
        notifyObservers(pointDataRecMap);
    }

    /**
     * Takes the keys as given instead of matching by index, so every entry is stored, including
     * keys not yet present in pointDataMap.
     */
    @Override
    public void notifyDataPointUpdate(Map<String, TBAttribute> points) {
        Map<String, TBAttributeRec> pointDataRecMap = new HashMap<>(0);
        for (Map.Entry<String, TBAttribute> entry : points.entrySet()) {
            TBAttributeRec rec = new TBAttributeRec();
            rec.setPointIndex(entry.getValue().getI());
            rec.setType(entry.getValue().getT());
            rec.setValue(String.valueOf(entry.getValue().getV()));
            pointDataRecMap.put(entry.getKey(), rec);
        }
        pointDataMap.putAll(pointDataRecMap);

        for (TBObserver tbObserver : mTBObservers) {
            tbObserver.setTBAttribute(pointDataRecMap);
            tbObserver.notifyObservers();
        }

        setChanged();
        notifyObservers(pointDataRecMap);
    }

    /**
     * Overrides the no-argument form so observers receive the whole pointDataMap instead of null;
     * TBObservers are not notified here.
     */
    @Override
    public void notifyObservers() {
        setChanged();
        notifyObservers(pointDataMap);
    }

    /**
     * Turns the flag into 1 or 0 and passes it through setOnline(int), so deviceFields stays in
     * step.
     */
    @Override
    public void setOnline(boolean isOnline) {
        online = (isOnline ? 1 : 0);
        setOnline(online);
    }

    /**
     * Returns the gateway UID rather than a value of its own.
     */
    @Override
    public String getDeviceUid() {
        return getGatewayUid();
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * deviceFields wins whenever it is set, even if the online field differs; any nonzero value
     * counts as online.
     */
    @Override
    public boolean isOnline() {
        if (null != deviceFields) {
            return (deviceFields.getOnline() == 0 ? false : true);
        }
        return (online == 0 ? false : true);
    }

    public void setOnline(int online) {
        this.online = online;
        if (null != deviceFields) {
            deviceFields.setOnline(online);
        }
    }

    @Override
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public TBDeviceFields getDeviceFields() {
        return deviceFields;
    }

    public void setDeviceFields(TBDeviceFields deviceFields) {
        this.deviceFields = deviceFields;
    }


    public Map<String, TBAttributeRec> getPointDataMap() {
        return pointDataMap;
    }

    public void setPointDataMap(Map<String, TBAttributeRec> pointDataMap) {
        this.pointDataMap = pointDataMap;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<DeviceVersionEntity> getDeviceVersions() {
        return deviceVersions;
    }

    public void setDeviceVersions(List<DeviceVersionEntity> deviceVersions) {
        this.deviceVersions = deviceVersions;
    }

    public TBGateway getGateway() {
        return gateway;
    }

    public void setGateway(TBGateway gateway) {
        this.gateway = gateway;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    private String roomName;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<ServiceMarketOpen> getMarketOpens() {
        return marketOpens;
    }

    public void setMarketOpens(List<ServiceMarketOpen> marketOpens) {
        this.marketOpens = marketOpens;
    }

    /**
     * A null onoff is reported as false, so callers that unbox the result never meet null.
     */
    public Boolean getOnoff() {
        return onoff != null && onoff;
    }

    public void setOnoff(Boolean onoff) {
        this.onoff = onoff;
    }

    public String getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(String abstractId) {
        this.abstractId = abstractId;
    }

    /**
     * True only when supportGroup is set and equals 0; null and every other value give false.
     */
    public boolean isSupportGroup() {
        return supportGroup != null && supportGroup == 0;
    }

    public Integer getSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(Integer supportGroup) {
        this.supportGroup = supportGroup;
    }

    public Boolean getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(Boolean currentGroup) {
        this.currentGroup = currentGroup;
    }

    public Map<String, TBAttributeRec> getQuickSwichConfigDataMap() {
        return quickSwichConfigDataMap;
    }

    public void setQuickSwichConfigDataMap(Map<String, TBAttributeRec> quickSwichConfigDataMap) {
        this.quickSwichConfigDataMap = quickSwichConfigDataMap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    // unicastAddr is kept as a hex string; -1 when missing or malformed
    @Override
    public int getUnicastAddr() {
        // Example: "1A" gives 26, while "80000000" overflows int, throws NumberFormatException and
        // falls through to -1.
        try {
            try {
                return !TextUtils.isEmpty(unicastAddr) ? Integer.parseInt(unicastAddr, 16) : -1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {

        }
        return -1;
    }

    public void setUnicastAddr(String unicastAddr) {
        this.unicastAddr = unicastAddr;
    }

    @Override
    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @Override
    public boolean isMeshOnline() {
        return isMeshOnline;
    }

    /**
     * Only stores the flag; unlike setOnline it touches neither online nor deviceFields.
     */
    public void setMeshOnline(boolean meshOnline) {
        isMeshOnline = meshOnline;
    }
}
