/*
 * Backs a device list screen. It requests families, rooms, devices, location, weather and invite
 * acceptance through TSmartApi, and publishes each result on its own MutableLiveData for
 * observers. A successful family list response is also copied into an in-memory list.
 * getCurrentFamily searches that list to pick the selected family, trying the caller-set id, then
 * a per-user choice read from the local database, then the first family, and it writes explicit
 * and first-family picks back through insertOrReplace. getFamilyAddress builds on
 * getCurrentFamily, so it does nothing until getFamilyList has succeeded at least once.
 */
package com.velrivik.devicelist.vm;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.velrivik.amaplib.AMapHttpCallback;
import com.velrivik.amaplib.AMapManager;
import com.velrivik.base.BaseViewModel;
import com.velrivik.base.HttpPageUICallback;
import com.velrivik.base.HttpUICallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntity;
import com.velrivik.tsmart.devicelist.R;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.utils.AppLanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListVM extends BaseViewModel {
    private MutableLiveData<List<FamilyEntity>> familyListLiveData;
    private MutableLiveData<List<FamilyRoomEntity>> familyRoomLiveData;
    private MutableLiveData<List<TBDevice>> deviceListLiveData;
    private MutableLiveData<JsonObject> familyInviteAcceptLiveData;
    private MutableLiveData<FamilyLocation> familyLocationLiveData;
    private MutableLiveData<WeatherEntity> familyWeatherLiveData;
    private MutableLiveData<Address> getFamilyAddressLiveData;
    /**
     * Filled only by a successful getFamilyList, so it stays empty before then and
     * getCurrentFamily returns null.
     */
    private List<FamilyEntity> mFamilyList;
    /**
     * Set by setCurrentFamily or by getCurrentFamily's fallbacks; an id not found in mFamilyList
     * is ignored at lookup time.
     */
    private String mCurrentFamilyId;


    public DeviceListVM() {
        mFamilyList = new ArrayList<>();
        familyListLiveData = new MutableLiveData<>();
        familyRoomLiveData = new MutableLiveData<>();
        deviceListLiveData = new MutableLiveData<>();
        familyInviteAcceptLiveData = new MutableLiveData<>();
        familyLocationLiveData = new MutableLiveData<>();
        familyWeatherLiveData = new MutableLiveData<>();
        getFamilyAddressLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<List<FamilyRoomEntity>> getFamilyRoomLiveData() {
        return familyRoomLiveData;
    }

    public MutableLiveData<List<TBDevice>> getDeviceListLiveData() {
        return deviceListLiveData;
    }

    public MutableLiveData<List<FamilyEntity>> getFamilyListLiveData() {
        return familyListLiveData;
    }

    public MutableLiveData<JsonObject> getFamilyInviteAcceptLiveData() {
        return familyInviteAcceptLiveData;
    }

    public MutableLiveData<FamilyLocation> getFamilyLocationLiveData() {
        return familyLocationLiveData;
    }

    public MutableLiveData<WeatherEntity> getFamilyWeatherLiveData() {
        return familyWeatherLiveData;
    }

    public MutableLiveData<Address> getGetFamilyAddressLiveData() {
        return getFamilyAddressLiveData;
    }

    public void setCurrentFamily(String familyId) {
        mCurrentFamilyId = familyId;
    }

    /**
     * Families whose flag is 2 are skipped in the first two steps. For example, with families [A
     * flag 0, B flag 2] and both the current id and the stored row naming B, both checks pass over
     * B and A is returned and saved.
     */
    public FamilyEntity getCurrentFamily() {

        if (mFamilyList == null || mFamilyList.isEmpty()) {
            return null;
        }

        if (!TextUtils.isEmpty(mCurrentFamilyId)) {
            for (FamilyEntity familyEntity : mFamilyList) {
                if (familyEntity.getId().equals(mCurrentFamilyId)) {
                    if (familyEntity.getFlag() != 2) {
                        // Persist the explicit choice so the stored-row lookup below finds it on a
                        // later call.
                        saveLocalFamily(mCurrentFamilyId);
                        return familyEntity;
                    }
                }
            }
        }

        // Rows for every user are loaded and filtered by the logged-in user id, so each user can
        // keep a separate selection. A stored match is only copied into mCurrentFamilyId, not
        // saved again.
        List<CurrentFamilyEntity> currentFamilyEntities = DaoManager.getInstance().getDaoSession().getCurrentFamilyEntityDao().loadAll();
        for (CurrentFamilyEntity currentFamilyEntity : currentFamilyEntities) {
            if (currentFamilyEntity.getUserId().equals(TSmartApi.TSmartUser().loginUser().getUserId())) {
                for (FamilyEntity familyEntity : mFamilyList) {
                    if (familyEntity.getId().equals(currentFamilyEntity.getFamilyId())) {
                        if (familyEntity.getFlag() != 2) {
                            mCurrentFamilyId = currentFamilyEntity.getFamilyId();
                            return familyEntity;
                        }
                    }
                }
            }
        }

        // Last resort: the first family is taken as is, without the flag check used above.
        mCurrentFamilyId = mFamilyList.get(0).getId();
        saveLocalFamily(mCurrentFamilyId);

        return mFamilyList.get(0);
    }

    /**
     * insertOrReplace replaces a row with the same key instead of failing on it.
     */
    private void saveLocalFamily(String familyId) {
        CurrentFamilyEntity currentFamilyEntity = new CurrentFamilyEntity();
        currentFamilyEntity.setUserId(TSmartApi.TSmartUser().loginUser().getUserId());
        currentFamilyEntity.setFamilyId(familyId);
        DaoManager.getInstance().getDaoSession().getCurrentFamilyEntityDao().insertOrReplace(currentFamilyEntity);
    }

    public void getFamilyList() {
        TSmartApi.TSmartFamily().getFamilyList(new HttpUICallback<List<FamilyEntity>>(familyListLiveData) {
            @Override
            public void onSuccess(IHttpBaseTask task, List<FamilyEntity> body) {
                // Clearing before addAll makes the list mirror the latest response rather than
                // accumulate. super.onSuccess runs last, so observers already see the updated
                // mFamilyList.
                mFamilyList.clear();
                mFamilyList.addAll(body);
                super.onSuccess(task, body);
            }
        });
    }

    public void familyInviteAccept(String inviteId, int type) {
        showLoading(true);
        TSmartApi.TSmartFamily().familyInviteAccept(inviteId, type, new HttpUICallback<JsonObject>(familyInviteAcceptLiveData) {
        });
    }


    public void getFamilyRoomList(final Context context, String familyId) {
        TSmartApi.TSmartFamily().getFamilyRoomList(familyId, new HttpUICallback<List<FamilyRoomEntity>>(familyRoomLiveData) {
            @Override
            public void onSuccess(IHttpBaseTask task, List<FamilyRoomEntity> body) {
                // A placeholder room with only a name is inserted at index 0 of the response list
                // itself, so three rooms from the server reach observers as four entries with the
                // all-devices tab first.
                FamilyRoomEntity allRoom = new FamilyRoomEntity();
                allRoom.setRoomName(context.getString(R.string.device_list_room_tab_all_devices));
                body.add(0, allRoom);
                super.onSuccess(task, body);
            }
        });
    }

    public void getDeviceList(String familyId) {
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, new HttpPageUICallback<TBDevice>(deviceListLiveData) {
        });
    }

    public void getFamilyLocation(String familyId) {
        TSmartApi.TSmartFamily().getFamilyLocation(familyId, new HttpUICallback<FamilyLocation>(familyLocationLiveData) {
        });
    }

    public void getFamilyAddress() {
        FamilyEntity currentFamily = getCurrentFamily();
        if (currentFamily == null) {
            return;
        }
        // The family's coordinate strings are parsed here; a non-numeric value makes
        // Double.parseDouble throw NumberFormatException. Longitude is passed before latitude.
        // postValue is used so the callback can deliver from a non-main thread.
        AMapManager.getInstance().getAddress(AppLanguageUtils.getAppLanguage(), Double.parseDouble(currentFamily.getLongitude()), Double.parseDouble(currentFamily.getLatotide()), new AMapHttpCallback<Address>() {
            @Override
            public void onSuccess(Address result) {
                getFamilyAddressLiveData.postValue(result);
            }

            // Failures are ignored, so observers keep whatever address was posted before.
            @Override
            public void onFailure(int errorCode, String errorInfo) {

            }
        });
    }

    public void getFamilyWeather(String familyId) {

        // The empty callback subclass adds nothing; HttpUICallback alone routes the result to
        // familyWeatherLiveData.
        TSmartApi.TSmartFamily().getFamilyWeather(familyId, new HttpUICallback<WeatherEntity>(familyWeatherLiveData) {
        });
    }


}
