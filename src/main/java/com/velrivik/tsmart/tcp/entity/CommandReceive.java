/*
 * Holds one packet received over TCP: the raw message bytes, the sender's ip and port, and the
 * decrypted JSON body. setJsonObject copies the common fields out of the JSON. A field set earlier
 * through its setter is overwritten when the JSON has that key and kept when it does not. Setters
 * called after setJsonObject win. Fields that are never set stay 0 or null.
 */
package com.velrivik.tsmart.tcp.entity;

import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.tcp.other.CmdUtil;

import org.json.JSONObject;

/**
 * @Description class-TCP 接收到的命令（Command 的接收端）。
 * 设置解密后的 JSON 时从中取出 cmd、serial、result 等公共字段。
 */
public class CommandReceive implements ICommandReceive {

    private String sessionId;
    private String serial;
    private int cmd;
    private int result;
    private String crc;
    private JSONObject jsonObject;
    private byte[] message;
    private String ip;
    private int port;
    private String uid;
    private int status;

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String getCrc() {
        return crc;
    }

    @Override
    public void setCrc(String crc) {
        this.crc = crc;
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        // A null JSON is stored as given and leaves every other field unchanged.
        if (jsonObject != null) {
            //公共字段
            if (jsonObject.has(CmdUtil.CMD)) {
                // Each key is checked with has(), so absent keys leave their fields alone. optInt
                // turns a non-numeric value into 0. For example, {"result":1,"uid":"a1"} sets
                // result 1 and uid a1 and leaves cmd, serial, crc and sessionId untouched.
                cmd = jsonObject.optInt(CmdUtil.CMD);
            }
            if (jsonObject.has(CmdUtil.SERIAL)) {
                serial = jsonObject.optString(CmdUtil.SERIAL);
            }
            // "result" and "uid" are literal keys, while the other fields are read by their
            // CmdUtil names.
            if (jsonObject.has("result")) {
                result = jsonObject.optInt("result");
            }
            if (jsonObject.has(CmdUtil.STATUS)) {
                status = jsonObject.optInt(CmdUtil.STATUS);
            }
            if (jsonObject.has(CmdUtil.CRC)) {
                crc = jsonObject.optString(CmdUtil.CRC);
            }
            if (jsonObject.has(CmdUtil.SESSIONID)) {
                sessionId = jsonObject.optString(CmdUtil.SESSIONID);
            }
            if (jsonObject.has("uid")) {
                uid = jsonObject.optString("uid");
            }
        }
    }

    @Override
    public byte[] getMessage() {
        return message;
    }

    @Override
    public void setMessage(byte[] message) {
        this.message = message;
    }

    @Override
    public int getMessageLength() {
        // Zero when no message bytes were set.
        return message == null ? 0 : message.length;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CommandReceive{cmd=" + cmd + ", serial='" + serial + "', result=" + result + ", ip='" + ip + "', port=" + port
                + ", json=" + jsonObject + "}";
    }
}
