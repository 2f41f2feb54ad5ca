/*
 * View holder whose whole item view reports clicks to the RvListener, leaving subclasses to fill
 * in their views in bindHolder.
 */
package com.velrivik.base.view.linkrecycleview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项：点击整项时回调RvListener（id为项的根view的id）
 */
public abstract class RvHolder<T> extends RecyclerView.ViewHolder {
    protected RvListener listener;

    public RvHolder(View itemView, int viewType, RvListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RvHolder.this.listener != null) {
                    // The position is read at click time and is RecyclerView.NO_POSITION (-1) if
                    // the item was removed before the click was handled.
                    RvHolder.this.listener.onItemClick(v.getId(), getAdapterPosition());
                }
            }
        });
    }

    public abstract void bindHolder(T t, int position);
}
