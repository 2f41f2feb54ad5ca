/*
 * Gives a view pager one page per listed fragment, titled by that fragment's room name. Ids come
 * from each fragment's hash code and positions from its list index, so fragments dropped from the
 * list get POSITION_NONE and are removed.
 */
package com.velrivik.smartlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velrivik.smartlib.ui.scene.FragmentRoomDevice

class MyFragmentPagerAdapter(fm: FragmentManager, var list: List<Fragment>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Each listed fragment must be a FragmentRoomDevice, or this cast throws.
        val fragment = list[position] as FragmentRoomDevice
        val mFamilyRoomEntity = fragment?.mFamilyRoomEntity
        var roomName = mFamilyRoomEntity?.roomName
        // For example, "Living Room" becomes "Living...".
        if(roomName != null && roomName!!.length >6){
            roomName= roomName!!.substring(0, 6)+"..."
        }
        return roomName
    }

    override fun getItemId(position: Int): Long {
        return list[position].hashCode().toLong()
    }

    override fun getItemPosition(`object`: Any): Int {
        return if (list.contains(`object`)) {
            list.indexOf(`object`)
        } else POSITION_NONE;
    }

}
