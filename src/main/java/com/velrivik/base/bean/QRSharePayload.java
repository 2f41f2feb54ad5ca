/*
 * Public string fields, null until set; nothing here ties them to the share type.
 */
package com.velrivik.base.bean;

import java.io.Serializable;

/**
 * 二维码业务数据
 */
public class QRSharePayload implements Serializable {
    public String productId;
    public String mac;
    public String inviteId;
    public String inviteName;
    public String familyName;
}
