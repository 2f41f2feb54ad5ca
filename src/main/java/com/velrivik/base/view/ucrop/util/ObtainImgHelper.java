/*
 * Obtains an image for a host Activity: a chooser dialog leads, after a runtime permission check,
 * to the gallery picker, a multi-image selector or the camera, and each result returns through the
 * host's forwarded onActivityResult. A single image is then cropped by the system crop intent,
 * cropped by UCrop when customCut is set, or used as it is, and every single-image route ends by
 * handing a File and the stored position to GetImgSuccessListener. Multi-select hands a list of
 * paths to GetMultiImgSuccessListener instead. The host must forward onActivityResult,
 * onRequestPermissionsResult and the save/restore calls, because the camera file path and request
 * codes live in this object's fields.
 */
package com.velrivik.base.view.ucrop.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.view.multiimgselect.ImageSelector;
import com.velrivik.base.view.ucrop.UCrop;
import com.velrivik.base.view.ucrop.UCropActivity;

import java.io.File;
import java.util.List;

/**
 * Implements the permission callback so PermissionsManager reports back through
 * onPermissionsSuccess or onPermissionsFailure with REQUEST_STORAGE or REQUEST_CAMERA.
 */
public class ObtainImgHelper implements PermissionsManager.RequestPermissionCallBack {
    private Activity activity;
    private boolean isMultiSelect = false;
    /**
     * Overwritten by showPickDialog when multi-select is on and the position is positive; read
     * only when storage permission is granted.
     */
    private int maxSelectNumber = 1;
    /**
     * Activity request codes set from the base code in the four-argument constructor;
     * onActivityResult matches results against them.
     */
    private int MULTI_IMG;
    private int SINGLE_IMG;
    /**
     * Slot index from showPickDialog, passed back unchanged to GetImgSuccessListener.
     */
    private int imagePosition;
    private boolean customCut;
    private PermissionsManager permissionsManager;
    /**
     * Permission request codes; they come back in the permission callbacks to tell the gallery
     * route from the camera route.
     */
    private final int REQUEST_CAMERA = 0xa001;
    private final int REQUEST_STORAGE = 0xa002;

    /**
     * Each button dismisses the dialog first; the gallery and camera actions start only from
     * onPermissionsSuccess, never directly from the click.
     */
    private ImgSelectDialog.OnButtonClickListener onButtonClickListener = new ImgSelectDialog.OnButtonClickListener() {
        @Override
        public void onPhotoClick(View view) {
            imgSelectDialog.dismiss();
            permissionsManager.requestPermissions(REQUEST_STORAGE, ObtainImgHelper.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        @Override
        public void onCameraClick(View view) {
            imgSelectDialog.dismiss();
            // The camera route also asks for storage because the photo is written to a file on
            // external storage.
            permissionsManager.requestPermissions(REQUEST_CAMERA, ObtainImgHelper.this, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        @Override
        public void onCancelClick(View view) {
            imgSelectDialog.dismiss();
        }
    };
    private ImgSelectDialog imgSelectDialog;
    private boolean cutEnable = true;

    private int CAMERA;
    private int CUT;
    /**
     * Width-to-height ratio for the system crop; photoMinSize bounds both the crop output and the
     * decoded preview bitmap.
     */
    private double cropRatio = 1.0;
    private int photoMinSize = 320;

    private ImageView imageView;
    // 拍照相关
    private String filePath;
    /**
     * Stays null unless external storage was available at construction.
     */
    private String cacheDir;
    /**
     * Destination of the system crop, set by getTempUri and read back when the CUT result arrives.
     */
    private Uri tempPhotoUri;
    // 头像Bitmap
    private Bitmap photo;

    public ObtainImgHelper setCutEnable(boolean cutEnable) {
        this.cutEnable = cutEnable;
        return this;
    }

    public ObtainImgHelper setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
        return this;
    }

    /**
     * customCut forces cropping on here, but a later setCutEnable(false) still turns it off.
     */
    public ObtainImgHelper(Activity activity, boolean customCut) {
        this(activity, null);
        this.customCut = customCut;
        if (this.customCut) cutEnable = true;
        // Created after the chained constructors run; the dialog listener uses it only when a
        // button is clicked, so it is set by then.
        permissionsManager = new PermissionsManager(activity);
    }

    private ObtainImgHelper(Activity activity, ImageView imageView) {
        this(activity, imageView, 0);
    }

    private ObtainImgHelper(Activity activity, ImageView imageView, int defaultImgRes) {
        this(activity, imageView, defaultImgRes, 1024);
    }

    private ObtainImgHelper(Activity activity, ImageView imageView, int defaultImgRes, int baseRequestCode) {
        this.activity = activity;
        // With the base code 1024 this gives CAMERA 4097, SINGLE_IMG 4098, MULTI_IMG 4099 and CUT
        // 4100.
        CAMERA = baseRequestCode * 4 + 1;
        SINGLE_IMG = baseRequestCode * 4 + 2;
        MULTI_IMG = baseRequestCode * 4 + 3;
        CUT = baseRequestCode * 4 + 4;

        imgSelectDialog = new ImgSelectDialog(activity);
        imgSelectDialog.setOnButtonClickListener(onButtonClickListener);
        // mkdir creates one level only, so the cache directory's parent must already exist.
        File file = new File(ObtainImgUtils.getCacheDir(activity));
        if (!file.exists()) {
            file.mkdir();
        }
        // 优先存储在sd卡中
        if (ObtainImgUtils.isSDCardEnable()) {
            cacheDir = file.getAbsolutePath() + "/uploadfiles/";
            File cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                if (!cacheFile.getParentFile().exists()) {
                    cacheFile.getParentFile().mkdir();
                }
                cacheFile.mkdir();
            }
        }
    }

    /**
     * Restores the camera file path so a CAMERA result can still find the photo after the Activity
     * was recreated while the camera app was open.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", filePath);
    }

    /**
     * Gallery and multi-select results need data; the camera result carries none because the photo
     * was written to filePath via EXTRA_OUTPUT.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SINGLE_IMG && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (cutEnable) {
                    if (customCut)
                        beginCrop(data.getData());
                    else
                        startPhotoZoom(data.getData());
                } else {
                    setPicToView(data.getData());
                }
            }
        } else if (requestCode == MULTI_IMG && data != null) {
            List<String> paths = ImageSelector.getImagePaths(data);

            if (getMultiImgSuccessListener != null) {
                getMultiImgSuccessListener.getMultiImgSuccess(paths);
            }
        } else if (requestCode == CAMERA) {
            if (resultCode == Activity.RESULT_OK)
            {
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (cutEnable) {
                        if (customCut)
                            beginCrop(Uri.fromFile(file));
                        else
                            startPhotoZoom(Uri.fromFile(file));
                    } else {
                        setPicToView(Uri.fromFile(file));
                    }
                }
            }
        } else if (requestCode == CUT) {
            // The system crop wrote its output to tempPhotoUri, so that Uri, not the returned
            // data, is decoded.
            if (resultCode == Activity.RESULT_OK && tempPhotoUri != null) {
                setPicToView(tempPhotoUri);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }


    /**
     * Must be forwarded from the host, otherwise PermissionsManager never calls back and no picker
     * opens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsManager != null)
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void beginCrop(Uri uri) {
        // Takes the last segment of the package name, e.g. "a.b.app" gives "app", so the crop file
        // is named "app-crop-<millis>" in the app's internal cache.
        String[] packageNames = activity.getPackageName().split("\\.");
        String packageName = packageNames[packageNames.length - 1];
        Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), packageName + "-crop-" + System.currentTimeMillis()));
        // The UCrop route always crops 1:1 and ignores cropRatio and photoMinSize.
        UCrop.of(uri, destinationUri)
                .withTargetActivity(UCropActivity.class)
                .withAspectRatio(1, 1)
                .start(activity);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = UCrop.getOutput(result);
            // The output Uri is resolved to a file path; without a path or an existing file no
            // listener is called.
            String filePath = ObtainImgUtils.getPathByUri4kitkat(activity, resultUri);
            if (TextUtils.isEmpty(filePath))
                return;
            File file = new File(filePath);
            if (file.exists()) {
                if (getImgSuccessListener != null) {
                    getImgSuccessListener.getImgSuccess(file, imagePosition);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Error results show the UCrop error message as a toast; other result codes, such as
            // cancel, are ignored.
            final Throwable cropError = UCrop.getError(result);
            ObtainImgUtils.showToast(activity, cropError.getMessage());
        }
    }

    // 相册中取
    private void getPhotoFromPictureLibrary() {
        // The picker is started only while external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ObtainImgUtils.showToast(activity.getApplicationContext(), R.string.ucrop_error_sdcard);
            return;
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        activity.startActivityForResult(pickIntent, SINGLE_IMG);
    }

    // 拍照得到
    private void getPhotoByTakePhotos() {

        Intent intent2 = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        //如果是6.0或以上，这里需要加上动态权限的获取
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Requests write permission directly with code 1 and returns without opening the
            // camera; capture starts only on a later call once the permission is held.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getPath();
        } else {
            filePath = activity.getExternalCacheDir().getPath();
        }
        // For example, with storage mounted this yields "<storage root>/lamp_<millis>.jpg", which
        // onActivityResult reads back on CAMERA.
        filePath += File.separator + "lamp_" + System.currentTimeMillis() + ".jpg";

        File file = new File(filePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        intent2.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(file));


        activity.startActivityForResult(intent2, CAMERA);
    }

    // Button点击事件
    public void showPickDialog(int postion) {
        // In multi-select a positive value is the maximum image count, e.g. 9 allows nine images;
        // otherwise it is stored as the slot index.
        imgSelectDialog.show();

        if (isMultiSelect && postion > 0) {
            maxSelectNumber = postion;
        } else {
            this.imagePosition = postion;
        }
    }

    /**
     * Records the Uri in tempPhotoUri as a side effect; both are null when external storage is
     * unavailable.
     */
    private Uri getTempUri() {
        File tempFile = getTempFile();
        tempPhotoUri = tempFile != null ? Uri.fromFile(tempFile) : null;
        return tempPhotoUri;
    }

    private File getTempFile() {
        if (ObtainImgUtils.isSDCardEnable()) {
            File file = new File(cacheDir, "temp" + System.currentTimeMillis() + ".jpg");
            // A failure to create the file is only logged and the File is still returned, leaving
            // the crop app to write to that path.
            try {
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }
        return null;
    }

    public ObtainImgHelper setCropRatio(double cropRatio) {
        this.cropRatio = cropRatio;
        return this;
    }

    /**
     * Also the target width and height passed to safeDecodeStream when decoding the chosen image.
     */
    public ObtainImgHelper setPhotoMinSize(int photoSize) {
        photoMinSize = photoSize;
        return this;
    }

    // 裁剪图片
    private void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY 是宽高的比例
        intent.putExtra("aspectX", (int) (cropRatio * 10000));
        // Scaling by 10000 keeps four decimals of the ratio as integers, e.g. 1.5 gives aspectX
        // 15000 to aspectY 10000.
        intent.putExtra("aspectY", 10000);
        // outputX , outputY 是裁剪图片宽高
        intent.putExtra("outputX", cropRatio > 1 ? (int) (photoMinSize * cropRatio) : photoMinSize);
        // The shorter side is photoMinSize: ratio 1.5 with size 320 gives 480 by 320, and ratio
        // 0.5 gives 320 by 640.
        intent.putExtra("outputY", cropRatio > 1 ? photoMinSize : (int) (photoMinSize / cropRatio));
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        // 是否以data将数据返回
        intent.putExtra("return-data", false);
        // getTempUri also stores the destination in tempPhotoUri for the CUT result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CUT);
    }

    private void setPicToView(Uri uri) {
        // Recycles the previous bitmap before decoding the next, so only one decoded preview is
        // held at a time.
        if (photo != null) {
            if (!photo.isRecycled()) {
                photo.recycle();
            }
            photo = null;
        }
        photo = ObtainImgUtils.safeDecodeStream(activity, uri, photoMinSize, photoMinSize);
        // The listener receives the file behind the Uri, not the downscaled bitmap.
        String filePath = ObtainImgUtils.getPathByUri4kitkat(activity, uri);
        // 将图片直接传递给ImageView实现预览
        if (photo != null && imageView != null) {
            if (!photo.isRecycled()) {
                imageView.setImageBitmap(photo);
            }
        }
        // A Uri that cannot be resolved to a path ends silently without calling the listener.
        if (TextUtils.isEmpty(filePath))
            return;
        File file = new File(filePath);
        if (file.exists()) {
            if (getImgSuccessListener != null) {
                getImgSuccessListener.getImgSuccess(file, imagePosition);
            }
        }
    }

    /**
     * Receives the chosen or cropped file together with the slot index given to showPickDialog.
     */
    public interface GetImgSuccessListener {
        void getImgSuccess(File file, int imagePosition);
    }

    public interface GetMultiImgSuccessListener {
        void getMultiImgSuccess(List<String> paths);
    }

    private GetImgSuccessListener getImgSuccessListener;
    private GetMultiImgSuccessListener getMultiImgSuccessListener;

    public void setImgSuccessListener(GetImgSuccessListener listener) {
        getImgSuccessListener = listener;
    }

    public void setMultiImgSuccessListener(GetMultiImgSuccessListener listener) {
        getMultiImgSuccessListener = listener;
    }

    @Override
    public void onPermissionsSuccess(int requestCode) {
        // The storage grant opens either the multi-image selector with maxSelectNumber or the
        // single-image gallery picker, depending on isMultiSelect.
        if (requestCode == REQUEST_STORAGE) {
            if (isMultiSelect) {
                ImageSelector.show(activity, MULTI_IMG, maxSelectNumber);
            } else {
                getPhotoFromPictureLibrary();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            getPhotoByTakePhotos();
        }
    }

    @Override
    public void onPermissionsFailure(int requestCode) {
        // A denial only shows a toast; the dialog stays closed and nothing else is attempted.
        if (requestCode == REQUEST_STORAGE) {
            Toast.makeText(activity, activity.getResources().getString(R.string.ucrop_no_storage_permission), Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_CAMERA) {
            Toast.makeText(activity, activity.getResources().getString(R.string.ucrop_no_camera_permission), Toast.LENGTH_SHORT).show();
        }
    }
}
