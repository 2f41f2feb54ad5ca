/*
 * Scans the manager's waiting commands and expires any whose age has passed its timeout. It
 * removes each expired command, marks it 260 and reports it as type 3. After the scan it signals
 * the manager that the check is over.
 */
package com.velrivik.tsmart.tcp.send.impl;

import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.send.ICommandManager;

import java.util.Iterator;
import java.util.Map;

public class RunnableTimeOut implements Runnable{


    @Override
    public void run() {
        if (getWaitCommands() != null){
            Iterator<Map.Entry<String,ICommand>> iterator = getWaitCommands().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String,ICommand> entry = iterator.next();
                // createTime must be in epoch milliseconds. Example: created at t with timeout
                // 5000, an entry is expired at t+5001 but not at exactly t+5000.
                if (System.currentTimeMillis() - entry.getValue().getCreateTime() > entry.getValue().getRequestConfig().getTimeout()){
                    // Removing through the iterator keeps this loop's own iteration valid, and an
                    // expired command cannot be reported twice.
                    iterator.remove();
                    entry.getValue().setSendResult(260);
                    getCommandManager().onCommandSend(entry.getValue(),3);
                }
            }
            // Only reached when the wait map is non-null.
            getCommandManager().onTimeoutCheckOver();
        }
    }

    private Map<String, ICommand> getWaitCommands() {
        return getCommandManager().getWaitCommands();
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }
}
