/*
 * Carries a device group's name, on/off state, abstract id, a string-keyed map of
 * PointAbstractEntity values and mesh addressing, and passes it between Android components as a
 * Parcelable. writeToParcel, the Parcel constructor and readFromParcel must handle fields in the
 * same order. The map travels as a count followed by key and entity pairs. The mesh group address
 * is kept as a hex string and parsed when read.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TBGroup implements Parcelable {

    private String id;
    private String groupName;
    /**
     * Starts as false, but setOnoff and unparcelling can still store null.
     */
    private Boolean onoff = false;
    private String abstractId;
    private Map<String, PointAbstractEntity> abstractCategoriesMap;

    private String meshId;
    private String meshGroupAddr;
    private int supportGroup;

    public TBGroup() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading out of order mixes up
     * values. A null map, written as count 0, comes back as an empty map rather than null.
     */
    protected TBGroup(Parcel in) {
        id = in.readString();
        groupName = in.readString();
        onoff = (Boolean) in.readValue(Boolean.class.getClassLoader());
        abstractId = in.readString();
        int size = in.readInt();
        abstractCategoriesMap = new HashMap<>(size);
        for (int i = 0 ; i < size; i++) {
            String key = in.readString();
            PointAbstractEntity entity = in.readParcelable(PointAbstractEntity.class.getClassLoader());
            abstractCategoriesMap.put(key, entity);
        }
        meshId = in.readString();
        meshGroupAddr = in.readString();
        supportGroup = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild groups and group arrays from a Parcel.
     */
    public static final Creator<TBGroup> CREATOR = new Creator<TBGroup>() {
        @Override
        public TBGroup createFromParcel(Parcel in) {
            return new TBGroup(in);
        }

        @Override
        public TBGroup[] newArray(int size) {
            return new TBGroup[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Boolean getOnoff() {
        return onoff;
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

    public Map<String, PointAbstractEntity> getAbstractCategoriesMap() {
        return abstractCategoriesMap;
    }

    public void setAbstractCategoriesMap(Map<String, PointAbstractEntity> abstractCategoriesMap) {
        this.abstractCategoriesMap = abstractCategoriesMap;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    // meshGroupAddr is kept as a hex string; -1 when missing or malformed
    public int getMeshGroupAddr() {
        try {
            try {
                // Example: "C001" gives 49153; a null or empty string returns -1 without parsing.
                return !TextUtils.isEmpty(meshGroupAddr) ? Integer.parseInt(meshGroupAddr, 16) : -1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {

        }
        return -1;
    }

    public void setMeshGroupAddr(String meshGroupAddr) {
        this.meshGroupAddr = meshGroupAddr;
    }

    public int getSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(int supportGroup) {
        this.supportGroup = supportGroup;
    }

    /**
     * Repeats the Parcel constructor's sequence to refill this instance in place; any change to
     * the field order must be made here, in the constructor and in writeToParcel together.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        groupName = in.readString();
        onoff = (Boolean) in.readValue(Boolean.class.getClassLoader());
        abstractId = in.readString();
        int size = in.readInt();
        abstractCategoriesMap = new HashMap<>(size);
        for (int i = 0 ; i < size; i++) {
            String key = in.readString();
            PointAbstractEntity entity = in.readParcelable(PointAbstractEntity.class.getClassLoader());
            abstractCategoriesMap.put(key, entity);
        }
        meshId = in.readString();
        meshGroupAddr = in.readString();
        supportGroup = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(groupName);
        // writeValue is used instead of a primitive write so that a null onoff survives the round
        // trip.
        dest.writeValue(onoff);
        dest.writeString(abstractId);
        // The count goes first so the reader knows how many key and entity pairs follow.
        dest.writeInt(abstractCategoriesMap == null ? 0 : abstractCategoriesMap.size());
        if (abstractCategoriesMap != null) {
            for (Map.Entry<String, PointAbstractEntity> entry : abstractCategoriesMap.entrySet()) {
                dest.writeString(entry.getKey());
                // The caller's flags are passed through to each PointAbstractEntity.
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        dest.writeString(meshId);
        dest.writeString(meshGroupAddr);
        dest.writeInt(supportGroup);
    }

}
