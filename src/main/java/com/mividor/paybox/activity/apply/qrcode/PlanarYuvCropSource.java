/*
 * Presents a rectangular window of a planar luminance frame to ZXing as a LuminanceSource, keeping
 * the frame array without copying it. The superclass holds the window size, and every reader maps
 * window coordinates into the frame by adding top and left and stepping dataWidth per row.
 */
package com.mividor.paybox.activity.apply.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class PlanarYuvCropSource extends LuminanceSource {
	/** 读取的图片原始像素数据 */
	private final byte[] data;
	/** 原始图片的宽度 */
	private final int dataWidth;
	/** 原始图片的高度 */
	private final int dataHeight;
	/** 裁剪区域左侧位置 */
	private final int left;
	/** 裁剪区域上侧位置 */
	private final int top;

	public PlanarYuvCropSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height) {
		super(width, height);
		// Only the right and bottom edges are checked: on a 640x480 frame, left 600 with width 100
		// gives 700 > 640 and throws.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		this.data = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getMatrix() {
		// Crop & clone if necessary
		int width = getWidth();
		int height = getHeight();

		byte[] matrix;
		// When the window covers the whole frame, the backing array itself is returned, not a
		// copy.
		if (width != dataWidth || height != dataHeight) {
			matrix = new byte[width * height];
			int inputOffset = top * dataWidth + left;
			// Full-width rows lie back to back in the frame, so a single copy is enough.
			if (width == dataWidth) {
				System.arraycopy(data, inputOffset, matrix, 0, width * height);
			} else {
				byte[] yuv = data;
				for (int y = 0; y < height; y++) {
					System.arraycopy(yuv, inputOffset, matrix, y * width, width);
					inputOffset += dataWidth;
				}
			}
		} else {
			matrix = data;
		}
		return matrix;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// E.g. top 10, left 20, dataWidth 640, y 0: offset 10*640+20 = 6420.
		int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, row, 0, width);
		return row;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	public int getDataWidth() {
		return dataWidth;
	}

	public int getDataHeight() {
		return dataHeight;
	}

	/* 将画面上二维码覆盖的部分生成bitmap */
	public Bitmap renderCroppedGreyscaleBitmap() {
		int width = getWidth();
		int height = getHeight();
		int[] pixelsArgb = new int[width * height];
		byte[] yuv = data;
		int inputOffset = top * dataWidth + left;

		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				int grey = yuv[inputOffset + x] & 0xff;
				// Masking with 0xff makes the byte unsigned, and multiplying by 0x010101 copies it
				// into red, green and blue, so 0x80 becomes opaque 0xFF808080.
				pixelsArgb[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
			}
			inputOffset += dataWidth;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixelsArgb, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
