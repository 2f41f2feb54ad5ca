/*
 * Java front end for a native library named "encrypt", loaded when the class is first initialised
 * and reached through one lazily created shared instance. Callers set logging and initialise
 * through init(context, isDebug), manage app keys with the key methods, then build outgoing
 * protocol bytes with createProtocol and read server replies with analyseProtocol.
 */
package com.velrivik.tbencrypt;

import android.content.Context;

/**
 * @功能: 加密协议  \n
 */
public class JniEncrypt {
    //单例
    private static volatile JniEncrypt mManager;

    private JniEncrypt() {

    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both passed the first
     * check from each creating one.
     */
    public static JniEncrypt getInstance() {
        if (mManager == null) {
            synchronized ("encrypt") {
                if (mManager == null) {
                    mManager = new JniEncrypt();
                }
            }
        }
        return mManager;
    }


    static {
        // Runs once when the class is initialised, so the library is loaded before getInstance
        // returns or any native method can be called.
        System.loadLibrary("encrypt");
    }

    public void init(Context context, boolean isDebug) {
        // The logging flag is handed to native code before native init runs.
        log(isDebug);
        init(context);
    }

    /**
     * 初始化函数
     */
    public native void init(Context context);

    /**
     * 是否开启日志打印
     */
    public native void log(boolean isDebug);

    /**
     * 回收相关资源
     */
    public native void release();

    /**
     * 移除密钥
     */
    public native void removeKey(String appKey);

    /**
     * 移除所有密钥
     */
    public native void removeAllKey();

    /**
     * 是否已经添加密钥
     */
    public native boolean isKey(String appKey);

    /**
     * 生成通讯协议
     *
     * @param nonceStr 生成协议所需字符串
     * @param version  协议类型
     * @param appKey   app key
     */
    public native byte[] createProtocol(byte[] nonceStr, int version, String appKey, boolean replaceByteFlag);


    /**
     * 解析通讯协议
     *
     * @param protocol 服务器返回协议
     */
    public native byte[] analyseProtocol(byte[] protocol, int version, String appKey);

    public void isKeyCallBack(boolean has) {
    }

    public void removeKeyCallBack(boolean success) {
    }
}
