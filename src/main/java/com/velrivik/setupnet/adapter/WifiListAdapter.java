/*
 * Lists Wi-Fi networks, showing for each one its SSID, a lock icon when a password is needed, a
 * three-level signal icon and a check mark on the selected network. Callers replace the rows
 * through refresh or addData and mark one network through setSelect, and each of these redraws the
 * whole list. A tap on a row is passed, with its position, to an optional listener.
 */
package com.velrivik.setupnet.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.setupnet.utils.CommonUtil;
import com.velrivik.tsmart.setupnet.R;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.MyViewHolder> {

    /**
     * The adapter owns this list, and getList returns this same instance, so changes made through
     * that reference show up on the next redraw.
     */
    private List<ApWifiInfo> mList = new ArrayList<>();
    /**
     * Matched against rows by SSID, not by reference, in onBindViewHolder.
     */
    private ApWifiInfo mSelect;

    private OnItemClickListener mOnItemClickListener;

    /**
     * A null or empty list clears every row.
     */
    public void refresh(List<ApWifiInfo> list){
        mList.clear();
        if (list != null && !list.isEmpty()){
            mList.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unlike refresh, a null or empty list is ignored and the current rows stay.
     */
    public void addData(List<ApWifiInfo> list) {
        if (list != null && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public void setSelect(ApWifiInfo wifiInfo){
        mSelect = wifiInfo;
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout attributes on the row's root element are not
        // applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.net_item_wifi_list,null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ApWifiInfo info = mList.get(position);
        // The check mark appears only when both SSIDs are non-empty and equal, so two empty SSIDs
        // never match.
        if (mSelect != null && !TextUtils.isEmpty(mSelect.getSsid()) && !TextUtils.isEmpty(info.getSsid()) && info.getSsid().equals(mSelect.getSsid())){
            holder.mImageSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mImageSelect.setVisibility(View.GONE);
        }

        // The lock is hidden only when the network needs no password.
        if (info.isEmptyPassword()){//密码为空
            holder.mImageWifiLock.setVisibility(View.GONE);
        }else{
            holder.mImageWifiLock.setVisibility(View.VISIBLE);
        }

        holder.mTextSsid.setText(CommonUtil.ssidToString(info.getSsid()));

        // Thresholds are in dBm: an RSSI of -40 shows three bars, -60 shows two (the range -52
        // down to -75 inclusive), and -80 shows one.
        if (info.getRssi() >= -52) {
            holder.mImageWifiSignal.setImageResource(R.drawable.add_wifi_3);
        } else if (-52 > info.getRssi() && info.getRssi() >= -75) {
            holder.mImageWifiSignal.setImageResource(R.drawable.add_wifi_2);
        } else {
            holder.mImageWifiSignal.setImageResource(R.drawable.add_wifi_1);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<ApWifiInfo> getList() {
        return mList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView mImageSelect;
        private TextView mTextSsid;
        private ImageView mImageWifiLock;
        private ImageView mImageWifiSignal;

        public MyViewHolder(View v) {
            super(v);
            mImageSelect = v.findViewById(R.id.image_select);
            mTextSsid = v.findViewById(R.id.text_ssid);
            mImageWifiLock = v.findViewById(R.id.image_wifi_lock);
            mImageWifiSignal = v.findViewById(R.id.image_wifi_signal);
            // One listener per row view, set at creation, so recycled holders keep it without
            // being set again.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while no listener is set.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v,getPosition());
                    }
                }
            });
        }
    }


    /**
     * Implemented by callers to react to a tap; the position indexes into the list returned by
     * getList.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
