/*
 * Builds the common commands (heartbeat, client info) and turns a command's JSON payload into a
 * binary protocol frame through the native JniEncrypt. Frames are encrypted and decrypted per
 * server under the id "ip_port", the same key form KeyCache uses. The return codes of doEncrypt
 * are the ones the command pipeline reads as send results.
 */
package com.velrivik.tsmart.tcp.other;

import android.content.Context;
import android.util.Log;

import com.velrivik.tbencrypt.JniEncrypt;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.AppTool;
import com.velrivik.tsmart.tcp.entity.Command;
import com.velrivik.tsmart.tcp.entity.RequestConfig;
import com.velrivik.tsmart.utils.MyLogger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令工具类,构建一些通用的指令，需要加密的进行加密
 *
 *
 */
public class CmdUtil {
    public static final String UID = "uid";
    public static final String STATUS = "status";
    public static final String SESSIONID = "SessionId";
    private static final String HEAD = "hd";
    //用于Json串里的版本号
    public static final String VER = "ver";
    public static final String CMD = "cmd";
    public static final String SERIAL = "serial";
    public static final String LASTUPDATETIME = "lastUpdateTime";
    public static final String CRC = "CRC";

    public static final int HEAD_LENGTH = 43;

    //心跳指令，发送到服务器
    public static ICommand heartbeatServerCmd(String uid){
        ICommand command = new Command();
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            command.setCmd(3);
            command.setJsonObject(object);
            command.setCmdType(0);
            command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return command;
    }

    //构建客户端信息，出错时返回null
    public static JSONObject rkCmd(Context context, String source, String companyId){
        JSONObject object = null;
        try {
            String appVer = AppTool.getAppVersionCode(context) + "";
            String osVer = AppTool.getPhoneSystemVersion();
            String model = AppTool.getPhoneCompany() + " " + AppTool.getPhoneModel();
            object = new JSONObject();
            object.put("source", source);
            object.put("softwareVersion", appVer);
            object.put("sysVersion", osVer);
            object.put("hardwareVersion", model);
            object.put("language", "chinese");
            object.put("companyId", companyId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w("test", e);
            return null;
        }
        return object;
    }

    /**
     * Adds cmd, serial and the fixed protocol version to the command's own JSON object in place.
     * It then encodes the object as UTF-8 and passes it to createProtocol with the server id and
     * the key-pair flag, storing the frame as the command's message. It returns 0 on success, 1 if
     * JSON or encoding fails, and 262 if the command or its JSON is null. On a non-zero result the
     * message is left unchanged.
     */
    public static int doEncrypt(ICommand command) {
        if(command != null && command.getJsonObject() != null) {

            try {
                JSONObject data = command.getJsonObject();
                data.put(CMD, command.getCmd());
                data.put(SERIAL, command.getSerial());
                data.put(VER, "3.1.0");
                MyLogger.commLog().i("doEncrypt== " + data);
                boolean p_k_flag = isPkByCmd(command.getCmd());
                // The id has the form ip + "_" + port, which matches the key KeyCache checks and
                // removes.
                String id = command.getIp()+"_"+command.getPort();
                byte[] src = data.toString().getBytes("UTF-8");
                byte[] decodeData = JniEncrypt.getInstance().createProtocol(src,src.length,id, p_k_flag);

                command.setMessage(decodeData);

                return 0;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return 1;
        }else{
            return 262;
        }
    }

    /**
     * src must not be null, because its length is read. id uses the same "ip_port" form as in
     * doEncrypt.
     */
    public static byte[] doDecrypt(byte[] src,String id) {
        byte[] decodeData = JniEncrypt.getInstance().analyseProtocol(src,src.length,id);
        return decodeData;
    }

    //是否使用公私钥对加密
    public static boolean isPkByCmd(int cmd){
        return cmd == 0 || 11 == cmd;
    }

}
