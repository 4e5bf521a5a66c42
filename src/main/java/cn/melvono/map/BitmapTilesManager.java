/*
 * Decodes tile bytes into bitmaps and moves cached tile bytes to and from the inherited diskCache.
 * The useDiskStorage flag chooses between storage keyed by level and row/column and storage keyed
 * by a path string. A placeholder bitmap is read once from the nopic.png asset and kept for later
 * calls.
 */
package cn.melvono.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.o.android.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 负责位图瓦片的解码、读写与删除磁盘缓存
 */
final class BitmapTilesManager extends MapTilesManager {
	private static final Object LOCK = new Object();
	private Bitmap nopicBitmap = null;

	/**
	 * 按层级与行列号存储瓦片，否则按路径存储
	 */
	private boolean useDiskStorage = true;

	/**
	 * RGB_565 keeps 2 bytes per pixel and no alpha, so a 256x256 tile needs 131072 bytes instead
	 * of 262144 under ARGB_8888.
	 */
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	public BitmapTilesManager(TileProvider source, String viewName) {
		super(source, viewName);
	}

	/**
	 * 将瓦片数据解码为位图对象
	 * @param tileBytes 数据
	 * @return 位图
	 */
	@Override
	protected final Object decodeTile(byte[] tileBytes, int x, int y, boolean downloaded) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = bitmapConfig;
		// BitmapFactory returns null when the bytes do not form a decodable image.
		return BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length, options);
	}

	@Override
	protected final void saveTile(byte[] tileData, TileIndex tileIndex, String folderPath, String fileName) throws IOException {
		// Disk storage is keyed by level and row/column; the other branch keys files by folderPath and
		// path.
		if (useDiskStorage) {
			diskCache.writeTile(65537, tileIndex.getLevel(), tileIndex.getX(), tileIndex.getY(),
					tileData, tileData.length);
		} else {
			diskCache.writeFile(folderPath, fileName, tileData, tileData.length);
		}
	}

	@Override
	protected final byte[] loadTile(int zoomLevel, int tilePosX, int tilePosY) throws IOException {
		byte[] data = null;
		if (useDiskStorage) {
			data = diskCache.readTile(zoomLevel, tilePosX, tilePosY);
		} else {
			// The path has the form level/x/y, so level 12, x 3401, y 1663 reads 12/3401/1663.
			String path = zoomLevel + "/" + tilePosX + "/" + tilePosY;
			data = diskCache.readFile(path);
		}
		return data;
	}

	@Override
	protected final void onTileMissing(int zoomLevel, int tilePosX, int tilePosY) {

		if (useDiskStorage) {
			try {
				// An IOException is only printed; the debug log line below is written either way.
				diskCache.invalidateTile(65537, zoomLevel, tilePosX, tilePosY);
			} catch (IOException e) {
				e.printStackTrace();
			}
			DebugLog.debug("TiledLayerManager", "deleteDiskData-" + zoomLevel + "/" + tilePosX + "/" + tilePosY);
		} else {
			String path = zoomLevel + "/" + tilePosX + "/" + tilePosY;
			diskCache.deleteFile(path);
		}
	}

	/**
	 * 获得无图图片对象
	 */
	protected final Bitmap getPlaceholderBitmap() {
		// The first check skips the lock once the bitmap exists; the second, under LOCK, keeps two
		// threads from both loading it.
		if (null == nopicBitmap) {
			synchronized (LOCK) {
				if (null == nopicBitmap) {
					try {
						InputStream nopicInput = ((LayerBase) source).mapView.getContext().getAssets().open("nopic.png");
						ByteArrayOutputStream nopicBop = new ByteArrayOutputStream();
						byte[] nopicBuffer = new byte[1024];
						int n;
						// The asset is copied into memory in 1024-byte chunks until read returns
						// -1.
						while ((n = nopicInput.read(nopicBuffer)) != -1) {
							nopicBop.write(nopicBuffer, 0, n);
						}
						nopicBop.close();
						nopicInput.close();
						byte[] nopicData = nopicBop.toByteArray();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						// The placeholder always uses RGB_565, whatever bitmapConfig holds.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						nopicBitmap = BitmapFactory.decodeByteArray(nopicData, 0, nopicData.length, options);
					} catch (Exception e) {
						// Any failure, including a missing asset, leaves nopicBitmap null, so this
						// call returns null and the next call tries again.
						e.printStackTrace();
					}
				}
			}
		}
		return nopicBitmap;
	}
}
