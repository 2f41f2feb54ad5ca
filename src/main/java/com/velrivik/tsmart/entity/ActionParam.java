/*
 * Wraps one already-encoded action as a byte array, held as passed with no copy, so later changes
 * to that array show through.
 */
package com.velrivik.tsmart.entity;

/**
 * mesh 场景/联动的一条动作参数（已编码的字节）
 */
public class ActionParam {

    private byte[] param;

    public ActionParam() {
    }

    public ActionParam(byte[] param) {
        this.param = param;
    }

    public byte[] getParam() {
        return param;
    }

    public void setParam(byte[] param) {
        this.param = param;
    }
}
