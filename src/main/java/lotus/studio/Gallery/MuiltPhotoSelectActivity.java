/*
 * Lets the user pick images from device storage, choosing a photo more than once if they like, and
 * hands the chosen paths on to PhotoToVideoActivity. Once storage permission is held,
 * loadAllBuckets lists each distinct image bucket and loadBucketImages appends every image path of
 * each into imagePaths, which populateGrid shows. On API 23 and up, a missing permission is
 * requested under code 3 and loading resumes in onRequestPermissionsResult. Tapping a tile adds a
 * SelectedItem or raises its count in the shared AppData.selectedItems, while
 * SelectionLimit.selectedCount keeps the running total against maxSelection, and
 * refreshSelectedViews redraws the strip of picks from that list. The okay button flattens the
 * picks into AppData.selectedImagePaths and needs at least two paths.
 */
package lotus.studio.Gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import lotus.studio.adapter.GalleryAdapter;
import lotus.studio.util.AppData;
import lotus.studio.util.ImageUtils;
import lotus.studio.minimoviemaker.PhotoToVideoActivity;
import lotus.studio.minimoviemaker.R;

public class MuiltPhotoSelectActivity extends Activity implements View.OnClickListener {
    /**
     * Read by position in loadAllBuckets: index 0 is the bucket id, 1 the display name and 2 the
     * file path, so this order must match those getInt and getString calls.
     */
    private static final String[] projectionColumns = new String[]{"bucket_id", "bucket_display_name",
            MediaStore.Images.Media.DATA};
    /**
     * Cursor over every image row, opened and closed within loadAllBuckets.
     */
    private Cursor cursor;
    /**
     * Reused for each per-bucket query in loadBucketImages and closed at the end of each call.
     */
    private Cursor bucketCursor;
    /**
     * Every image path in the grid, filled bucket by bucket with the newest first within each
     * bucket; a grid position indexes straight into this list in both click listeners.
     */
    private ArrayList<String> imagePaths;

    private GalleryAdapter adapter;
    private final int codeNone = 0;
    private final int codeFirst = 1;
    private final int codeSecond = 2;

    TextView selectedCountText;
    LinearLayout selectedContainer;
    GridView imageGrid;
    RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mulity_photos);

        imagePaths = new ArrayList<>();
        selectedCountText = (TextView) findViewById(R.id.txt_total_count);
        selectedContainer = (LinearLayout) findViewById(R.id.ll_scroll_view);
        imageGrid = (GridView) findViewById(R.id.grid_images);
        mainLayout = (RelativeLayout) findViewById(R.id.ll_main_layout);

        findViewById(R.id.img_empty_selected_imgs).setOnClickListener(this);
        findViewById(R.id.img_selected_items_okay).setOnClickListener(this);
        findViewById(R.id.btn_main_back).setOnClickListener(this);
        //Maximum selection configuration
        SelectionLimit.setMaxSelection(100);
        // From API 23 storage access is granted at run time; below that it is granted at install,
        // so images load at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                /**
                 * ローカルから画像ファイルの取得進み。
                 */
                loadAllBuckets();
            } else {
                // If the user grants it, loading resumes in onRequestPermissionsResult under
                // request code 3.
                requestStoragePermission();
            }
        } else {
            /**
             * ローカルから画像ファイルの取得進み。
             */
            loadAllBuckets();
        }

    }

    /**
     * バケット（フォルダー）ごとに、画像ファイルをリストに取り込み。
     *
     * @param bucketId
     */
    private void loadBucketImages(String bucketId) {
        // Appends to imagePaths rather than replacing it, so calling it once per bucket builds one
        // list in bucket order. Any exception is printed and dropped, and the cursor is closed
        // either way.
        try {
            // Matched by id, not by name, so folders that share a name are each read once. The id
            // goes in as a bound argument.
            String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            String[] selectionArgs = {bucketId};
            String[] columns = {MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns._ID};
            bucketCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    selection, selectionArgs,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            // An empty bucket adds nothing and only shows a toast; loadAllBuckets then carries on
            // with the next bucket.
            if (bucketCursor.getCount() > 0) {
                for (int i = 0; i < bucketCursor.getCount(); i++) {
                    bucketCursor.moveToPosition(i);

                    int dataId = bucketCursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    imagePaths.add(bucketCursor.getString(dataId));
                }
            } else {
                Toast.makeText(this, "No media file available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bucketCursor != null) {
                bucketCursor.close();
            }
        }
    }

    /**
     * 選択した画像パスリストから画像パスがいくつであるかを調べる
     *
     * @param fileName
     * @return
     */
    private int indexOfSelected(String fileName) {
        // Linear search by exact path string that returns the matching index or -1; a path is
        // added only when this returns -1, so there is at most one match.
        for (int i = 0; i < AppData.selectedItems.size(); i++) {
            if (AppData.selectedItems.get(i).path.equals(fileName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Request code 3 must match the case in onRequestPermissionsResult, which loads the images on
     * success.
     */
    private void requestStoragePermission() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The indefinite Snackbar stays until the user taps OK, and only then is the
            // permission requested.
            Snackbar.make(mainLayout, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    requestPermissions(AppData.storagePermissions,
                            3);
                }
            }).show();
        } else {
            // Request the permission. The result will be received in onRequestPermissionResult().
            requestPermissions(AppData.storagePermissions,
                    3);
        }
    }

    private void loadAllBuckets() {
        // One query over all images, newest first; rows are reduced to distinct buckets kept in
        // the order of their first row, so the bucket holding the newest photo is read first. For
        // rows in buckets 7, 7, 3, 7 the list becomes [7, 3].
        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionColumns, null,
                null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        ArrayList<MediaBucket> buckets = new ArrayList<MediaBucket>();
        try {
            while (cursor.moveToNext()) {
                MediaBucket bucket = new MediaBucket(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2));
                // contains relies on MediaBucket.equals comparing only bucketId, so the name and
                // path of the first row seen for a bucket are the ones kept.
                if (!buckets.contains(bucket))
                    buckets.add(bucket);
            }
            // A non-zero count means at least one bucket exists, so the grid is built only when
            // there is something to show.
            if (cursor.getCount() > 0) {
                for (int i = 0; i < buckets.size(); i++) {
                    loadBucketImages(String.valueOf(buckets.get(i).bucketId));
                }
                populateGrid();
            } else {
                Toast.makeText(this, "No media file available", Toast.LENGTH_SHORT).show();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds a fresh adapter over imagePaths and reattaches both listeners; it is rerun after a
     * removal or a clear so every tile is drawn again.
     */
    private void populateGrid() {
        adapter = new GalleryAdapter(this, 0, imagePaths);
        imageGrid.setAdapter(adapter);

        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the file in an image viewer app through a file URI and leaves
                // the selection unchanged.
                File file = new File(imagePaths.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                MuiltPhotoSelectActivity.this.startActivity(intent);
                return true;
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryAdapter adapter = (GalleryAdapter) parent.getAdapter();

                // Once the running total reaches the limit, further taps only warn; the message
                // prints the total, which here equals the limit, in the singular below 2.
                if (SelectionLimit.maxSelection == SelectionLimit.selectedCount) {
                    if (SelectionLimit.selectedCount < 2) {
                        Toast.makeText(MuiltPhotoSelectActivity.this, "Sorry Max limit is " + "  " + SelectionLimit.selectedCount + " file", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MuiltPhotoSelectActivity.this, "Sorry Max limit is " + "  " + SelectionLimit.selectedCount + " files", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The tapped tile's badge is shown and set at once, before the adapter
                    // refresh.
                    TextView selectedCount = (TextView) view.findViewById(R.id.txt_selected_item_num);
                    selectedCount.setVisibility(View.VISIBLE);
                    int indexOfSelected = indexOfSelected(imagePaths.get(position));
                    // A new path starts at count 1, and tapping the same photo again adds a copy,
                    // so three taps give count 3 and the badge "3".
                    if (indexOfSelected == -1) {
                        SelectedItem si = new SelectedItem();
                        si.path = imagePaths.get(position);
                        si.count = 1;
                        AppData.selectedItems.add(si);
                        selectedCount.setText("1");
                    } else {
                        AppData.selectedItems.get(indexOfSelected).count++;
                        selectedCount.setText("" + AppData.selectedItems.get(indexOfSelected).count);
                    }

                    adapter.notifyDataSetChanged();

                    // Raised once per accepted tap, so it stays equal to the sum of all counts in
                    // AppData.selectedItems, which the limit check above relies on.
                    SelectionLimit.selectedCount++;
                    refreshSelectedViews();
                    selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + "/ " + SelectionLimit.maxSelection + " selected");
                }
            }
        });
    }

    /**
     * Rebuilds the strip with one thumbnail per copy, so an item with count 3 appears three times.
     * Each photo is decoded near the thumbnail's size, so a 4000x3000 photo in a 64 px thumbnail
     * decodes as 125x93.
     */
    private void refreshSelectedViews() {
        // Views are rebuilt from the list on every call, so the old ones are cleared first or
        // copies would pile up.
        selectedContainer.removeAllViews();
        for (int i = 0; i < AppData.selectedItems.size(); i++) {
            for (int j = 0; j < AppData.selectedItems.get(i).count; j++) {
                View view = getLayoutInflater().inflate(R.layout.layout_scroll_selected_pics, null);
                File imgFile = new File(AppData.selectedItems.get(i).path);
                ImageView imgScrollSelected = (ImageView) view.findViewById(R.id.img_scroll_selected);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true; // inPurgeable is used to free up memory while required
                // The first decode reads only the photo's size; no pixels are loaded until the
                // second decode below.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                options.inJustDecodeBounds = false;
                // The shorter side is divided by the thumbnail width and floored at 1: a 50x50
                // photo with a 64 px thumbnail gives 0, so it decodes at full size.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / imgScrollSelected.getLayoutParams().width);
                Bitmap thumbnail = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                ImageView imgScrollClose = (ImageView) view.findViewById(R.id.img_scroll_close);
                imgScrollSelected.setImageBitmap(thumbnail);
                // The tag is the item's index in AppData.selectedItems, shared by every copy of
                // that item, and tells the close listener which entry to change.
                imgScrollClose.setTag(i);
                imgScrollClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int ind = Integer.parseInt(view.getTag().toString());
                        // Removes one copy, and at zero the entry is dropped, which shifts later
                        // indexes down; the strip is rebuilt below so each close button gets its
                        // new index.
                        AppData.selectedItems.get(ind).count--;
                        if (AppData.selectedItems.get(ind).count == 0) {
                            AppData.selectedItems.remove(ind);
                        }
                        SelectionLimit.selectedCount--;
                        selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxSelection + " selected");
                        // The grid is rebuilt too, so tiles whose badges were set by taps are
                        // drawn again by a fresh adapter.
                        populateGrid();
                        refreshSelectedViews();
                    }
                });
                selectedContainer.addView(view);
            }
        }
    }

    /**
     * Expands each item into count copies of its path, in first-pick order: items A with count 2
     * and B with count 1 give [A, A, B]. The old list is cleared first so paths never carry over.
     */
    public void copySelectedPaths() {
        AppData.selectedImagePaths.clear();
        for (int i = 0; i < AppData.selectedItems.size(); i++) {
            for (int j = 0; j < AppData.selectedItems.get(i).count; j++) {
                AppData.selectedImagePaths.add(AppData.selectedItems.get(i).path);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The count and list are static and shared, so they are reset here or they would carry
        // into the next visit.
        SelectionLimit.selectedCount = 0;
        selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxSelection + " selected");
        AppData.selectedItems.clear();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the whole selection, then redraws the now empty strip and the grid.
            case R.id.img_empty_selected_imgs:
                SelectionLimit.selectedCount = 0;
                selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxSelection + " selected");
                AppData.selectedItems.clear();
                refreshSelectedViews();
                populateGrid();
                break;
            case R.id.img_selected_items_okay:
                copySelectedPaths();
                // Earlier entries in AppData.loadedImages are dropped before a new selection is
                // handed on.
                if (AppData.loadedImages.size() > 0)
                    AppData.loadedImages.clear();
                // Copies count here, so one photo picked twice passes the two-image check.
                if (AppData.selectedImagePaths.size() == 0) {
                    Toast.makeText(this, "Please select images", Toast.LENGTH_SHORT).show();
                } else if (AppData.selectedImagePaths.size() == 1) {
                    Toast.makeText(this, "Please select atleast two image", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, PhotoToVideoActivity.class));
                    // The paths are copied, so the selection is reset as on the other exits.
                    SelectionLimit.selectedCount = 0;
                    selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxSelection + " selected");
                    AppData.selectedItems.clear();
                    finish();
                }
                break;
            // The same reset as onBackPressed, then the screen closes without going on.
            case R.id.btn_main_back:
                SelectionLimit.selectedCount = 0;
                selectedCountText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxSelection + " selected");
                AppData.selectedItems.clear();
                finish();

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 3 is the code passed by requestStoragePermission.
            case 3: {
                // Request for storage permission.
                if (ImageUtils.verifyPermissions(grantResults)) {
                    Snackbar.make(mainLayout, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                    /**
                     * ローカルから画像ファイルの取得進み。
                     */
                    loadAllBuckets();
                } else {
                    Snackbar.make(mainLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
