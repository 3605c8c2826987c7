/*
 * Compresses text in memory into gzip bytes.
 */
package com.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {

    /**
     * Gzip of the text's UTF-8 bytes.
     */
    public static byte[] compressForGzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(text.getBytes("UTF-8"));
        } finally {
            // close finishes the stream and writes the gzip trailer, so toByteArray has to come
            // after it or the output would be incomplete.
            gzip.close();
        }
        return out.toByteArray();
    }
}
