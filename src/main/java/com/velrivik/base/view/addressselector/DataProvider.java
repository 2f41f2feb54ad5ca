/*
 * Supplies the options for one level of a cascading selection, given the level index and the id
 * chosen one level up. The result is sent back asynchronously through a receiver.
 */
package com.velrivik.base.view.addressselector;

import java.util.List;

/**
 * 按层级提供数据：currentDeep为层级（从0开始），preId为上一级选中项的id
 */
public interface DataProvider {
    void provideData(int currentDeep, int preId, DataReceiver receiver);

    interface DataReceiver {
        void send(List<ISelectAble> data);
    }
}
