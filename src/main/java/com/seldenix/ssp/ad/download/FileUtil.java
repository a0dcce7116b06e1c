/*
 * Stream and file helpers for downloads and images.
 */
package com.seldenix.ssp.ad.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** Size in bytes, 0 when the file does not exist. */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * Copies in 8 KB chunks until the end of the stream; neither stream is closed here, so the
     * caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
