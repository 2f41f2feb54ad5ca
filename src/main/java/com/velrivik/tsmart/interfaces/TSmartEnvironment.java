/*
 * Holds the process-wide SDK configuration as static state: init runs once until release, reads
 * the company and project ids from the manifest, sets up conditional logging, and picks HTTP and
 * MQTT endpoints for the chosen host type. Each full HTTP URL is built from httpBaseHost, httpPort
 * and a business name; changing the port rebuilds them. Callers read the URLs, MQTT address and
 * ids through the getters, and getSslContext gates the SSL context behind a native signature
 * check.
 */
package com.velrivik.tsmart.interfaces;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.velrivik.tsmart.utils.AppLanguageUtils;
import com.velrivik.tsmart.utils.SSLContextGenerator;
import com.velrivik.tsmart.utils.SignatureVerification;

import javax.net.ssl.SSLContext;

/**
 * description :环境变量设置类
 */

public class TSmartEnvironment {

    static {
        // Runs when the class loads, so the native library is in place before getSslContext is
        // called; if it cannot be found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("CheckSignature");
    }

    /**
     * Public and read on every log call by the adapter added in init, so changing it later turns
     * SDK logging on or off at once.
     */
    public static boolean openLog = false;// 是否允许日志输出
    /**
     * Guards init against running twice; release clears it, and so does a failed signature check
     * in getSslContext.
     */
    private static boolean init = false;// 是否已初始化

    private static String mProjectId;//项目ID
    private static String mCompanyId;//公司ID

    public static final int HOST_DEVELOP = 0X01;
    public static final int HOST_TEST = 0X02;
    public static final int HOST_RELEASE = 0X03;
    /**
     * Holds the hostType passed to init, even an unknown one, which still gets the develop
     * endpoints.
     */
    private static int mHostType;


    /**
     * IP及端口
     *
     */
    private static String httpBaseHost = "https://tsmart-user-api.service-platform.example";
    private static String mqttHost = "tsmart-mqtt.service-platform.example";
    private static String mqttPort = ":8883";
    private static String httpPort = "";
    private static String domainBusiness;
    private static String userBusiness;
    private static String deviceBusiness;
    /**
     * Set either from a business name or directly, as the release case does with
     * setHttpDomainHost.
     */
    private static String httpDomainFullHost = "";// 用完整的地址匹配带业务名
    private static String httpUserFullHost = "";// 用完整的地址匹配带业务名
    private static String httpDeviceFullHost = "";// 用完整的地址匹配带业务名

    public static void init(Application application) {
        init(application, HOST_RELEASE, false);
    }

    public static void init(Application application, int hostType) {
        init(application, hostType, false);
    }

    /**
     * 初始化上下文环境
     */
    public static void init(Application application, int hostType, boolean isOpenLog) {
        // A second init before release is ignored, so its host type and log flag have no effect.
        if (init) {
            return;
        }
        init = true;
        openLog = isOpenLog;
        mHostType = hostType;
        AppLanguageUtils.init(application);
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .methodCount(2)
                .methodOffset(1)
                .tag("SdkLog")
                .build();
        // isLoggable returns the current openLog, not the value at this point, so the flag stays
        // live.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return openLog;
            }
        });
        // Runs before the switch so the ids are ready when init returns; if the meta-data is
        // missing they stay null.
        getMetaData(application);
        switch (hostType) {
            case HOST_TEST:
                mqttPort = ":9883";
                httpPort = ":743";
                mqttHost = "inner.service-platform.example";
                httpBaseHost = "https://inner.service-platform.example";
                setDomainBusiness("tsmart-domain");
                setUserBusiness("tsmart-user-api");
                setDeviceBusiness("tsmart-device-api");
                break;
            case HOST_DEVELOP:
            // Any hostType other than the three constants falls through to the develop settings.
            default:
                // Ports are assigned before the business setters because those read httpBaseHost
                // and httpPort when building the full URLs.
                mqttPort = ":8884";
                httpPort = ":743";
                mqttHost = "inner-dev.service-platform.example";
                httpBaseHost = "https://inner-dev.service-platform.example";
                setDomainBusiness("tsmart-domain");
                setUserBusiness("tsmart-user-api");
                setDeviceBusiness("tsmart-device-api");
                break;
            case HOST_RELEASE:
                mqttPort = ":8883";
                httpPort = "";
                mqttHost = "tsmart-mqtt.service-platform.example";
                httpBaseHost = "https://{business}.service-platform.example";
                // The domain URL is set as a full address here, so domainBusiness is not set in
                // this case.
                setHttpDomainHost("https://common-smart.service-platform.example");
                setUserBusiness("tsmart-user-api");
                setDeviceBusiness("tsmart-device-api");
                break;
        }
        Logger.d("TSmartEnvironment->setEnvironment---userHttpHost:" + getUserURL());
        Logger.d("TSmartEnvironment->setEnvironment---deviceHttpHost:" + getDeviceURL());
        Logger.d("TSmartEnvironment->setEnvironment---MQTTHost:" + getMqttHostPort());
        Logger.d("TSmartEnvironment-->init---success");
    }

    /**
     * 获取manifest配置文件里的META-data数据
     *
     * @param application 应用程序
     */
    private static void getMetaData(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                mCompanyId = applicationInfo.metaData.getString("COMPANY_ID");
                mProjectId = applicationInfo.metaData.getString("com.velrivik.tsmart.projectId");
            } else {
                // Only logs the required manifest entries; getCompanyId and getProjectId then
                // return null.
                Logger.e("AndroidManifest.xml need to add: <application > " +
                        "<meta-data" +
                        "  android:name=\"COMPANY_ID\"" +
                        "  android:value=\"xxxx\"/> " +
                        " <meta-data" +
                        "  android:name=\"com.velrivik.tsmart.projectId\"" +
                        "  android:value=\"xxxx\"/></application>");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the endpoint fields and clears init so a later init can set them up again; the company
     * and project ids and host type are kept.
     */
    public static void release() {
        httpPort = null;
        httpBaseHost = null;
        httpUserFullHost = null;
        httpDeviceFullHost = null;
        mqttHost = null;
        mqttPort = null;
        init = false;
        Logger.d("TSmartEnvironment-->release---success");
    }


    public static int getHostType() {
        return mHostType;
    }

    public static String getCompanyId() {
        return mCompanyId;
    }

    public static String getProjectId() {
        return mProjectId;
    }

    public static SSLContext getSslContext(Context context) {
        int verifyCode = new SignatureVerification().checkSignature(context);
        // Any non-zero result marks the SDK as not initialised and throws, so no SSLContext is
        // returned.
        if (verifyCode != 0) {
            init = false;
            Logger.e("SDK校验签名失败");
            throw new RuntimeException("SDK校验签名失败");
        }
        return SSLContextGenerator.INSTANCE.trustServer();
    }

    public static String getHttpBaseHost() {
        return httpBaseHost;
    }

    public static String getHttpBasePort() {
        return httpPort;
    }

    public static String getDomainURL() {
        return httpDomainFullHost;
    }

    public static void setHttpDomainHost(String host) {
        httpDomainFullHost = host;
    }

    public static void setDomainBusiness(String business) {
        TSmartEnvironment.domainBusiness = business;
        httpDomainFullHost = httpBaseHost.replace("{business}", business) + httpPort + "/" + business;
    }

    public static String getUserURL() {
        return httpUserFullHost;
    }

    public static void setHttpUserHost(String host) {
        httpUserFullHost = host;
    }

    public static void setUserBusiness(String business) {
        TSmartEnvironment.userBusiness = business;
        httpUserFullHost = httpBaseHost.replace("{business}", business) + httpPort + "/" + business;
    }

    public static String getDeviceURL() {
        return httpDeviceFullHost;
    }

    public static void setHttpDeviceHost(String host) {
        httpDeviceFullHost = host;
    }

    public static void setDeviceBusiness(String business) {
        TSmartEnvironment.deviceBusiness = business;
        httpDeviceFullHost = httpBaseHost.replace("{business}", business) + httpPort + "/" + business;
    }

    public static String getMqttHostPort() {
        return mqttHost + mqttPort;
    }

    public static void setHttpPort(String port) {
        if (port != null && !port.startsWith(":")) {
            // Adds a missing colon, so "743" and ":743" both store ":743".
            httpPort = ":" + port;
        } else {
            httpPort = port;
        }
        // 正式环境下域名地址为直接设置的完整地址，未设置业务名
        if (domainBusiness != null) {
            httpDomainFullHost = httpBaseHost.replace("{business}", domainBusiness) + httpPort + "/" + domainBusiness;
        }
        httpUserFullHost = httpBaseHost.replace("{business}", userBusiness) + httpPort + "/" + userBusiness;
        httpDeviceFullHost = httpBaseHost.replace("{business}", deviceBusiness) + httpPort + "/" + deviceBusiness;
    }

    public static void setMqttHostPort(String host) {
        // Both parts are cleared first, so an empty or null host leaves both null.
        setMqttHost(null);
        setMqttPort(null);
        if (!TextUtils.isEmpty(host)) {
            // Splitting "example.host:1883" gives host "example.host" and port ":1883" through
            // setMqttPort; parts after the second are ignored, and with no colon only the host is
            // set.
            String[] split = host.split(":");
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    setMqttHost(split[0]);
                } else if (i == 1) {
                    setMqttPort(split[1]);
                }
            }
        }
    }

    public static void setMqttHost(String host) {
        mqttHost = host;
    }

    public static void setMqttPort(String port) {
        // Same colon rule as setHttpPort, so "8883" becomes ":8883", ready to be appended in
        // getMqttHostPort.
        if (port != null && !port.startsWith(":")) {
            mqttPort = ":" + port;
        } else {
            mqttPort = port;
        }
    }
}
