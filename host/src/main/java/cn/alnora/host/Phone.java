/*
 * Acts as what the user's phone provides beside the app. typed and watchCaptchas read the server's
 * Store while holding its monitor, so they don't race server threads that write to it.
 * watchCaptchas has to run between steps so that the newest captcha is remembered for {captcha}.
 * photo writes a file into the media store, push sends the broadcast the app's push receiver
 * listens for, and mediaInfo supplies media lengths to Robolectric's ShadowMediaPlayer.
 */
package cn.alnora.host;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.stubserver.LoginEndpoints;
import cn.alnora.stubserver.Store;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Objects;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the user's phone brings beside the app: the codes that reach it (the SMS and e-mails the
 * stand-in server sends, the image captchas it shows), the pictures its camera takes, the
 * messages the JPush service delivers, and its media engine's reading of a medium's length.
 */
final class Phone {
    /** How long a medium whose length the host can't read plays, in milliseconds. */
    private static final int UNREAD_MEDIA_LENGTH = 5000;

    private final Application app;
    private final Store store;
    /** The digits of the image captcha that came last, and the last ones seen of each kind. */
    private String captcha;
    /**
     * The last value read from each source, kept so that a captcha unchanged since the previous
     * call doesn't overwrite a newer one from the other source.
     */
    private String loginCaptcha;
    private String checkCaptcha;

    Phone(Application app, Store store) {
        this.app = app;
        this.store = store;
    }

    /** What the user types: {code} is the last code an SMS or e-mail brought, {captcha} the digits of the last image captcha. */
    String typed(String text) {
        synchronized (store) {
            String code = LoginEndpoints.lastCode(store, null);
            // A missing code or captcha is typed as empty text, so "{code}" typed before any code
            // arrives becomes "".
            return text.replace("{code}", Objects.toString(code, "")).replace("{captcha}", Objects.toString(captcha, ""));
        }
    }

    /** Notes an image captcha that came since the last call (of the log-in screens or the anti-abuse check). */
    void watchCaptchas() {
        synchronized (store) {
            String login = LoginEndpoints.lastCaptchaAnswer(store);
            String check = CorsEndpoints.lastCaptchaCode(store, null);
            if (login != null && !login.equals(loginCaptcha)) {
                captcha = login;
            }
            // Checked after the log-in captcha, so when both changed since the last call, the
            // anti-abuse check's captcha wins.
            if (check != null && !check.equals(checkCaptcha)) {
                captcha = check;
            }
            loginCaptcha = login;
            checkCaptcha = check;
        }
    }

    /** A picture taken with the phone's camera: copied into the pictures folder and listed in the media store. */
    void photo(String path) throws IOException {
        File source = new File(path);
        if (!source.isAbsolute()) {
            // A relative path resolves against the utalk.root system property, or against ".."
            // when that property is not set.
            source = new File(System.getProperty("utalk.root", ".."), path);
        }
        if (!source.isFile()) {
            throw new IllegalArgumentException("no file " + source);
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding only the bounds fills outWidth and outHeight without allocating the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), size);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
        // The MIME type is guessed from the file name alone; an unknown extension gives null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(source.getName()));
        values.put(MediaStore.MediaColumns.SIZE, source.length());
        values.put(MediaStore.MediaColumns.WIDTH, size.outWidth);
        values.put(MediaStore.MediaColumns.HEIGHT, size.outHeight);
        // The row is inserted first to get a content URI, and the bytes are then written through
        // that URI, as an app saving to the gallery does.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(source.toPath()));
        }
        System.out.println("  album: " + uri + " " + source.getName());
    }

    /**
     * A custom message as the JPush service hands it to the app: a broadcast to the app's receiver
     * with its title, message and extras ({"title", "message", "extras": {...}}).
     */
    void push(JSONObject message) {
        // Both the category and the package are the app's own, so only the app's receiver gets the
        // broadcast.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.TITLE", message.optString("title"));
        intent.putExtra("cn.jpush.android.MESSAGE", message.optString("message"));
        JSONObject extras = message.optJSONObject("extras");
        // Extras travel as one JSON string, empty when the message has none.
        intent.putExtra("cn.jpush.android.EXTRA", extras == null ? "" : extras.toString());
        app.sendBroadcast(intent);
    }

    /** What the media engine reads of a source: its length (of the audio files it can read), ready at once. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // The DataSource keeps its source string in the private field dataSource, read by
        // reflection; a file: URI is turned into its path.
        String where = ReflectionHelpers.getField(source, "dataSource");
        int length = UNREAD_MEDIA_LENGTH;
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(where.startsWith("file:") ? URI.create(where).getPath() : where));
            // Milliseconds are frames × 1000 / frame rate, e.g. 88200 frames at 44100 per second
            // give 2000; multiplying as long keeps large frame counts from overflowing.
            length = (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        } catch (Exception e) {
            // not a file, or not one the host can read
        }
        return new ShadowMediaPlayer.MediaInfo(length, 0);
    }
}
