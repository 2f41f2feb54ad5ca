/*
 * Walks the client's wait queue and reports the serial of each command whose isTimeout is true
 * through sendTimeout. It then calls the client's checkTimeout, which the comment ties to a
 * three-second check.
 */
package com.velrivik.lib.mqtt;

/**
 * 判断消息发送是否超时的线程
 */
public class CheckoutTimeoutRunnable implements Runnable
{
    private MqttClientImpl mClient;

    public CheckoutTimeoutRunnable(MqttClientImpl mClient)
    {
        this.mClient = mClient;
    }

    @Override
    public void run()
    {
        if (mClient != null)
        {
            //移除超过发送时间为发送的指令
            for (MqttCommand command : mClient.getWaitQueue().values())
            {
                if (command.isTimeout())
                {
                    if (mClient != null)
                        mClient.sendTimeout(command.getSerial());
                }
            }
        }
        //每隔3秒判断一下，是否有超时，
        if (mClient != null)
            mClient.checkTimeout();
    }
}
