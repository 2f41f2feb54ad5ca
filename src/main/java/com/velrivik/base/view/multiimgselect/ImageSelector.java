/*
 * Opens the platform content picker for images and turns the returned Intent into a list of path
 * strings. The limit given to show is kept in a static field that getImagePaths reads later, so
 * the two calls work as a pair.
 */
package com.velrivik.base.view.multiimgselect;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片：用系统的图片选择器，结果为文件路径（file uri）或uri字符串，最多取maxSelectNumber张
 */
public class ImageSelector {
    private static int maxSelectNumber = 9;

    public static void show(Activity activity, int requestCode, int maxSelectNumber) {
        ImageSelector.maxSelectNumber = maxSelectNumber;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multi-select is requested only when more than one image is allowed.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNumber > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<String> getImagePaths(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Multiple picks come back as ClipData, while a single pick may arrive only through
        // getData.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Extra picks are dropped: if 12 come back with a limit of 9, only the first 9 are
            // kept.
            if (paths.size() >= maxSelectNumber) {
                break;
            }
            paths.add(ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        }
        return paths;
    }
}
