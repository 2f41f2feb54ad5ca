/*
 * Shows one flat list of products mixed with section titles. Each item's isTitle flag gives view
 * type 0, a title layout showing only the name, or view type 1, a detail layout showing the name
 * and an image loaded with Glide. getItemViewType, getLayoutId, the holder constructor and
 * bindHolder all rely on the same 0 and 1 codes, so they must change together.
 */
package com.velrivik.setupnet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivik.base.view.linkrecycleview.RvAdapter;
import com.velrivik.base.view.linkrecycleview.RvHolder;
import com.velrivik.base.view.linkrecycleview.RvListener;
import com.velrivik.tsmart.cloud.entity.TBProduct;
import com.velrivik.tsmart.setupnet.R;

import java.util.List;

public class ProductAdapter extends RvAdapter<TBProduct> {

  public ProductAdapter(Context mContext,
      List<TBProduct> mList, RvListener listener) {
    super(mContext, mList, listener);
  }

  @Override
  protected int getLayoutId(int type) {
    switch (type) {
      case 0:
        return R.layout.item_product_title;
      case 1:
        return R.layout.net_item_product_detail;
      default:
        break;
    }
    // Reached only for types other than 0 or 1, which getItemViewType never returns; those fall
    // back to the detail layout.
    return R.layout.net_item_product_detail;
  }

  @Override
  public int getItemViewType(int position) {
    // The position must be a valid index into the adapter's list, because the flag is read
    // straight from that item.
    return list.get(position).isTitle() ? 0 : 1;
  }

  @Override
  protected RvHolder getHolder(View v, int type) {
    return new ClassifyHolder(v, type, listener);
  }

  public class ClassifyHolder extends RvHolder<TBProduct> {

    TextView tvCity;
    TextView tvTitle;
    ImageView avatar;

    public ClassifyHolder(View itemView, int viewType, RvListener listener) {
      super(itemView, viewType, listener);
      // Only the views for this holder's type are looked up, and the rest stay null, so the holder
      // must later be bound with the same type.
      switch (viewType) {
        case 0:
          tvTitle = itemView.findViewById(R.id.tv_product_title);
          break;
        case 1:
          tvCity = itemView.findViewById(R.id.tv_product_name);
          avatar = itemView.findViewById(R.id.iv_product_image);
          break;
        default:
          break;
      }
    }

    @Override
    public void bindHolder(TBProduct sortBean, int position) {
      // The type is worked out again from the position instead of being read from the holder, so
      // it matches only while the item's isTitle flag agrees with the type the holder was created
      // for.
      switch (ProductAdapter.this.getItemViewType(position)) {
        case 0:
          tvTitle.setText(sortBean.getName());
          break;
        case 1:
          tvCity.setText(sortBean.getName());

          // The same drawable is shown while the image loads and when loading fails.
          int placeholderId = R.drawable.add_equipmentdefault_image;
          Glide.with(ProductAdapter.this.mContext).load(sortBean.getImage())
              .apply(RequestOptions.errorOf(placeholderId))
              .apply(RequestOptions.placeholderOf(placeholderId)).into(avatar);
          break;
        default:
          break;
      }
    }
  }
}
