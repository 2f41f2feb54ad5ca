/*
 * Received command holding the session, serial, cmd code, result, crc, payload as bytes or JSON,
 * sender ip and port, uid and status. Every setter here returns void, unlike ICommand's chained
 * setters.
 */
package com.velrivik.tsmart.interfaces;

import org.json.JSONObject;

public interface ICommandReceive {

    String getSessionId();

    void setSessionId(String sessionId);

    String getSerial();

    void setSerial(String serial);

    int getCmd();

    void setCmd(int cmd);

    int getResult();

    void setResult(int result);

    String getCrc();

    void setCrc(String crc);

    JSONObject getJsonObject();

    void setJsonObject(JSONObject jsonObject);

    byte[] getMessage();

    void setMessage(byte[] message);

    int getMessageLength();

    String getIp();

    void setIp(String ip);

    void setPort(int port);

    int getPort();


    String getUid();

    void setUid(String uid);

    int getStatus();

    void setStatus(int status);
}
