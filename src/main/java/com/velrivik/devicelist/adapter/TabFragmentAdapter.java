/*
 * Feeds a ViewPager one fragment per room and takes each title from the room list at the same
 * position, so both lists must stay in step.
 */
package com.velrivik.devicelist.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<FamilyRoomEntity> mRoomList;

    public TabFragmentAdapter(List<Fragment> fragments, List<FamilyRoomEntity> familyRoomList, FragmentManager childFragmentManager) {
        // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the shown
        // page reaches the resumed state.
        super(childFragmentManager, 1);
        this.mFragments = fragments;
        this.mRoomList = familyRoomList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return  mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Names longer than six characters are cut, e.g. an eight-character name becomes its first
        // six characters plus "...".
        if(mRoomList.get(position).getRoomName().length() > 6){
            return mRoomList.get(position).getRoomName().substring(0, 6)+"...";
        }
        return mRoomList.get(position).getRoomName();
    }

    @Override
    public long getItemId(int position) {
        // Fragment tags are built from this id, so a new fragment instance at the same position
        // gets a new tag instead of reusing the old one.
        return mFragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, a kept fragment moves to its current index. A fragment no
        // longer in the list gets POSITION_NONE and is removed.
        if (mFragments.contains(object)){
            return mFragments.indexOf(object);
        }else{
            return POSITION_NONE;
        }
    }
}
