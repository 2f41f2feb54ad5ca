/*
 * Static entry point that builds the SDK's service objects once and hands them out through static
 * getters. init configures the environment on every call, and on the first call only it also sets
 * up the shared HTTP client, the database manager and eight service objects, two of which are
 * initialised with the Application. release tears these down and clears the flag so a later init
 * rebuilds everything. Callers must run init before using any getter, because the getters return
 * the static fields as they are.
 */
package com.velrivik.tsmart.interfaces;

import android.app.Application;

import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.tsmart.cloud.TSmartDevice;
import com.velrivik.tsmart.cloud.TSmartFamily;
import com.velrivik.tsmart.cloud.TSmartGroup;
import com.velrivik.tsmart.cloud.TSmartMesh;
import com.velrivik.tsmart.cloud.TSmartMessage;
import com.velrivik.tsmart.cloud.TSmartOther;
import com.velrivik.tsmart.cloud.TSmartSceneLinkage;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.db.DaoManager;

public class TSmartApi {

    private static ITSmartUser user;
    private static ITSmartDevice device;
    private static ITSmartOther other;
    private static ITSmartSceneLinkage sceneLinkage;
    private static ITSmartMessage message;
    private static ITSmartFamily family;
    private static ITSmartGroup group;
    private static ITSmartMesh mesh;
    /**
     * Guards the one-time setup in init; release sets it back to false so that setup can run
     * again.
     */
    private static boolean init;

    /**
     * 初始化
     * @param app application
     * @param openLog 是否开启log
     */
    public static void init(Application app, boolean openLog) {
        // Delegates with host value 3 as the default.
        init(app, 3, openLog);
    }

    public static void init(Application app, int host, boolean openLog) {
        // Runs before the guard on every call, so the environment is reconfigured even when the
        // rest of the setup is skipped.
        TSmartEnvironment.init(app, host, openLog);
        // Checked once outside and once inside the class lock, so concurrent first callers run the
        // setup only once.
        if (!init) {
            synchronized (TSmartApi.class) {
                if (!init) {
                    init = true;
                    // Reads openLog and the SSL context from TSmartEnvironment, which the call
                    // above has just initialised with the same app.
                    HttpClient.instance().init(app, TSmartEnvironment.openLog, TSmartEnvironment.getSslContext(app)).
                            setWriteTimeout(50L);
                    HttpClient.instance().addVerifyHosts("smart-cloud.example");
                    DaoManager.getInstance().init(app);
                    // Each service is created only if its field is null, so an instance that is
                    // already present is kept rather than replaced.
                    if (user == null) {
                        TSmartUser tSmartUser = new TSmartUser();
                        tSmartUser.init(app);
                        user = tSmartUser;
                    }
                    if (device == null) {
                        device = new TSmartDevice();
                    }
                    if (other == null) {
                        other = new TSmartOther();
                    }
                    if (sceneLinkage == null) {
                        sceneLinkage = new TSmartSceneLinkage();
                    }
                    if (message == null) {
                        message = new TSmartMessage();
                    }
                    if (family == null) {
                        family = new TSmartFamily();
                    }
                    if (group == null) {
                        group = new TSmartGroup();
                    }
                    if (mesh == null) {
                        TSmartMesh tSmartMesh = new TSmartMesh();
                        tSmartMesh.init(app);
                        mesh = tSmartMesh;
                    }
                }
            }
        }
    }

    /**
     * Releases the HTTP client and the user, device, family and group services; other,
     * sceneLinkage, message and mesh are only set to null, without a release call.
     */
    public static void release(){
        HttpClient.instance().release();
        if (user != null) {
            user.release();
            user = null;
        }

        if (device != null) {
            device.release();
            device = null;
        }

        if (other != null) {
            other = null;
        }

        if (sceneLinkage != null) {
            sceneLinkage = null;
        }
        if (message != null){
            message = null;
        }
        if (family != null) {
            family.release();
            family = null;
        }
        if (group != null){
            group.release();
            group = null;
        }
        if (mesh != null) {
            mesh = null;
        }
        // Clearing the flag lets the next init run the full setup again, recreating every service
        // that was nulled above.
        init = false ;
    }

    /**
     * This getter and the ones below return null until init has run, and again after release.
     */
    public static ITSmartUser TSmartUser() {
        return user;
    }

    public static ITSmartDevice TSmartDevice() {
        return device;
    }

    public static ITSmartOther TSmartOther() {
        return other;
    }

    public static ITSmartSceneLinkage TSmartSceneLinkage() {
        return sceneLinkage;
    }

    public static ITSmartMessage TSmartMessage() {
        return message;
    }

    public static ITSmartFamily TSmartFamily() {
        return family;
    }

    public static ITSmartGroup TSmartGroup() {
        return group;
    }

    public static ITSmartMesh TSmartMesh() {
        return mesh;
    }
}
