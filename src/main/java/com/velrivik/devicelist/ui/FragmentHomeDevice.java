/*
 * Runs the home screen for the current family: a title bar with a family picker, a weather panel,
 * and one tab per room, each tab holding a FragmentRoomDeviceList. Loading is a chain through the
 * view model's LiveData. The family list triggers the device request for the current family, that
 * result triggers the room request, and the rooms rebuild the tab fragments. Weather is requested
 * only when the current family has coordinates, and its result in turn asks for the family
 * address. XgEvent broadcasts restart parts of this chain or lock the controls, and the fragment
 * posts sticky FamilyEvent and FamilyRoomEvent objects between being registered with EventBus in
 * initData and unregistered in onDestroy.
 */
package com.velrivik.devicelist.ui;

import android.location.Address;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velrivik.base.BaseFragment;
import com.velrivik.base.RequestPermission;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.bean.FamilyRoomEvent;
import com.velrivik.base.bean.XgEvent;
import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.view.CommonPopupWindow;
import com.velrivik.base.view.DialogCommonEntity;
import com.velrivik.base.view.MaxHeightRecyclerView;
import com.velrivik.base.view.NoScrollViewPager;
import com.velrivik.devicelist.adapter.FamilyListAdapter;
import com.velrivik.devicelist.adapter.TabFragmentAdapter;
import com.velrivik.devicelist.vm.DeviceListVM;
import com.velrivik.lib.mqtt.MqttConnectCallback;
import com.velrivik.tsmart.AppMqtt;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.cloud.entity.WeatherResult;
import com.velrivik.tsmart.devicelist.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * rootView, vm and statusBarHeight are not declared here and come from BaseFragment; vm must be
 * set before initData and initLiveData run.
 */
public class FragmentHomeDevice extends BaseFragment<DeviceListVM> {
    private TextView mTextTitle;
    private TextView mTextFamilyManagement;
    private ImageView mImageAdd;
    private ImageView mImageScan;
    private ImageView mImageRoomManagement;
    private TabLayout mTabLayout;
    private ConstraintLayout mLayoutWeather;
    private TextView mTextSettingLocationTip;
    private TextView mTextSettingLocation;
    private TextView mTvWeatherDisabled;
    private ImageView mTvWeatherIcon;
    private TextView mTvWeatherValue;
    private TextView mTvLocation;
    private TextView mTvTempValue;
    private TextView mTvHumidityValue;
    private ConstraintLayout mClFamilyWeather;
    private NoScrollViewPager mViewPager;
    private SmartRefreshLayout mRefreshView;
    private AppBarLayout mAppBarLayout;
    /**
     * Shared by reference with the FamilyListAdapter built in showFamilyList and refilled in place
     * by the family observer, so a popup click position indexes straight into it.
     */
    private List<FamilyEntity> mFamilyList = new ArrayList<>();
    /**
     * TabFragmentAdapter receives this exact list in initUi, so it is cleared and refilled rather
     * than replaced; its index matches the ViewPager page index, which the add-device click relies
     * on.
     */
    private List<FamilyRoomEntity> mFamilyRoomList = new ArrayList<>();
    /**
     * One fragment per room, kept in the same order as mFamilyRoomList; it is also held by the
     * pager adapter.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private MaxHeightRecyclerView mRvFamilyList;
    private ConstraintLayout mTitleBar;
    /**
     * Last weather result, kept so a temperature-unit change can redraw the panel without a new
     * request; it may be null.
     */
    private WeatherEntity mWeatherEntity;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initUi() {
        mTitleBar = rootView.findViewById(R.id.title_bar);
        mTextTitle = rootView.findViewById(R.id.text_title);
        mImageAdd = rootView.findViewById(R.id.image_add);
        mImageScan = rootView.findViewById(R.id.image_scan);
        // Moves the title bar below the status bar at once, while the top margin keeps that offset
        // on later layout passes.
        mTitleBar.setTop(statusBarHeight);
        ((ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams())
                .topMargin = statusBarHeight;
        mLayoutWeather = rootView.findViewById(R.id.layout_weather);
        mTextSettingLocationTip = rootView.findViewById(R.id.text_setting_location_tip);
        mTextSettingLocation = rootView.findViewById(R.id.text_setting_location);
        mTvWeatherDisabled = rootView.findViewById(R.id.tv_weather_disabled);
        mClFamilyWeather = rootView.findViewById(R.id.cl_family_weather);
        mTvWeatherIcon = rootView.findViewById(R.id.image_weather_icon);
        mTvWeatherValue = rootView.findViewById(R.id.tv_weather_value);
        mTvLocation = rootView.findViewById(R.id.tv_location);
        mTvTempValue = rootView.findViewById(R.id.tv_temp_value);
        mTvHumidityValue = rootView.findViewById(R.id.tv_humidity_value);
        mTabLayout = rootView.findViewById(R.id.tabLayout_device_list);
        mViewPager = rootView.findViewById(R.id.view_pager_device);
        mRefreshView = rootView.findViewById(R.id.refresh_fragment_container);
        mAppBarLayout = rootView.findViewById(R.id.appBarLayout);
        mImageRoomManagement = rootView.findViewById(R.id.image_room_management);
        mImageRoomManagement.setVisibility(View.VISIBLE);
        // The adapter gets the field lists themselves, so a clear and addAll followed by
        // notifyDataSetChanged is enough to change the pages.
        mViewPager.setAdapter(new TabFragmentAdapter(mFragments, mFamilyRoomList,
                getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        // Pull-to-refresh restarts the whole chain from the family list; the spinner is stopped by
        // finishRefresh in the family observer when the list is null, or in the room observer
        // otherwise.
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                vm.getFamilyList();
            }
        });
        // Only pull-down refresh is used; the load-more footer is turned off.
        mRefreshView.setEnableLoadMore(false);
    }

    /**
     * With true, the app bar's first child gets scroll plus exit-until-collapsed flags, so it
     * scrolls away down to its minimum height; with false it gets the no-scroll flag.
     */
    private void banAppBarScroll(boolean isScroll) {
        View appBarScrollView = mAppBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) appBarScrollView.getLayoutParams();
        if (isScroll) {
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            appBarScrollView.setLayoutParams(lp);
        } else {
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        }
    }


    /**
     * 显示加入家庭请求对话框
     */
    private void waitJoin(final FamilyEntity familyEntity) {
        // Both buttons answer the same invite id through familyInviteAccept and close the dialog;
        // the family list reloads once the accept LiveData delivers a non-null result.
        DialogCommonEntity entity = new DialogCommonEntity();
        entity.title = getString(R.string.user_invite_to_family);
        entity.titleSize = 18;
        entity.titleColor = ContextCompat.getColor(getContext(), R.color.color_text_normal);
        // userType 1 picks the first hint format and any other value picks the second; both take
        // the sender and then the family name. After that, every occurrence of the fixed Chinese
        // family-name literal is replaced with the localized user_family text.
        entity.msg = (familyEntity.getUserType() == 1
                ? String.format(getString(R.string.user_invite_to_family_hint), familyEntity.getSender(), familyEntity.getFamilyName())
                : String.format(getString(R.string.user_invite_to_family_hint2), familyEntity.getSender(), familyEntity.getFamilyName()))
                .replaceAll("我的家庭", getString(R.string.user_family));
        entity.msgColor = ContextCompat.getColor(getContext(), R.color.color_text_hint);
        entity.msgGravity = Gravity.CENTER;
        entity.msgSize = 14;

        entity.leftBtnText = getString(R.string.user_refused_join);
        entity.leftTextColorRes = R.color.color_text_hint;
        entity.leftClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing sends 2 as the second argument.
                vm.familyInviteAccept(familyEntity.getInviteId(), 2);
                DialogUtil.dismissDialog();
            }
        };

        entity.rightBtnText = getString(R.string.user_accept_invite);
        entity.rightTextColorRes = R.color.color_text_garnet;
        entity.rightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting sends 1 as the second argument.
                vm.familyInviteAccept(familyEntity.getInviteId(), 1);
                DialogUtil.dismissDialog();
            }
        };
        DialogUtil.showCommonTipDialog(getContext(), entity);
    }

    @Override
    protected void initData() {
        // The fragment stays registered for XgEvent until onDestroy; the first family request then
        // starts the load chain.
        EventBus.getDefault().register(this);
        vm.getFamilyList();
    }

    @Override
    protected void initListener() {
        mTextSettingLocation.setOnClickListener(this);
        mTvLocation.setOnClickListener(this);
        mImageRoomManagement.setOnClickListener(this);
        mTextTitle.setOnClickListener(this);
        mImageAdd.setOnClickListener(this);
        mImageScan.setOnClickListener(this);
        // The callback is set on the AppMqtt singleton and reads this fragment's rootView. Status
        // 0 hides the no-network banner, and any other status shows it.
        AppMqtt.instance().setConnectCallback(new MqttConnectCallback() {
            @Override
            public void onConnectChange(int status, String des) {
                rootView.findViewById(R.id.fl_no_network).setVisibility(status == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void initLiveData() {
        vm.getFamilyListLiveData().observe(this, new Observer<List<FamilyEntity>>() {
            @Override
            public void onChanged(List<FamilyEntity> familyEntities) {
                // A null list only stops the refresh spinner. A non-null list is copied in place,
                // devices are requested for the current family, the title and weather are
                // refreshed, and a sticky FamilyEvent is posted so subscribers that register later
                // still get the current family.
                if (familyEntities != null) {
                    mFamilyList.clear();
                    mFamilyList.addAll(familyEntities);
                    // vm.getCurrentFamily() must be non-null once a list has arrived; the chain
                    // continues in the device observer.
                    vm.getDeviceList(vm.getCurrentFamily().getId());
                    updateFamilyUI();
                    FamilyEvent event = new FamilyEvent();
                    event.setFamilyEntity(vm.getCurrentFamily());
                    EventBus.getDefault().postSticky(event);
                } else {
                    mRefreshView.finishRefresh();
                }
            }
        });
        vm.getDeviceListLiveData().observe(this, new Observer<List<TBDevice>>() {
            @Override
            public void onChanged(List<TBDevice> tbDevices) {
                // The device list itself is not used here; its arrival only triggers the room
                // request for the current family.
                vm.getFamilyRoomList(getContext(), vm.getCurrentFamily().getId());
            }
        });
        vm.getFamilyRoomLiveData().observe(this, new Observer<List<FamilyRoomEntity>>() {
            @Override
            public void onChanged(List<FamilyRoomEntity> familyRoomEntities) {
                // Fragments are recreated one per room in room order, so tab i shows
                // mFamilyRoomList.get(i). The offscreen limit equals the room count, which keeps
                // every room page alive. finishRefresh runs whether or not the list was null.
                if (familyRoomEntities != null) {
                    mFamilyRoomList.clear();
                    mFamilyRoomList.addAll(familyRoomEntities);
                    mFragments.clear();
                    for (int i = 0; i < mFamilyRoomList.size(); i++) {
                        mFragments.add(FragmentRoomDeviceList.newInstance(vm.getCurrentFamily(), mFamilyRoomList.get(i)));
                    }
                    mViewPager.getAdapter().notifyDataSetChanged();
                    mViewPager.setOffscreenPageLimit(mFragments.size());
                    // This is posted so it runs after TabLayout has rebuilt its tabs from the
                    // adapter change. It reselects the tab at the pager's current item, and
                    // getTabAt returns null if that index no longer exists, for example after a
                    // room was removed.
                    mTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            TabLayout.Tab tab = mTabLayout.getTabAt(mViewPager.getCurrentItem());
                            if (tab != null) {
                                tab.select();
                            }
                        }
                    });
                }
                mRefreshView.finishRefresh();
            }
        });
        vm.getFamilyInviteAcceptLiveData().observe(this, new Observer<JsonObject>() {
            @Override
            public void onChanged(JsonObject jsonObject) {
                // A non-null reply to accept or refuse reloads the family list, so an accepted
                // family appears in it.
                if (jsonObject != null) {
                    vm.getFamilyList();
                }
            }
        });
        vm.getFamilyLocationLiveData().observe(this, new Observer<FamilyLocation>() {
            @Override
            public void onChanged(FamilyLocation familyLocation) {
                // Writes the new coordinates onto the current family object. updateFamilyUI then
                // finds them non-empty and requests weather. The path is
                // TAG_FOR_FAMILY_LOCATION_CHANGE, then getFamilyLocation, then this observer, then
                // getFamilyWeather.
                vm.getCurrentFamily().setLongitude(familyLocation.getLongitude());
                vm.getCurrentFamily().setLatotide(familyLocation.getLatitude());
                updateFamilyUI();
            }
        });
        vm.getFamilyWeatherLiveData().observe(this, new Observer<WeatherEntity>() {
            @Override
            public void onChanged(WeatherEntity weatherEntity) {
                // The weather is drawn first, then the address lookup fills the location label.
                updateWeather(weatherEntity);
                vm.getFamilyAddress();
            }
        });
        vm.getGetFamilyAddressLiveData().observe(this, new Observer<Address>() {
            @Override
            public void onChanged(Address address) {
                // Uses the most specific non-empty field in the order sub-locality, locality,
                // admin area, country; if all are empty, the label keeps its previous text.
                if(!TextUtils.isEmpty(address.getSubLocality())){
                    mTvLocation.setText(address.getSubLocality());
                }else if(!TextUtils.isEmpty(address.getLocality())){
                    mTvLocation.setText(address.getLocality());
                }else if(!TextUtils.isEmpty(address.getAdminArea())){
                    mTvLocation.setText(address.getAdminArea());
                }else if(!TextUtils.isEmpty(address.getCountryName())){
                    mTvLocation.setText(address.getCountryName());
                }
            }
        });
    }

    /**
     * Called from the weather observer and again on a temperature-unit change with the stored
     * entity, which may be null.
     */
    private void updateWeather(WeatherEntity weatherEntity) {
        mWeatherEntity = weatherEntity;
        // mLayoutWeather is hidden on both paths; the visible weather content lives in
        // mClFamilyWeather.
        mLayoutWeather.setVisibility(View.GONE);

        // Needs a non-null entity with at least one result, and only the first result is shown.
        if (weatherEntity != null && weatherEntity.getResults().size() > 0) {
            mTextSettingLocationTip.setVisibility(View.GONE);
            mTextSettingLocation.setVisibility(View.GONE);
            mTvWeatherDisabled.setVisibility(View.GONE);
            mClFamilyWeather.setVisibility(View.VISIBLE);
            WeatherResult weatherResult = weatherEntity.getResults().get(0);
            // The icon is looked up by the name "weather_" plus the condition code. getIdentifier
            // returns 0 for an unknown name, and setImageResource(0) leaves the view without an
            // image.
            int resId = getResources().getIdentifier("weather_" + weatherResult.getNow().getCode(), "drawable", getContext().getPackageName());
            mTvWeatherIcon.setImageResource(resId);
            mTvWeatherValue.setText(weatherResult.getNow().getText());
            //温度换算一下值
            int temp = Integer.parseInt(weatherResult.getNow().getTemperature());
            // temp came from parseInt, so a non-integer temperature string throws before this
            // point. With the Fahrenheit preference, the value is C × 1.8 + 32 truncated toward
            // zero: 21 gives 69.8, shown as 69℉, and -5 gives 23℉.
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_TEMPERATURE_TEMP_F", false)) {
                mTvTempValue.setText((int) ((temp * 1.8F) + 32.0F) + "℉");
            } else {
                mTvTempValue.setText(temp + "℃");
            }
            mTvHumidityValue.setText(weatherResult.getNow().getHumidity() + "%");

        } else {
            // With no data, the disabled text is shown and both the detail block and the
            // set-location prompt are hidden.
            mTextSettingLocationTip.setVisibility(View.GONE);
            mTextSettingLocation.setVisibility(View.GONE);
            mTvWeatherDisabled.setVisibility(View.VISIBLE);
            mClFamilyWeather.setVisibility(View.GONE);

        }
    }


    /**
     * Called after each family list load and after a location change; it reads everything from
     * vm.getCurrentFamily(), which must be non-null.
     */
    private void updateFamilyUI() {
        if ("我的家庭".equals(vm.getCurrentFamily()
                .getFamilyName())) {
            mTextTitle.setText(getString(R.string.user_family));
        } else {
            mTextTitle.setText(vm.getCurrentFamily().getFamilyName());
        }
        // userType 0 or 3 gets the add-device icon and a tappable location label with an arrow.
        // Other types get no add icon (resource 0) and a disabled label with no drawable.
        if (vm.getCurrentFamily().getUserType() == 0
                || vm.getCurrentFamily().getUserType() == 3) {
            mImageAdd.setImageResource(R.drawable.selector_add_device_icon);
            mTvLocation.setEnabled(true);
            TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, R.drawable.home_icon_right, 0);
        } else {
            mImageAdd.setImageResource(0);
            mTvLocation.setEnabled(false);
            TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, 0, 0);
        }
        String longitude = vm.getCurrentFamily().getLongitude();
        String latotide = vm.getCurrentFamily().getLatotide();
        // Without both coordinates, no weather is requested: types 0 and 3 see the set-location
        // prompt, and others only have the weather layout hidden. With coordinates, weather is
        // requested and updateWeather decides the display.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latotide)) {
            if (vm.getCurrentFamily().getUserType() == 0
                    || vm.getCurrentFamily().getUserType() == 3) {
                mLayoutWeather.setVisibility(View.GONE);
                mTextSettingLocationTip.setVisibility(View.VISIBLE);
                mTextSettingLocation.setVisibility(View.VISIBLE);
                mTvWeatherDisabled.setVisibility(View.GONE);
                mClFamilyWeather.setVisibility(View.GONE);

            } else {
                mLayoutWeather.setVisibility(View.GONE);
            }
        } else {
            vm.getFamilyWeather(vm.getCurrentFamily().getId());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The title opens the family popup only when a current family exists, since showFamilyList
        // reads its id.
        if (v.getId() == mTextTitle.getId()
                || (mTextFamilyManagement != null && v.getId() == mTextFamilyManagement.getId())) {
            if (vm.getCurrentFamily() != null) {
                showFamilyList();
            }
        } else if (v.getId() == mImageRoomManagement.getId()) {
            if (vm.getCurrentFamily() != null) {
                RouterRuler.getInstance().startRoomManagementActivity(getContext(), vm.getCurrentFamily());
            }
        } else if (v.getId() == mTextSettingLocation.getId() || v.getId() == mTvLocation.getId()) {
            if (vm.getCurrentFamily() != null) {
                RouterRuler.getInstance().startFamilyLocationActivity(getContext(), vm.getCurrentFamily());
            }
        } else if (v.getId() == mImageAdd.getId()) {
            // Needs at least one room. The room under the current page replaces any earlier sticky
            // FamilyRoomEvent before the add-device screen opens. The index works because page
            // order matches mFamilyRoomList.
            if (!mFamilyRoomList.isEmpty()) {
                EventBus.getDefault().removeStickyEvent(FamilyRoomEvent.class);
                FamilyRoomEvent event = new FamilyRoomEvent();
                event.setFamilyRoomEntity(mFamilyRoomList.get(mViewPager.getCurrentItem()));
                EventBus.getDefault().postSticky(event);
                RouterRuler.getInstance().startAddDeviceActivity(getContext(), false);
            }
        } else if (v.getId() == mImageScan.getId()) {
            // Camera permission is left to the host activity when it implements RequestPermission;
            // otherwise the tap does nothing.
            if (getActivity() instanceof RequestPermission) {
                ((RequestPermission) getActivity()).onRequestCameraPermission();
            }
        }
    }

    /**
     * 家庭列表弹窗：点选家庭切换为当前家庭，待加入的家庭先接受或拒绝邀请
     */
    private void showFamilyList() {
        // A new list and popup are built on every open; the adapter shares mFamilyList and is told
        // the current family id.
        mRvFamilyList = new MaxHeightRecyclerView(getContext());
        mRvFamilyList.setLayoutManager(new LinearLayoutManager(getContext()));
        FamilyListAdapter adapter = new FamilyListAdapter(getContext(), mFamilyList);
        adapter.setCurrentFamilyId(vm.getCurrentFamily().getId());
        mRvFamilyList.setAdapter(adapter);
        final CommonPopupWindow popup = new CommonPopupWindow.Builder(getContext())
                .view(mRvFamilyList)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .inAnimation(TextViewUtils.getTranslateAnimation(-1, 0, 300, new AccelerateDecelerateInterpolator()))
                .outAnimation(TextViewUtils.getTranslateAnimation(0, -1, 300, new AccelerateDecelerateInterpolator()))
                .build();
        // The popup closes first. A family with flag 2 opens the invite dialog. Any other family
        // becomes current by id, and reloading the list reruns the chain and reposts FamilyEvent.
        adapter.setOnRvItemClickListener((view, position) -> {
            popup.dismiss();
            FamilyEntity family = mFamilyList.get(position);
            if (family.getFlag() == 2) {
                waitJoin(family);
            } else {
                vm.setCurrentFamily(family.getId());
                vm.getFamilyList();
            }
        });
        // The popup drops down anchored under the title bar.
        popup.showAsDropDown(mTitleBar);
    }

    /**
     * Runs on the main thread, so view changes here are allowed whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(XgEvent event) {
        // Device and room changes both restart from the device request, which re-fetches rooms.
        // Family changes restart from the family list, and a location change goes through
        // getFamilyLocation to a new weather request.
        if ("com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE".equals(event.getAction())) {
            vm.getDeviceList(vm.getCurrentFamily().getId());
        } else if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE".equals(event.getAction())) {
            vm.getFamilyList();
        } else if ("com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE".equals(event.getAction())) {
            vm.getDeviceList(vm.getCurrentFamily().getId());
        } else if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE".equals(event.getAction())) {
            vm.getFamilyLocation(vm.getCurrentFamily().getId());
        } else if (Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW.equals(event.getAction())) {
            // While the delete operation is shown, the location label, room management, tab taps,
            // pager swiping and pull refresh are locked, so the current room page cannot change.
            mTvLocation.setEnabled(false);
            TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, 0, 0);
            mImageRoomManagement.setEnabled(false);
            tabEnabled(false);
            mViewPager.isScroll = false;
            mRefreshView.setEnableRefresh(false);
        } else if (Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE.equals(event.getAction())) {
            // Unlocking applies the same role rule as updateFamilyUI, so types 0 and 3 get the
            // tappable location label back.
            if (vm.getCurrentFamily().getUserType() == 0
                    || vm.getCurrentFamily().getUserType() == 3) {
                mTvLocation.setEnabled(true);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, R.drawable.home_icon_right, 0);
            } else {
                mTvLocation.setEnabled(false);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, 0, 0);
            }
            mImageRoomManagement.setEnabled(true);
            tabEnabled(true);
            mViewPager.isScroll = true;
            mRefreshView.setEnableRefresh(true);
        } else if (Constant.EVENT_ACTION_FOR_TEMP_CHANGE.equals(event.getAction())) {
            //温度单位切换刷新
            updateWeather(mWeatherEntity);
        }
    }

    /**
     * Treats the TabLayout's first child as the LinearLayout holding the tab views; the cast
     * depends on that internal structure.
     */
    public void tabEnabled(boolean isEnable) {
        //拿到tabLayout的mTabStrip属性
        LinearLayout mTabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        // Only clickability changes, so tabs still look the same but ignore taps; the pager swipe
        // is locked separately by the caller.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(isEnable);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sticky events are removed before unregistering, so screens that subscribe later do not
        // receive this fragment's last family or room.
        EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
        EventBus.getDefault().removeStickyEvent(FamilyRoomEvent.class);
        EventBus.getDefault().unregister(this);
    }
}
