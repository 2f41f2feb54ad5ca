/*
 * Maps one group id to a list of integer mesh addresses. The setter stores the list reference as
 * given and the getter returns that same reference, which is null until set.
 */
package com.velrivik.tsmart.cloud.entity;

import java.util.List;

/**
 * 群组内设备的 mesh 地址
 */
public class GroupDeviceAddrListEntity {

    private String groupId;
    private List<Integer> addrList;

    public GroupDeviceAddrListEntity() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<Integer> getAddrList() {
        return addrList;
    }

    public void setAddrList(List<Integer> addrList) {
        this.addrList = addrList;
    }

}
