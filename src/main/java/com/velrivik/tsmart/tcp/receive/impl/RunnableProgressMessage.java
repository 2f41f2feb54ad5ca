/*
 * Splits one received byte buffer into "hd"-framed packets, decrypts each with the key for the
 * sender's ip and port, and routes the result. Any packet that decrypts to JSON is stored on the
 * shared receive object and passed to the command manager's onProgressMessage. A single zero byte
 * after decryption tells KeyCache that the key for that address changed. The first bad header or
 * length ends processing of the whole buffer.
 */
package com.velrivik.tsmart.tcp.receive.impl;

import com.velrivik.lib.mina.socketutil.StringUtil;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.tcp.entity.CommandReceive;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.utils.MyLogger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RunnableProgressMessage implements Runnable{

    /**
     * Holds the raw bytes and the sender address, and is reused for every packet in the buffer, so
     * each packet's JSON replaces the previous one on this same instance.
     */
    private ICommandReceive received = new CommandReceive();
    private ICommandManager mDataCallback;

    public RunnableProgressMessage(byte[] message, String ip, int port, ICommandManager callback) {
        this.received.setMessage(message);
        this.received.setIp(ip);
        this.received.setPort(port);
        this.mDataCallback = callback;
    }

    @Override
    public void run() {
        MyLogger.commLog().i("received.getMessageLength():"+received.getMessageLength());
        // 43 is the smallest packet length accepted below, so a shorter buffer cannot hold even
        // one packet.
        if (received.getMessageLength() < 43){
            MyLogger.commLog().i("message is null or message's length less 4.");
            return;
        }

        // The buffer may hold several packets, each starting with "hd" followed by its length
        int offset = 0;
        while (offset < received.getMessageLength()){

            // The header text at the current offset must be "hd". Otherwise the remaining bytes
            // are dropped, including any valid packets after them.
            String hdFlag = StringUtil.bytesToString(received.getMessage(),2,offset);
            if (!"hd".equals(hdFlag)){
                MyLogger.commLog().i("head is wrong["+hdFlag+"],head:"+StringUtil.bytesToHexString(received.getMessage()));
                return;
            }

            // The length field comes right after the two header bytes and counts the whole packet,
            // header included.
            int len = StringUtil.byte2Int(received.getMessage(), offset + 2);
            // A minimum of 43 also keeps the loop moving forward. Example: a 100-byte buffer whose
            // first length is 60 yields bytes 0 to 59; at offset 60 at most 40 bytes remain, so
            // any length from 43 up fails one of the two checks and the method returns.
            if (len < 43 || len > received.getMessageLength() - offset){
                MyLogger.commLog().i("length is wrong.len["+len+"]");
                return;
            }

            offset += len;

            // Since offset was already advanced, the range from offset minus len to offset is
            // exactly the current packet.
            byte[] data = Arrays.copyOfRange(received.getMessage(), offset - len, offset);

            // A null result skips this packet and the loop goes on to the next one.
            data = CmdUtil.doDecrypt(data, received.getIp() + "_" + received.getPort());
            if (data != null){
                try {
                    if (data.length > 1){
                        // Decoded with the platform default charset; a JSONException is logged and
                        // the loop still continues with the next packet.
                        JSONObject jsonObject = new JSONObject(new String(data));
                        received.setJsonObject(jsonObject);
                        MyLogger.commLog().i("deEncrypt: " + jsonObject);
                        doCallback();
                    }else if (data.length == 1 && data[0] == 0X00){
                        KeyCache.instance().notifChange(received.getIp(),received.getPort());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLogger.commLog().i(e.toString());
                }
            }

        }
    }

    /**
     * The callback may be null, in which case decoded JSON is only logged.
     */
    private void doCallback() {
        if (mDataCallback != null){
            mDataCallback.onProgressMessage(received);
        }
    }
}
