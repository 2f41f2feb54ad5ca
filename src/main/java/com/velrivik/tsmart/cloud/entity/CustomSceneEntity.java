/*
 * Holds one custom scene as plain mutable data: an id, a scene name, a pic string and a command
 * string. There is no validation and no defaults, so every field stays null until its setter is
 * called.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 自定义场景
 */
public class CustomSceneEntity {

    private String id;
    private String sceneName;
    private String pic;
    private String command;

    public CustomSceneEntity() {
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

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

}
