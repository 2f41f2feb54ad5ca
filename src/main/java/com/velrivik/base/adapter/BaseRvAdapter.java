/*
 * Generic adapter: the subclass supplies a layout per view type and binds each row in convert.
 * onBindViewHolder attaches the optional item and child click listeners before convert, and both
 * setters trigger a full rebind so existing rows pick them up. The constructor and updateList keep
 * list and data pointing to one list.
 */
package com.velrivik.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.BaseRvHolder;

import java.util.List;

/**
 * 通用RecyclerView适配器：子类给出布局并在convert中绑定数据
 */
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseRvHolder> {
    protected Context context;
    protected List<T> list;
    // Java子类使用的名字，与list是同一个列表
    protected List<T> data;

    private OnRvItemClickListener onRvItemClickListener;
    private OnRvViewInItemClickListener onRvViewInItemClickListener;
    /**
     * Empty by default, so no child view gets a click listener until
     * setOnRvViewInItemClickListener supplies ids.
     */
    private int[] viewInItemIds = new int[0];

    public BaseRvAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.data = list;
    }

    @LayoutRes
    public abstract int getLayoutViewId(int viewType);

    public abstract void convert(BaseRvHolder h, T entity, int position);

    @Override
    public BaseRvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRvHolder(LayoutInflater.from(context).inflate(getLayoutViewId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseRvHolder h, final int position) {
        if (onRvItemClickListener != null) {
            // The position is captured at bind time, so a click reports where the row was last
            // bound; with no listener nothing is set here.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRvItemClickListener.onItemClick(v, position);
                }
            });
        }
        if (onRvViewInItemClickListener != null) {
            for (int id : viewInItemIds) {
                View view = h.itemView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRvViewInItemClickListener.onViewInItemClick(v, position);
                        }
                    });
                }
            }
        }
        // Positions past the end of list reach convert with a null entity.
        convert(h, position < list.size() ? list.get(position) : null, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        // Unlike onBindViewHolder, this does not guard the index and throws for positions outside
        // the list.
        return list.get(position);
    }

    /**
     * 替换数据并刷新
     */
    @SuppressWarnings("unchecked")
    public void updateList(List<?> newList) {
        // The element type is not checked here; a mismatch only shows once convert uses an item.
        this.list = (List<T>) newList;
        this.data = this.list;
        notifyDataSetChanged();
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        this.onRvItemClickListener = listener;
        notifyDataSetChanged();
    }

    /**
     * item中指定id的子view的点击
     */
    public void setOnRvViewInItemClickListener(OnRvViewInItemClickListener listener, int... viewIds) {
        this.onRvViewInItemClickListener = listener;
        this.viewInItemIds = viewIds;
        notifyDataSetChanged();
    }

    public interface OnRvItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnRvViewInItemClickListener {
        void onViewInItemClick(View view, int position);
    }
}
