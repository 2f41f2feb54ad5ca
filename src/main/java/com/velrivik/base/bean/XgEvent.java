/*
 * One mutable event type carries every action; a receiver matches on action and reads only the
 * argument that action fills. Unset objArg and strArg are null and intArg is 0, so an int argument
 * of 0 cannot be told apart from none.
 */
package com.velrivik.base.bean;

/**
 * EventBus事件：action区分事件，参数放在objArg/strArg/intArg
 */
public class XgEvent {
    private String action;
    private Object objArg;
    private String strArg;
    private int intArg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getObjArg() {
        return objArg;
    }

    public void setObjArg(Object objArg) {
        this.objArg = objArg;
    }

    public String getStrArg() {
        return strArg;
    }

    public void setStrArg(String strArg) {
        this.strArg = strArg;
    }

    public int getIntArg() {
        return intArg;
    }

    public void setIntArg(int intArg) {
        this.intArg = intArg;
    }
}
