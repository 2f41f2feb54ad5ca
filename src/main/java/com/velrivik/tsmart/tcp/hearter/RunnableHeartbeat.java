/*
 * Sends one heartbeat to each connected server and then tells observers that a round has run. For
 * every connected TcpClient held by the Mina socket factory, it builds a heartbeat command that
 * carries the uid set through setUid and aims it at that client's ip and port. It then hands the
 * command to the shared command manager. Observers are notified once per run whenever the socket
 * factory exists, even if no client was connected.
 */
package com.velrivik.tsmart.tcp.hearter;

import android.util.Log;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.tcp.send.IRequestConfig;

import java.util.Observable;

/**
 * 定时发送心跳
 * 
 *
 */
public class RunnableHeartbeat extends Observable implements Runnable{
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        // Without a socket instance nothing is sent and observers are not notified for this run.
        if(MinaSocketFactory.getMinaSocket() != null){
            for(TcpClient client : MinaSocketFactory.getMinaSocket().getTcpClients().values()){
                if(client.isConnect()){
                    ICommand command = CmdUtil.heartbeatServerCmd(uid);
                    IRequestConfig requestConfig = command.getRequestConfig();
                    // The server address is taken from the client, so the reply and the heartbeat
                    // count are tied to that ip/port pair.
                    requestConfig.setServerIp(client.getIp());
                    requestConfig.setServerPort(client.getPort());
                    Log.i("test", "session444");
                    getCommandManager().submitCommand(command);
                }
            }

            // setChanged must come first, or Observable.notifyObservers does nothing.
            setChanged();
            notifyObservers();
        }
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }

}
