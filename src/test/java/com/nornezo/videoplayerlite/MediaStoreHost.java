package com.nornezo.videoplayerlite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's media store as the host gives it to the app: a provider for
 * Media.EXTERNAL_CONTENT_URI that runs each query over an in-memory SQLite table.
 */
public class MediaStoreHost extends ContentProvider {
    /** The last store's table; closed when the next test makes its own. */
    private static SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(MediaStoreHost.class, Media.EXTERNAL_CONTENT_URI.getAuthority());
    }

    /**
     * Writes a mono 8 kHz A-law WAV of the given length and adds its row; returns its path. With no
     * codec for A-law here, the player plays it on its own clock, which the main looper's idling
     * moves, so tests see its item and position as a user would.
     */
    static String addVideo(File folder, String name, int millis, String duration) throws IOException {
        File file = new File(folder, name);
        folder.mkdirs();
        int samples = millis * 8;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        ContentValues row = new ContentValues();
        row.put(Media.TITLE, name);
        row.put(Media.DISPLAY_NAME, name);
        row.put(Media.SIZE, String.valueOf(file.length()));
        row.put(Media.DURATION, duration);
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.DATE_ADDED, "1700000000");
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /** Runs the main looper in small steps, while the player's threads work, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Override
    public boolean onCreate() {
        if (db != null) db.close();
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.TITLE + ", "
                + Media.DISPLAY_NAME + ", " + Media.SIZE + ", " + Media.DURATION + ", " + Media.DATA + ", "
                + Media.DATE_ADDED + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
