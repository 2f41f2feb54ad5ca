/*
 * Records one value-added service for a device: its id, its name and an int open status. It is
 * Serializable, so it can be put into Bundles or Intents as a serialized object.
 */
package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * 设备开通的增值服务
 */
public class ServiceMarketOpen implements Serializable {

    /**
     * A fixed version id keeps instances that were already serialized readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private String serviceId;
    private String serviceName;
    private int open;

    public ServiceMarketOpen() {
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

}
