/*
 * Downloads a URL's bytes into memory on the calling thread and decodes them into a Bitmap; copy
 * moves the stream in 256-byte chunks into a buffered byte array stream.
 */
package com.dorraro.waterfall.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AsyncImageLoader {

    private static final int BUFFER_IO_SIZE = 8000;

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    public Bitmap aloadImageFromUrl(String url) {
        Bitmap d = null;

        try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream(), BUFFER_IO_SIZE)) {
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, BUFFER_IO_SIZE);
            copy(in, out);
            // Flush before reading the byte array, otherwise bytes still held in the 8000-byte
            // buffer would be missing from the decode.
            out.flush();

            final byte[] data = dataStream.toByteArray();
            d = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {

        }

        // Returns null when the stream fails or the bytes are not a decodable image.
        return d;
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[256];
        int read;
        while ((read = in.read(b)) >= 0) {
            out.write(b, 0, read);
        }
    }
}
