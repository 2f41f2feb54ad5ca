/*
 * Observable that holds the latest map of data-point records; setTBAttribute marks it changed, and
 * notifyObservers then passes that same map to each registered observer.
 */
package com.velrivik.tsmart.cloud.entity;

import java.util.Map;
import java.util.Observable;

/**
 * 设备数据点更新的观察对象，notifyObservers 时把本次更新的数据点交给观察者
 */
public class TBObserver extends Observable {

    private Map<String, TBAttributeRec> tbAttribute;

    public Map<String, TBAttributeRec> getTBAttribute() {
        return tbAttribute;
    }

    public void setTBAttribute(Map<String, TBAttributeRec> tbAttribute) {
        this.tbAttribute = tbAttribute;
        setChanged();
    }

    @Override
    public void notifyObservers() {
        // Observable notifies only once per setChanged, so a second call without a new set reaches
        // no observer.
        super.notifyObservers(tbAttribute);
    }
}
