/*
 * Keeps media rows in an in-memory SQLite table "files", where a kind column records which
 * collection each row came through. Every call passes its Uri through kind and id into a where
 * clause with matching arguments, so the Uri limits the rows before the caller's selection
 * applies. insert fills in the file path and dates, openFile opens the file named in a row's
 * _data, and delete removes the files before their rows. pick and crop go through the content
 * resolver, as the gallery would, so they need this provider registered under the media authority.
 */
package cn.alnora.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media store (the system's "media" provider): the pictures, videos, audio and
 * downloads on its shared storage, one row each, the file under the storage folder of its kind
 * (or the RELATIVE_PATH given). Apps query, insert, update, delete and open them as on a phone
 * (content://media/external/images/media[/id], .../video/media, .../audio/media, .../downloads,
 * .../file for all); photo:<file> puts a picture in as the phone's camera would. The phone's
 * gallery app also picks a picture ({@link #pick}) and crops one ({@link #crop}) for an app that
 * asks it to.
 */
public class Album extends ContentProvider {
    /**
     * The action of a crop request. ActivityStack answers it with crop.
     */
    static final String ACTION_CROP = "com.android.camera.action.CROP";
    /**
     * The media store's column names, plus kind to tell the collections apart.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, _data TEXT,"
            + " _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT, _size INTEGER,"
            + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0,"
            + " width INTEGER, height INTEGER, duration INTEGER, orientation INTEGER DEFAULT 0,"
            + " bucket_id TEXT, bucket_display_name TEXT, description TEXT";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database, so every run starts with an empty album and
        // nothing is kept afterwards.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        return true;
    }

    /** images, video, audio, downloads, or null for every kind (.../file). */
    private static String kind(Uri uri) {
        List<String> path = uri.getPathSegments();
        String kind = path.size() > 1 ? path.get(1) : "file";
        return "file".equals(kind) ? null : kind;
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment is an id. For .../images/media the last segment is
        // "media", so there is no id.
        return last != null && last.matches("\\d+") ? last : null;
    }

    /** The selection limited to the Uri's kind and id; its arguments come from {@link #args}. */
    private static String where(Uri uri, String selection) {
        // Example: .../images/media/5 with the selection "mime_type = ?" gives "kind = ? AND _id =
        // ? AND (mime_type = ?)", while .../file alone gives "1", which matches every row. The
        // brackets keep an OR in the caller's selection inside the Uri's limit.
        String where = (kind(uri) == null ? "1" : "kind = ?") + (id(uri) == null ? "" : " AND _id = ?");
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    /**
     * The order has to match the placeholders in where: kind, then id, then the caller's
     * arguments. For the example above: "images", "5", then the mime type.
     */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> all = new ArrayList<>();
        if (kind(uri) != null) {
            all.add(kind(uri));
        }
        if (id(uri) != null) {
            all.add(id(uri));
        }
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An insert through a Uri with no kind (.../file) stores the kind "files".
        String kind = kind(uri) == null ? "files" : kind(uri);
        ContentValues row = new ContentValues(values);
        row.put("kind", kind);
        String name = row.getAsString("_display_name") != null ? row.getAsString("_display_name") : "media-" + System.currentTimeMillis();
        // A given RELATIVE_PATH wins. Otherwise each kind gets its standard folder, and any other
        // kind goes to documents.
        String folder = row.getAsString("relative_path") != null ? row.getAsString("relative_path")
                : "images".equals(kind) ? Environment.DIRECTORY_PICTURES : "video".equals(kind) ? Environment.DIRECTORY_MOVIES
                : "audio".equals(kind) ? Environment.DIRECTORY_MUSIC : "downloads".equals(kind) ? Environment.DIRECTORY_DOWNLOADS
                : Environment.DIRECTORY_DOCUMENTS;
        // A given _data is kept as it is. The file itself is not created here; openFile in a write
        // mode makes its folders.
        if (!row.containsKey("_data")) {
            row.put("_data", new File(new File(Environment.getExternalStorageDirectory(), folder), name).getPath());
        }
        long now = System.currentTimeMillis();
        row.put("_display_name", name);
        // date_added and date_modified are stored in seconds, datetaken in milliseconds.
        row.put("date_added", now / 1000);
        row.put("date_modified", now / 1000);
        row.put("datetaken", now);
        long id = db.insert("files", null, row);
        // SQLiteDatabase.insert gives -1 on failure, which becomes null. Otherwise the id is
        // appended to the Uri given, for example .../images/media plus 7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The rows to delete are read first, through the same Uri and selection, so each row's
        // file is removed before the row itself.
        try (Cursor rows = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // A type is given only for a Uri with an id. A collection Uri gives null.
            return id(uri) != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A Uri without an id opens no cursor, and try-with-resources accepts the null, so the
        // next check throws FileNotFoundException.
        try (Cursor row = id(uri) == null ? null : query(uri, new String[]{"_data"}, null, null, null)) {
            if (row == null || !row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(row.getString(0));
            // Any mode other than "r" may create the file, so its folder is made first.
            if (!mode.equals("r")) {
                file.getParentFile().mkdirs();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * The gallery's pick of a picture, as the user does it there: the newest one, which the gallery
     * shows first. Returns the result intent, or null (cancelled) when the album holds no picture.
     */
    static Intent pick(Context context) {
        Uri pictures = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // AUTOINCREMENT ids only grow, so "_id DESC" puts the newest picture first.
        try (Cursor newest = context.getContentResolver().query(pictures, new String[]{"_id"}, null, null, "_id DESC")) {
            return newest.moveToFirst() ? new Intent().setData(ContentUris.withAppendedId(pictures, newest.getLong(0))) : null;
        }
    }

    /**
     * The gallery's crop, as another app does it: the picture (data) cut around its centre to the
     * asked aspect (aspectX:aspectY), scaled to outputX x outputY, written as a JPEG to EXTRA_OUTPUT.
     * Returns the result intent, or null (cancelled) when the picture can't be read.
     */
    static Intent crop(Context context, Intent request) throws IOException {
        Bitmap picture;
        // For a media Uri, the resolver reaches openFile on this provider.
        try (InputStream in = context.getContentResolver().openInputStream(request.getData())) {
            picture = BitmapFactory.decodeStream(in);
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (picture == null || output == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int aspectX = request.getIntExtra("aspectX", 0);
        int aspectY = request.getIntExtra("aspectY", 0);
        if (aspectX > 0 && aspectY > 0) {
            // The ratios are compared by cross-multiplying. Example: 4000x3000 at 1:1 gives 4000 >
            // 3000, so width becomes 3000 and the cut starts at x = 500. The divisions round down.
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        // The offsets centre the cut in the original picture.
        Bitmap cut = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        int outputX = request.getIntExtra("outputX", 0);
        int outputY = request.getIntExtra("outputY", 0);
        // The picture is scaled only when both output sizes are given. Otherwise the cut keeps its
        // size.
        if (outputX > 0 && outputY > 0) {
            cut = Bitmap.createScaledBitmap(cut, outputX, outputY, true);
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(output);
    }
}
