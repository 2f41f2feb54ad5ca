/*
 * Starts and stops the local-control stack: the database, the command factory, the local manager
 * and native encryption. TSmartEnvironment.init must run first, since this reads its company id,
 * SSL context and log flag.
 */
package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.tbencrypt.JniEncrypt;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.TSmartLocalManager;
import com.velrivik.tsmart.tcp.db.DaoManager;

/**
 * description :对外的工作管理类
 */
public class TSmartTcp {
    /**
     * 初始化UDP广播，本地控制的数据库，MQTT的连接
     */
    public static void init(Context context) {
        DaoManager.getInstance().init(context);
        // getSslContext may throw if the signature check fails, and then the database above is
        // already set up while the later steps have not run.
        CommandFactory.init(context.getApplicationContext(), "", TSmartEnvironment.getCompanyId(), TSmartEnvironment.getSslContext(context));
        TSmartLocalManager.instance().init(context.getApplicationContext());
        JniEncrypt.getInstance().init(context.getApplicationContext());
        // 是否允许日志输出
        JniEncrypt.getInstance().log(TSmartEnvironment.openLog);
    }

    /**
     * 释放UDP广播，本地控制的数据库，MQTT的连接
     */
    public static void release() {
        // Releases the same parts as init except the database.
        CommandFactory.release();
        TSmartLocalManager.instance().release();
        JniEncrypt.getInstance().release();
    }

    /**
     * 获取本地控制管理类
     * @return 本地控制管理类
     */
    public static ITSmartLocalManager getTSmartAP() {
        return TSmartLocalManager.instance();
    }
}
