/*
 * Wraps the orhanobut Logger so each message carries a fixed tag, the calling thread, and the
 * caller's file, line and method, found by walking the current stack. Callers take a shared
 * instance from one of the static accessors, each lazily creating one logger bound to its tag,
 * then call a level method or a json helper. Two static flags shared by every instance gate the
 * work: logFlag decides whether anything reaches Logger, and most level methods do their stack
 * walk whenever either flag is set. The json helpers pretty-print object or array text and route
 * it through those same level methods.
 */
package com.velrivik.tsmart.utils;

import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLogger {
    // 打印json格式的时候的缩进的空格数
    private static final int JSON_INDENT = 4;
    // 是否打印Log
    private static boolean logFlag = true;
    private static final int logLevel = Log.VERBOSE;
    // 保存所有的logger: ClassName --> Logger
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();
    // 当前的类的名字
    private String mClassName;
    // 调试模式Logger
    private static final String DEBUG = "HMDebug";
    private static MyLogger debugLog = null;

    private static final String COMM = "comm";
    private static MyLogger sComm = null;

    private static final String KEEU_DEBUG = "KDebug";
    private static MyLogger kDebugLog = null;

    private static final String BIN = "@bravo@ ";
    private static MyLogger jlog = null;

    private static final String SMAGRET = "@charlie@ ";
    private static MyLogger smagretlog = null;

    private static final String KEEU = "comm";
    private static MyLogger sKeeuLog = null;

    private static final String ALLEN = "alpha";
    private static MyLogger allenLog = null;

    private static final String WEI = "delta";
    private static MyLogger weiLog = null;

    private static final String HANK = "echo";
    private static MyLogger hankLog = null;

    private static final String WU = "foxtrot";
    private static MyLogger wuliquanLog = null;


    private static final String LLY = "golf";
    private static MyLogger lixiaolongLog = null;


    /**
     * Starts true, so by default the level methods still compute the caller location even after
     * logFlag is turned off.
     */
    private static boolean isCollectLog = true;

    public static final String LOG_LEVEL_V = "V";
    public static final String LOG_LEVEL_D = "D";
    public static final String LOG_LEVEL_I = "I";
    public static final String LOG_LEVEL_W = "W";
    public static final String LOG_LEVEL_E = "E";

    /**
     * Private, so instances come only from the static accessors; className is the tag placed at
     * the start of every caller-location string.
     */
    private MyLogger(String className) {
        mClassName = className;
    }

    /**
     * 设置是否打印log
     *
     * @param isPrint
     */
    public static void setPrintLog(boolean isPrint) {
        // Static, so the switch applies to every MyLogger instance at once.
        logFlag = isPrint;
    }

    public static boolean isPrintLog() {
        return logFlag;
    }


    public static boolean isCollectLog() {
        return isCollectLog;
    }

    public static void setIsCollectLog(boolean isCollectLog) {
        MyLogger.isCollectLog = isCollectLog;
    }

    /**
     * 获取MyLogger实例
     *
     * @param className
     */
    private static MyLogger getLogger(String className) {
        // Looks up the cached logger for className, and on a miss creates and stores one, so
        // repeated calls with the same name return the same instance.
        MyLogger logger = sLoggerTable.get(className);
        if (logger == null) {
            logger = new MyLogger(className);
            sLoggerTable.put(className, logger);
        }
        return logger;
    }

    /**
     * 获取MyLogger实例，设置TAG为“HMDebug”。调试时候使用
     */
    public static MyLogger debugLog() {
        // Created on first call and reused afterwards; every accessor below follows the same lazy
        // pattern, each with its own field and fixed tag.
        if (debugLog == null) {
            debugLog = new MyLogger(DEBUG);
        }
        return debugLog;
    }

    /**
     * commLog and kLog both use the tag text "comm" but keep separate fields, so they return two
     * distinct instances with identical output.
     */
    public static MyLogger commLog() {
        if (sComm == null) {
            sComm = new MyLogger(COMM);
        }
        return sComm;
    }

    public static MyLogger kDebugLog() {
        if (kDebugLog == null) {
            kDebugLog = new MyLogger(KEEU_DEBUG);
        }
        return kDebugLog;
    }


    public static MyLogger jLog() {
        if (jlog == null) {
            // The tag's trailing space is kept, so the location prefix reads like "@bravo@ [ main:
            // ...".
            jlog = new MyLogger(BIN);
        }
        return jlog;
    }

    public static MyLogger sLog() {
        if (smagretlog == null) {
            smagretlog = new MyLogger(SMAGRET);
        }
        return smagretlog;
    }

    public static MyLogger kLog() {
        if (sKeeuLog == null) {
            sKeeuLog = new MyLogger(KEEU);
        }
        return sKeeuLog;
    }

    public static MyLogger aLog() {
        if (allenLog == null) {
            allenLog = new MyLogger(ALLEN);
        }
        return allenLog;
    }

    public static MyLogger wlog() {
        if (weiLog == null) {
            weiLog = new MyLogger(WEI);
        }
        return weiLog;
    }

    public static MyLogger hlog() {
        if (hankLog == null) {
            hankLog = new MyLogger(HANK);
        }
        return hankLog;
    }

    public static MyLogger wulog() {
        if (wuliquanLog == null) {
            wuliquanLog = new MyLogger(WU);
        }
        return wuliquanLog;
    }



    public static MyLogger llog() {
        if (lixiaolongLog == null) {
            lixiaolongLog = new MyLogger(LLY);
        }
        return lixiaolongLog;
    }

    /**
     * 获取哪个类、哪个方法、第几行调用log，同时包括了线程的名字，拼接后用于打印log
     */
    private String getFunctionName() {
        // The array holds every frame of the current thread, including those of getStackTrace
        // itself and of this class, which the loop below skips.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return mClassName + "[ " + Thread.currentThread().getName() + ": "
                    + st.getFileName() + ":" + st.getLineNumber() + " " + st.getMethodName()
                    + "() ]";
        }
        // Reached only when every frame was skipped; callers then log the bare message.
        return null;
    }

    public void i(Object str) {
        if (isPrintLog() || isCollectLog()) {
            // Computed whenever either flag is on, because the stack walk happens before the print
            // check; d, v, w and e(Object) repeat this shape.
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    // The location and the message are joined with " - "; without a location, only
                    // the message's toString() is logged.
                    Logger.i(name + " - " + str);
                } else {
                    Logger.i(str.toString());
                }
            }

            if (isCollectLog()) {
            }
        }
    }

    public void d(Object str) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    Logger.d(name + " - " + str);
                } else {
                    Logger.d(str.toString());
                }
            }

            if (isCollectLog()) {
            }
        }
    }

    /**
     * Logs the caller location followed by " - " and an empty message, so the output only marks
     * that this point was reached.
     */
    public void d() {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    Logger.d(name + " - " + "");
                } else {
                    Logger.d("");
                }
            }

            if (isCollectLog()) {
            }
        }
    }

    public void v(Object str) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    Logger.v(name + " - " + str);
                } else {
                    Logger.v(str.toString());
                }
            }

            if (isCollectLog()) {
            }
        }
    }

    public void w(Object str) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    Logger.w(name + " - " + str);
                } else {
                    Logger.w(str.toString());
                }
            }

            if (isCollectLog()) {
            }
        }
    }

    public void e(Object str) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    Logger.e(name + " - " + str);
                } else {
                    Logger.e(str.toString());
                }
            }

            if (isCollectLog()) {
            }
        }
    }

    /**
     * Does no stack walk; it hands Logger the fixed text "error" together with the exception.
     */
    public void e(Exception ex) {
        if (isPrintLog() || isCollectLog()) {
            if (isPrintLog()) {
                Logger.e("error", ex);
            }

            if (isCollectLog()) {
            }
        }
    }

    public void e(String str, Throwable tr) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                // The output reads "{Thread:<name>}[" + tag + location + ":] " + str + a newline,
                // with the Throwable passed alongside. Because the location string already begins
                // with the tag, the tag appears twice, e.g. "{Thread:main}[HMDebugHMDebug[ main:
                // Foo.java:42 onCreate() ]:] msg".
                Logger.e("{Thread:" + Thread.currentThread().getName() + "}" + "[" + mClassName
                        + name + ":] " + str + "\n", tr);
            }

            if (isCollectLog()) {
            }
        }
    }

    public void json(String jsonFormat) {
        // Null or empty input logs a fixed debug note instead of being parsed.
        if (TextUtils.isEmpty(jsonFormat)) {
            d("Empty/Null json content");
            return;
        }
        try {
            // Only text whose first character is '{' or '[' is parsed; anything else, including
            // text with leading whitespace, falls through and logs nothing.
            if (jsonFormat.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonFormat);
                // Re-serialized with four-space indentation, so a compact {"a":1} logs as a
                // multi-line block.
                String message = jsonObject.toString(JSON_INDENT);
                d(message);
                return;
            }
            if (jsonFormat.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonFormat);
                String message = jsonArray.toString(JSON_INDENT);
                d(message);
                return;
            }
        } catch (JSONException e) {
            e(e.getMessage() + "\n" + jsonFormat);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonFormat);
        }
    }

    /**
     * Parses exactly as json(String) does, but the output level comes from loglevel via printLog;
     * the empty-input note still always goes to d.
     */
    public void json(String jsonFormat, int loglevel) {
        if (TextUtils.isEmpty(jsonFormat)) {
            d("Empty/Null json content");
            return;
        }
        try {
            if (jsonFormat.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonFormat);
                String message = jsonObject.toString(JSON_INDENT);
                printLog(loglevel, message);
                return;
            }
            if (jsonFormat.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonFormat);
                String message = jsonArray.toString(JSON_INDENT);
                printLog(loglevel, message);
                return;
            }
        } catch (JSONException e) {
            e(e.getMessage() + "\n" + jsonFormat);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonFormat);
        }
    }

    private void printLog(int loglevel, String message) {
        // Only Log.DEBUG, INFO, WARN and ERROR map to a method; any other value, such as
        // Log.VERBOSE, drops the message silently.
        switch (loglevel) {

            case Log.DEBUG:
                d(message);
                break;
            case Log.INFO:
                i(message);
                break;
            case Log.WARN:
                w(message);
                break;
            case Log.ERROR:
                e(message);
                break;

        }
    }

    /**
     * Puts the tag and two spaces before the formatted text; a JSONException report includes the
     * tag, while other exceptions report only the raw text.
     */
    public void json(String tag, String jsonFormat) {
        if (TextUtils.isEmpty(jsonFormat)) {
            d("Empty/Null json content");
            return;
        }
        try {
            if (jsonFormat.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonFormat);
                String message = jsonObject.toString(JSON_INDENT);
                d(tag + "  " + message);
                return;
            }
            if (jsonFormat.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonFormat);
                String message = jsonArray.toString(JSON_INDENT);
                d(tag + "  " + message);
                return;
            }
        } catch (JSONException e) {
            e(e.getMessage() + "\n" + tag + "  " + jsonFormat);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonFormat);
        }
    }

    /**
     * Maps an android.util.Log priority to its one-letter code; DEBUG and any unmatched value,
     * such as Log.ASSERT, fall back to "D".
     */
    public static String getLogLevelStr(int priority) {
        String level;
        switch (priority) {
            case Log.VERBOSE:
                level = LOG_LEVEL_V;
                break;
            case Log.INFO:
                level = LOG_LEVEL_I;
                break;
            case Log.WARN:
                level = LOG_LEVEL_W;
                break;
            case Log.ERROR:
                level = LOG_LEVEL_E;
                break;
            case Log.DEBUG:
            default:
                level = LOG_LEVEL_D;
                break;

        }
        return level;
    }

}
