/*
 * Handles three kinds of message on one Looper thread: send completed, reply received, and session
 * request completed. Send completions move commands into the command manager's wait queue, or end
 * them with a callback. Replies are matched to waiting commands by serial, and unmatched replies
 * go to the registered push receivers. Heartbeat results feed the heartbeat manager, and session
 * results clear or announce keys in KeyCache. The send queue, wait queue, serial manager and
 * KeyCache are shared with the sending side, and the order of messages on the looper decides how a
 * command's send and reply are paired.
 */
package com.velrivik.tsmart.tcp.receive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ServerDataCallback;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.entity.CommandReceive;
import com.velrivik.tsmart.tcp.hearter.IHeartbeatManager;
import com.velrivik.tsmart.tcp.other.ISerialManager;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收命令处理线程。负责处理命令发送完成、命令接收到服务器返回结果时的相关业务。
 *
 */
public class CommandReceivedHandler extends Handler {
    //本进程发送消息的类型
    private final int type_send = 1;
    //本进程接收消息的类型
    private final int type_Rec = 2;

    /**
     * The third message kind, posted by sendMsgSession, which carries the result of a session
     * request.
     */
    private final int type_Session = 3;

    //服务器主动推送的数据的接收者
    private List<ServerDataCallback> mDataCallbacks;
    /**
     * Counts failures with result 259 across all servers. Only handleNetException reads and resets
     * it.
     */
    private int tcpErrorCount = 0;

    public CommandReceivedHandler(Looper looper) {
        super(looper);
        mDataCallbacks = new ArrayList<ServerDataCallback>();
    }

    /**
     * 增加 服务器主动发送命令 的接收者
     * @param dataCallback
     */
    public void addDataCallback(ServerDataCallback dataCallback) {
        this.mDataCallbacks.add(dataCallback);
    }

    public List<ServerDataCallback> getDataCallback(){
        return mDataCallbacks;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case type_send://执行命令后的返回值处理

                // The command is removed from both queues first, so a single serial is never left
                // in both or counted twice.
                ICommand command = (ICommand) msg.obj;
                //指令发送完成
                getCommandManager().removeSendCommand(command.getSerial());
                //指令从等待队列中移除
                getCommandManager().removeWaitCommand(command.getSerial());
                // On success, any cmdType other than 1 (the heartbeat uses 0) waits for a reply
                // keyed by serial. Type 1 ends here, and its callback gets a receive built from
                // the command with result 0.
                if(command.getSendResult() == 0){
                    //需要等待返回数据的指令先进入等待队列，之后等待回调处理
                    if(command.getCmdType() != 1){
                        getCommandManager().getWaitCommands().put(command.getSerial(), command);
                    }else {
                        if (command.getPayloadCallback() != null) {
                            //执行命令返回信息，包括成功与失败
                            command.getPayloadCallback().onProgressMessage(getCommandReceive(command));
                        }
                    }
                }else{
                    // For a failed send, the serial is passed to updateSerial, whatever kind of
                    // command it was.
                    getSerialManager().updateSerial(command.getSerial());
                    if(command.getCmd() == 3){
                        //心跳数据：更新心跳计数，然后给心跳管理
                        boolean isContinue = getHeartbeatManager().updateCount(command.getIp(), command.getPort(), command.getSendResult());
                        if(!isContinue){
                            //心跳出现异常，移除该服务器的SessionId
                            KeyCache.instance().removeSessionId(command.getIp(), command.getPort());
                        }
                    }else {
                        // The same command object is submitted again, and no callback is made for
                        // this attempt.
                        if(command.getSendResult() == 261) {
                            //session 失效了，重新提交指令
                            MyLogger.commLog().i("SESSION_INVALID");
                            getCommandManager().submitCommand(command);
                        } else {
                            //发送失败，处理网络异常
                            handleNetException(command);
                            //指令发送时就失败，指令还是会回调的
                            if (command.getPayloadCallback() != null) {
                                //执行命令返回信息，包括成功与失败
                                command.getPayloadCallback().onProgressMessage(getCommandReceive(command));
                            }
                        }
                    }
                }
                break;
            case type_Rec://接收消息后返回值处理
                // Every reply passes its serial to updateSerial before its cmd is examined.
                ICommandReceive commandReceive = (ICommandReceive) msg.obj;

                //更新序号
                getSerialManager().updateSerial(commandReceive.getSerial());

                //session申请的回复
                if(commandReceive.getCmd() == 0){
                    //session申请的数据，不回调，带有key时通知观察者
                    if(commandReceive.getResult() == 0){//成功获取SessionId
                        // The key is announced only if the reply matches a command still waiting
                        // and carries a non-empty "key". Observers then receive "ip_port".
                        ICommand removedCmd = getCommandManager().removeWaitCommand(commandReceive.getSerial());
                        if(removedCmd != null){
                            String key = commandReceive.getJsonObject().optString("key");
                            if(!TextUtils.isEmpty(key)){
                                getKeyCache().notifChange(commandReceive.getIp(), commandReceive.getPort());
                            }
                        }
                    }
                }
                //返回心跳
                else if(commandReceive.getCmd() == 3){
                    //心跳数据：更新心跳计数，然后给心跳管理
                    getHeartbeatManager().updateCount(commandReceive.getIp(), commandReceive.getPort(), commandReceive.getResult());

                    // The heartbeat reply's count is updated first; removing its wait entry ends
                    // the command, and no callback runs.
                    getCommandManager().removeWaitCommand(commandReceive.getSerial());
                }else{
                    //从发送管理中移除，使命令结束
                    ICommand waitCommand = getCommandManager().removeWaitCommand(commandReceive.getSerial());
                    // The reply arrived before the send-completion message: the command is still
                    // in the send queue and not yet waiting. The message is copied, because the
                    // original is recycled after handleMessage, and posted again every 10 ms until
                    // the send message has moved the command.
                    if (waitCommand == null && getCommandManager().getSendCommands().containsKey(commandReceive.getSerial())) {
                        //应答先于发送完成到达：稍后再处理，等命令进入等待队列
                        sendMessageDelayed(Message.obtain(msg), 10);
                        break;
                    }
                    if(waitCommand != null){
                        if(waitCommand.getPayloadCallback() != null){
                            //执行命令的返回信息
                            waitCommand.getPayloadCallback().onProgressMessage(commandReceive);
                        }
                    }
                    else {
                        // 服务器主动推送数据
                        for (ServerDataCallback dataCallback : mDataCallbacks){
                            if(dataCallback != null){
                                dataCallback.onServerReceiveData(commandReceive);
                            }
                        }
                    }
                }
                break;

            case type_Session:
                ICommand cmd = (ICommand) msg.obj;
                // The session status is updated first, whether or not the request succeeded.
                getCommandManager().updateSessionStatus(cmd.getIp(), cmd.getPort());
                if(cmd.getSendResult() != 0){
                    // A failure clears the keys of every server. It then counts the error, ends
                    // the request, and fails every command held in the suspend queue for this
                    // ip/port with 259, so that each caller still gets a callback.
                    KeyCache.instance().clearAll();
                    this.handleNetException(cmd);
                    //将指令完成
                    getCommandManager().getWaitCommands().remove(cmd.getSerial());
                    CommandFactory.getSerialManager().updateSerial(cmd.getSerial());
                    //所有进入挂起队列的指令都将返回
                    for(ICommand newcmd : getCommandManager().removeSuspendCommand(cmd.getIp(), cmd.getPort())){
                        CommandFactory.getSerialManager().updateSerial(newcmd.getSerial());
                        newcmd.setSendResult(259);
                        MyLogger.commLog().i("MSG_SESSION error:" + newcmd.getCmd());
                        if(newcmd.getPayloadCallback() != null){
                            newcmd.getPayloadCallback().onProgressMessage(this.getCommandReceive(newcmd));
                        }
                    }
                }else {
                    //申请session成功，添进指令等待队列
                    getCommandManager().getWaitCommands().put(cmd.getSerial(), cmd);
                }
                break;
        }
    }

    /**
     * 使用在命令执行返回中，例如发送失败时的返回（不是接收命令时）
     * @param command
     * @return
     */
    private ICommandReceive getCommandReceive(ICommand command){
        // Builds a reply from the command itself for sends that got no server reply. The result
        // field carries the send result, so callbacks see 0 or the failure code.
        ICommandReceive commandReceive = new CommandReceive();
        commandReceive.setSerial(command.getSerial());
        commandReceive.setIp(command.getIp());
        commandReceive.setCmd(command.getCmd());
        commandReceive.setPort(command.getPort());
        commandReceive.setMessage(command.getMessage());
        commandReceive.setJsonObject(command.getJsonObject());
        commandReceive.setResult(command.getSendResult());
        return commandReceive;
    }


    private ISerialManager getSerialManager(){
        return CommandFactory.getSerialManager();
    }

    private IHeartbeatManager getHeartbeatManager(){
        return CommandFactory.getHeartbeatManager();
    }

    private KeyCache getKeyCache(){
        return KeyCache.instance();
    }

    private ICommandManager getCommandManager(){
        return CommandFactory.getCommandManager();
    }

    //发送消息到消息接收队列
    public void sendMsgRec(ICommandReceive message){
        // The message is bound to this handler and runs on its Looper in posting order, which the
        // reply-versus-send pairing above depends on.
        Message msg = obtainMessage(type_Rec);
        msg.obj = message;
        this.sendMessage(msg);
    }

    //发送消息到发送队列
    public void sendMsgSend(ICommand command){
        Message msg = obtainMessage(type_send);
        msg.obj = command;
        this.sendMessage(msg);
    }

    //发送消息
    public void sendMsgSession(ICommand command){
        Message msg = obtainMessage(type_Session);
        msg.obj = command;
        this.sendMessage(msg);
    }

    /**
     * TCP通信如果出错，累计3次之后，自动关闭Mina连接，
     * 由Mina自动连接机制再次尝试去连接
     */
    private void handleNetException(ICommand command){
        // Only result 259 is counted. When the shared count reaches 3 the server of the third
        // failing command is disconnected and the count goes back to 0. For example, failures on
        // server A, then B, then A again disconnect A.
        if(command.getSendResult() == 259){
            tcpErrorCount++;
        }

        if(tcpErrorCount == 3){
            //断开TCP连接，让Mina自动连接机制自动连接
            MinaSocketFactory.getMinaSocket().disconnect(command.getIp(), command.getPort());
            tcpErrorCount = 0;
        }
    }

}
