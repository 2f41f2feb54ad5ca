/*
 * Binds a list of TBDevice entries to RecyclerView rows. An entry named "add" gets the add-item
 * layout, and every other entry gets a device row. The caller's selection map, keyed by device id,
 * is shared with the adapter: rows read it to tick their checkboxes, and a long press adds to it
 * and posts an EventBus event. setOperation switches the edit mode that shows the checkboxes and
 * rebinds every row.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.bean.XgEvent;
import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 设备RecyclerView适配器.
 */
public class DeviceListAdapter extends BaseRvAdapter<TBDevice> {

    /*设备Item*/
    public static final int TYPE_DEVICE = 0;
    /*最后添加Item*/
    public static final int TYPE_ADD = 2;

    /**
     * Edit mode flag, false by default. It changes only through setOperation and is read on every
     * bind and inside the long-press listener.
     */
    private boolean isOperation = false;

    private List<TBDevice> data;
    /**
     * Selected devices keyed by device id. The constructor stores the caller's map reference, so
     * entries added here are seen by the caller and the other way round.
     */
    private Map<String, TBDevice> map;

    public DeviceListAdapter(Context context, List<TBDevice> data, Map<String, TBDevice> map) {
        super(context, data);
        this.data = data;
        this.map = map;
    }

    /**
     * 是否开启当前模式
     *
     * @param is 是/否
     */
    public void setOperation(boolean is) {
        isOperation = is;
        // Rebinds every row so checkbox visibility follows the new mode.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose device name is exactly "add" marks the add row, and every other name is a
        // device row. The name must be non-null here.
        if (data.get(position).getDeviceName().equals("add")) {
            return TYPE_ADD;
        } else {
            return TYPE_DEVICE;
        }
    }

    @Override
    public int getLayoutViewId(int viewType) {
        if (viewType == TYPE_ADD)
            return R.layout.device_list_item_add;
        else
            return R.layout.device_list_item_device_list;
    }

    @Override
    public void convert(BaseRvHolder holder, TBDevice entity, int position) {
        // Only device rows are filled in; the add row uses its layout as is.
        if (getItemViewType(position) == TYPE_DEVICE) {
            ImageView image = holder.getView(R.id.iv_device_list_item_device_image);
            ImageView onlineIcon = holder.getView(R.id.iv_device_online_icon);
            TextView name = holder.getView(R.id.tv_device_list_device_name);
            TextView status = holder.getView(R.id.tv_device_list_device_status);
            ImageView newDevice = holder.getView(R.id.iv_device_list_new);
            TextView roomName = holder.getView(R.id.text_room_name);
            View line = holder.getView(R.id.line);
            CheckBox checkBox = holder.getView(R.id.cb_device);

            //判断是否为新设备
            if (TextUtils.isEmpty(SPHelper.getDeviceUid()) || TextUtils.isEmpty(entity.getDeviceUid())) {
                // If either the stored uid string or this device's uid is empty, the new-device
                // badge is hidden.
                newDevice.setVisibility(View.GONE);
            } else {
                // This is a substring test, e.g. a stored value "A1,B2" and a device uid "B2"
                // makes the badge VISIBLE.
                if (SPHelper.getDeviceUid().contains(entity.getDeviceUid())) {
                    newDevice.setVisibility(View.VISIBLE);
                } else {
                    newDevice.setVisibility(View.GONE);
                }
            }
            //编辑状态是否显示
            checkBox.setVisibility(isOperation ? View.VISIBLE : View.GONE);
            // The checked state is read from the shared map on each bind rather than kept in the
            // view, so recycled rows show the right state.
            checkBox.setChecked(map.containsKey(entity.getDeviceId()));
            // The checkbox is not clickable, so it never toggles itself; selection changes go
            // through the map.
            checkBox.setClickable(false);
            //长按进入编辑模式，并选中该设备
            holder.itemView.setOnLongClickListener(v -> {
                // In edit mode the press returns false, so it is not consumed and nothing is
                // added.
                if (isOperation) return false;
                // Selects the pressed device and posts the delete-operation event carrying it.
                // This listener leaves isOperation unchanged.
                map.put(entity.getDeviceId(), entity);
                XgEvent event = new XgEvent();
                event.setAction(Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW);
                event.setObjArg(entity);
                EventBus.getDefault().post(event);
                return true;
            });

            //是否显示房间分割线
            line.setVisibility(TextUtils.isEmpty(entity.getRoomName()) ? View.GONE : View.VISIBLE);
            // The room name is set even when empty, which clears text left over from a recycled
            // row.
            roomName.setText(entity.getRoomName());

            //设备列表样式
            image.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            TBDevice device = getItem(position);

            name.setText(device.getDeviceName());
            String imageUrl = device.getImagePath();

            // A path ending in "_icon" is treated as a drawable resource name in this package,
            // e.g. "lamp_icon" is resolved through getIdentifier. An unknown name yields id 0.
            if (imageUrl.endsWith("_icon")) {
                int resId = context.getResources().getIdentifier(device.getImagePath(), "drawable", context.getPackageName());
                Glide
                        .with(context)
                        .load(resId)
                        .into(image);
            } else {
                // Any other path is loaded by Glide, with the default equipment image shown while
                // loading and on failure.
                Glide
                        .with(context)
                        .load(device.getImagePath())
                        .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                        .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                        .into(image);
            }
            //设备在线状态
            if (device.isOnline()) {
                status.setText(R.string.device_text_for_status_on_line);
                status.setTextColor(context.getResources().getColor(R.color.color_4c88ff));
            } else {
                status.setText(R.string.device_text_for_status_off_line);
                status.setTextColor(context.getResources().getColor(R.color.color_text_hint));
            }
            // The dot is chosen from the same isOnline value as the status text, so the dot and
            // the text always agree.
            Glide.with(onlineIcon)
                    .load(device.isOnline()?R.drawable.shape_device_online_dot:R.drawable.shape_device_offline_dot)
                    .into(onlineIcon);
        } else if (getItemViewType(position) == TYPE_ADD) {

        }
    }
}
