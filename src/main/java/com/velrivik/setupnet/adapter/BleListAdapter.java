/*
 * Shows each BleEntity as one list row whose text view holds the entity's Bluetooth name.
 */
package com.velrivik.setupnet.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velrivik.setupnet.entity.BleEntity;
import com.velrivik.tsmart.setupnet.R;

import java.util.List;

public class BleListAdapter extends BaseQuickAdapter<BleEntity, BaseViewHolder> {

  /**
   * The layout passed in must contain tv_pop_list_item, because convert looks it up on every bound
   * row.
   */
  public BleListAdapter(int layoutResId, List<BleEntity> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, BleEntity item) {
    helper.setText(R.id.tv_pop_list_item, item.getBluetoothName());
  }
}
