/*
 * Popup that shows a titled list of BLE devices and reports the tapped entry. initView builds the
 * adapter around the data list once. setPopView then refills that same list from its arguments and
 * refreshes the adapter, so the views are reused on each show.
 */
package com.velrivik.setupnet.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velrivik.base.view.BasePopWindow;
import com.velrivik.setupnet.adapter.BleListAdapter;
import com.velrivik.setupnet.entity.BleEntity;
import com.velrivik.tsmart.setupnet.R;

import java.util.ArrayList;

public class PopWindowForBle extends BasePopWindow {
    private Activity mContext;
    private ViewHolder holder;
    private ArrayList<BleEntity> data;
    private BleListAdapter mAdapter;

    public PopWindowForBle(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_list;
    }

    @Override
    protected void initView(View view) {
        // The adapter must exist before ViewHolder, because its constructor attaches mAdapter to
        // the RecyclerView. The null check stops a repeated initView from replacing them.
        if (holder == null) {
            mAdapter = new BleListAdapter(R.layout.item_pop_list, data = new ArrayList<>());
            holder = new ViewHolder(view);
        }
        setPopWidth(-1);
        setOutsideTouchable(false);
    }

    /**
     * objs[0] must be the title String and objs[1] an ArrayList of BleEntity. A wrong type is
     * caught and printed, and if objs[1] is the wrong type the list has already been cleared.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <D> void setPopView(final OperationPopListener listener, D... objs) {
        try {
            String title = (String) objs[0];
            holder.tvListPopTitle.setText(title);
            // Clearing and refilling in place keeps the adapter's reference to data valid, so
            // notifyDataSetChanged picks up the new entries.
            data.clear();
            data.addAll((ArrayList<BleEntity>) objs[1]);
            mAdapter.notifyDataSetChanged();
            // The handler casts listener to OperationListPopListener only when a row is tapped, so
            // callers must pass that subclass. position indexes the refilled data list.
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    ((OperationListPopListener) listener).onItemClick(data.get(position));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopWindow() {
        dismissPop();
    }

    private class ViewHolder {
        TextView tvListPopTitle;
        RecyclerView rvListPop;

        ViewHolder(View view) {
            tvListPopTitle = view.findViewById(R.id.tv_for_pop_title);
            rvListPop = view.findViewById(R.id.rv_for_pop_list);
            rvListPop.setLayoutManager(new LinearLayoutManager(mContext));
            rvListPop.setAdapter(mAdapter);
        }
    }

    /**
     * The default onItemClick does nothing, and callers override it to receive the tapped
     * BleEntity.
     */
    public static class OperationListPopListener extends OperationPopListener {
        public void onItemClick(BleEntity bleEntity) {

        }
    }
}
