/*
 * Extends MessageEntity with a message type and two selection flags for list display. The Parcel
 * constructor hands the parcel to the parent only. The three extra values come in as arguments and
 * are never written to or read from the parcel.
 */
package com.velrivik.messagecenter.entity;

import android.os.Parcel;

import com.velrivik.tsmart.cloud.entity.MessageEntity;

public class MessageBean extends MessageEntity {

    /**
     * 消息类型 有效类型。
     */
    private int messageType;


    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * 是否是选择状态。
     */
    private Boolean isSelect;

    /**
     * Returns null until a value is set. Unboxing that into a boolean throws NullPointerException,
     * and the same holds for getCanSelect.
     */
    public Boolean getSelect() {
        return isSelect;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }

    /**
     * 是否  可以选择状态。
     */
    private Boolean isCanSelect;

    public Boolean getCanSelect() {
        return isCanSelect;
    }

    public void setCanSelect(Boolean canSelect) {
        isCanSelect = canSelect;
    }

    public MessageBean() {
    }

    /**
     * super(in) must run first. The extra fields are assigned only after the parent has built
     * itself from the parcel.
     */
    public MessageBean(Parcel in, Boolean isSelect, Boolean isCanSelect, int messageType) {
        super(in);
        this.isSelect = isSelect;
        this.isCanSelect = isCanSelect;
        this.messageType = messageType;
    }
}
