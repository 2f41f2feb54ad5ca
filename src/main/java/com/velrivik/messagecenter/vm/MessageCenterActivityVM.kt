package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.MessageEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 消息中心
 */
class MessageCenterActivityVM : BaseListViewModel<TBDevice>() {
    val mUnReadMap = HashMap<String, Boolean>()
    val isFamilyMessageUnReadLiveData = MutableLiveData<Boolean>()
    val isDeviceMessageUnReadLiveData = MutableLiveData<HashMap<String, Boolean>>()
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartDevice()?.deviceAll(object : HttpPageUICallback<TBDevice>(listData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<TBDevice>) {
                super.onSuccess(iHttpBaseTask, totalData, data)
                mUnReadMap.clear()
                data.forEachIndexed { index, tbDevice ->
                    isDeviceMessageUnRead(index, data.size, tbDevice)
                }
            }
        })
        isFamilyMessageUnRead()
    }

    private fun isFamilyMessageUnRead() {
        TSmartApi.TSmartMessage()?.familyMessageList(
            null,
            1, 1, 0,
            object : HttpPageUICallback<MessageEntity?>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<MessageEntity?>) {
                    super.onSuccess(iHttpBaseTask, totalData, data)
                    isFamilyMessageUnReadLiveData.postValue(data.isNotEmpty())
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
                    super.onFailure(iHttpBaseTask, code, message)
                    isFamilyMessageUnReadLiveData.postValue(false)
                }
            }
        )
    }

    private fun isDeviceMessageUnRead(index: Int, size: Int, tbDevice: TBDevice) {
        TSmartApi.TSmartMessage()?.deviceMessageList(
            tbDevice.deviceId,
            1, 1, 0,
            object : HttpPageUICallback<MessageEntity?>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<MessageEntity?>) {
                    super.onSuccess(iHttpBaseTask, totalData, data)
                    mUnReadMap[tbDevice.deviceId] = data.isNotEmpty()
                    if (index == size - 1) {
                        isDeviceMessageUnReadLiveData.postValue(mUnReadMap)
                    }
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String) {
                    super.onFailure(iHttpBaseTask, code, message)
                    mUnReadMap[tbDevice.deviceId] = false
                    if (index == size - 1) {
                        isDeviceMessageUnReadLiveData.postValue(mUnReadMap)
                    }
                }
            }
        )
    }
}
