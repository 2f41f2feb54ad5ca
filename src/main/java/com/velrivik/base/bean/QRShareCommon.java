/*
 * Public fields set directly; nothing restricts type to the listed codes.
 */
package com.velrivik.base.bean;

import java.io.Serializable;

/**
 * 二维码公共信息：公司id和类型（2 登录电视，3 加入家庭）
 */
public class QRShareCommon implements Serializable {
    public String companyId;
    public int type;
}
