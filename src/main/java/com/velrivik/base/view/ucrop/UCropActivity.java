/*
 * Decodes the input image in onCreate, cuts the largest centred region that matches the requested
 * ratio, shrinks it to the size limit and shows it. The bitmap stays in a field until confirm,
 * when save writes it as JPEG to the output uri. Cancel and failures finish the screen with the
 * matching result code.
 */
package com.velrivik.base.view.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrivik.base.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪页：预览按比例居中裁剪后的图片，确定后缩放到最大尺寸内并以JPEG写入目标uri
 */
public class UCropActivity extends AppCompatActivity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucrop_activity_crop);
        Intent intent = getIntent();
        try {
            // Decoding runs on the main thread before the preview is shown.
            cropped = crop(intent);
        } catch (IOException | RuntimeException e) {
            // Any decode or crop failure ends the screen at once with RESULT_ERROR.
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_ucrop_preview)).setImageBitmap(cropped);
        findViewById(R.id.tv_ucrop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tv_ucrop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private Bitmap crop(Intent intent) throws IOException {
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("cannot decode " + input);
        }
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int w = source.getWidth(), h = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            // Compares w/h with ratioX/ratioY without dividing. A 4000x3000 image at 1:1 is too
            // wide, so w becomes 3000. A 1000x1000 image at 16:9 keeps its width and gets h 563.
            if (w * ratioY > h * ratioX) {
                w = Math.round(h * ratioX / ratioY);
            } else {
                h = Math.round(w * ratioY / ratioX);
            }
        }
        // The offsets centre the crop, e.g. (4000 - 3000) / 2 = 500 px from the left.
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            // Takes the tighter of the two scale factors to keep the ratio: 3000x3000 with a
            // 1080x1080 limit scales by 0.36 to 1080x1080.
            float scale = Math.min((float) maxX / w, (float) maxY / h);
            result = Bitmap.createScaledBitmap(result, Math.round(w * scale), Math.round(h * scale), true);
        }
        return result;
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            // Writes JPEG at quality 90, so any alpha in the bitmap is lost.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        // Finishes whether or not the write succeeded; the caller tells the two apart by result
        // code.
        finish();
    }
}
