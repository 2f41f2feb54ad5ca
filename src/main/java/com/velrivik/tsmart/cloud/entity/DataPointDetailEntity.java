/*
 * Carries one device's identity fields together with its data points and enum definitions, and
 * lets Android move the whole object between components as a Parcel. A Parcel holds no field
 * names, so writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order with the same types. The point map travels as a count followed by key and value
 * pairs, and the enum list travels as a typed list rebuilt through DataPointEnumEntity.CREATOR.
 * Android rebuilds instances by calling the static CREATOR.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPointDetailEntity implements Parcelable {

    private String id;
    private String SN;
    private String extAddr;
    private int deviceType;
    private String deviceName;
    private String productId;
    private String model;
    private String companyId;
    private String gatewayUid;

    private Map<String, DataPointEntity> pointMap;
    private List<DataPointEnumEntity> dataPointEnums;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public Map<String, DataPointEntity> getPointMap() {
        return pointMap;
    }

    public void setPointMap(Map<String, DataPointEntity> pointMap) {
        this.pointMap = pointMap;
    }

    public List<DataPointEnumEntity> getDataPointEnums() {
        return dataPointEnums;
    }

    public void setDataPointEnums(List<DataPointEnumEntity> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
    }

    /**
     * Leaves every field null or zero, so callers fill the object through the setters.
     */
    public DataPointDetailEntity() {

    }

    @Override
    public int describeContents() {
        // Returns 0, meaning no special objects such as file descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (id, extAddr, SN, gatewayUid, ...) is not the field declaration order. The
        // constructor reads in exactly this order, so a field added or moved here must be matched
        // there.
        dest.writeString(id);
        dest.writeString(extAddr);
        dest.writeString(SN);
        dest.writeString(gatewayUid);
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
        dest.writeString(productId);
        dest.writeString(model);
        dest.writeString(companyId);
        // The size is written even when the map is null. A null map writes 0, and the reader then
        // builds an empty HashMap and loops zero times, so null comes back as an empty map.
        dest.writeInt(pointMap == null ? 0 : pointMap.size());
        if (pointMap != null) {
            for (Map.Entry<String, DataPointEntity> entry : pointMap.entrySet()) {
                dest.writeString(entry.getKey());
                // writeParcelable stores the value's class name, which is why the reader must
                // supply a class loader.
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        // For a null list, writeTypedList writes a -1 marker, which makes createTypedArrayList
        // return null.
        dest.writeTypedList(dataPointEnums);
    }

    protected DataPointDetailEntity(Parcel in) {
        this.id = in.readString();
        this.extAddr = in.readString();
        this.SN = in.readString();
        this.gatewayUid = in.readString();
        this.deviceType = in.readInt();
        this.deviceName = in.readString();
        this.productId = in.readString();
        this.model = in.readString();
        this.companyId = in.readString();
        int pointMapSize = in.readInt();
        this.pointMap = new HashMap<String, DataPointEntity>(pointMapSize);
        for (int i = 0; i < pointMapSize; i++) {
            String key = in.readString();
            // The class loader of DataPointEntity lets readParcelable locate that class and its
            // CREATOR.
            DataPointEntity value = (DataPointEntity) in.readParcelable(DataPointEntity.class.getClassLoader());
            this.pointMap.put(key, value);
        }
        this.dataPointEnums = in.createTypedArrayList(DataPointEnumEntity.CREATOR);
    }

    public static final Creator<DataPointDetailEntity> CREATOR = new Creator<DataPointDetailEntity>() {
        @Override
        public DataPointDetailEntity createFromParcel(Parcel source) {
            return new DataPointDetailEntity(source);
        }

        @Override
        public DataPointDetailEntity[] newArray(int size) {
            // Returns an array of nulls, which the Parcel then fills when it reads arrays of this
            // type.
            return new DataPointDetailEntity[size];
        }
    };
}
