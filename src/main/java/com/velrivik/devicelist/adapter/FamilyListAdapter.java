/*
 * Binds FamilyEntity rows for a family picker and marks the row whose id equals the current family
 * id. setCurrentFamilyId stores the id and rebinds all rows, so the mark moves to the new row.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.devicelist.R;

import java.util.List;

public class FamilyListAdapter extends BaseRvAdapter<FamilyEntity> {

    /**
     * Starts as "", so equals never sees null before the first setCurrentFamilyId call. With "" no
     * row is marked unless an entity id is also "".
     */
    private String mCurrentFamilyId = "";

    public FamilyListAdapter(Context context, List<FamilyEntity> data) {
        super(context, data);
    }

    public void setCurrentFamilyId(String familyId){
        this.mCurrentFamilyId = familyId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.device_list_item_family;
    }

    @Override
    public void convert(BaseRvHolder holder, FamilyEntity entity, int position) {
        ImageView selImage = holder.getView(R.id.image_select);
        TextView familyName = holder.getView(R.id.text_family_name);
        TextView familyState = holder.getView(R.id.text_family_state);

        if(mCurrentFamilyId.equals(data.get(position).getId())){
            familyName.setSelected(true);
            selImage.setVisibility(View.VISIBLE);
        }else{
            familyName.setSelected(false);
            // INVISIBLE rather than GONE keeps the check image's space, so names stay aligned.
            selImage.setVisibility(View.INVISIBLE);
        }
        String localName = data.get(position).getFamilyName();
        // The stored default family name is replaced by the localized user_family string; other
        // names show as stored.
        if("我的家庭".equals(localName)){
            familyName.setText(context.getString(R.string.user_family));
        }else{
            familyName.setText(localName);
        }
        // Flag 2 shows the wait-join text. Any other flag sets empty text, which clears a recycled
        // row.
        familyState.setText(data.get(position).getFlag() == 2 ? context.getString(R.string.user_wait_join) : "");
    }
}
