/*
 * Single-method callback receiving lists of TBAttribute grouped in a map under integer keys.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;
import java.util.Map;

public interface NodeAttributeUpdateCallback {
    void onNodeAttributeUpdate(Map<Integer, List<TBAttribute>> updateList);
}
