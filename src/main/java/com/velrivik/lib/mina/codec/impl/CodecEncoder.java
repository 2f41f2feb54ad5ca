/*
 * Turns each outgoing byte[] into an IoBuffer and writes it unchanged, adding no framing, while
 * logging a comma-separated hex dump of the bytes. Empty arrays are dropped without writing.
 */
package com.velrivik.lib.mina.codec.impl;

import android.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 消息编码器
 */
public final class CodecEncoder implements ProtocolEncoder {

    /**
     * Reused across encode calls on this instance and cleared at the start of each one.
     */
    private StringBuffer mStringBuffer = new StringBuffer();

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        //不必缓存。直接发送。
        byte[] bytes = (byte[]) message;
        int size = bytes.length;
        if (size == 0) {
            Log.e("test", "encode()-即将发送的数据长度为0");
            return;
        }
        IoBuffer ioBuffer = IoBuffer.allocate(1024 * 5).setAutoExpand(true);

        mStringBuffer.setLength(0);

        for (int i = 0; i < size; i++) {
            byte b = bytes[i];
            String dot = (i == size - 1 ? "" : ",");
            ioBuffer.put(b);
            // Masking with 0xFF avoids sign extension, and the zero pad keeps two digits: byte -1
            // gives ff, byte 5 gives 05.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) hex = "0" + hex;
            mStringBuffer.append(hex).append(dot);
        }
        Log.i("test", "encode()-编码完成,向IP:" + session.getRemoteAddress() + "写数据(" + bytes.length + "):" + mStringBuffer.toString());
        // Flip sets the limit to the bytes written and the position to 0, so the whole message is
        // sent.
        ioBuffer.flip();

        try {
            out.write(ioBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", e.toString());
        }
    }

    @Override
    public void dispose(IoSession session) throws Exception {
    }
}
