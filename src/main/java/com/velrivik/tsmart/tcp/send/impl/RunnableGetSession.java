/*
 * Gets a session by encrypting the command, then connecting to the configured server and sending
 * the message. It retries up to the configured request count. The final code (0 on success) is
 * written to the command and handed to the command manager as type 1.
 */
package com.velrivik.tsmart.tcp.send.impl;

import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.utils.MyLogger;

public class RunnableGetSession implements Runnable{

    private ICommand mCommand;
    /**
     * Passed through to the socket connect call on each connect attempt.
     */
    private boolean userTLS;



    public RunnableGetSession(ICommand command,boolean userTLS) {
        this.mCommand = command;
        this.userTLS = userTLS;
    }

    @Override
    public void run() {
        int ret = 0;
        if (getCommandManager() != null && getCommandManager().getMinaSocket() != null) {
            int count = mCommand.getRequestConfig().getRequestCount();

             ret = CmdUtil.doEncrypt(mCommand);
            // An empty message after encryption is reported as 301 without any connect attempt.
            if (mCommand.getMessageLength() != 0) {
                while (count > 0) {
                    TcpClient tcpClient = getTcpClient();
                    // It only connects when no client exists or the existing one is disconnected;
                    // the connect timeout is 20 000 ms.
                    if (tcpClient == null || !tcpClient.isConnect())
                        ret = getCommandManager().getMinaSocket().connect(getServerIp(), getServerPort(), 20 * 1000,userTLS);
                    MyLogger.commLog().i("RunnableGetSession connect:" + ret);
                    if (ret == 0) {
                        TcpClient client = getTcpClient();
                        if (client != null) {
                            ret = client.send(mCommand.getMessage(), getTimeout()) ? 0 : 259;
                        }else {
                            MyLogger.commLog().i("RunnableGetSession tcpClient is null");
                            // This attempt counts toward the limit, but the loop retries at once
                            // without the interval sleep.
                            count--;
                            continue;
                        }
                    }
                    MyLogger.commLog().i("RunnableGetSession send:" + ret);
                    if (ret == 0) {
                        break;
                    }else if (ret == 259){
                        // A failed send (259) drops the connection, so the next attempt sees no
                        // connected client and reconnects.
                        getCommandManager().getMinaSocket().disconnect(getServerIp(), getServerPort());
                    }

                    try {
                        // The sleep also follows the last failed attempt. Example: count 3 and
                        // interval 1000 can mean three attempts with three one-second sleeps.
                        Thread.sleep(mCommand.getRequestConfig().getIntervalTime());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count--;
                }
            }else {
                ret = 301;
            }
        }
        mCommand.setSendResult(ret);
        getCommandManager().onCommandSend(mCommand,1);
    }

    private int getTimeout() {
        return mCommand.getRequestConfig().getTimeout();
    }

    private int getServerPort() {
        return mCommand.getRequestConfig().getServerPort();
    }

    private String getServerIp() {
        return mCommand.getRequestConfig().getServerIp();
    }

    private TcpClient getTcpClient() {
        return getCommandManager().getMinaSocket().getTcpClient(getServerIp(), getServerPort());
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }
}
