/*
 * Backs a paged message list for either family messages (1001) or device messages (1002), chosen
 * once in init. init stores the category and device id, sets 20 items per page and asks the server
 * to mark that category all read; loadListData then fetches pages of the same category. Each
 * successful page is converted to MessageBean items, sorted newest first and posted to listData,
 * while failures and empty pages post null. Deletes report through deleteResult and then reload
 * page 1.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.tsmart.cloud.entity.MessageEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.SimpleDateFormat
import java.util.Date

class MessageListActivityVM : BaseListViewModel<MessageBean>() {

    private var mDeviceId: String? = null
    /**
     * Shared by the fallback time stamp and the sort parser, so every message time must follow
     * this pattern for the sort to parse it.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    // 1001：家庭消息，1002：设备消息
    private var messageType: Int = 1001

    /**
     * Receives true after a delete request succeeds and false after it fails.
     */
    var deleteResult = MutableLiveData<Boolean>()
    var messageAllReadLiveData = MutableLiveData<JsonObject>()

    /**
     * Must run before the first loadListData call, since the page size, category and device id set
     * here steer every later request; a type other than 1001 or 1002 sends no all-read request.
     */
    fun init(type: Int, deviceId: String?) {
        pageSize = 20
        messageType = type
        mDeviceId = deviceId
        when (type) {
            1001 -> {
                familyMessageAllRead()
            }
            1002 -> {
                deviceMessageAllRead()
            }
        }
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // Dispatches on the category stored by init; any other value leaves the call with only the
        // base-class work.
        when (messageType) {
            1001 -> {
                getFamilyMessage(pageIndex)
            }
            1002 -> {
                getDeviceMessage(pageIndex)
            }
        }
    }

    /**
     * 获取设备中心消息
     */
    private fun getDeviceMessage(pageIndex: Int) {
        // Device messages are scoped by mDeviceId; the server's total count is stored before the
        // page is converted.
        TSmartApi.TSmartMessage()?.deviceMessageList(mDeviceId, pageIndex, pageSize, null,
                object : HttpPageUICallback<MessageEntity>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<MessageEntity>) {
                        super.onSuccess(iHttpBaseTask, totalData, data)
                        this@MessageListActivityVM.setTotal(totalData)
                        onSuccessGetMessages(data, pageIndex)
                    }
                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
                        super.onFailure(iHttpBaseTask, code, message)
                        listData.postValue(null)
                    }
                })
    }

    /**
     * 获取家庭消息
     */
    private fun getFamilyMessage(pageIndex: Int) {
        // Family messages pass null where the device list passes a device id.
        TSmartApi.TSmartMessage()?.familyMessageList(null, pageIndex, pageSize, null,
                object : HttpPageUICallback<MessageEntity>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<MessageEntity>) {
                        super.onSuccess(iHttpBaseTask, totalData, data)
                        this@MessageListActivityVM.setTotal(totalData)
                        onSuccessGetMessages(data, pageIndex)
                    }

                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
                        super.onFailure(iHttpBaseTask, code, message)
                        listData.postValue(null)
                    }

                })
    }

    /**
     * Turns one server page into list items; an empty page posts null just as a failed request
     * does.
     */
    private fun onSuccessGetMessages(data: MutableList<MessageEntity>, pageIndex: Int) {
        if (data.isNotEmpty()) {
            val mData = arrayListOf<MessageBean>()
            data.forEach {
                mData.add(
                        MessageBean().apply {
                            id = it.id
                            title = it.title
                            // A message without a time gets the current moment in sdf format, so
                            // it sorts as the newest.
                            time = it.time ?: sdf.format(Date())
                            content = it.content
                            text = it.text
                            isRead = it.isRead
                            jumpMode = it.jumpMode
                            jumpUrl = it.jumpUrl
                            type = it.type
                            device = it.device
                            messageType = this@MessageListActivityVM.messageType
                            // Page 1 always starts with selection off; later pages copy the flag
                            // from the first item now in listData, so if the shown list is in
                            // selection mode (canSelect true), newly loaded items arrive
                            // selectable too, but none are selected.
                            if (pageIndex == 1) {
                                canSelect = false
                            } else {
                                canSelect = listData.value?.get(0)?.canSelect ?: false
                            }
                            select = false
                        }
                )
            }
            // Compares parsed milliseconds in reverse, so a message at 10:05 comes before one at
            // 09:30; only this page is ordered, not items loaded earlier.
            if (mData.size > 1) {
                mData.sortWith { o1, o2 ->
                    sdf.parse(o2.time).time.compareTo(sdf.parse(o1.time).time)
                }
            }
            listData.postValue(mData)
        } else {
            listData.postValue(null)
        }
    }

    /**
     * 删除设备中心消息
     * deviceMessage_id
     */
    fun deleteDeviceMessage(ids: String) {
        // Shows the loading state before the request; ids goes to the server unchanged.
        showLoading(true)
        TSmartApi.TSmartMessage()?.deviceMessageDelete(ids,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        super.onSuccess(iHttpBaseTask, t)
                        onSuccessDeleteMessage()
                    }

                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
                        super.onFailure(iHttpBaseTask, code, message)
                        onFailureDeleteMessage(message)
                    }
                })
    }

    /**
     * 删除家庭中心消息
     */
    fun deleteFamilyMessage(ids: String) {
        showLoading(true)
        TSmartApi.TSmartMessage()?.familyMessageDelete(ids,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        super.onSuccess(iHttpBaseTask, t)
                        onSuccessDeleteMessage()
                    }

                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
                        super.onFailure(iHttpBaseTask, code, message)
                        onFailureDeleteMessage(message)
                    }
                }
        )
    }

    /**
     * Reloading page 1 replaces the list with the server's state after the delete.
     */
    fun onSuccessDeleteMessage() {
        deleteResult.postValue(true)
        loadListData(1)
    }

    /**
     * A null failure message skips the toast but still posts false.
     */
    fun onFailureDeleteMessage(message: String?) {
        deleteResult.postValue(false)
        message?.let { showToast(it) }
    }

    /**
     * 设备中心消息全部设为已读
     */
    private fun deviceMessageAllRead() {
        // The response goes to a callback built around messageAllReadLiveData; nothing else
        // handles it here.
        TSmartApi.TSmartMessage()?.deviceMessageAllReaded(mDeviceId,
                object : HttpUICallback<JsonObject>(messageAllReadLiveData) {})
    }

    /**
     * 家庭中心消息全部设为已读
     */
    private fun familyMessageAllRead() {
        TSmartApi.TSmartMessage()?.familyMessageAllReaded(null,
                object : HttpUICallback<JsonObject>(messageAllReadLiveData) {})
    }
}
