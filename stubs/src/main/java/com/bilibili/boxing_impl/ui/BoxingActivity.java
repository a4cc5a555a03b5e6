/* Stand-in for Boxing, a fork of bilibili boxing / boxing-impl (served by no registry here): only what the app calls, written from its calls. */
package com.bilibili.boxing_impl.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picker: lists the device's images (or videos) from MediaStore, newest first. In single
 * image and video mode a tap returns that item; in multiple image mode the user ticks up to the
 * config's count and presses OK. A camera row (when the config asks for one) and the camera-only
 * mode take a photo into a new MediaStore image and return it. When the config has a crop option,
 * a single image goes first to the cropper registered with BoxingCrop, and the crop is returned
 * instead. The result goes back in the Intent that Boxing.getResult reads. Views carry the tags
 * "boxing_list" and "boxing_ok".
 */
public class BoxingActivity extends FragmentActivity {
    private static final int REQUEST_CAMERA = 0xB0;
    private static final int REQUEST_CROP = 0xB1;
    private static final String TAG_CROP = "boxing_crop";
    private static final String STATE_CAMERA_URI = "boxing.cameraUri";

    private final List<BaseMedia> medias = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private BoxingConfig config;
    private boolean multiple;
    private boolean cameraRow;
    private Uri cameraUri;
    private ListView list;
    private Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        if (config == null) {
            config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG);
        }
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
        if (config.getMode() == BoxingConfig.Mode.ONLY_CAMERA) {
            if (savedInstanceState == null) {
                openCamera();
            }
            return;
        }
        boolean video = config.getMode() == BoxingConfig.Mode.VIDEO;
        multiple = config.getMode() == BoxingConfig.Mode.MULTI_IMG;
        cameraRow = !video && config.getCameraIcon() != 0;
        setTitle(video ? "选择视频" : "选择图片");
        if (cameraRow) {
            names.add("拍照");
        }
        load(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setContentView(buildViews(video));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    /**
     * Each row shows only a display name, plus the camera icon on the camera row. The library's
     * picker shows a grid of thumbnails drawn by the registered media loader, and nothing here
     * calls that loader.
     */
    private View buildViews(boolean video) {
        list = new ListView(this);
        list.setTag("boxing_list");
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        int row = multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        list.setAdapter(new ArrayAdapter<String>(this, row, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int icon = cameraRow && position == 0 ? config.getCameraIcon() : 0;
                view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                return view;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> onItem(position));

        TextView empty = new TextView(this);
        empty.setText(video ? "没有视频" : "没有图片");
        empty.setPadding(48, 48, 48, 48);
        empty.setVisibility(View.GONE);

        ok = new Button(this);
        ok.setTag("boxing_ok");
        ok.setVisibility(multiple ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(v -> finishWith(checked()));
        updateOk();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setEmptyView(empty);
        return root;
    }

    /** Reads the media of the given MediaStore table, newest first. */
    private void load(Uri table) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        // No runtime permission is requested before this query, unlike the library's picker, which
        // asks for storage access before it loads. Without that access the query throws, the catch
        // below swallows it, and the list stays empty.
        try (Cursor cursor = getContentResolver().query(table, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return;
            }
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int pathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String path = pathColumn >= 0 ? cursor.getString(pathColumn) : null;
                String name = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
                if (name == null) {
                    name = path != null ? new File(path).getName() : String.valueOf(id);
                }
                medias.add(new BaseMedia(String.valueOf(id), path, ContentUris.withAppendedId(table, id)));
                names.add(name);
            }
        } catch (RuntimeException e) {
            // No storage permission or no media provider: the list stays empty.
        }
    }

    private void onItem(int position) {
        if (cameraRow && position == 0) {
            list.setItemChecked(0, false);
            openCamera();
            return;
        }
        BaseMedia media = medias.get(position - (cameraRow ? 1 : 0));
        if (!multiple) {
            cropOrFinish(media);
            return;
        }
        if (list.isItemChecked(position) && checked().size() > config.getMaxCount()) {
            list.setItemChecked(position, false);
            Toast.makeText(this, "最多选择" + config.getMaxCount() + "项", Toast.LENGTH_SHORT).show();
        }
        updateOk();
    }

    private List<BaseMedia> checked() {
        List<BaseMedia> picked = new ArrayList<>();
        SparseBooleanArray positions = list.getCheckedItemPositions();
        for (int i = 0; positions != null && i < positions.size(); i++) {
            int position = positions.keyAt(i);
            if (positions.valueAt(i) && !(cameraRow && position == 0)) {
                picked.add(medias.get(position - (cameraRow ? 1 : 0)));
            }
        }
        return picked;
    }

    private void updateOk() {
        int count = checked().size();
        ok.setEnabled(count > 0);
        ok.setText("确定(" + count + "/" + config.getMaxCount() + ")");
    }

    /** Takes a photo into a new MediaStore image. */
    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        try {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri == null) {
            cameraFailed();
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            dropCameraImage();
            cameraFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != RESULT_OK || cameraUri == null) {
            dropCameraImage();
            if (config.getMode() == BoxingConfig.Mode.ONLY_CAMERA) {
                setResult(RESULT_CANCELED);
                finish();
            }
            return;
        }
        String path = null;
        try (Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // The path stays unknown; the Uri still names the photo.
        }
        cropOrFinish(new BaseMedia(cameraUri.getLastPathSegment(), path, cameraUri));
    }

    private void dropCameraImage() {
        if (cameraUri != null) {
            try {
                getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException e) {
                // Nothing was written there.
            }
            cameraUri = null;
        }
    }

    private void cameraFailed() {
        Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        if (config.getMode() == BoxingConfig.Mode.ONLY_CAMERA) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Returns a single picked image, or first hands it to the registered cropper if the config asks. */
    private void cropOrFinish(BaseMedia media) {
        BoxingCropOption option = config.getCropOption();
        if (option == null || multiple || config.getMode() == BoxingConfig.Mode.VIDEO) {
            finishWith(Collections.singletonList(media));
            return;
        }
        IBoxingCrop crop = BoxingCrop.getInstance().getCrop();
        if (crop == null) {
            throw new IllegalStateException("init method should be called first");
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CROP);
        if (fragment == null) {
            fragment = new CropResultFragment();
            getSupportFragmentManager().beginTransaction().add(fragment, TAG_CROP).commitNow();
        }
        crop.onStartCrop(this, fragment, option, media, REQUEST_CROP);
    }

    /**
     * The cropper's output goes back as the one picked image; a cancelled crop leaves the list open
     * (in camera-only mode it cancels the picker).
     */
    private void onCropResult(int resultCode, Intent data) {
        Uri output = BoxingCrop.getInstance().getCrop().onCropFinish(resultCode, data);
        if (output != null) {
            finishWith(Collections.singletonList(new BaseMedia(String.valueOf(System.currentTimeMillis()), output.getPath(), output)));
        } else if (config.getMode() == BoxingConfig.Mode.ONLY_CAMERA) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWith(List<BaseMedia> picked) {
        setResult(RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, new ArrayList<>(picked)));
        finish();
    }

    /** The cropper starts the crop activity from this fragment, which hands its result back. */
    public static class CropResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CROP) {
                ((BoxingActivity) requireActivity()).onCropResult(resultCode, data);
            }
        }
    }
}
