/*
 * Lists family members in a RecyclerView. When withFooter is set, it adds one footer row after the
 * data with add-member and leave-family actions. Footer visibility is read from the hide flags
 * each time the footer row is bound. The setters do not refresh the list, so a change shows only
 * after the next bind. Both footer clicks go to one listener and are ignored while none is set.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.user.R

/**
 * 家庭成员列表；withFooter时末尾有“添加成员”“离开家庭”两项（先隐藏，由hideFooter/hideLeaveFamily按权限打开）
 */
class FamilyMemberAdapter(
    context: Context,
    list: MutableList<FamilyMemberEntity>,
    private val withFooter: Boolean = false,
    private val withLeaveFamily: Boolean = false
) : BaseRvAdapter<FamilyMemberEntity>(context, list) {

    /**
     * Controls only the add-member item. The leave-family item also needs withLeaveFamily.
     */
    private var mHideFooter = true
    private var mHideLeaveFamily = true
    private var mOnClickMemberOperationListener: OnClickMemberOperationListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_family_member
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is always the last position: 3 members give itemCount 4, and position 3 is
        // the footer.
        return if (withFooter && position == itemCount - 1) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        // Adds one row for the footer when it is enabled.
        return super.getItemCount() + if (withFooter) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        return if (viewType == TYPE_FOOTER) {
            // The footer uses its own layout. Every other row uses the member layout from
            // getLayoutViewId.
            BaseRvHolder(LayoutInflater.from(context).inflate(R.layout.user_layout_family_member_footer, parent, false))
        } else super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            super.onBindViewHolder(h, position)
            return
        }
        val addMember = h.getView<TextView>(R.id.tv_add_member)
        addMember.visibility = if (mHideFooter) View.GONE else View.VISIBLE
        addMember.setOnClickListener { mOnClickMemberOperationListener?.onAddMember() }
        val leaveFamily = h.getView<TextView>(R.id.tv_leave_family)
        // Shown only when the adapter was built with withLeaveFamily and the hide flag has been
        // cleared.
        leaveFamily.visibility = if (!withLeaveFamily || mHideLeaveFamily) View.GONE else View.VISIBLE
        leaveFamily.setOnClickListener { mOnClickMemberOperationListener?.onLeaveFamily() }
    }

    override fun convert(h: BaseRvHolder?, t: FamilyMemberEntity?, position: Int) {
        // A null holder or entity leaves the row's views as they were.
        if (h == null || t == null) return
        // The family nickname falls back to the user name when it is empty.
        h.getView<TextView>(R.id.tv_member_name).text =
            if (TextUtils.isEmpty(t.nickNameInFamily)) t.userName else t.nickNameInFamily
        // The phone is preferred, the email is used when the phone is empty, and either one is
        // masked before display.
        h.getView<TextView>(R.id.tv_member_account).text =
            UserVerifyUtil.accountMask(if (TextUtils.isEmpty(t.phone)) t.email else t.phone)
        // 3 创建者，0 管理员，其他 普通成员
        h.getView<TextView>(R.id.tv_member_type).text = context.getString(
            when (t.userType) {
                3 -> R.string.user_family_owner
                0 -> R.string.user_family_administrator
                else -> R.string.user_ordinary_members
            }
        )
        // One icon serves as both placeholder and error image, and the avatar is cropped to a
        // circle.
        Glide.with(context)
            .load(t.headImgUrl)
            .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.circleCropTransform())
            .into(h.getView<ImageView>(R.id.image_member_head))
    }

    fun hideFooter(hide: Boolean) {
        mHideFooter = hide
    }

    fun hideLeaveFamily(hide: Boolean) {
        mHideLeaveFamily = hide
    }

    /**
     * This single listener receives both add-member and leave-family clicks.
     */
    fun setOnClickAddMemberListener(listener: OnClickMemberOperationListener) {
        mOnClickMemberOperationListener = listener
    }

    interface OnClickMemberOperationListener {
        fun onAddMember()

        fun onLeaveFamily()
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }
}
