/*
 * Decides whether a scanned device passes by name prefix, name suffix, an exact name list and a
 * service UUID list. Each check is separate and passes when its own criterion is unset or empty,
 * so a fresh filter accepts everything.
 */
package com.velrivik.lib.ble.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 过滤扫描设备
 */
public class BleFilter {
    private String endWith;
    private String startWith;
    private List<String> uuidFilter = new ArrayList<>();;
    private List<String> nameFilter = new ArrayList<>();
    
    

    public void setEndWith(String endWith){
        this.endWith = endWith;
    }
    
    public void setStartWith(String startWith){
        this.startWith = startWith;
    }

    public boolean startWith(String name){
        if (TextUtils.isEmpty(startWith)){
            return true;
        }
        // With a prefix set, a null name fails instead of throwing.
        return name != null && name.startsWith(startWith);
    }

    public boolean endWith(String name){
        if (TextUtils.isEmpty(endWith)){
            return true;
        }
        return name != null && name.endsWith(endWith);
    }
    
    public boolean isContainName(String name){
        // Exact, case-sensitive match; an empty list accepts any name, null included.
        return nameFilter.isEmpty() || nameFilter.contains(name);
    }
    
    public boolean isContainUuid(UUID uuid){
        if (uuidFilter.isEmpty()){
            return true;
        }
        // Compares the UUID's toString form, which is lowercase with hyphens, so filter strings
        // added in uppercase never match.
        return uuid != null && uuidFilter.contains(uuid.toString());
    }

    public void addNameFilter(String name){
        nameFilter.add(name);
    }
    
    public void addUuidFilter(String uuid){
        uuidFilter.add(uuid);
    }
    
}
