/*
 * Checks that ImageUtil shrinks a PNG into a JPEG under a byte limit, both from a file path and
 * from a stream with new dimensions, and that a missing source yields false.
 */
package com.taldelor.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void compressWritesJpegWithinLimit() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 800; x++) {
			for (int y = 0; y < 600; y++) {
				// The pixel values vary so much that the PNG stays large, which makes the
				// quarter-size limit a real reduction.
				bitmap.setPixel(x, y, Color.rgb(x * 7 % 256, y * 13 % 256, (x * y) % 256));
			}
		}
		File src = tmp.newFile("src.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File dst = new File(tmp.getRoot(), "dst.jpg");
		// The limit is a quarter of the source PNG's size, and the written JPEG must be non-empty
		// and no larger.
		int limit = (int) src.length() / 4;
		assertTrue(ImageUtil.compress(src.getPath(), dst.getPath(), limit));
		assertTrue(dst.length() > 0 && dst.length() <= limit);

		// Resizes from 800x600 to 400x300 and must also stay within the same limit.
		byte[] data = ImageUtil.getResizedImageData(new ByteArrayInputStream(java.nio.file.Files.readAllBytes(src.toPath())),
				800, 600, 400, 300, limit);
		assertTrue(data.length <= limit);
	}

	@Test
	public void missingSourceGivesFalse() {
		// A missing source gives false rather than an exception.
		assertFalse(ImageUtil.compress(new File(tmp.getRoot(), "none.png").getPath(),
				new File(tmp.getRoot(), "out.jpg").getPath(), 1000));
	}
}
