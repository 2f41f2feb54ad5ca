/*
 * Pairs an integer id with a name for one region entry. The id defaults to 0 and the name to null
 * until set.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 省市区
 */
public class RegionInfo {

    private int id;
    private String name;

    public RegionInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
