/*
 * Splits the accumulated TCP byte stream into frames, each starting with a two-byte header and a
 * two-byte total length, and emits every complete frame, header included, as a byte[].
 * CumulativeProtocolDecoder keeps unconsumed bytes and calls doDecode again when more arrive.
 */
package com.velrivik.lib.mina.codec.impl;

import android.util.Log;

import com.velrivik.lib.mina.socketutil.StringUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 消息解码器
 */
public final class CodecDecoder extends CumulativeProtocolDecoder {
    private static final String HD = "6864";

    CodecDecoder() {
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        int remaining = in.remaining();
        // Returning false keeps the bytes buffered until more arrive; even a bare 4-byte prefix
        // waits.
        if (remaining <= 4) {
            Log.e("test", "接收到的数据长度小于等于4,actualLen:" + remaining);
            return false;
        }

        // 前两字节为帧头，后两字节为整帧长度
        byte[] dst = new byte[4];
        // mark and reset peek at the 4-byte prefix without consuming it, so the frame is later
        // read from its start.
        in.mark();
        in.get(dst);
        in.reset();//重置
        String head = StringUtil.bytesToHexString(dst, 0, 2);
        // On a bad header every remaining byte is consumed and dropped.
        if (!HD.equals(head)) {
            byte[] bytes = new byte[remaining];
            in.get(bytes);
            Log.e("test", "head is wrong[" + head + "]," + StringUtil.bytesToHexString(bytes));
            return true;
        }

        int len = StringUtil.byte2Int(dst, 2);
        // Length counts the whole frame, so len 20 with 12 bytes buffered returns false and waits.
        if (len > remaining) {
            Log.w("test", "length is wrong.数据的总长度Len[" + len + "]，实际接收到的长度actualLen：" + remaining);
            return false;
        }

        byte[] bytes = new byte[len];
        in.get(bytes);
        out.write(bytes);
        // True makes MINA call again for a further frame left in the same buffer.
        return in.remaining() > 0;
    }
}
