/*
 * String keys for refrigerator attributes. Each constant's value equals its own name, so code can
 * look up or send a value by a shared key, such as ChildLock for the child lock or Error for the
 * error code.
 */
package com.velrivik.refrigeratorlib.constant

object RefrigeratorKey {
    /**
     * 运行模式
     */
    const val WorkingMode = "WorkingMode"

    /**
     * 冰箱温度
     */
    const val FridgeTemperature = "FridgeTemperature"

    /**
     * 冰箱目标温度
     */
    const val FridgeTargetTemperature = "FridgeTargetTemperature"

    /**
     * 冷冻室目标温度
     */
    const val FreezerTargetTemperature = "FreezerTargetTemperature"

    /**
     * 冷冻室当前温度
     */
    const val FreezerTemperature = "FreezerTemperature"

    /**
     * 错误码
     */
    const val Error = "Error"


    /**
     * 负载状态
     */
    const val LoadStatus = "LoadStatus"

    /**
     * CX数据
     */
    const val CX = "CX"

    /**
     * 儿童锁
     */
    const val ChildLock = "ChildLock"
}
