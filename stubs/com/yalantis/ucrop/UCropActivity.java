// Stand-in for the image-crop library's crop screen (the library is not served by Maven Central).
// No interactive crop frame: it cuts the centre of the source to the requested aspect ratio, scales
// it down to the max result size, writes a JPEG to the destination and returns RESULT_OK with the
// output Uri, or UCrop.RESULT_ERROR with the Throwable under UCrop.EXTRA_ERROR.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // Of the Options, only the root view background colour is read here. The grid and toolbar
        // colour settings are ignored, unlike the library's crop screen, which applies them.
        if (in.hasExtra(UCrop.EXTRA_ROOT_VIEW_BACKGROUND_COLOR)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(in.getIntExtra(UCrop.EXTRA_ROOT_VIEW_BACKGROUND_COLOR, 0)));
        }
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            // The crop runs straight away with no user input, and the activity finishes within
            // this same onCreate. The public library instead shows an editable crop frame and
            // returns only after the user confirms.
            crop(in.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI), output,
                    in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri source, Uri output, float ratioX, float ratioY, int maxW, int maxH) throws IOException {
        if (source == null || output == null) {
            throw new IOException("source or destination missing");
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(source, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("cannot decode " + source);
        }
        // 先按最大尺寸粗略降采样，避免整张大图进内存
        int sample = 1;
        while (maxW > 0 && maxH > 0 && opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap src = decode(source, opts);
        if (src == null) {
            throw new IOException("cannot decode " + source);
        }
        int w = src.getWidth();
        int h = src.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (w > h * ratio) {
                w = Math.max(1, Math.round(h * ratio));
            } else {
                h = Math.max(1, Math.round(w / ratio));
            }
        }
        Matrix matrix = new Matrix();
        if (maxW > 0 && maxH > 0 && (w > maxW || h > maxH)) {
            float scale = Math.min((float) maxW / w, (float) maxH / h);
            matrix.postScale(scale, scale);
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h, matrix, true);
        OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + output);
            }
        } finally {
            out.close();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
