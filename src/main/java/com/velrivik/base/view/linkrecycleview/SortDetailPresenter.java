package com.velrivik.base.view.linkrecycleview;

/**
 * 联动列表右侧（产品详情）的presenter；数据由Fragment的参数给出，不另外请求
 */
public class SortDetailPresenter {
}
