/*
 * Writes an Android bitmap to a file, scaled to a chosen size and encoded at a chosen format and
 * quality. Callers set the target path with location, may set size, then call compress or
 * compressUntil; the latter repeats compress on the same path with falling quality until the file
 * fits a byte budget.
 */
package io.github.dravilor.minify;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageMinify {
    private Bitmap bitmap;
    private String absolutePath;
    /**
     * These default to the bitmap's own dimensions, so calling size is optional.
     */
    private int width, height;

    public ImageMinify(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public ImageMinify location(File f) {
        this.absolutePath = f.getAbsolutePath();
        return this;
    }

    public ImageMinify location(String absolutePath) {
        this.absolutePath = absolutePath;
        return this;
    }

    public ImageMinify size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Needs location set first. The file is opened, which creates or truncates it, before scaling;
     * any IOException goes to the handler and null is returned.
     */
    public File compress(Bitmap.CompressFormat compressFormat, int quality, ErrorHandler handler) {
        File f = new File(absolutePath);
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // Replaces the stored bitmap, so later passes rescale an already-scaled image.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (!bitmap.compress(compressFormat, quality, fos)) throw new IOException("compress failed");
            return f;
        } catch (IOException e) {
            handler.onError(e);
        }
        return null;
    }

    public File compress(Bitmap.CompressFormat compressFormat, int quality) {
        // Errors are dropped here, so a null result is the only sign of failure.
        return compress(compressFormat, quality, new ErrorHandler() {
            @Override
            public void onError(IOException ex) {
            }
        });
    }

    public File compressUntil(int bytes, Bitmap.CompressFormat compressFormat, int quality, ErrorHandler handler) {
        File f = new File(absolutePath);
        // keeps re-compressing, one quality step lower each pass, until the written file is no
        // larger than the given byte count or quality 0 is reached
        do {
            compress(compressFormat, quality, handler);
        } while (f.length() > bytes && quality-- > 0);
        return f;
    }

    public File compressUntil(int bytes, Bitmap.CompressFormat compressFormat, int quality) {
        return compressUntil(bytes, compressFormat, quality, new ErrorHandler() {
            @Override
            public void onError(IOException ex) {
            }
        });
    }

    public interface ErrorHandler {
        void onError(IOException ex);
    }
}
