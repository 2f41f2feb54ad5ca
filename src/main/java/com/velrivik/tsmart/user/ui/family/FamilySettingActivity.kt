/*
 * Shows and edits the settings of one family passed in as the "family" intent extra: its name,
 * location, room count, device count and member list. The list screen base class drives the setup,
 * and all data goes through FamilySettingActivityVM: initData configures the dialogs and starts
 * the loads, initUi inflates the header, and initListener attaches click handlers and LiveData
 * observers that write results into the header. initListener needs the dialog entities from
 * initData, the header from initUi and the adapter from getListAdapter, because each is a lateinit
 * field. Name edits and leaving the family post a family-list-change event on EventBus and set
 * RESULT_OK, and location-change events trigger a new location fetch.
 */
package com.velrivik.tsmart.user.ui.family

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyMemberAdapter
import com.velrivik.tsmart.user.vm.family.FamilySettingActivityVM
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FamilySettingActivity : BaseListActivity<FamilySettingActivityVM, FamilyMemberEntity>(),
    FamilyMemberAdapter.OnClickMemberOperationListener {

    /**
     * Request codes that onActivityResult checks before refreshing the member list; the literals
     * 100 and 200 passed to startActivityForResult match them.
     */
    companion object {
        private const val REQUEST_CODE_MEMBER = 100
        private const val REQUEST_CODE_ROOM = 200
    }


    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity
    private lateinit var mEditFamilyNameEntity: DialogCommonEntity
    private lateinit var mHeaderView: View
    private lateinit var mFamilyMemberAdapter: FamilyMemberAdapter
    private lateinit var mTvFamilyNameValue: TextView
    private lateinit var mTvFamilyLocationValue: TextView
    private lateinit var mTvRoomManagementValue: TextView

    /**
     * Stays null until selfLiveData emits; it is sent to the QR screen and picks the leave-dialog
     * title, so both see null before then.
     */
    private var mSelfEntity: FamilyMemberEntity? = null


    override fun initData() {
        // Registered before the required-extra check below, so the early finish path still reaches
        // the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // The name-edit dialog is not cancelable by back press or an outside touch, so only its
        // two buttons close it.
        mEditFamilyNameEntity = DialogCommonEntity()
        mEditFamilyNameEntity.cancelable = false
        mEditFamilyNameEntity.canceledOnTouchOutside = false
        mEditFamilyNameEntity.title = getString(R.string.user_edit_family_name)
        mEditFamilyNameEntity.inputHint = getString(R.string.user_family_name_hint)
        mEditFamilyNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditFamilyNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditFamilyNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditFamilyNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.title = getString(R.string.user_leave_family_hint)
        mDialogCommonBottomEntity.contentText2 = getString(R.string.user_confirm_leave_family)
        mDialogCommonBottomEntity.contentColor2 = ContextCompat.getColor(this, R.color.color_text_red)
        // Confirming closes the sheet first, then asks the view model to leave; the outcome comes
        // back through leaveFamilyLiveData or unableLeaveFamilyLiveData.
        mDialogCommonBottomEntity.contentClick2 = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.leaveFamily()
        }
        mDialogCommonBottomEntity.cancelClick = LeaveFamilyCancelClick

        // Without the family extra the screen finishes and returns before vm.init, so no load is
        // started.
        val family = intent.getParcelableExtra<FamilyEntity>("family") ?: run {
            finish()
            return
        }

        // The view model is given the family before the member list load and the location fetch
        // start.
        vm.init(this, family)
        refreshList()
        vm.getFamilyLocation_2()
    }

    override fun initUi() {
        super.initUi()

        tvTitle.text = getString(R.string.user_family_setting)

        // Inflated against the list container with attachToRoot false, so the container's layout
        // params apply, and it is then added as a list header.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.user_layout_family_setting_header, xrvListContentContainer, false)
        mTvFamilyNameValue = mHeaderView.findViewById(R.id.tv_family_name_value)
        mTvRoomManagementValue = mHeaderView.findViewById(R.id.tv_room_management_value)
        mTvFamilyLocationValue = mHeaderView.findViewById(R.id.tv_family_location_value)

        xrvListContentContainer.addHeaderView(mHeaderView)
    }

    override fun initListener() {
        super.initListener()

        mHeaderView.findViewById<TextView>(R.id.tv_room_management).setOnClickListener(this)

        mFamilyMemberAdapter.setOnClickAddMemberListener(this)
        // Opens the member detail screen with request code 100, so a RESULT_OK return refreshes
        // the list in onActivityResult.
        mFamilyMemberAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                val intent = Intent(this@FamilySettingActivity, FamilyMemberActivity::class.java)
                intent.putExtra("family", vm.familyEntity)
                intent.putExtra("member", listData[position])
                startActivityForResult(intent, 100)
            }
        })

        mEditFamilyNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {

            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            // Blank or whitespace-only input leaves the dialog open; otherwise the untrimmed text
            // is sent and the dialog closes before the server reply.
            override fun onRight(obj: Any?) {
                if (obj.toString().trim().isNotEmpty()) {
                    vm.editFamilyName(obj.toString())
                    DialogUtil.dismissDialog()
                }
            }
        }

        vm.familyLiveData.observe(this, Observer {
            if (it != null) {
                updateUI(it)
            }
        })

        vm.selfLiveData.observe(this, Observer {
            mSelfEntity = it
        })

        // A non-null reply is the new name: the cached family entity and header are updated,
        // RESULT_OK tells the caller, and the change event tells family lists to reload.
        vm.editFamilyNameLiveData.observe(this, Observer {
            if (it != null) {
                vm.familyEntity.setFamilyName(it)
                mTvFamilyNameValue.text = it
                setResult(RESULT_OK)

                val familyChangeEvent = XgEvent()
                familyChangeEvent.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(familyChangeEvent)

                playToast(getString(R.string.common_modify_success))
            }
        })

        // Shows the same tip as the local check in onLeaveFamily whenever the view model reports
        // that leaving is not possible.
        vm.unableLeaveFamilyLiveData.observe(this, Observer {
            onCantLeaveUI()
        })

        // After a successful leave, the change event is posted and the result set before finish,
        // because this screen can no longer show the family.
        vm.leaveFamilyLiveData.observe(this, Observer {
            if (it != null) {
                val familyChangeEvent = XgEvent()
                familyChangeEvent.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(familyChangeEvent)
                playToast(getString(R.string.user_leave_family_success))
                setResult(RESULT_OK)
                finish()
            }
        })

        vm.deviceNumLiveData.observe(this, Observer {
            // Looked up by id on the activity, so the view found is the one inside the header once
            // it is attached.
            findViewById<TextView>(R.id.tv_device_num_value).text =
                String.format(getString(R.string.user_device_num), it)
        })

        vm.getFamilyLocationLiveData.observe(this, Observer {
            if (it != null) {
                findViewById<TextView>(R.id.tv_family_location_value).text = it.location
            }
        })

        // Chooses the first complete pair of address parts, joined with no separator: locality "A"
        // with an empty subLocality and adminArea "B" gives "BA". If only adminArea is set, no
        // branch matches and the location text is cleared.
        vm.getFamilyAddressLiveData.observe(this, Observer {
            if (it != null) {
                var location = ""
                if (!TextUtils.isEmpty(it.locality) && !TextUtils.isEmpty(it.subLocality)) {
                    location = "" + it.locality + it.subLocality
                } else if (!TextUtils.isEmpty(it.adminArea) && !TextUtils.isEmpty(it.locality)) {
                    location = "" + it.adminArea + it.locality
                } else if (!TextUtils.isEmpty(it.countryName) && !TextUtils.isEmpty(it.adminArea)) {
                    location = "" + it.countryName + it.adminArea
                } else if (!TextUtils.isEmpty(it.countryName)) {
                    location = "" + it.countryName
                }
                findViewById<TextView>(R.id.tv_family_location_value).text = location
            }
        })

    }

    private fun updateUI(familyEntity: FamilyEntity) {
        var familyName = familyEntity.getFamilyName()
        // A stored name equal to this fixed literal is shown as a localized resource string
        // instead.
        if (familyName == "我的家庭") {
            familyName = getString(R.string.user_family)
        }
        mTvFamilyNameValue.text = familyName
        mTvRoomManagementValue.text = String.format(getString(R.string.user_room_num), familyEntity.getRoomNum())

        // Stays 0 for user types other than 0 and 3, and is passed unchanged to the drawable calls
        // at the end.
        var familyImg = 0
        val userType = familyEntity.getUserType()
        // Types 0 and 3 get the QR entry, the add-member footer and click handlers on name,
        // location and QR. Other types lose the QR entry and the footer, and any open dialog is
        // dismissed.
        if (userType == 0 || userType == 3) {
            familyImg = R.drawable.personal_right_icon
            findViewById<TextView>(R.id.tv_family_qr).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_family_qr_icon).visibility = View.VISIBLE

            mFamilyMemberAdapter.hideFooter(false)
            mFamilyMemberAdapter.hideLeaveFamily(false)
            mFamilyMemberAdapter.notifyDataSetChanged()

            mHeaderView.findViewById<TextView>(R.id.tv_family_name).setOnClickListener(this)
            mHeaderView.findViewById<TextView>(R.id.tv_family_location).setOnClickListener(this)
            mHeaderView.findViewById<TextView>(R.id.tv_family_qr).setOnClickListener(this)

        } else {
            findViewById<TextView>(R.id.tv_family_qr).visibility = View.GONE
            findViewById<ImageView>(R.id.image_family_qr_icon).visibility = View.GONE

            mFamilyMemberAdapter.hideFooter(true)
            mFamilyMemberAdapter.hideLeaveFamily(false)
            mFamilyMemberAdapter.notifyDataSetChanged()
            DialogUtil.dismissDialog()
        }

        TextViewUtils.setTextViewDrawable(this, mTvFamilyNameValue, 0,0,familyImg,0)
        TextViewUtils.setTextViewDrawable(this, mTvFamilyLocationValue, 0,0,familyImg,0)

    }

    /**
     * Also keeps the adapter in mFamilyMemberAdapter, which initListener and updateUI use, so this
     * must run before them.
     */
    override fun getListAdapter(): BaseRvAdapter<*>? {
        mFamilyMemberAdapter = FamilyMemberAdapter(this, listData, true, true)
        return mFamilyMemberAdapter
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_family_name -> {
                // Pre-fills the dialog with the name currently shown, including the localized
                // replacement from updateUI.
                mEditFamilyNameEntity.input = mTvFamilyNameValue.text.toString()
                DialogUtil.showCommonInputDialog(this, mEditFamilyNameEntity)
            }
            R.id.tv_room_management -> {
                val intent = Intent(this, RoomManagementActivity::class.java)
                intent.putExtra("family", vm.familyEntity)
                startActivityForResult(intent, 200)
            }
            // Started without a result code, so returning from the QR screen does not refresh the
            // member list.
            R.id.tv_family_qr -> {
                val intent = Intent(this, QrAddMemberActivity::class.java)
                intent.putExtra("family", vm.familyEntity)
                intent.putExtra("self", mSelfEntity)
                startActivity(intent)
            }
            R.id.tv_family_location -> {
                RouterRuler.getInstance().startFamilyLocationActivity(this, vm.familyEntity)
            }
        }
    }

    override fun onAddMember() {
        val intent = Intent(this, AccountAddMemberActivity::class.java)
        intent.putExtra("family", vm.familyEntity)
        startActivity(intent)
    }

    override fun onLeaveFamily() {
        // A family whose user type is 3 with flag 0 gets the cannot-leave tip without a server
        // call. Otherwise the sheet title depends on the member's own type, and a null mSelfEntity
        // falls to the second hint.
        if (vm.familyEntity.getUserType() == 3 && vm.familyEntity.getFlag() == 0) {
            onCantLeaveUI()
        } else {
            val title = if (mSelfEntity?.getUserType() == 3) getString(R.string.user_leave_family_hint)
            else getString(R.string.user_leave_family_hint2)
            mDialogCommonBottomEntity.title = title
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        }
    }

    private fun onCantLeaveUI() {
        val entity = DialogCommonEntity()
        entity.title = getString(R.string.user_unable_leave_family)
        entity.titleSize = 18
        entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        entity.msg = getString(R.string.user_unable_leave_family_hint)
        entity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        entity.msgGravity = Gravity.CENTER
        entity.msgSize = 14
        entity.leftBtnText = getString(R.string.device_list_i_know)
        entity.leftTextColorRes = R.color.color_text_garnet
        entity.leftClick = CantLeaveTipDismissClick
        DialogUtil.showCommonTipDialog(this, entity)
    }

    /**
     * Refreshes only when the member or room screen returns RESULT_OK; any other result or request
     * code leaves the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_MEMBER || requestCode == REQUEST_CODE_ROOM)) {
            refreshList()
        }
    }

    /**
     * Runs on the main thread because it starts a view-model fetch whose result updates header
     * views through observers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE" == event.action) {
            vm.getFamilyLocation_2()
        }
    }

    /**
     * Unregisters from EventBus to match initData and dismisses any dialog still open, since the
     * dialogs were shown with this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        DialogUtil.dismissDialog()
    }
}
