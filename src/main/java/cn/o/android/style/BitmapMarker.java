/*
 * Draws a bitmap centred on a projected point, shifted by the Placement offsets and rotated about
 * the bitmap's own centre. The bitmap comes from the constructor, or is downloaded lazily from url
 * on the first size query when url is set, or is read from a numbered asset during draw. recycle
 * frees the pixels.
 */
package cn.o.android.style;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.melvono.map.MapView;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.geometry.Shape;
import cn.o.android.net.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapMarker extends Placement {
	
	private Bitmap bitmap = null;
	private String url;
	/**
	 * The lock lets only one download run at a a time; the outer null check avoids locking once a
	 * bitmap exists. A failed download leaves bitmap null, so the next size query tries again.
	 */
	private Object lock = new Object();
	
	/**
	 * -1 means no asset icon; any other value makes draw load "mark_<index>.png" from the assets.
	 */
	private int iconIndex = -1;

	
	public BitmapMarker(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	private void loadBitmap() {
		if (bitmap == null && url != null) {
			synchronized(lock){
				if (bitmap == null && url != null) {
					try {
						byte[] data = null;

						data = HttpUtil.fetchBytes(url);

						BitmapFactory.Options opt = new BitmapFactory.Options();
						// inPurgeable lets the system reclaim the decoded pixels under memory
						// pressure.
						opt.inPurgeable = true;
						// decodeByteArray returns null for data it cannot decode, which leaves
						// bitmap null.
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, opt);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public final float getWidth() {
		loadBitmap();
		// Returns 0 while no bitmap is available, so draw puts the top-left corner on the point.
		return bitmap == null ? 0.0f : bitmap.getWidth();
	}

	@Override
	public final float getHeight() {
		loadBitmap();
		return bitmap == null ? 0.0f: bitmap.getHeight();
	}

	@Override
	public final void recycle() {
		// Setting bitmap to null after recycling means a later size query downloads again when url
		// is set.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public final void draw(Canvas canvas, Shape geometry, MapView mapView,
			Point2 center, int zoom, Matrix matrix) {
		// Geometry that is not a Point2 draws nothing.
		if (geometry instanceof Point2) {

			Point2 projected = ((Point2)geometry).transform(mapView, center, zoom, matrix);
			
			Matrix bitmapMatrix = new Matrix();
			float halfWidth = getWidth() / 2;
			float halfHeight = getHeight() / 2;
			// Example: projected (100, 50), a 32x16 bitmap and offset (0, 4) give x = 100 - 16 + 0
			// = 84 and y = 50 - 8 + 4 = 46.
			float x = projected.getX() - halfWidth + getOffsetX();
			float y = projected.getY() - halfHeight + getOffsetY();
			
			bitmapMatrix.postTranslate(x, y);
			// Rotates about the bitmap's centre, x + halfWidth and y + halfHeight.
			bitmapMatrix.postRotate(getRotation(), x + halfWidth, y + halfHeight);
			
			// The sizes above were read before this asset load, so on that first draw they are 0
			// and the icon is placed by its top-left corner rather than its centre.
			if (bitmap == null && iconIndex != -1) {
				try {
					InputStream assetStream = mapView.getContext().getAssets()
							.open("mark_" + iconIndex + ".png");

					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];

					int count;
					while ((count = assetStream.read(buffer)) != -1)
						output.write(buffer, 0, count);

					output.close();
					assetStream.close();
					byte[] imageData = output.toByteArray();

					// decode bitmap
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					bitmap = BitmapFactory.decodeByteArray(imageData, 0,
							imageData.length, opt);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			// Nothing is drawn when no bitmap could be obtained.
			if (bitmap != null)
				canvas.drawBitmap(bitmap, bitmapMatrix, null);
		}	
	}

}
