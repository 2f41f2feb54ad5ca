/*
 * Serializable group record with a name, an address and a selection flag.
 */
package com.velrivik.tsmart.mesh;

import java.io.Serializable;

/**
 * description :分组实体类
 */
public class GroupInfo implements Serializable {
    public String name;
    public int address;
    public boolean selected = false;
}
