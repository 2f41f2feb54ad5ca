/*
 * Outgoing command built with chained setters: most setters return the command, so cmd, head,
 * serial, message, crc, callback, config and tag can be set in one expression. It also records the
 * send result, creation time and target ip and port.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.tcp.send.IRequestConfig;

import org.json.JSONObject;

public interface ICommand {

    int getCmd();

    ICommand setCmd(int cmd);

    String getHead();

    ICommand setHead(String head);

    String getSerial();

    ICommand setSerial(String serial);

    byte[] getMessage();

    /**
     * The message length is exposed separately from the message byte array.
     */
    int getMessageLength();

    ICommand setMessage(byte[] message);

    int getCmdType();

    ICommand setCmdType(int cmdType);

    JSONObject getJsonObject();

    ICommand setJsonObject(JSONObject jsonObject);

    String getCrc();

    ICommand setCrc(String check);

    /**
     * Unlike the other setters, this one returns void and cannot be chained.
     */
    void setSendResult(int sendResult);

    int getSendResult();

    long getCreateTime();

    CommandCallback getPayloadCallback();

    ICommand setPayloadCallback(CommandCallback progressCallback);

    IRequestConfig getRequestConfig();

    ICommand setRequestConfig(IRequestConfig requestConfig);

    String getTag();

    ICommand setTag(String tag);

    String getIp();

    int getPort();
}
