/*
 * Supplies MINA's codec filter with the frame decoder and the raw byte encoder. Every call creates
 * a new instance, so no encoder or decoder is shared between calls.
 */
package com.velrivik.lib.mina.codec.impl;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 消息编解码工厂类
 */

public class CodecFactory implements ProtocolCodecFactory {

    /**
     * 获取解码器
     */
    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return new CodecDecoder();
    }

    /**
     * 获取编码器
     */
    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return new CodecEncoder();
    }
}
