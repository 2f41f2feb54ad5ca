/*
 * List adapter that shows each option's name in a simple text view and marks one position as
 * selected. It works with the ISelectAble items passed in.
 */
package com.velrivik.base.view.addressselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivik.base.R;

import java.util.List;

/**
 * 一级可选项的列表适配器，选中项显示为选中状态
 */
public class SelectAdapter extends BaseAdapter {
    private final List<ISelectAble> data;
    /**
     * -1 means nothing is selected yet, so no row matches and no row is marked.
     */
    private int selectedIndex = -1;

    public SelectAdapter(List<ISelectAble> data) {
        this.data = data;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws every row, so the old selected row is cleared and the new one is marked.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ISelectAble getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the option's own id as the row id, so the list's item id matches what is passed on
        // as preId.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one. The layout's root must be a TextView for this
        // cast to hold.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_view, parent, false));
        tv.setText(getItem(position).getName());
        // The selected state lets a state-list colour or background in the row layout highlight
        // the chosen option.
        tv.setSelected(position == selectedIndex);
        return tv;
    }
}
