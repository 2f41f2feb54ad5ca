package com.velrivik.tsmart.mesh;

import java.io.Serializable;

/**
 * description :离线检测接口类
 */
public interface OfflineCheckTask extends Runnable, Serializable {

}
