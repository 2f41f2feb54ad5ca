/*
 * Holds the string keys that name device data points, grouped by screen: home status, preheat,
 * custom timing, user settings, return-water correction, error information and general counters.
 * Callers pass one of these keys to read or write a point, and the existing comments give the
 * meaning of the numeric values some points carry, such as the run-mode and power-save codes.
 */
package com.velrivik.noritz.constants

/**
 * As a singleton object the keys are read as NoritzPointKey.name with no instance. Each const val
 * is inlined at its use sites, so renaming a Kotlin constant leaves lookups unchanged. Editing its
 * string text changes which device point it names.
 */
object NoritzPointKey {

    /**
     * ---------------------首页---------------------
     */
    //开机模式
    //0外出1故障2警告3工作4捕火5稳定
    const val RunModeFlg = "PARAM_ID_BOILER_WORK_MODE"

    //开机开关状态
    //0面板关闭或未连接1面板开启
    const val panelStatus = "PANEL_STATUS"

    //系统工作模式
    //2供暖3供热水
    const val heatSystemMode = "SYS_WORK_MODE"

    //供暖目标温度
    const val heatWaterTargetTemp = "PARAM_ID_BOILER_CH_TRG_TEMP"
    //供暖设置最低温度
    const val minHeatingTemp ="PARAM_ID_BOILER_CH_SET_RANGE_DOWN"
    //供暖设置最高温度
    const val maxHeatingTemp = "PARAM_ID_BOILER_CH_SET_RANGE_UP"
    //热水目标温度
    const val bathWaterTargetTemp = "PARAM_ID_BOILER_DHW_TRG_TEMP"
    //热水设置最低温度
    const val minLifeTemp ="PARAM_ID_BOILER_DHW_SET_RANGE_DOWN"
    //热水设置最高温度
    const val maxLifeTemp = "PARAM_ID_BOILER_DHW_SET_RANGE_UP"

    //外出生活水报文关
    //0关1开
    const val outModeFlag ="GOOUT_FLG"
    //外出生活水设置时间
    const val outTimeSetting ="GOOUT_MODE_TIME"

    //设备错误码
    const val errorCode = "MAL_FUNCTION"

    //热水时锁客控面板
    const val hotLock = "OVER_TEMP_LOCK"

    /**
     * ---------------------预热开关---------------------
     */
    //预热状态
    const val preHeating = "PREHEAT_ONOFF"


    /**
     * ---------------------自定义定时---------------------
     */


    //定时模式设置
    const val timingModeSetting = "CUSTOM_TIMING_MODE_SELECT"

    //定时时间设置
    const val timingTimeSetting = "CUSTOM_WARM_TIME_PERIOD"




    /**
     * ---------------------用户设置---------------------
     */
    //省电模式执行相关
    //【0】静音标准【1】低音标准【2】静音舒适【3】低音舒适
    const val powerSave = "SAVE_POWER"


    /**
     * ---------------------回水温度外修调整---------------------
     */
    //GOOUT_MODE_CORRECTING_TEMP
    const val outdoorTempFix = "GOOUT_MODE_CORRECTING_TEMP"


    /**
     * ---------------------错误信息---------------------
     */
    //当前性能
    const val fireStatus = "PARAM_ID_BOILER_FILE_STATUS"
    //当前水压
    const val waterPressure = "PARAM_ID_BOILER_WATER_PRESSURE"

    /**
     * ---------------------常规---------------------
     */
    //燃烧总时间
    const val bornTotalTime = "BOILER_BURNING_TIME"

    //总用水量  即传即用
    const val waterConsumption = "WATER_VOLUME"

    //水压报告
    const val waterPressureReport = "WATER_PRESSURE_REPORT"

    /**
     * The string is matched exactly as written, so its spelling here is the spelling the device
     * point must have.
     */
    const val maintainTime = "MAINTENACE_TIME"  //保养时间

}
