package elrirex.xvideoplayer;

import android.content.ContentValues;
import android.provider.MediaStore;

import device.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Test helper: the device's videos, small MP4 files indexed into the media index stand-in. */
final class Device {

    /** Writes an MP4 file whose movie header gives its length, padded to its size in bytes. */
    static String video(File dir, String name, int millis, long bytes) throws IOException {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.writeInt(36);
            out.writeBytes("moov");
            out.writeInt(28);
            out.writeBytes("mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt(millis);
            out.setLength(bytes);
        }
        return file.getAbsolutePath();
    }

    /**
     * Registers the media index, with a first row for a file no longer on disk, and indexes the
     * videos of dir into it.
     */
    static void scan(File dir) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.Video.Media.DATA, new File(dir, "gone.mp4").getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gone);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), dir);
    }
}
