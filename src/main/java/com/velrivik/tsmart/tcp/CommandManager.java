/*
 * Singleton that sends commands to servers only after a session exists for the server's ip and
 * port, and tracks each command until its reply or timeout. A submitted command goes straight to
 * the socket pool if KeyCache holds a session for its server. Otherwise it is parked while a
 * single session request per host is sent, and it is resubmitted when KeyCache notifies this
 * observer with that host's "ip_port" key. Send results, timeouts and parsed replies are handed to
 * a handler built on the main looper. A 5-second timeout check keeps being rescheduled while any
 * of the three command maps is non-empty. init must run before any submit, and release clears all
 * state.
 */
package com.velrivik.tsmart.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ServerDataCallback;
import com.velrivik.tsmart.tcp.entity.Command;
import com.velrivik.tsmart.tcp.entity.RequestConfig;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.receive.CommandReceivedHandler;
import com.velrivik.tsmart.tcp.receive.impl.RunnableProgressMessage;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.tcp.send.impl.RunnableGetSession;
import com.velrivik.tsmart.tcp.send.impl.RunnableSendCommand;
import com.velrivik.tsmart.tcp.send.impl.RunnableTimeOut;
import com.velrivik.tsmart.utils.MyLogger;
import com.velrivik.tsmart.utils.TbThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.SSLContext;

/**
 * 通讯命令管理类
 * 在SDK中命令的发送，结果回来的回调以及命令管理，socket的设置都是由该类交由其他经理实现的
 */
public class CommandManager implements ICommandManager, Observer, TcpConnectCallback, ReceiveDataCallback {

    /**
     * Single instance, created lazily by getInstance.
     */
    private static CommandManager manager;
    //核心接收处理类
    private CommandReceivedHandler mReceivedHandler;
    //已提交发送的命令
    private Map<String, ICommand> mCommandsSend;
    //获取session的命令
    private Map<String, ICommand> mCommandsWait;
    //等待session返回的命令
    private Map<String, ICommand> mCommandsSuspend;
    /**
     * Keyed "ip_port"; holds the session request in flight for each host so that later submits to
     * the same host do not send a second one.
     */
    private Map<String, ICommand> getSessionStatus;
    private RunnableTimeOut timeoutRunnable;
    private Handler mHandler;
    /**
     * Per-host connection listeners keyed "ip_port"; only the listener whose key matches the
     * event's ip and port is called.
     */
    private Map<String, TcpConnectCallback> mTcpConnectCallback;
    /**
     * True while timeoutRunnable is posted, so checkTimeout never queues it twice;
     * onTimeoutCheckOver and release set it back to false.
     */
    private boolean startCheckoutTimeout;
    private String source;
    private String companyId;
    private Context mContext;
    /**
     * Gate checked by most methods; the command maps stay null until the first init.
     */
    private boolean init;

    private CommandManager() {
        // Receives send results and replies and is given the main looper, the same looper as
        // mHandler.
        mReceivedHandler = new CommandReceivedHandler(Looper.getMainLooper());
        timeoutRunnable = new RunnableTimeOut();
        mHandler = new Handler(Looper.getMainLooper());
        mTcpConnectCallback = new HashMap<>(0);
    }

    static CommandManager getInstance() {
        if (manager == null) {
            synchronized (CommandManager.class) {
                if (manager == null) {
                    manager = new CommandManager();
                }
            }
        }
        return manager;
    }

    /**
     * 此处设置监听TCP连接状态的接口
     *
     * @param ip                  外网ip
     * @param port                外网端口
     * @param tcpConnectCallback  连接状态回调
     */
    @Override
    public void setTcpConnectCallback(String ip, int port, TcpConnectCallback tcpConnectCallback) {
        // A later registration for the same ip and port replaces the earlier listener.
        mTcpConnectCallback.put(ip + "_" + port, tcpConnectCallback);
    }

    @Override
    public IMinaSocket getMinaSocket() {
        return MinaSocketFactory.getMinaSocket();
    }

    @Override
    public Map<String, ICommand> getSendCommands() {
        return mCommandsSend;
    }

    @Override
    public Map<String, ICommand> getWaitCommands() {
        return mCommandsWait;
    }

    /**
     * the method must be called when app launch
     */
    void init(Context context, String source, String companyId, SSLContext sslContext) {
        // Repeated calls are ignored until release clears init, so the context, source and
        // companyId from the first call are kept.
        if (!hasInit()) {
            init = true;
            this.mContext = context;
            this.companyId = companyId;
            this.source = source;
            mCommandsSend = new Hashtable<>();
            mCommandsSuspend = new Hashtable<>();
            mCommandsWait = new Hashtable<>();
            getSessionStatus = new Hashtable<>();
            //Mina的连接超时和读写超时
            MinaSocketFactory.init(5000, 10000, sslContext);
            // Registering here routes raw socket data to progressMessage and connection events to
            // onTcpConnect and onTcpDisConnect.
            getMinaSocket().setProcessPayload(this);
            getMinaSocket().setConnectCallback(this);
            // Lets update run whenever KeyCache reports a new session.
            KeyCache.instance().addObserver(this);
            checkTimeout();
        }
    }

    /**
     * the method must be called when app end
     */
    void release() {
        // Drops a pending timeout check and any delayed session removal queued by onTcpDisConnect.
        mHandler.removeCallbacksAndMessages(null);
        startCheckoutTimeout = false;
        init = false;
        KeyCache.instance().release();
        // The maps are null if release runs before init, so clearing and stopping the heartbeat
        // are skipped then.
        if (mCommandsSuspend != null) {
            CommandFactory.getHeartbeatManager().stop();
            mCommandsSuspend.clear();
            mCommandsSend.clear();
            mCommandsWait.clear();
            getSessionStatus.clear();
        }
        mTcpConnectCallback.clear();
    }

    /**
     * 对公开的实现发送方法，该方法应该是被客户调用发送命令的
     *
     * @param command 要发送的命令
     */
    @Override
    public synchronized void submitCommand(ICommand command) {
        // A null command throws with the same message as an uninitialized manager.
        if (!hasInit() || command == null) {
            throw new IllegalArgumentException("uninitialized");
        }
        // "-1" marks a serial that is not yet assigned; a fresh serial is needed because the
        // serial is the map key.
        if ("-1".equals(command.getSerial())) {
            command.setSerial(CommandFactory.getSerialManager().getSerial());
        }
        boolean sessionId = KeyCache.instance().hasServerSessionId(command.getRequestConfig().getServerIp(), command.getRequestConfig().getServerPort());
        MyLogger.commLog().i("submitCommand--sessionId:" + sessionId + "--currentThread---" + command.getRequestConfig().getServerIp());
        if (!sessionId) {
            // Example: two commands for one server with no session are both parked here, but only
            // the first getSessionId call sends a request, because the second finds the host in
            // getSessionStatus.
            mCommandsSuspend.put(command.getSerial(), command);
            getSessionId(command.getIp(), command.getPort());
        } else {
            mCommandsSend.put(command.getSerial(), command);
            TbThreadPool.getInstance().submitSocketTask(new RunnableSendCommand(command));
        }
        // A map has just gained a command, so the timeout loop is started if it is idle.
        checkTimeout();
    }

    @Override
    public void updateSessionStatus(String ip, int port) {
        if (hasInit()) {
            // Clearing the entry lets the next getSessionId for this host send a new request.
            getSessionStatus.remove(ip + "_" + port);
        }
    }

    @Override
    public ICommand removeWaitCommand(String serial) {
        if (hasInit()) {
            return mCommandsWait.remove(serial);
        }
        return null;
    }

    /**
     * Removes and returns every parked command whose server address is ip and port; returns an
     * empty list when none match.
     */
    @Override
    public List<ICommand> removeSuspendCommand(String ip, int port) {
        List<ICommand> commands = new ArrayList<>();
        Iterator<Map.Entry<String, ICommand>> it = mCommandsSuspend.entrySet().iterator();
        String out = ip + "_" + port;
        MyLogger.commLog().i("removeSuspendCommand:" + out);
        while (it.hasNext()) {
            Map.Entry<String, ICommand> command = it.next();
            String key = getSuspendCommandKey(command.getValue());
            if (out.equals(key)) {
                it.remove();
                commands.add(command.getValue());
            }
        }
        return commands;
    }

    @Override
    public ICommand removeSendCommand(String serial) {
        if (hasInit()) {
            return mCommandsSend.remove(serial);
        }
        return null;
    }

    /**
     * Returns the first parked command whose serial matches, or null when none matches or before
     * init.
     */
    @Override
    public ICommand removeSuspendCommand(String serial) {
        if (hasInit()) {
            ICommand iCommand = null;
            Iterator<Map.Entry<String, ICommand>> it = mCommandsSuspend.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ICommand> command = it.next();
                ICommand command1 = command.getValue();
                if (command1.getSerial().equals(serial)) {
                    iCommand = command1;
                    it.remove();
                    break;
                }
            }
            return iCommand;
        }
        return null;
    }

    @Override
    public void onCommandSend(ICommand command, int type) {
        if (hasInit()) {
            MyLogger.commLog().i("onCommandSendOver:" + command.getSendResult() + "==" + command.getCmd());
            // For session requests, only failures (non-zero send result) are passed on; a success
            // is handled when KeyCache reports the session.
            if (type == EventType.TYPE_SESSION) {
                if (command.getSendResult() != 0) {
                    mReceivedHandler.sendMsgSession(command);
                }
            } else if (type == EventType.TYPE_TIMEOUT) {
                // Command 0 is the session request built by getSessionId, so its timeout takes the
                // session path.
                if (command.getCmd() == 0) {
                    mReceivedHandler.sendMsgSession(command);
                } else {
                    mReceivedHandler.sendMsgSend(command);
                }
            } else {//正常的发送回调都走这里
                mReceivedHandler.sendMsgSend(command);
            }
        }
    }

    /**
     * Builds a command 0 carrying the CmdUtil.rkCmd payload, with a 30000 ms timeout and a
     * local-only request config aimed at ip and port, then sends it on the socket pool.
     */
    private void getSessionId(String ip, int port) {
        String host = ip + "_" + port;
        MyLogger.commLog().i("getSessionId--ip_port:" + host + "==" + getSessionStatus.containsKey(host));
        boolean contains = getSessionStatus.containsKey(host);
        if (!contains) {
            ICommand getSession = new Command();
            getSession.setCmd(0);
            getSession.setJsonObject(CmdUtil.rkCmd(mContext, source, companyId));
            getSession.setCmdType(0);
            // Stored before the task is submitted, so a submit for the same host that arrives
            // meanwhile sees a request already in flight.
            getSessionStatus.put(host, getSession);
            getSession.setSerial(CommandFactory.getSerialManager().getSerial());
            mCommandsWait.put(getSession.getSerial(), getSession);
            getSession.setRequestConfig(RequestConfig.getOnlyLocalConfig());
            getSession.getRequestConfig().setTimeoutTime(30000);
            getSession.getRequestConfig().setServerIp(ip);
            getSession.getRequestConfig().setServerPort(port);
            TbThreadPool.getInstance().submitSocketTask(new RunnableGetSession(getSession, false));
        }
    }

    @Override
    public void onProgressMessage(ICommandReceive receive) {
        MyLogger.commLog().i("onProgressMessage:" + receive.getResult() + "==" + receive.getCmd());
        if (hasInit()) {
            mReceivedHandler.sendMsgRec(receive);
        }
    }

    /**
     * Clears the flag and then reschedules the check if commands remain, which forms a loop that
     * repeats every 5 seconds.
     */
    @Override
    public void onTimeoutCheckOver() {
        startCheckoutTimeout = false;
        checkTimeout();
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg is the "ip_port" key of the host that just got a session.
        MyLogger.commLog().i("update session:" + arg + "==" + Thread.currentThread().getId());
        if (hasInit() && arg != null) {
            // The session request is finished, so it is removed from the status and wait maps.
            ICommand command = getSessionStatus.remove(arg.toString());
            if (command != null) {
                mCommandsWait.remove(command.getSerial());
            }
            Iterator<Map.Entry<String, ICommand>> it = mCommandsSuspend.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ICommand> send = it.next();
                String key = getSuspendCommandKey(send.getValue());
                if (arg.toString().equals(key)) {
                    Log.i("test", "session222");
                    // With the session now in KeyCache, submitCommand moves the parked command
                    // into the send map and dispatches it.
                    submitCommand(send.getValue());
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onTcpConnect(String ip, int port) {
        Log.i("test","onTcpConnect:"+ip+"=="+"hasInit："+hasInit());
        TcpConnectCallback callback = mTcpConnectCallback.get(ip + "_" + port);
        if (callback != null) {
            callback.onTcpConnect(ip, port);
        }
    }

    @Override
    public void onTcpDisConnect(final String ip, final int port) {
        Log.i("test","onTcpDisConnect:"+ip+"=="+"hasInit："+hasInit());
        if (hasInit()) {

            // Removes the cached session one second later on the main thread, so the next submit
            // to this host must request a new session.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyCache.instance().removeSessionId(ip, port);
                }
            }, 1000);
            ICommand iCommand = getSessionStatus.remove(ip + "_" + port);
            if (iCommand != null) {
                // A session request still pending for this host is reported as failed with result
                // 259.
                iCommand.setSendResult(259);
                mReceivedHandler.sendMsgSession(iCommand);
            }
            TcpConnectCallback callback = mTcpConnectCallback.get(ip + "_" + port);
            if (callback != null) {
                callback.onTcpDisConnect(ip, port);
            }
        }
    }

    void checkTimeout() {
        if (hasInit() && !startCheckoutTimeout) {
            // With all three maps empty, no check is posted; the next submitCommand restarts it.
            if (mCommandsSend.isEmpty() && mCommandsSuspend.isEmpty() && mCommandsWait.isEmpty()) {
                startCheckoutTimeout = false;
            } else {
                startCheckoutTimeout = true;
                mHandler.postDelayed(timeoutRunnable, 5 * 1000);
            }
        }
    }

    /**
     * Uses the same "ip_port" format as the session-status and callback keys and as KeyCache
     * notifications, using the command's RequestConfig server address.
     */
    private String getSuspendCommandKey(ICommand value) {
        return value.getRequestConfig().getServerIp() + "_" + value.getRequestConfig().getServerPort();
    }

    private boolean hasInit() {
        return init;
    }

    @Override
    public void progressMessage(byte[] data, String serverIp, int serverPort) {
        // Parses the bytes on the JSON pool; the task is given this manager as receiver, which is
        // how replies reach onProgressMessage.
        TbThreadPool.getInstance().submitJsonTask(new RunnableProgressMessage(data, serverIp, serverPort, this));
    }

    @Override
    public void addDataCallback(ServerDataCallback dataCallback) {
        if (mReceivedHandler != null) {
            mReceivedHandler.addDataCallback(dataCallback);
        }
    }

    @Override
    public void disconnect(String serverIp, int serverPort) {
        // Discards every tracked command for this host from all three maps without reporting
        // results, then closes the socket.
        removeCommand(serverIp, serverPort, mCommandsSuspend.entrySet().iterator());
        removeCommand(serverIp, serverPort, mCommandsSend.entrySet().iterator());
        removeCommand(serverIp, serverPort, mCommandsWait.entrySet().iterator());
        MinaSocketFactory.getMinaSocket().disconnect(serverIp, serverPort);
    }

    /**
     * Removes, through the given iterator, each entry whose server address equals serverIp and
     * serverPort.
     */
    private void removeCommand(String serverIp, int serverPort, Iterator<Map.Entry<String, ICommand>> iterator) {
        String host = serverIp + "_" + serverPort;
        while (iterator.hasNext()) {
            Map.Entry<String, ICommand> command = iterator.next();
            String key = getSuspendCommandKey(command.getValue());
            if (host.equals(key)) {
                iterator.remove();
            }
        }
    }
}
