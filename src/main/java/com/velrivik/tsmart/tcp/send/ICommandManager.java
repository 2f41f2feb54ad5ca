/*
 * Sets out the contract the send, timeout and receive runnables rely on. It keeps maps of sent and
 * waiting commands keyed by string, and it takes send results through onCommandSend. It also gives
 * access to the socket layer and receives decoded incoming messages. The runnables fetch it from
 * CommandFactory on each call instead of holding it.
 */
package com.velrivik.tsmart.tcp.send;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ServerDataCallback;

import java.util.List;
import java.util.Map;

public interface ICommandManager {
    void submitCommand(ICommand command);

    Map<String, ICommand> getSendCommands();

    /**
     * RunnableTimeOut removes entries from this map through its entry-set iterator, so the
     * returned map must allow removal while iterating.
     */
    Map<String, ICommand> getWaitCommands();

    void disconnect(String ip, int port);

    void setTcpConnectCallback(String ip, int port, TcpConnectCallback callback);

    ICommand removeWaitCommand(String serial);

    ICommand removeSendCommand(String serial);

    void onTimeoutCheckOver();

    ICommand removeSuspendCommand(String serial);

    List<ICommand> removeSuspendCommand(String serial, int result);

    void addDataCallback(ServerDataCallback dataCallback);

    /**
     * Type is 1 from RunnableGetSession, 2 from RunnableSendCommand and 3 from RunnableTimeOut;
     * the outcome code travels on the command's send result.
     */
    void onCommandSend(ICommand command, int type);

    void updateSessionStatus(String ip, int port);

    void onProgressMessage(ICommandReceive received);

    IMinaSocket getMinaSocket();
}
