package com.velrivik.tsmart.tcp.other;

/**
 * 序号管理者。每发送一次命令，变一个序号值
 */
public interface ISerialManager {

    /**
     * 获取序号
     * @return
     */
    public String getSerial();

    /**
     * 更新序号
     * @param serial
     */
    public void updateSerial(String serial);

}
