/*
 * Mutable bean for one guide entry: an id, a title and the address of an HTML5 page. Each is a
 * String left null until set, and no field is validated.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 用户指南
 */
public class UserGuideData {

    private String id;
    private String title;
    private String html5Url;

    public UserGuideData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtml5Url() {
        return html5Url;
    }

    public void setHtml5Url(String html5Url) {
        this.html5Url = html5Url;
    }

}
