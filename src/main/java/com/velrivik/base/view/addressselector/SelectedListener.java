/*
 * Called when selection ends, with the chosen option of each level in level order.
 */
package com.velrivik.base.view.addressselector;

import java.util.ArrayList;

/**
 * 选择完成，按层级给出每一级选中的项
 */
public interface SelectedListener {
    void onAddressSelected(ArrayList<ISelectAble> selectAbles);
}
