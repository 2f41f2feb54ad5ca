/*
 * Holds a single room name, the shape of a room created together with a new home.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 创建家庭时一并创建的房间
 */
public class Room {

    private String roomName;

    public Room() {
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

}
