/*
 * Interface through which a tapped push notification's message body is handed to its handler.
 */
package com.velrivik.messagecenter.views

import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity

/**
 * 通知点击监听类
 */
interface ITopPushClickListener {
    fun onNotificationClick(message: TBPushMessageBodyEntity)
}
