/*
 * Popup menu for choosing the network setup method, Bluetooth or Wi-Fi. initView looks up the
 * views once, and setPopView attaches click handlers to the two rows. A tap moves the check mark,
 * reports the choice to the listener given through setSelectMethodPopListener, then dismisses the
 * popup.
 */
package com.velrivik.setupnet.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velrivik.base.view.BasePopWindow;
import com.velrivik.tsmart.setupnet.R;

public class PopWindowNetSetupMenu extends BasePopWindow {
    private Activity mContext;
    private ViewHolder holder;
    private SelectMethodPopListener selectMethodPopListener;

    public PopWindowNetSetupMenu(Activity context) {
        super(context);

        mContext = context;
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_net_setup_menu;
    }

    @Override
    protected void initView(View view) {
        if (holder == null) {
            holder = new ViewHolder(view);
        }
    }

    /**
     * holder must already exist here, so initView has to run first. Choices are reported only to
     * selectMethodPopListener.
     */
    @Override
    protected <D> void setPopView(OperationPopListener listener, D... objs) {
        holder.cl_ble_method.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the hidden check mark's space in the layout, so
                // the rows do not shift.
                holder.iv_menu_check_wifi.setVisibility(View.INVISIBLE);
                holder.iv_menu_check_ble.setVisibility(View.VISIBLE);
                if (selectMethodPopListener != null){
                    // Code 0 means the Bluetooth row was chosen and 1 the Wi-Fi row. With no
                    // listener set, a tap still updates the marks and closes the popup.
                    selectMethodPopListener.onSelectMethod(0);
                }
                dismissPopWindow();
            }
        });
        holder.cl_wifi_method.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                holder.iv_menu_check_wifi.setVisibility(View.VISIBLE);
                holder.iv_menu_check_ble.setVisibility(View.INVISIBLE);
                if (selectMethodPopListener != null){
                    selectMethodPopListener.onSelectMethod(1);
                }
                dismissPopWindow();
            }
        });
    }

    /**
     * The field is read when a row is tapped, so setting or replacing the listener takes effect on
     * the next tap.
     */
    public void setSelectMethodPopListener(SelectMethodPopListener selectMethodPopListener) {
        this.selectMethodPopListener = selectMethodPopListener;
    }

    public void dismissPopWindow() {
        dismissPop();
    }

    /**
     * Finds the icons, labels and clickable rows once in the inflated layout, and the click
     * handlers are attached to the rows.
     */
    private class ViewHolder {
        ImageView iv_menu_check_ble, iv_menu_check_wifi;
        TextView tv_wifi_setup, tv_menu_ble_setup;
        ConstraintLayout cl_ble_method, cl_wifi_method;

        ViewHolder(View view) {
            iv_menu_check_ble = view.findViewById(R.id.iv_menu_check_ble);
            iv_menu_check_wifi = view.findViewById(R.id.iv_menu_check_wifi);
            tv_wifi_setup = view.findViewById(R.id.tv_wifi_setup);
            tv_menu_ble_setup = view.findViewById(R.id.tv_menu_ble_setup);
            cl_ble_method = view.findViewById(R.id.cl_ble_method);
            cl_wifi_method = view.findViewById(R.id.cl_wifi_method);
        }
    }

    /**
     * The default onSelectMethod does nothing, and callers override it to receive 0 or 1.
     */
    public static class SelectMethodPopListener extends OperationPopListener {
        public void onSelectMethod(int method){

        }
    }
}
