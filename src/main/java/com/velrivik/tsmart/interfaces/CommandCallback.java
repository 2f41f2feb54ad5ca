package com.velrivik.tsmart.interfaces;

public interface CommandCallback {

    /**
     * 上报进度回调
     * @param payload 指令接收完成的类
     */
    void onProgressMessage(ICommandReceive payload);
}
