/*
 * Shows one family member's details and lets the viewer rename, change the type of or remove that
 * member, depending on both users' types. initData builds the rename and remove dialog settings,
 * reads the "family" and "member" extras and seeds the view model. updateUI renders the member and
 * picks which controls to show. initLiveData wires the listeners and observes the view model's
 * results, re-rendering or closing the screen and setting RESULT_OK so the caller knows data
 * changed. initLiveData writes to mEditMemberNameEntity, which is lateinit, so it needs initData
 * to have run first.
 */
package com.velrivik.tsmart.user.ui.family

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.FamilyMemberActivityVM

class FamilyMemberActivity : BaseActivity<FamilyMemberActivityVM>() {
    private lateinit var mEditMemberNameEntity: DialogCommonEntity//编辑成员名称对象
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity//移除成员弹窗
    /**
     * Assigned only when both extras are present; updateUI reads its userType.
     */
    private lateinit var mFamilyEntity: FamilyEntity
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_family_menber
    }

    override fun initData() {
        mEditMemberNameEntity = DialogCommonEntity()
        // With both set to false, the input dialog is left only through its buttons, which are
        // handled in initLiveData.
        mEditMemberNameEntity.cancelable = false
        mEditMemberNameEntity.canceledOnTouchOutside = false
        mEditMemberNameEntity.title = getString(R.string.user_edit_member_name)
        mEditMemberNameEntity.inputHint = getString(R.string.user_edit_member_name_hint)
        mEditMemberNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditMemberNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditMemberNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditMemberNameEntity.rightBtnText = getString(R.string.common_text_confirm)

        mDialogCommonBottomEntity = DialogCommonBottomEntity()
        mDialogCommonBottomEntity.title = getString(R.string.user_remove_menber_hint)
        mDialogCommonBottomEntity.contentText2 = getString(R.string.user_confirm_remove_menber)
        mDialogCommonBottomEntity.contentColor2 =
            ContextCompat.getColor(this, R.color.color_text_red)
        // Confirming closes the sheet first, then asks the view model to remove the member; the
        // outcome arrives through removeMemberLiveData.
        mDialogCommonBottomEntity.contentClick2 = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.removeMember()
        }
        mDialogCommonBottomEntity.cancelClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }

        val familyEntity = intent.getParcelableExtra<FamilyEntity>("family")
        val familyMemberEntity = intent.getParcelableExtra<FamilyMemberEntity>("member")
        // If either extra is missing the screen closes at once, and updateUI is never called from
        // here.
        if (familyEntity == null || familyMemberEntity == null) finish()
        else {
            this.mFamilyEntity = familyEntity
            vm.init(familyMemberEntity!!)
            updateUI(vm.mFamilyMemberEntity)
        }
    }

    override fun initUi() {
        mTitleBar.titleText = getString(R.string.user_family_member)
    }

    private fun updateUI(familyMemberEntity: FamilyMemberEntity) {
        // Picks the first non-empty of nickname, user name, phone and email; for example, an empty
        // nickname with user name "Ann" shows "Ann", and if all four are empty an empty string is
        // shown.
        val name = when {
            !TextUtils.isEmpty(familyMemberEntity.nickNameInFamily) -> familyMemberEntity.nickNameInFamily
            !TextUtils.isEmpty(familyMemberEntity.userName) -> familyMemberEntity.userName
            !TextUtils.isEmpty(familyMemberEntity.phone) -> familyMemberEntity.phone
            !TextUtils.isEmpty(familyMemberEntity.email) -> familyMemberEntity.email
            else -> ""
        }
        findViewById<TextView>(R.id.tv_user_name_value).text = UserVerifyUtil.accountMask(name)
        Glide.with(this).load(familyMemberEntity.headImgUrl)
            .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.image_head_portrait))
        // Falls back to email only when phone is null; an empty phone string is shown as it is.
        findViewById<TextView>(R.id.tv_account_value).text = UserVerifyUtil.accountMask(
            familyMemberEntity.phone ?: familyMemberEntity.email
        )
        val rightIcon: Int
        // When the viewer is this member, only the name stays editable, and the type switch and
        // the remove button are hidden.
        if (TSmartApi.TSmartUser()?.loginUser()?.userId == familyMemberEntity.userId) {//自己
            rightIcon = R.drawable.personal_right_icon
            findViewById<TextView>(R.id.tv_user_name).isEnabled = true
            findViewById<TextView>(R.id.tv_settting_administrator).visibility = View.GONE
            findViewById<Switch>(R.id.tv_settting_administrator_value).visibility = View.GONE
            findViewById<TextView>(R.id.tv_remove_menber).visibility = View.GONE
        } else {
            // Read-only when the viewer's type is 0 and the member's type is 0 or 3, when the
            // viewer's type is 1, or when the member's type is 2; for example, a viewer of type 0
            // looking at a member of type 1 gets the editable branch.
            if ((mFamilyEntity!!.userType == 0 && (familyMemberEntity.userType == 0 || familyMemberEntity.userType == 3)) ||
                mFamilyEntity!!.userType == 1 || familyMemberEntity.userType == 2
            ) {
                // A zero resource id leaves the name row without a trailing arrow.
                rightIcon = 0
                findViewById<TextView>(R.id.tv_user_name).isEnabled = false
                findViewById<TextView>(R.id.tv_settting_administrator).visibility = View.GONE
                findViewById<Switch>(R.id.tv_settting_administrator_value).visibility = View.GONE
                findViewById<TextView>(R.id.tv_remove_menber).visibility = View.GONE
            } else {
                rightIcon = R.drawable.personal_right_icon
                findViewById<TextView>(R.id.tv_user_name).isEnabled = true
                findViewById<TextView>(R.id.tv_settting_administrator).visibility = View.VISIBLE
                findViewById<Switch>(R.id.tv_settting_administrator_value).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_remove_menber).visibility = View.VISIBLE
                // The switch is on exactly when the member's type is 0, matching the mapping used
                // in setUserTypeLiveData.
                findViewById<Switch>(R.id.tv_settting_administrator_value).isChecked =
                    familyMemberEntity.userType == 0
            }
        }
        TextViewUtils.setTextViewDrawable(
            this, findViewById(R.id.tv_user_name_value), 0, 0,
            rightIcon, 0
        )
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_user_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_remove_menber).setOnClickListener(this)
        mEditMemberNameEntity.inputClick =
            object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(o: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(o: Any?) {
                    // Blank or whitespace-only input keeps the dialog open; otherwise the
                    // untrimmed text is sent.
                    if (o.toString().trim().isNotEmpty()) {
                        vm.editMemberName(o.toString())
                        DialogUtil.dismissDialog()
                    }
                }
            }
        findViewById<Switch>(R.id.tv_settting_administrator_value).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                vm.setUserType(isChecked)
            }
        }
        vm.editMemberNameLiveData.observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                // Stores the new nickname in the local copy and re-renders, so the name row and
                // the next dialog prefill use it.
                vm.mFamilyMemberEntity.nickNameInFamily = it
                updateUI(vm.mFamilyMemberEntity)
                playToast(getString(R.string.common_modify_success))
                setResult(RESULT_OK)
            }
        })
        vm.setUserTypeLiveData.observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                // A non-null result maps true to type 0 and false to type 1; a null result
                // restores the switch to the stored type.
                vm.mFamilyMemberEntity.userType = if (it) 0 else 1
                setResult(RESULT_OK)
            } else findViewById<Switch>(R.id.tv_settting_administrator_value).isChecked =
                vm.mFamilyMemberEntity.userType == 0
        })
        // After a successful removal the screen closes, because this member no longer belongs to
        // the family.
        vm.removeMemberLiveData.observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                setResult(RESULT_OK)
                playToast(getString(R.string.user_remove_menber_success))
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_user_name -> {
                // Prefills the dialog with the same name priority as updateUI, but without
                // masking.
                mEditMemberNameEntity.input = when {
                    !TextUtils.isEmpty(vm.mFamilyMemberEntity.nickNameInFamily) -> vm.mFamilyMemberEntity.nickNameInFamily
                    !TextUtils.isEmpty(vm.mFamilyMemberEntity.userName) -> vm.mFamilyMemberEntity.userName
                    !TextUtils.isEmpty(vm.mFamilyMemberEntity.phone) -> vm.mFamilyMemberEntity.phone
                    !TextUtils.isEmpty(vm.mFamilyMemberEntity.email) -> vm.mFamilyMemberEntity.email
                    else -> ""
                }
                DialogUtil.showCommonInputDialog(this, mEditMemberNameEntity)
            }
            R.id.tv_remove_menber -> DialogUtil.showCommonBottomDialog(
                this,
                mDialogCommonBottomEntity
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still shown through DialogUtil when this screen is destroyed.
        DialogUtil.dismissDialog()
    }
}
