/*
 * Hands out random serial strings and remembers recently used ones so they are not reissued.
 * uselessSerials maps a serial to a millisecond timestamp, and entries more than 70 s past that
 * stamp are purged on each getSerial. release saves the live entries to the "serials" shared
 * preferences, and init loads them back and empties the file, so blocked serials survive a
 * restart.
 */
package com.velrivik.tsmart.tcp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrivik.tsmart.tcp.other.ISerialManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SerialManager implements ISerialManager {

    /**
     * A 70 000 ms window, used when loading, saving and purging.
     */
    private final int time = 60 * 1000 + 10 * 1000;
    private Context context;
    /**
     * Values are timestamps stored as decimal strings; Long.valueOf throws if one is not.
     */
    private Map<String, String> uselessSerials;
    private static SerialManager manager;

    private SerialManager() {
        uselessSerials = new HashMap<>();
    }

    static SerialManager getInstance() {
        if (manager == null) {
            synchronized (CommandManager.class) {
                if (manager == null) {
                    manager = new SerialManager();
                }
            }
        }
        return manager;
    }

    /**
     * 初始化，读取序列号
     *
     * @param context 上下文
     */
    void init(Context context) {
        this.context = context;
        if (context != null) {
            SharedPreferences serials = context.getSharedPreferences("serials", context.MODE_PRIVATE);
            Set<? extends Map.Entry<String, ?>> entries = serials.getAll().entrySet();
            long currentTime = 0;
            for (Map.Entry<String, ?> entry : entries) {
                currentTime = System.currentTimeMillis();
                long v = Long.valueOf((String) entry.getValue());
                // Keeps entries whose stamp is less than 70 s in the past; stamps in the future
                // give a negative difference and are kept too.
                if (currentTime - v < time) {
                    uselessSerials.put(String.valueOf(entry.getKey()), "" + (String) entry.getValue());
                }
            }
            SharedPreferences.Editor editor = serials.edit();
            // The file is emptied after loading; release writes it again.
            editor.clear();
            editor.apply();
            Log.i("test","read uselessSerials:"+uselessSerials.size());
        }
    }

    /**
     * 保存序列号，保留期限为70s
     */
    void release() {
        if (context != null) {
            Log.i("test","save uselessSerials:"+uselessSerials.size());
            SharedPreferences serials = context.getSharedPreferences("serials", context.MODE_PRIVATE);
            Set<Map.Entry<String, String>> entries = uselessSerials.entrySet();
            long currentTime = 0;
            for (Map.Entry<String, String> entry : entries) {
                currentTime = System.currentTimeMillis();
                long v = Long.valueOf((String) entry.getValue());
                // Uses the same 70 s test as init, so only entries still blocked are saved, each
                // applied with its own editor.
                if (currentTime - v < time) {
                    serials.edit().putString(entry.getKey(), entry.getValue()).apply();
                }
            }
        }
    }

    /**
     * 获取序列号，序列号不能重复
     *
     * @return 新的序列号
     */
    @Override
    public String getSerial() {
        String out = "0";
        for (int i = 0; i < 30; i++) {
            // Math.random() in [0,1) times Integer.MAX_VALUE plus 1, truncated, gives 1 to
            // 2147483647.
            out = "" + (long) (Math.random() * (Integer.MAX_VALUE) + 1);
            // On a clash it waits 3 ms and tries again; after 30 clashes the last value is used
            // anyway.
            if (uselessSerials.containsKey(out)) {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        // Stamped 350 000 ms ahead, so with the 70 s window the serial stays blocked for about 420
        // s.
        uselessSerials.put(out, String.valueOf(System.currentTimeMillis() + 5 * 60 * 1000 + 50 * 1000));
        clearTimeoutSerials();
        return out;
    }

    /**
     * 修改序列号的过期时间，使其可以重复使用
     *
     * @param serial 序列号
     */
    @Override
    public void updateSerial(String serial) {
        // Stamping with the current time lets the serial be purged 70 s later instead of after the
        // longer hold set in getSerial.
        uselessSerials.put(serial, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 清理过期的序列号
     */
    private void clearTimeoutSerials() {
        Set<Map.Entry<String, String>> entries = uselessSerials.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            long currentTime = System.currentTimeMillis();
            long v = Long.valueOf((String) entry.getValue());
            // Entries strictly older than 70 s are removed through the iterator, which avoids a
            // ConcurrentModificationException during the loop.
            if (currentTime - v > time) {
                Log.i("test","clearTimeoutSerials:");
                iterator.remove();
            }
        }
    }

}
