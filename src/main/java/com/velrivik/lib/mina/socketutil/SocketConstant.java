/*
 * Holds the character set name the socket helpers use for text.
 */
package com.velrivik.lib.mina.socketutil;

public class SocketConstant
{
    /**
     * 字符编码
     */
    public static final String CHARSET = "utf-8";

}
