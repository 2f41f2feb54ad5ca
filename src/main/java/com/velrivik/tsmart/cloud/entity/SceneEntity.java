/*
 * A scene with its name, picture number, link flag, creation time, selection flag and its list of
 * SceneActionEntity actions. It is parcelable, so the whole scene, actions included, can be passed
 * between screens. The nested list is written with writeTypedList and read back with
 * SceneActionEntity.CREATOR, so each action's own Parcel format is embedded inside the scene's.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 场景
 */
public class SceneEntity implements Parcelable {

    private String id;
    private String sceneName;
    /** 场景图片编号 1..16 */
    private String pic;
    private int isLink;
    private String createTime;
    /**
     * UI selection state kept on the object and carried through parceling like the other fields.
     */
    private boolean isSelected;
    private List<SceneActionEntity> sceneActions;

    public SceneEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getIsLink() {
        return isLink;
    }

    public void setIsLink(int isLink) {
        this.isLink = isLink;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public List<SceneActionEntity> getSceneActions() {
        return sceneActions;
    }

    public void setSceneActions(List<SceneActionEntity> sceneActions) {
        this.sceneActions = sceneActions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sceneName);
        dest.writeString(this.pic);
        dest.writeInt(this.isLink);
        dest.writeString(this.createTime);
        // The flag is stored as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // A null list is written as a null marker and comes back null; otherwise each element is
        // written in order through its own writeToParcel.
        dest.writeTypedList(this.sceneActions);
    }

    protected SceneEntity(Parcel in) {
        this.id = in.readString();
        this.sceneName = in.readString();
        this.pic = in.readString();
        this.isLink = in.readInt();
        this.createTime = in.readString();
        this.isSelected = in.readByte() != 0;
        // Read last to match the write order; the CREATOR passed here decides how each element is
        // rebuilt.
        this.sceneActions = in.createTypedArrayList(SceneActionEntity.CREATOR);
    }

    public static final Creator<SceneEntity> CREATOR = new Creator<SceneEntity>() {
        @Override
        public SceneEntity createFromParcel(Parcel source) {
            return new SceneEntity(source);
        }

        @Override
        public SceneEntity[] newArray(int size) {
            return new SceneEntity[size];
        }
    };

}
