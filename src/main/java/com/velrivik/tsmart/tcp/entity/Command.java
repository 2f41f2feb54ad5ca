/*
 * Holds the data for one TCP request: raw message bytes, command code, serial, crc, tag, JSON
 * body, type, send result and a payload callback, with the target address read from an attached
 * IRequestConfig. Every setter except setSendResult returns this, so a request is built by
 * chaining calls such as new Command().setCmd(Cmd.VIHOME_CMD_HB).setMessage(bytes).
 */
package com.velrivik.tsmart.tcp.entity;

import com.velrivik.tsmart.interfaces.CommandCallback;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.constant.Constant;
import com.velrivik.tsmart.tcp.send.IRequestConfig;

import org.json.JSONObject;

/**
 * @Description class-TCP
 */
public class Command implements ICommand {

    /**
     * Starts as Constant.INVALID_NUM, so an unset serial reads as "-1" rather than null.
     */
    private String serial = Constant.INVALID_NUM;
    private String crc;
    private IRequestConfig requestConfig;
    private byte[] message;
    private int cmd;
    private String tag;
    private JSONObject jsonObject;
    private int cmdType;
    /**
     * Stamped at construction, then moved forward by every getMessage call.
     */
    private long createTime = System.currentTimeMillis();
    private CommandCallback payloadCallback;
    private int sendResult;

    @Override
    public ICommand setPayloadCallback(CommandCallback callback) {
        payloadCallback = callback;
        return this;
    }

    @Override
    public CommandCallback getPayloadCallback() {
        return payloadCallback;
    }

    @Override
    public ICommand setRequestConfig(IRequestConfig requestConfig) {
        this.requestConfig = requestConfig;
        return this;
    }

    @Override
    public IRequestConfig getRequestConfig() {
        return requestConfig;
    }

    /**
     * Without a request config, the address falls back to an empty string here and the port to -1
     * in getPort, rather than throwing.
     */
    @Override
    public String getIp() {
        return requestConfig == null ? "" : requestConfig.getServerIp();
    }

    @Override
    public int getPort() {
        return requestConfig == null ? -1 : requestConfig.getServerPort();
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public ICommand setSerial(String serial) {
        this.serial = serial;
        return this;
    }

    @Override
    public String getCrc() {
        return crc;
    }

    @Override
    public ICommand setCrc(String crc) {
        this.crc = crc;
        return this;
    }

    @Override
    public byte[] getMessage() {
        // Reading the bytes restamps createTime with the current time, so getCreateTime reports
        // the last read, not construction; even a call made only for logging resets it, whereas
        // getMessageLength does not.
        createTime = System.currentTimeMillis();
        return message;
    }

    @Override
    public ICommand setMessage(byte[] message) {
        this.message = message;
        return this;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public ICommand setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public ICommand setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    @Override
    public int getCmdType() {
        return cmdType;
    }

    @Override
    public ICommand setCmdType(int type) {
        this.cmdType = type;
        return this;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int getMessageLength() {
        return message == null ? 0 : message.length;
    }

    @Override
    public ICommand setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getHead() {
        return "";
    }

    @Override
    public ICommand setHead(String head) {
        return this;
    }

    @Override
    public int getSendResult() {
        return sendResult;
    }

    /**
     * Unlike the other setters this returns void, so no further call can be chained after it.
     */
    @Override
    public void setSendResult(int sendResult) {
        this.sendResult = sendResult;
    }
}
