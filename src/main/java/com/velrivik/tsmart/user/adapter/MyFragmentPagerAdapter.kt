/*
 * Supplies a given list of fragments to a pager, with only the current page resumed, and titles
 * each tab after its family's name. Item ids come from fragment hash codes, and positions come
 * from list indexes.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.ui.repair.FragmentFamilyDevice

class MyFragmentPagerAdapter(
    var context: Context,
    fm: FragmentManager,
    var list: List<Fragment>
) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount() =list?.size?:0


    // Tab title is the family name, cut to 6 characters
    override fun getPageTitle(position: Int): CharSequence? {
        // Every fragment is cast to FragmentFamilyDevice here, so the list may hold only that
        // type.
        val str=(list[position] as FragmentFamilyDevice).mFamilyEntity?.familyName.let {
            if(it=="我的家庭"){
                context.getString(R.string.user_family)
            }else it
        }
       // Example: an 8-character name "ABCDEFGH" becomes "ABCDEF...", and a null name counts as
       // length 0 and returns null.
       return  if(str?.length?:0>6){
           str?.substring(0,6)+"..."
       }else str
    }

    override fun getItemId(position: Int): Long {
        return list[position].hashCode().toLong()
    }

    override fun getItemPosition(`object`: Any) =
        if (list.contains(`object`)) list.indexOf(`object`) else POSITION_NONE

}
