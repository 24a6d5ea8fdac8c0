/*
 * Shows a grid of the device's images from MediaStore, newest first, laid out and filtered by the
 * MediaPicker in current. Tapping a cell toggles it in the ordered selected list, up to
 * maxSelectable, and the apply button returns that list. When capture is on, the first cell opens
 * the camera with a FileProvider file, and a successful shot returns only that photo. The adapter
 * maps grid positions to the images list, shifting by one for the capture cell, and loads
 * thumbnails through the picker's image engine.
 */
package com.talberel.mediachoose.ui.matisse;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.talberel.mediachoose.R;
import com.talberel.mediachoose.ui.matisse.model.capture.CaptureConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片选择页：网格列出 MediaStore 中的图片（可选第一格拍照），点选后“确定”返回所选 Uri
 */
public class MediaPickerActivity extends AppCompatActivity {
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 24;

    private MediaPicker spec;
    private final List<Uri> images = new ArrayList<>();
    /**
     * Insertion order sets the numbers shown in countable mode and the order of the returned list.
     */
    private final ArrayList<Uri> selected = new ArrayList<>();
    private Button applyButton;
    private GridAdapter adapter;
    /**
     * Side of each square cell in pixels, set once in onCreate from the screen width.
     */
    private int cellSize;
    private Uri captureUri;
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = MediaPicker.current;
        // Without a picker set by forResult there are no settings, so the activity closes at once
        // without setting a result.
        if (spec == null) {
            finish();
            return;
        }
        setRequestedOrientation(spec.orientation);
        setContentView(R.layout.media_picker_activity);
        setTitle(R.string.media_picker_title);

        int width = getResources().getDisplayMetrics().widthPixels;
        // Columns are the screen width divided by the expected size, rounded, with a minimum of 1.
        // For example, 1080 px and a size of 250 give round(4.32) = 4 columns of 270 px. With no
        // expected size the grid uses 3 columns.
        int columns = spec.gridExpectedSize > 0 ? Math.max(1, Math.round((float) width / spec.gridExpectedSize)) : 3;
        cellSize = width / columns;
        GridView grid = findViewById(R.id.media_grid);
        grid.setNumColumns(columns);
        applyButton = findViewById(R.id.media_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(selected);
            }
        });
        // Images must be loaded before the adapter is attached, because getCount reads the list.
        loadImages();
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is the capture cell.
                Uri uri = adapter.getItem(position);
                if (uri == null) {
                    startCapture();
                } else {
                    toggle(uri);
                }
            }
        });
        updateApplyButton();
    }

    /**
     * With showSingleMediaType on, one ? placeholder is built for each chosen type. For example,
     * JPEG and PNG give mime_type IN (?,?) with args image/jpeg and image/png. Otherwise selection
     * stays null and every image row is listed.
     */
    private void loadImages() {
        String selection = null;
        String[] args = null;
        if (spec.showSingleMediaType) {
            args = new String[spec.mediaTypes.size()];
            int i = 0;
            for (MediaType type : spec.mediaTypes) {
                args[i++] = type.mimeType;
            }
            selection = MediaStore.Images.Media.MIME_TYPE + " IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, selection, args,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, so the grid shows at most the capture cell.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Only the _ID column is read; each row becomes a content Uri under the external
                // images table.
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Tapping a selected image always removes it, even at the limit. A new pick beyond
     * maxSelectable only shows a toast and changes nothing.
     */
    private void toggle(Uri uri) {
        if (selected.contains(uri)) {
            selected.remove(uri);
        } else if (selected.size() >= spec.maxSelectable) {
            Toast.makeText(this, getString(R.string.media_picker_over_max, spec.maxSelectable), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(uri);
        }
        adapter.notifyDataSetChanged();
        updateApplyButton();
    }

    private void updateApplyButton() {
        applyButton.setText(getString(R.string.media_picker_apply, selected.size(), spec.maxSelectable));
        // Apply stays disabled until at least one image is chosen.
        applyButton.setEnabled(!selected.isEmpty());
    }

    private void startCapture() {
        CaptureConfig config = spec.captureConfig;
        // Public shots go to the shared Pictures folder, and private ones to the app's external
        // files Pictures folder.
        File dir = config.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file name comes from the current time to the second; the camera writes into this
        // file through the FileProvider Uri.
        captureFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        captureUri = FileProvider.getUriForFile(this, config.authority, captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // These grant flags let the camera app write to the FileProvider Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // Without a camera app the exception is only logged and the grid stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is handled; a cancelled camera leaves the grid open with the
        // selection unchanged.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            if (spec.captureConfig.isPublic) {
                // Public photos are scanned so that MediaStore lists them; private ones are not
                // scanned.
                MediaScannerConnection.scanFile(this, new String[]{captureFile.getPath()}, null, null);
            }
            // The capture Uri is returned alone, without any images already selected. It is the
            // FileProvider Uri, not a MediaStore one.
            finishWithResult(new ArrayList<>(Collections.singletonList(captureUri)));
        }
    }

    private void finishWithResult(ArrayList<Uri> uris) {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(MediaPicker.EXTRA_RESULT_SELECTION, uris);
        setResult(RESULT_OK, result);
        finish();
    }

    private class GridAdapter extends BaseAdapter {
        /**
         * Returns 1 when the first cell is the capture entry, else 0; every position mapping
         * subtracts this.
         */
        private int captureCells() {
            return spec.capture ? 1 : 0;
        }

        @Override
        public int getCount() {
            return images.size() + captureCells();
        }

        /** 拍照格为 null */
        @Override
        public Uri getItem(int position) {
            // With capture on, position 0 returns null and position 5 maps to images index 4.
            return position < captureCells() ? null : images.get(position - captureCells());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.media_picker_item, parent, false);
                // Recycled views keep their square size, so the size is set only when a view is
                // inflated.
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            }
            ImageView thumbnail = convertView.findViewById(R.id.media_thumbnail);
            TextView check = convertView.findViewById(R.id.media_check);
            TextView captureLabel = convertView.findViewById(R.id.media_capture);
            Uri uri = getItem(position);
            if (uri == null) {
                // Clearing the tag stops a pending thumbnail for an earlier image from landing on
                // this reused cell, because the engine checks the tag before showing a bitmap.
                thumbnail.setTag(null);
                thumbnail.setImageDrawable(null);
                captureLabel.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
                return convertView;
            }
            captureLabel.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
            // The thumbnail target is cellSize times thumbnailScale; for example, 270 px at 0.5
            // asks for 135 px.
            spec.imageEngine.loadThumbnail(MediaPickerActivity.this, (int) (cellSize * spec.thumbnailScale), thumbnail, uri);
            int index = selected.indexOf(uri);
            // The image's index in selected picks the badge: the index plus one in countable mode,
            // a check mark otherwise, and empty when the image is not selected.
            check.setText(index < 0 ? "" : spec.countable ? String.valueOf(index + 1) : "\u2713");
            check.setBackgroundResource(index < 0 ? R.color.media_picker_unchecked : R.color.media_picker_checked);
            return convertView;
        }
    }
}
