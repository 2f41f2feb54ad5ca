/*
 * Sends heartbeats on a single-thread scheduler and counts consecutive send failures per server.
 * start schedules one RunnableHeartbeat run 20 s later and registers as its observer; each
 * notification reaches update, which schedules the next run 20 s on, so runs chain while started.
 * updateCount is fed each send result and disconnects the Mina socket for a server after too many
 * failures in a row. stop clears counters, detaches the observer, shuts the executor down and
 * drops the singleton.
 */
package com.velrivik.tsmart.tcp;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.tsmart.tcp.hearter.IHeartbeatManager;
import com.velrivik.tsmart.tcp.hearter.RunnableHeartbeat;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HeartbeatManager implements IHeartbeatManager, Observer {

    /**
     * Consecutive failure count per "ip_port" key; a successful send removes the entry.
     */
    private Map<String, Integer> heartError;
    private static HeartbeatManager manager;
    private RunnableHeartbeat mRunnableHeartbeat;
    private ScheduledExecutorService executorService;
    /**
     * A 20 000 ms delay before each heartbeat run.
     */
    private final int delayTime = 20 * 1000;
    private boolean start;

    private HeartbeatManager() {
        heartError = new HashMap<>();
        mRunnableHeartbeat = new RunnableHeartbeat();
    }

    static HeartbeatManager getInstance() {
        if (manager == null) {
            // Double-checked creation, locking on CommandManager.class as SerialManager also does.
            synchronized (CommandManager.class) {
                if (manager == null) {
                    manager = new HeartbeatManager();
                }
            }
        }
        return manager;
    }

    void init() {
        // nothing to do now
    }

    void release() {
        stop();
    }

    /**
     * the method to start send the heartbeat
     *
     * @param externalIp uid of the heartbeat
     */
    @Override
    public void start(String externalIp) {
        // A second start while running is ignored, so the uid stays the one given first.
        if (!isStart()) {
            mRunnableHeartbeat.addObserver(this);
            mRunnableHeartbeat.setUid(externalIp);
            start = true;
            executorService = Executors.newSingleThreadScheduledExecutor();
            // Only one run is scheduled here; later runs are scheduled from update.
            executorService.schedule(mRunnableHeartbeat, delayTime, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * the method to stop send the heartbeat
     */
    @Override
    public void stop() {
        start = false;
        heartError.clear();
        mRunnableHeartbeat.deleteObserver(this);
            if (executorService != null) {
                executorService.shutdownNow();
        }
        executorService = null;
        // The singleton is cleared, so the next getInstance builds a new manager with a fresh
        // runnable.
        manager = null;
    }

    /**
     * Count the times of the heartbeat send fail
     * serverIp external IP
     * serverPort command Port
     * sendResult  result code
     *
     * @return false when the connection was dropped after too many failures
     */
    @Override
    public boolean updateCount(String serverIp, int serverPort, int sendResult) {
        // When not started, results are ignored and true is returned.
        if (isStart()) {
            String key = getKey(serverIp, serverPort);
            int count = 0;
            if (sendResult == 0) {
                remove(key);
            } else {
                if (heartError.containsKey(key)) {
                    count = heartError.get(key);
                    count++;
                    // Failures 1 to 5 are stored; the sixth in a row makes count 6, which drops
                    // the key, disconnects that ip and port, and returns false.
                    if (count > 5) {
                        remove(key);
                        if (MinaSocketFactory.getMinaSocket() != null) {
                            MinaSocketFactory.getMinaSocket().disconnect(serverIp, serverPort);
                        }
                        return false;
                    } else {
                        heartError.put(key, count);
                    }
                } else {
                    heartError.put(key, 1);
                }
            }
        }
        return true;
    }

    /**
     * the method remove the config of the key
     */
    private void remove(String key) {
        heartError.remove(key);
    }

    private String getKey(String serverIp, int serverPort) {
        return serverIp + "_" + serverPort;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (isStart()) {
            // Reschedules only while started, so notifications after stop do not restart the
            // chain.
            executorService.schedule(mRunnableHeartbeat, delayTime, TimeUnit.MILLISECONDS);
        }
    }

    private boolean isStart() {
        return start;
    }
}
