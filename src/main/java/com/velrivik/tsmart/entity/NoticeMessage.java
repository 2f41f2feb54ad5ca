/*
 * Plain holder for an announcement push. The time is kept as a string and is not parsed here.
 */
package com.velrivik.tsmart.entity;

/**
 * 公告推送
 */
public class NoticeMessage {

    public String title;
    public String content;
    public String time;

    @Override
    public String toString() {
        return "NoticeMessage{" + "title='" + title + "'" + ", content='" + content + "'" + ", time='" + time + "'" + "}";
    }
}
