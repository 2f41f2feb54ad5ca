/*
 * A plain mutable holder for a scene's id, name and picture value, all nullable strings, filled
 * through setters after the no-argument constructor and persisted by no DAO in this package.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 设备列表页的场景
 */
public class SceneEntityForDeviceList {

    private String id;
    private String sceneName;
    private String pic;

    public SceneEntityForDeviceList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

}
