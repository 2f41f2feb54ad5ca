/*
 * Provides two file helpers. One turns a File into a shareable Uri that depends on the Android
 * version. The other saves a Bitmap as a JPEG in the public Pictures folder on a background thread
 * and signals success through LiveData.
 */
package com.velrivik.tsmart.user.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUtil {
    /**
     * 授权
     */
    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        // From API 24 a content Uri from FileProvider is used; its authority, package name plus
        // ".selfupdate.fileprovider", must match a provider declared in the manifest. Older
        // versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".selfupdate.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void save(final String fileName, final Bitmap bitmap, final MutableLiveData<Boolean> mutableLiveData){
        // Each call builds its own pool that runs this single task.
        int NUMS = Runtime.getRuntime().availableProcessors() + 1;
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The thread name is built from the thread that calls newThread, not from the new
                // thread.
                return new Thread(r, "thread#" + Thread.currentThread());
            }
        };
        final ExecutorService threadPool = new ThreadPoolExecutor(NUMS,
                NUMS * 2 + 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // When external storage is not mounted nothing is written and nothing is
                    // posted to the LiveData.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        File file = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),fileName+".jpg");
                        // An existing file with the same name is replaced.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Compressed at quality 100 into memory first, then written out in one
                        // call.
                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
                        fos.write(stream.toByteArray());
                        fos.close();
                        // postValue is needed from this background thread. Only true is ever
                        // posted; failures are just printed.
                        mutableLiveData.postValue(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Shutting down here lets the single-use pool's threads end once the task
                    // finishes. Closing the stream a second time below is harmless.
                    threadPool.shutdown();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存图片成功通知接口
     */
    public interface ISaveSuccess {
        public void onSaveSuccess();
    }
}
