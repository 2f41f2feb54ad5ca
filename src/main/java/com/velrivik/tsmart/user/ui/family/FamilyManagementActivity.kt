/*
 * Reads the family list through BaseListActivity and shows it with FamilyManagementAdapter over
 * listData, reloading it with refreshList at start. A row tap either opens the invitation dialog
 * or starts FamilySettingActivity for a result. The dialog's buttons call vm.familyInviteAccept. A
 * non-null answer on familyInviteAcceptLiveData posts an XgEvent with the family-list-change
 * action on the default EventBus and reloads the list. Any RESULT_OK from a started screen reloads
 * the list as well.
 */
package com.velrivik.tsmart.user.ui.family

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyManagementAdapter
import com.velrivik.tsmart.user.vm.family.FamilyManagementActivityVM
import org.greenrobot.eventbus.EventBus

/**
 * 家庭管理：家庭列表，点击进入家庭设置；待加入的家庭先接受或拒绝邀请
 */
@Route(path = RouterRuler.ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY)
class FamilyManagementActivity : BaseListActivity<FamilyManagementActivityVM, FamilyEntity>() {

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.user_family_management))
    }

    override fun initData() {
        refreshList()
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return FamilyManagementAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener(BaseRvAdapter.OnRvItemClickListener { _, position ->
            val family = listData[position]
            // flag 2 marks a family whose invitation is still pending; every other flag value
            // opens the settings screen.
            if (family.flag == 2) {
                showInvite(family)
            } else {
                val intent = Intent(this, FamilySettingActivity::class.java)
                intent.putExtra("family", family)
                // The family travels as an Intent extra. onActivityResult only looks at the result
                // code, not at this request code 100.
                startActivityForResult(intent, 100)
            }
        })
        // Null values are ignored. The event tells any EventBus subscriber for this action that
        // the list changed, then this screen reloads its own copy.
        vm.familyInviteAcceptLiveData.observe(this, Observer {
            if (it != null) {
                val event = XgEvent()
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)
                refreshList()
            }
        })
    }

    private fun showInvite(family: FamilyEntity) {
        val entity = DialogCommonEntity()
        entity.title = family.familyName
        entity.leftBtnText = getString(R.string.user_refused_join)
        // The dialog is closed first, then the answer is sent: 2 for the refuse button, 1 for the
        // accept button, both with the family's inviteId.
        entity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.familyInviteAccept(family.inviteId, 2)
        }
        entity.rightBtnText = getString(R.string.user_accept_invite)
        entity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.familyInviteAccept(family.inviteId, 1)
        }
        DialogUtil.showCommonTipDialog(this, entity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the list for any returning screen that set RESULT_OK; other result codes leave
        // the list as it is.
        if (resultCode == RESULT_OK) refreshList()
    }
}
