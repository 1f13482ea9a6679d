package com.taldelor.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	private static final int IMAGE_COMPRESSION_QUALITY = 90;

	private static final int MINIMUM_IMAGE_COMPRESSION_QUALITY = 50;

	private static final int NUMBER_OF_RESIZE_ATTEMPTS = 100;

	/**
	 * Re-encodes the image at sourcePath as a JPEG of at most maxByte bytes
	 * and writes it to destinationPath.
	 * */
	public static boolean compress(String sourcePath, String destinationPath, int maxByte) {
		File sourceFile = new File(sourcePath);
		File destinationFile = new File(destinationPath);
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decode fills outWidth and outHeight without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opt);
		try {
			destinationFile.createNewFile();
			fos = new FileOutputStream(destinationFile);
			fis = new FileInputStream(sourceFile);
			byte[] bs = null;
			is = new BufferedInputStream(fis, 4096);
			os = new BufferedOutputStream(fos, 4096);
			// Original and maximum sizes are the same here, so the first scale stays 1 and only
			// maxByte limits the output.
			bs = getResizedImageData(is, opt.outWidth, opt.outHeight, opt.outWidth, opt.outHeight,
					maxByte);
			if (bs != null) {
				os.write(bs, 0, bs.length);
				os.flush();
				// True only after the data is written; any exception ends at the false below.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static byte[] getResizedImageData(InputStream is, int origWidth, int origHeight,
			int maxWidth, int maxHeight, int maxByte) {
		byte[] imageData = null;
		// first resize - it 'virtually' resize in the sense that it resizes so that height and it fulfill the maxWidth and maxHeight constraints
		float scale = 1f;
		// Shrinks by 0.75 until both sides fit: 2000 wide with maxWidth 1000 goes 1500, 1125, then
		// 843.
		while (origWidth * scale > maxWidth || origHeight * scale > maxHeight) {
			scale = scale * .75f;
		}
		int inSampleSize = 1;
		Bitmap bmp = null;
		int count = 1; // we count how many times we try to decode the jpeg from disk
				try {
					// we attempt to decode the JPEG resource from the stream as a Bitmap into memory, the stream is rewound for each retry and closed after the last attempt
					BitmapFactory.Options opts_d = new BitmapFactory.Options();
					is.mark(Integer.MAX_VALUE);
					do {
						try {
							opts_d.inSampleSize = inSampleSize;
							// A null result ends the method with null; only OutOfMemoryError
							// retries, with double the sample size.
							bmp = BitmapFactory.decodeStream(is, null, opts_d);
							if (bmp == null) {
								return null;
							}
						} catch (java.lang.OutOfMemoryError e) {
							// we've run out of memory, so let's increase the sample size and try again
							inSampleSize = inSampleSize * 2;
							++count;
							try {
								is.reset();
							} catch (IOException ioe) {
								return null;
							}
						}
					} while (bmp == null && count < NUMBER_OF_RESIZE_ATTEMPTS);
					if (is != null) {
						try {
							is.close();
						} catch (IOException ioe) {
						}
					}

					if (bmp != null) {
						ByteArrayOutputStream baos = null;
						int compressionQuality = IMAGE_COMPRESSION_QUALITY;
						boolean bSaveFailed = false;
						count = 1; // reset the counter to reuse
						// while we're still too large, keep trying to resize
						do {
							try {
								// Rescales when the sampled bitmap exceeds the size limits or the
								// previous JPEG exceeded maxByte.
								if (opts_d.outWidth > maxWidth || opts_d.outHeight > maxHeight
										|| (baos != null && baos.size() > maxByte)) {
									// The new size comes from the original dimensions times scale,
									// which drops by 0.75 each pass.
									bmp = Bitmap.createScaledBitmap(bmp, (int) (origWidth * scale),
											(int) (origHeight * scale), false);
									if (bmp == null) {
										return null; // need to handle this edge case
									}
								}
								// in some rare cases the bitmap still won't fit inside the buffer, if this happens we'll keep shrinking it until it does (or until the quality is so bad we give up)
								baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.JPEG, compressionQuality, baos);
								int byteSize = baos.size();
								if (byteSize > maxByte) {
									// Quality shrinks in proportion to the overshoot and is
									// floored at 50: quality 90, maxByte 100000 and 150000 bytes
									// gives 60. It never rises again.
									compressionQuality = compressionQuality * maxByte / byteSize;
									if (compressionQuality < MINIMUM_IMAGE_COMPRESSION_QUALITY) {
										compressionQuality = MINIMUM_IMAGE_COMPRESSION_QUALITY;
									}
									baos = new ByteArrayOutputStream();
									bmp.compress(Bitmap.CompressFormat.JPEG, compressionQuality, baos);
								}
							} catch (java.lang.OutOfMemoryError e) {
								// out of memory in this attempt, try again with a smaller scale
							}

							// count this resize attempt
							++count;
							// calculate next scale to apply & multiply by .75 (for bumping the scale up/down)
							scale = scale * .75f;
						} while ((baos == null || baos.size() > maxByte)
								&& count < NUMBER_OF_RESIZE_ATTEMPTS);
						// True here means no JPEG fit within maxByte, so null is returned.
						bSaveFailed = (baos == null || baos.size() > maxByte);
						bmp.recycle();
						if (!bSaveFailed) {
							imageData = baos.toByteArray();
						} else {
							imageData = null;
						}
					}
				} catch (java.lang.OutOfMemoryError o) {
					// we ran out of memory so just return null
				}
				return imageData;
	}
}
