/*
 * Invites a new member into a family. It reads a FamilyEntity from the "family" extra, closing if
 * absent, and passes it to the view model. Edits and focus changes cache the name and account
 * fields and toggle their clear icons. The title bar's right button validates the cache and sends
 * the administrator switch state with it. A non-null LiveData result shows a toast and closes the
 * screen.
 */
package com.velrivik.tsmart.user.ui.family

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.family.AccountAddMemberActivityVM
import kotlinx.android.synthetic.main.user_activity_account_add_member.*

class AccountAddMemberActivity : BaseActivity<AccountAddMemberActivityVM>(), TextWatcher, View.OnFocusChangeListener {

    // Refreshed only in afterTextChanged; both are null until the first edit, which onComplete
    // treats as empty.
    private var mMemberAccount: String? = null
    private var mMemberName: String? = null

    override fun getCenterLayoutId() = R.layout.user_activity_account_add_member

    override fun initData() {
        val family = intent.getParcelableExtra<FamilyEntity>("family")
        if (family == null) {
            finish()
            return
        }
        vm.init(family)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_add_member))
        mTitleBar.setRight2Text(getString(R.string.common_complete))
        // Restyled as a small white button and routed to this activity's onClick.
        mTitleBar.tv_right2?.let {
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
            TextViewUtils.setTextViewDrawable(this, it, 0, 0, 0, 0)
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.selector_common_small_btn)
            it.setOnClickListener(this)
        }
    }

    override fun initLiveData() {
        // One watcher and one focus listener serve both fields, so each callback refreshes both
        // fields rather than only the changed one.
        et_member_name.addTextChangedListener(this)
        et_member_name.onFocusChangeListener = this
        image_delete_name.setOnClickListener(this)
        et_member_account.addTextChangedListener(this)
        et_member_account.onFocusChangeListener = this
        image_delete_account.setOnClickListener(this)
        vm.accountAddMemberLiveData.observe(this, Observer<JsonObject> { jsonObject ->
            jsonObject?.let {
                playToast(getString(R.string.user_invitation_sent))
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        if (mTitleBar.tv_right2?.id == id) { // 完成
            onComplete()
        } else if (id == R.id.image_delete_name) { // 删除姓名
            et_member_name.setText("")
        } else if (id == R.id.image_delete_account) { // 删除账号
            et_member_account.setText("")
        }
    }

    private fun onComplete() {
        when {
            TextUtils.isEmpty(mMemberName) -> {
                playToast(getString(R.string.user_setting_member_nickname))
            }
            TextUtils.isEmpty(mMemberAccount) -> {
                playToast(getString(R.string.user_setting_member_account))
            }
            else -> {
                // Both values are non-empty here because the branches above catch null or empty
                // text.
                vm.accountAddMember(mMemberName!!, mMemberAccount!!, tv_settting_administrator_value.isChecked)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // Only the name is capped. Above 30 characters the name field is set to the first 30
    // characters of s, the cursor moves to the end and a toast shows. That setText fires this
    // callback again with 30 characters, so the else branch then updates the cache. Pasting 35
    // characters keeps 30.
    override fun afterTextChanged(s: Editable?) {
        if (et_member_name.editableText.length > 30) {
            et_member_name.setText(s.toString().substring(0, 30))
            et_member_name.setSelection(30)
            playToast(getString(R.string.common_input_up_limit))
        } else {
            mMemberName = et_member_name.text.toString()
            mMemberAccount = et_member_account.text.toString()
            showClearUI(et_member_name, image_delete_name) // 清空姓名操作
            showClearUI(et_member_account, image_delete_account) // 清空账号操作
        }
    }

    // Moving focus hides the icon on the field that lost focus and shows it on the focused field
    // if it has text.
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        showClearUI(et_member_name, image_delete_name) // 清空姓名操作
        showClearUI(et_member_account, image_delete_account) // 清空账号操作
    }

    // The icon is visible only while the field is focused and non-empty; a null text leaves the
    // visibility unchanged.
    private fun showClearUI(et: AppCompatEditText, image: ImageView) {
        et.text?.let {
            image.visibility = if (it.isNotEmpty() && et.hasFocus()) View.VISIBLE else View.GONE
        }
    }

}
