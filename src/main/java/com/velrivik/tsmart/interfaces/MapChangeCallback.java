package com.velrivik.tsmart.interfaces;

public interface MapChangeCallback {
    /**
     * 地图更新回调
     * @param mapList 地图列表(地图id为key)
     */
    void onMapChange(String mapSetId, String mapList);

    /**
     * 路线地图更新回调
     * @param mapId 地图id
     * @param pathList 路线地图列表
     */
    void onPathChange(String mapId, String pathList);
}
