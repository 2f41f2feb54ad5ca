/*
 * Sends an already-registered command over the existing connection for its server, retrying up to
 * the request count with no delay between tries. The final code goes on the command and is
 * reported to the manager as type 2.
 */
package com.velrivik.tsmart.tcp.send.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.utils.MyLogger;

public class RunnableSendCommand implements Runnable{

    private ICommand mCommand;

    public RunnableSendCommand(ICommand command){
        this.mCommand = command;
    }

    @Override
    public void run() {
        // 1 is the result reported when no socket layer is available.
        int ret = 1;
        IMinaSocket minaSocket = getCommandManager().getMinaSocket();
        if (minaSocket != null) {
            TcpClient tcpClient;
            int count = mCommand.getRequestConfig().getRequestCount();
            while (count > 0){
                // A missing server session id stops at once with 261, so this runnable relies on a
                // session having been set up first.
                if (!KeyCache.instance().hasServerSessionId(getServerIp(),getServerPort())){
                    ret = 261;
                    break;
                }
                // The message is encrypted again on each attempt, and a nonzero result retries
                // without sending.
                ret = CmdUtil.doEncrypt(mCommand);
                if (ret == 0) {
                    tcpClient = getCommandManager().getMinaSocket().getTcpClient(getServerIp(), getServerPort());
                    if (tcpClient != null) {
                        ret = tcpClient.send(mCommand.getMessage(), mCommand.getRequestConfig().getTimeout())
                                ? 0 : 259;
                    } else {
                        // No client for this address gives 258, which is retried until the count
                        // runs out. Example: count 3 with no client gives three tries and a final
                        // 258.
                        ret = 258;
                    }
                    MyLogger.commLog().i("SendCommandRunnable:" + mCommand.getSerial());
                }
                MyLogger.commLog().i("RunnableSendCommand ret:" + ret);
                // A send failure (259) is final here; RunnableGetSession disconnects and retries
                // in that case instead.
                if (ret == 0 || ret == 259)
                    break;
                count--;
            }
        }
        mCommand.setSendResult(ret);
        getCommandManager().onCommandSend(mCommand,2);
    }

    private int getServerPort() {
        return mCommand.getRequestConfig().getServerPort();
    }

    private String getServerIp() {
        return mCommand.getRequestConfig().getServerIp();
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }
}
