/*
 * Checks ImageMinify under Robolectric, which supplies Android's Bitmap on the JVM: scaled and
 * unscaled output, size-bounded compression, and how write failures reach a handler or give null.
 */
package io.github.dravilor.minify;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageMinifyTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * A blank 40x30 bitmap; its width of 40 is expected whenever no size is set.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

    @Test
    public void compressWritesAtGivenOrOwnSize() throws IOException {
        File f = new ImageMinify(bitmap).location(dir.newFile()).size(20, 10)
                .compress(Bitmap.CompressFormat.PNG, 100);
        Bitmap scaled = BitmapFactory.decodeFile(f.getPath());
        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
        // With no size call, the output keeps the source's own 40-pixel width; location also takes
        // a path string.
        f = new ImageMinify(bitmap).location(dir.newFile().getPath()).compress(Bitmap.CompressFormat.JPEG, 50);
        assertEquals(40, BitmapFactory.decodeFile(f.getPath()).getWidth());
    }

    @Test(timeout = 60000)
    public void compressUntilReturnsFileWithinBytes() throws IOException {
        // 1200 seeded random pixels fill 40x30 exactly; noise compresses poorly, and the timeout
        // ends the test if the loop never gets under 1500 bytes.
        Bitmap noise = Bitmap.createBitmap(new Random(1).ints(1200).toArray(), 40, 30, Bitmap.Config.ARGB_8888);
        File f = new ImageMinify(noise).location(dir.newFile()).compressUntil(1500, Bitmap.CompressFormat.JPEG, 100);
        assertTrue(f.length() > 0);
        assertTrue(f.length() <= 1500);
    }

    @Test
    public void writeErrorGoesToHandler() {
        List<IOException> errors = new ArrayList<>();
        // The parent folder none is never created, so every write fails.
        ImageMinify minify = new ImageMinify(bitmap).location(new File(dir.getRoot(), "none/a.png"));
        assertNull(minify.compress(Bitmap.CompressFormat.PNG, 100, errors::add));
        assertEquals(1, errors.size());
        assertNull(minify.compress(Bitmap.CompressFormat.PNG, 100));
        assertFalse(minify.compressUntil(100000, Bitmap.CompressFormat.PNG, 100, errors::add).exists());
        // Only two, because the handler-less compress above reported nothing to this list.
        assertEquals(2, errors.size());
    }
}
