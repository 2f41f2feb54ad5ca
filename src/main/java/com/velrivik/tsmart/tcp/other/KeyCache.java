/*
 * A single shared front for the per-server keys held inside the native JniEncrypt store, each
 * named "ip_port". This object keeps no keys itself: the lookup and removal methods all go
 * straight to JniEncrypt. As an Observable it passes the "ip_port" string to observers when a
 * server's key changes.
 */
package com.velrivik.tsmart.tcp.other;

import com.velrivik.tbencrypt.JniEncrypt;

import java.util.Observable;

/**
 *
 * 管理手机端与所有服务器的通讯密钥值。
 * 用于用于手机端与所有服务器的加密,本应用与所有服务器的通讯将由这个类的使用而生效
 * <p>
 *
 */
public class KeyCache extends Observable{
    private static KeyCache keyCache;

    /**
     * Created lazily on first call, with a check inside the class lock so that two threads racing
     * here build only one instance.
     */
    public static KeyCache instance(){
        if(keyCache == null){
            synchronized (KeyCache.class){
                if(keyCache == null){
                    keyCache = new KeyCache();
                }
            }
        }
        return keyCache;
    }

    private KeyCache(){

    }

    /**
     * 获取Key(每个key都是唯一的ip_port)
     * @param ip 服务器IP
     * @param port 服务器端口
     * @return
     */
    private String getKey(String ip, int port){
        return ip + "_" + port;
    }

    /**
     * 判断有否这个服务器的缓存
     * @param ip
     * @param port
     */
    public boolean hasServerSessionId(String ip, int port){
        String key = getKey(ip, port);

        return JniEncrypt.getInstance().isKey(key);
    }


    /**
     * 通知更新内容。不管Key是否存在，都通过此方法通知
     * @param ip
     * @param port
     */
    public void notifChange(String ip, int port){
        // setChanged is required, or notifyObservers skips the observers. The argument is the
        // "ip_port" key string.
        setChanged();
        notifyObservers(getKey(ip, port));
    }



    /**
     * 清除该服务器的SessionId/key
     *
     */
    public void removeSessionId(String ip, int port) {
        JniEncrypt.getInstance().removeKey(ip+"_"+port);
    }

    public void clearAll() {
        // This clears the keys of every server, not just one.
        JniEncrypt.getInstance().removeAllKey();
    }

    /**
     * 释放资源（会清空所有缓存）
     */
    public void release() {
        // The singleton field is reset, so the next instance() call creates a new object that has
        // no observers. References to the old object stay valid but no longer receive
        // notifications.
        this.deleteObservers();
        clearAll();
        keyCache = null;
    }


}
