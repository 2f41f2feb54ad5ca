/*
 * Holds one shared instance each of the digest, CRC32 and AES coder implementations, created once
 * when the class loads. The getters return those same instances on every call, and the private
 * constructor blocks instantiation.
 */
package com.velrivik.lib.mina.codec.impl;

import com.velrivik.lib.mina.codec.IAESCoder;
import com.velrivik.lib.mina.codec.ICrc32;
import com.velrivik.lib.mina.codec.IMD5;

public class AESCFactory {
    private static IMD5 SMD5;
    private static ICrc32 SCrc32;
    private static IAESCoder SAESCoder;

    static {
        SMD5 = new MD5();
        SCrc32 = new Crc32();
        SAESCoder = new AESCoder();
    }

    private AESCFactory() {
    }

    public static IMD5 getMd5() {
        return SMD5;
    }

    public static ICrc32 getCrc32() {
        return SCrc32;
    }

    public static IAESCoder getAESCoder() {
        return SAESCoder;
    }

}
