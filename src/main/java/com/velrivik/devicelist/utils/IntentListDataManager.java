/*
 * Keeps one shared, mutable list of Zone objects, reached through an instance that getInstance
 * creates lazily with double-checked locking. setZoneList refills that same list and releaseAll
 * empties it, so a reference obtained from getZoneList sees every later change.
 */
package com.velrivik.devicelist.utils;

import com.velrivik.devicelist.entity.Zone;

import java.util.ArrayList;

public class IntentListDataManager {
    private static IntentListDataManager dataManager;
    private ArrayList<Zone> zoneList;

    public IntentListDataManager() {
        zoneList = new ArrayList<>();
    }

    public static IntentListDataManager getInstance() {
        if (dataManager == null) {
            synchronized (IntentListDataManager.class) {
                if (dataManager == null) {
                    dataManager = new IntentListDataManager();
                }
            }
        }
        return dataManager;
    }

    public void releaseAll() {
        zoneList.clear();
    }


    /**
     * Returns the live list, not a copy, so changes made by a caller affect every other holder.
     */
    public ArrayList<Zone> getZoneList() {
        return zoneList;
    }

    /**
     * Copies the elements into the existing list instead of replacing it; null counts as an empty
     * list, which leaves the list cleared.
     */
    public void setZoneList(ArrayList<Zone> zones) {
        zoneList.clear();

        if (zones == null) {
            zones = new ArrayList<>();
        }

        zoneList.addAll(zones);
    }
}
