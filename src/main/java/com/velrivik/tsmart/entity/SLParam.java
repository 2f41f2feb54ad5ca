/*
 * Parameters for a mesh scene or linkage setting. The header fields are held in ints without range
 * checks, so values wider than the byte sizes in the class comment are not caught here.
 */
package com.velrivik.tsmart.entity;

import java.util.List;

/**
 * mesh 场景/联动设置参数：customID(2) opcmd(1) type(1) + 动作参数
 */
public class SLParam {

    /** 场景/联动 id */
    private int customID;
    /** 操作命令 */
    private int opcmd;
    private int type;
    private List<ActionParam> actionParams;

    public int getCustomID() {
        return customID;
    }

    public void setCustomID(int customID) {
        this.customID = customID;
    }

    public int getOpcmd() {
        return opcmd;
    }

    public void setOpcmd(int opcmd) {
        this.opcmd = opcmd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the very list passed to setActionParams, not a copy, so changes made by either side
     * are shared.
     */
    public List<ActionParam> getActionParams() {
        return actionParams;
    }

    public void setActionParams(List<ActionParam> actionParams) {
        this.actionParams = actionParams;
    }
}
