package com.velrivik.lib.mina.socket;

/**
 * Class:ITcpClient
 */
public interface ITcpClient {
}
