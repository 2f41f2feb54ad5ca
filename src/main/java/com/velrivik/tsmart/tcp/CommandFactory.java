/*
 * Static entry point that wires up three singletons: the command manager, the serial manager and
 * the heartbeat manager. init must run before the returned managers are used, and release tears
 * the same objects down and empties the key cache.
 */
package com.velrivik.tsmart.tcp;

import android.content.Context;

import com.velrivik.tsmart.tcp.hearter.IHeartbeatManager;
import com.velrivik.tsmart.tcp.other.ISerialManager;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.send.ICommandManager;

import javax.net.ssl.SSLContext;

/**
 * 命令构造类，初始化SDK关键类设置SSL设置
 */
public class CommandFactory {

    /**
     * SDK 初始化
     *
     * @param context    上下文
     * @param source     来源
     * @param companyId  公司编号  每个公司都有专属
     * @param sslContext 安全文件
     */
    public static void init(Context context, String source, String companyId, SSLContext sslContext) {
        // The command manager gets the SSL context and company identity first; the serial manager
        // then reloads saved serials through the context.
        CommandManager.getInstance().init(context, source, companyId, sslContext);
        SerialManager.getInstance().init(context);
        HeartbeatManager.getInstance().init();
    }

    /**
     * 全局设备管理类的释放
     */
    public static void release() {
        CommandManager.getInstance().release();
        SerialManager.getInstance().release();
        HeartbeatManager.getInstance().release();
        // The key cache is cleared last, after every manager has been released.
        KeyCache.instance().clearAll();
    }

    /**
     * 获取发送，通讯的关键类
     */
    public static ICommandManager getCommandManager() {
        return CommandManager.getInstance();
    }

    /**
     * 获取Serial
     */
    public static ISerialManager getSerialManager() {
        return SerialManager.getInstance();
    }

    /**
     * 获取心跳核心类
     */
    public static IHeartbeatManager getHeartbeatManager() {
        return HeartbeatManager.getInstance();
    }
}
