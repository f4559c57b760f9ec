/*
 * Stand-in for wseemann's FFmpegMediaMetadataRetriever (served only as an AAR of Android native
 * FFmpeg code): a plain decoder that finds no metadata and gives one plain grey frame for any
 * existing file.
 */
package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

public class FFmpegMediaMetadataRetriever {

    public static final int OPTION_CLOSEST_SYNC = 2;

    private String mPath;

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("no such file: " + path);
        }
        mPath = path;
    }

    public String extractMetadata(String key) {
        return null;
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (mPath == null) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(320, 192, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }
}
