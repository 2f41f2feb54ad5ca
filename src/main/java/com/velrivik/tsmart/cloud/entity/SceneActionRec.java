/*
 * A scene action in the form that is submitted. Unlike SceneActionEntity, it carries the owning
 * scene id and has no device name or image, keeping uid, command, delay and sort. It has only
 * getters and setters, with no serialization code of its own.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 场景动作（提交）
 */
public class SceneActionRec {

    private String id;
    private String sceneId;
    private String uid;
    private String command;
    /**
     * Primitive int, so a delay that is never set is 0.
     */
    private int delay;
    private int sort;

    public SceneActionRec() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
