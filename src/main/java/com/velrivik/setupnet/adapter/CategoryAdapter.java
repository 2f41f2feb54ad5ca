/*
 * Binds product categories into a list in which exactly one row, chosen by index, is highlighted.
 * setCheckedPosition stores that index and redraws every row, and bindHolder compares each row's
 * position with it to choose the text and background colours. A category whose type name equals
 * one fixed string is shown with a string resource instead of its raw name.
 */
package com.velrivik.setupnet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrivik.base.view.linkrecycleview.RvAdapter;
import com.velrivik.base.view.linkrecycleview.RvHolder;
import com.velrivik.base.view.linkrecycleview.RvListener;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.setupnet.R;

import java.util.List;

public class CategoryAdapter extends RvAdapter<TBProductCategory> {

  /**
   * Starts at the int default of 0, so the first row is highlighted until setCheckedPosition is
   * called.
   */
  private int checkedPosition;

  public void setCheckedPosition(int checkedPosition) {
    this.checkedPosition = checkedPosition;
    // A full refresh is needed so that both the previously highlighted row and the new one are
    // rebound with their colours.
    notifyDataSetChanged();
  }

  public CategoryAdapter(Context mContext, List<TBProductCategory> mList,
      RvListener mListener) {
    super(mContext, mList, mListener);
  }

  @Override
  protected int getLayoutId(int type) {
    return R.layout.net_item_category_list;
  }

  @Override
  protected RvHolder getHolder(View v, int type) {
    return new SortHolder(v, type, listener);
  }

  private class SortHolder extends RvHolder<TBProductCategory> {

    private TextView tvName;
    private View mView;

    SortHolder(View itemView, int viewType, RvListener listener) {
      super(itemView, viewType, listener);
      mView = itemView;
      tvName = itemView.findViewById(R.id.tv_category);
    }

    @Override
    public void bindHolder(TBProductCategory categoryEntity, int position) {
      // Putting the constant first keeps a null type name from throwing; such a row takes the else
      // branch.
      if ("冰箱".equals(categoryEntity.getTypeName())) {
        tvName.setText(CategoryAdapter.this.mContext.getString(R.string.refrigerator));
      } else {
        tvName.setText(categoryEntity.getTypeName());
      }

      // Both colours are set in each branch because holders are recycled; leaving one out would
      // keep a stale highlight from a row bound earlier.
      if (position == CategoryAdapter.this.checkedPosition) {
        tvName.setTextColor(ContextCompat.getColor(CategoryAdapter.this.mContext, R.color.color_text_garnet));
        mView.setBackgroundColor(ContextCompat.getColor(CategoryAdapter.this.mContext, R.color.white));
      } else {
        tvName.setTextColor(ContextCompat.getColor(CategoryAdapter.this.mContext, R.color.color_text_hint));
        mView.setBackgroundColor(ContextCompat.getColor(CategoryAdapter.this.mContext, R.color.color_page_bg));
      }
    }
  }
}
