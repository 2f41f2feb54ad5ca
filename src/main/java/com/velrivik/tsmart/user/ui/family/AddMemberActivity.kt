/*
 * Shows a family's members in a list, with a header offering QR and account entry points for
 * adding members, and sends an invitation to a member picked from the list. The activity needs
 * both the "self" and "family" extras, and the family is handed to the view model before any
 * invitation is sent. Tapping a row stores that member in the shared bottom-dialog entity and
 * shows the dialog. Each of the dialog's two choices reads the member back and calls
 * accountAddMember with true or false. A non-null result on accountAddMemberLiveData shows a
 * toast, and the list reloads on every resume.
 */
package com.velrivik.tsmart.user.ui.family

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.FamilyMemberAdapter
import com.velrivik.tsmart.user.vm.family.AddMemberActivityVM

class AddMemberActivity : BaseListActivity<AddMemberActivityVM, FamilyMemberEntity>() {

    /**
     * Both entities come only from the launching intent and are forwarded unchanged to the QR and
     * account screens.
     */
    private var mSelfEntity: FamilyMemberEntity? = null

    private var mFamilyEntity: FamilyEntity? = null

    private lateinit var mHeaderView: View

    /**
     * One dialog entity is built once and reused for every row tap, and its any field holds the
     * member last tapped.
     */
    private lateinit var mDialogCommonBottomEntity: DialogCommonBottomEntity

    override fun initData() {
        mDialogCommonBottomEntity = DialogCommonBottomEntity().apply {
            setTitle(getString(R.string.user_select_member_permissions))
            contentText1 = getString(R.string.user_family_administrator)
            contentColor1 = ContextCompat.getColor(this@AddMemberActivity, R.color.color_text_normal)
            contentClick1 = View.OnClickListener {
                DialogUtil.dismissDialog()
                // The cast assumes the item click set any before showing the dialog. Administrator
                // sends true and ordinary member sends false.
                vm.accountAddMember(any as FamilyMemberEntity, true)
            }
            setContentText2(getString(R.string.user_ordinary_members))
            setContentColor2(ContextCompat.getColor(this@AddMemberActivity, R.color.color_text_normal))
            setContentClick2(View.OnClickListener {
                DialogUtil.dismissDialog()
                vm.accountAddMember(any as FamilyMemberEntity, false)
            })
            setCancelClick(View.OnClickListener {
                DialogUtil.dismissDialog()
            })
        }

        mSelfEntity = intent.getParcelableExtra("self")
        mFamilyEntity = intent.getParcelableExtra("family")

        // Without either extra the activity finishes before vm.init, so the view model never gets
        // a family.
        if (null == mSelfEntity || null == mFamilyEntity) {
            finish()
            return
        }

        vm.init(mFamilyEntity!!)
    }

    override fun initUi() {
        super.initUi()
        tvTitle.text = getString(R.string.user_add_member)
        // The header is inflated against the list container for layout params only, with
        // attachToRoot false, because addHeaderView is what attaches it.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.user_layout_add_member_header, xrvListContentContainer, false)
        xrvListContentContainer.addHeaderView(mHeaderView)
    }

    override fun initListener() {
        super.initListener()
        // This uses mHeaderView, so it relies on initUi having run first, or the lateinit access
        // throws.
        val tvQrAdd = mHeaderView.findViewById<TextView>(R.id.tv_qr_add)
        tvQrAdd.setOnClickListener(this)
        val tvAccountAdd = mHeaderView.findViewById<TextView>(R.id.tv_account_add)
        tvAccountAdd.setOnClickListener(this)

        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The row's member is written into the shared entity, so the dialog's handlers act
                // on whichever member was tapped last.
                mDialogCommonBottomEntity.any = listData[position]

                DialogUtil.showCommonBottomDialog(this@AddMemberActivity, mDialogCommonBottomEntity)
            }
        })

        vm.accountAddMemberLiveData.observe(this, Observer {
            if(it != null) {
                playToast(getString(R.string.user_invitation_sent))
            }
        })
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return FamilyMemberAdapter(this, listData)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_qr_add -> {
                val intent = Intent(this, QrAddMemberActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                intent.putExtra("self", mSelfEntity)
                startActivity(intent)
            }
            R.id.tv_account_add -> {
                // Unlike the QR screen, the account screen receives only the family extra.
                val intent = Intent(this, AccountAddMemberActivity::class.java)
                intent.putExtra("family", mFamilyEntity)
                startActivity(intent)
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets members added through the QR or account screens appear on
        // return.
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This dismisses any open bottom dialog so it does not outlive the activity.
        DialogUtil.dismissDialog()
    }
}
