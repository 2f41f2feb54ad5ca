package com.velrivik.tsmart.user.ui.family

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Poi
import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.FamilyLocationActivityVM
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

import org.greenrobot.eventbus.EventBus

/**
 * @desc   :家庭位置
 */
@Route(path = RouterRuler.ROUTER_PATH_FAMILY_LOCATION_ACTIVITY)
class FamilyLocationActivity : BaseActivity<FamilyLocationActivityVM>(), AMap.OnMapClickListener, AMap.OnPOIClickListener, AMap.OnMarkerClickListener, LocationSource, AMapLocationListener {

    private lateinit var aMap : AMap
    private var mLocationClient: AMapLocationClient? = null
    private lateinit var mLocationOption: AMapLocationClientOption
    private var mListener : LocationSource.OnLocationChangedListener? = null
    private var mMarker  : Marker? = null
    private lateinit var mMyLocationStyle: MyLocationStyle
    private lateinit var mFamilyEntity : FamilyEntity
    private lateinit var locationPermissionEntity: DialogCommonEntity
    private var dismiss = true

    override fun getCenterLayoutId(): Int = R.layout.user_activity_family_location

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aMap = findViewById<MapView>(R.id.map_view).map
        //设置默认放大等级
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16F))
        //按应用语言设置地图语言
        aMap.setMapLanguage(if (AppLanguageUtils.getAppLanguage().language == Languages.CHINESE.language) "zh_cn" else "en")
        //设置定位资源
        aMap.setLocationSource(this)
        //隐藏缩放按钮
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.isMyLocationEnabled = true
        //我地定位蓝点设置
        mMyLocationStyle = MyLocationStyle()
        // 设置定位蓝点的Style
        mMyLocationStyle.radiusFillColor(android.R.color.transparent) //设置定位蓝点精度圆形的填充颜色的方法。
        mMyLocationStyle.strokeColor(android.R.color.transparent) //设置定位蓝点精度圆形的边框颜色的方法。
        mMyLocationStyle.strokeWidth(0f) //设置定位蓝点精度圆形边框宽度的方法。
        mMyLocationStyle.myLocationType(5)
        //设置定位蓝点的Style
        aMap.setMyLocationStyle(mMyLocationStyle)
        aMap.setOnMarkerClickListener(this)//设置地图的Marker覆盖物点击事件监听接口。
        aMap.setOnMapClickListener(this)//设置地图的点击事件回调监听。
        aMap.setOnPOIClickListener(this)//设置地图的poi点击事件回调接口。

        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun initData() {
        //家庭信息
        mFamilyEntity = intent.getParcelableExtra<FamilyEntity>("family") ?: return finish()
        //弹框
        locationPermissionEntity =  DialogCommonEntity()
        locationPermissionEntity.title = getString(R.string.user_location_permission)
        locationPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        locationPermissionEntity.msg = getString(R.string.user_location_permission_tip)
        locationPermissionEntity.msgGravity = Gravity.CENTER
        locationPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        locationPermissionEntity.leftBtnText = getString(R.string.user_agree)
        locationPermissionEntity.leftTextColorRes = R.color.color_text_garnet
        locationPermissionEntity.leftClick = View.OnClickListener {
            //同意弹框
            permissionsManager?.requestPermissions(REQUEST_LOCATION_CODE, this,Manifest.permission.ACCESS_FINE_LOCATION)
            dismiss = false
            DialogUtil.dismissDialog()
        }
        locationPermissionEntity.dismissListener = DialogInterface.OnDismissListener {
            if (dismiss){
                vm.getLocation(mFamilyEntity)
            }
            dismiss = true
        }
        //位置不为空
        if (!TextUtils.isEmpty(mFamilyEntity.latotide) && !TextUtils.isEmpty(mFamilyEntity.longitude)){
            vm.getLocation(mFamilyEntity)
            startLoc()
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            //未同意位置权限
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                //如果没有询问是否开启
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                //拒绝
                findViewById<TextView>(R.id.text_location).text = getString(R.string.user_location_failure)
                findViewById<TextView>(R.id.text_location).setTextColor(ContextCompat.getColor(this, R.color.color_text_hint))
            }
        }else{
            vm.getLocation(mFamilyEntity)
        }
        startLoc()
    }

    override fun initUi() {
        getMTitleBar().tv_title?.text = getString(R.string.user_family_setting)
        getMTitleBar().setRight2Text(getString(R.string.common_save))
        getMTitleBar().tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, it, 0, 0, 0, 0)
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.selector_common_small_btn)
            it.setOnClickListener(this)
        }
        findViewById<TextView>(R.id.text_location).requestFocus()

    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_location).setOnClickListener(this)
        vm.getAddressLiveData.observe(this,{
            if (it != null){
                findViewById<TextView>(R.id.text_location).text =
                    if (!TextUtils.isEmpty(it.locality) && !TextUtils.isEmpty(it.subLocality)){
                        "${it.locality}${it.subLocality}"
                    }else if (!TextUtils.isEmpty(it.adminArea) && !TextUtils.isEmpty(it.locality)){
                        "${it.adminArea}${it.locality}"
                    }else if (!TextUtils.isEmpty(it.countryName) && !TextUtils.isEmpty(it.adminArea)){
                        "${it.countryName}${it.adminArea}"
                    }else if (!TextUtils.isEmpty(it.countryName)){
                        "${it.countryName}"
                    }else ""
                findViewById<TextView>(R.id.text_location).setTextColor(ContextCompat.getColor(this, R.color.color_text_normal))
                mFamilyEntity.latotide = it.latitude.toString()
                mFamilyEntity.longitude = it.longitude.toString()
                //绘制标记
                drawMarkers(mFamilyEntity.latotide.toDouble(), mFamilyEntity.longitude.toDouble())
            }else{
                findViewById<TextView>(R.id.text_location).text =  getString(R.string.user_location_failure)
                findViewById<TextView>(R.id.text_location).setTextColor(ContextCompat.getColor(this, R.color.color_text_hint))
            }
        })
        vm.getSetFamilyLocationLiveData.observe(this, {
            if (it != null){
                //发送事件
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE"
                EventBus.getDefault().post(event)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val viewId = v.id
        if (viewId == getMTitleBar().tv_right2?.id){
            //保存
            vm.setFamilyLocation(mFamilyEntity)
        }else if (viewId == R.id.text_location){
            //显示位置搜索
            startActivityForResult(Intent(this, LocationSearchActivity::class.java), REQUEST_LOCATION_CODE)
        }
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
    }

    override fun deactivate() {
        mListener = null
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null){
            // 定位完成的回调
            if (amapLocation.errorCode == 0) {
                mListener?.onLocationChanged(amapLocation)// 显示系统小蓝点
            }
        }
    }

    override fun onMapClick(latLng : LatLng?) {
        if (latLng != null){
            vm.getAddress(latLng.latitude,latLng.longitude)
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
       if (marker != null){
           vm.getAddress(marker.options.position.latitude,marker.options.position.longitude)
       }
        return true
    }

    override fun onPOIClick(poi: Poi?) {
        if (poi != null){
            findViewById<TextView>(R.id.text_location).text = poi.name
            findViewById<TextView>(R.id.text_location).setTextColor(ContextCompat.getColor(this, R.color.color_text_normal))
            mFamilyEntity.latotide = poi.coordinate.latitude.toString()
            mFamilyEntity.longitude = poi.coordinate.longitude.toString()
            //绘制标记
            drawMarkers(mFamilyEntity.latotide.toDouble(), mFamilyEntity.longitude.toDouble())

        }
    }

    /**
     * @Desc: 启动定位
     */
    private fun startLoc(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED){
            //声明AMapLocationClient类对象，定位发起端
            mLocationClient = AMapLocationClient(this)
            //设置定位回调监听
            mLocationClient?.setLocationListener(this)
            //初始化AMapLocationClientOption对象
            mLocationOption = AMapLocationClientOption()
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//定位模式
            mLocationOption.isNeedAddress = true//是否需要逆地理信息
            mLocationOption.isOnceLocation = false//是否是单次定位
            mLocationOption.isMockEnable = false//是否允许模拟位置
            mLocationOption.interval = 2000//设置连续定位时间
            mLocationClient?.setLocationOption(mLocationOption)
            mLocationClient?.startLocation()//启动定位
        }
    }

    /**
     * @Desc: 绘制Marker
     */
    private fun drawMarkers(latitude: Double, longitude: Double) {
        //先移除
        mMarker?.remove()
        //再创建
        mMarker = aMap.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_home_icon)).position(LatLng(latitude, longitude)).draggable(true))
        //在移动
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(latitude, longitude)))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOCATION_CODE){
            //点击位置搜索
            if (data != null){
                val poiItem = data.getParcelableExtra<PoiItem>("search") ?: return
                findViewById<TextView>(R.id.text_location).text = poiItem.title
                findViewById<TextView>(R.id.text_location).setTextColor(ContextCompat.getColor(this, R.color.color_text_normal))
                mFamilyEntity.latotide = poiItem.latLonPoint.latitude.toString()
                mFamilyEntity.longitude = poiItem.latLonPoint.longitude.toString()
                //绘制标记
                drawMarkers(mFamilyEntity.latotide.toDouble(), mFamilyEntity.longitude.toDouble())
            }
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        if (requestCode == REQUEST_LOCATION_CODE){
            vm.getLocation(mFamilyEntity)
            startLoc()
        }
    }
    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        if (requestCode == REQUEST_LOCATION_CODE){
            findViewById<TextView>(R.id.text_location).text = getString(R.string.user_location_failure)
            findViewById<TextView>(R.id.text_location).setTextColor(ContextCompat.getColor(this, R.color.color_text_hint))
            playToast(getString(R.string.user_failed_location_permission))
            mLocationClient?.stopLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_view).onDestroy()
        mLocationClient?.stopLocation()
    }

    companion object{
        const val REQUEST_LOCATION_CODE = 100
    }
}
