// Stand-in for the device's media index: the MediaStore provider (authority "media") and the media
// scanner that fills it. It keeps video rows in SQLite and answers insert and query on
// MediaStore.Video.Media.EXTERNAL_CONTENT_URI. The start and the tests register it with
// Robolectric.setupContentProvider; the app's manifest does not declare it.
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VIDEO_ENDINGS = {".mp4", ".m4v", ".3gp", ".mkv", ".webm", ".avi", ".mov"};
    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Media.DATA + " TEXT, " + Media.DISPLAY_NAME + " TEXT, " + Media.SIZE + " INTEGER, "
                        + Media.DURATION + " INTEGER, " + Media.BUCKET_ID + " TEXT, "
                        + Media.BUCKET_DISPLAY_NAME + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("video", projection, selection, selectionArgs, null, null,
                sortOrder == null ? Media._ID : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("video", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, unlike the device's media provider, which updates
        // the matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, where the device's provider removes the matching
        // rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike the device's provider, which reports a MIME type for
        // its media uris.
        return null;
    }

    /** Indexes the video files of dir, by name, as the device's media scanner does. */
    public static void scan(ContentResolver resolver, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && Arrays.stream(VIDEO_ENDINGS).anyMatch(name::endsWith)) {
                ContentValues values = new ContentValues();
                values.put(Media.DATA, file.getAbsolutePath());
                values.put(Media.DISPLAY_NAME, file.getName());
                values.put(Media.SIZE, file.length());
                values.put(Media.DURATION, durationOf(file));
                values.put(Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
                values.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
                resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /** The length in ms from the MP4 movie header (moov, then mvhd), 0 where there is none. */
    static long durationOf(File file) {
        // Only MP4-style box headers are read, so .mkv, .webm or .avi files get duration 0,
        // whereas the device's scanner reads their length.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return movieHeader(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long movieHeader(RandomAccessFile in, long start, long end) throws IOException {
        for (long pos = start; pos + 8 <= end; ) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return 0;
            }
            if (type == MOOV) {
                return movieHeader(in, pos + header, Math.min(pos + size, end));
            }
            if (type == MVHD) {
                boolean wide = in.readInt() >>> 24 == 1;
                in.skipBytes(wide ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            pos += size;
        }
        return 0;
    }
}
