/*
 * Stand-in for ExoPlayer r2.5's Util: the SDK level, the content type of a URI (the stand-in
 * knows DASH's .mpd only), the user agent, and reading a DataSpec whole.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    @C.ContentType
    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    @C.ContentType
    public static int inferContentType(String fileName) {
        return fileName.toLowerCase(Locale.US).endsWith(".mpd") ? C.TYPE_DASH : C.TYPE_OTHER;
    }

    /** The app's name and the Android release; the stand-in sends no version of its own. */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /** Opens the DataSpec, reads it to the end and closes the source. */
    public static byte[] toByteArray(DataSource dataSource, DataSpec dataSpec) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            dataSource.open(dataSpec);
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return out.toByteArray();
    }
}
