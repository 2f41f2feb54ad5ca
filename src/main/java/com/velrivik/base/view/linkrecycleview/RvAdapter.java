/*
 * Base adapter that inflates the layout a subclass picks for each view type, wraps it in the
 * subclass's RvHolder and binds each list element to it by position.
 */
package com.velrivik.base.view.linkrecycleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 联动列表的适配器：子类按类型给出布局和RvHolder
 */
public abstract class RvAdapter<T> extends RecyclerView.Adapter<RvHolder> {
    protected Context mContext;
    protected List<T> list;
    protected RvListener listener;

    public RvAdapter(Context mContext, List<T> list, RvListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    protected abstract int getLayoutId(int type);

    protected abstract RvHolder getHolder(View v, int type);

    @Override
    public RvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the item the parent's layout params;
        // RecyclerView attaches the view itself later.
        return getHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false), viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RvHolder holder, int position) {
        holder.bindHolder(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is not reached with it.
        return list == null ? 0 : list.size();
    }
}
