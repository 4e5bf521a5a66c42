/*
 * Stores map tiles on external storage under a folder in OCN/CACHE, with one subfolder per level,
 * and packs many tiles into paired files. Tile bytes are appended to a data file, and a fixed-size
 * index file holds each tile's (offset, length) entry. writeTile, readTile and invalidateTile each
 * map a tile position to one of four file sets by (x + y) mod 4, then to a group of 128 by 128
 * slots and a slot within it. Index files are memory-mapped once and reused through mappedBuffers.
 * Plain whole files go through writeFile, readFile and deleteFile.
 */
package cn.melvono.map;

import android.os.Environment;

import cn.o.android.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;

final class DiskTileCache
{
	/**
	 * Prefix ending in a slash that every path here starts with; it stays empty until setDirectory
	 * receives a non-empty name.
	 */
	private String cacheDirectory;
	/**
	 * 1024-byte chunk buffer reused by every readFile call, which is why that method is
	 * synchronized.
	 */
	private final byte[] readBuffer;
	/**
	 * Cache of index file path to mapped index buffer. Entries are added under lock and read
	 * without it, and setDirectory and clearMappings drop them all.
	 */
	private final ConcurrentHashMap mappedBuffers;
	/**
	 * Guards the check-then-map step, so a given index file is mapped and stored by one thread at
	 * a time.
	 */
	private final Object lock;

	public DiskTileCache(String folderName){
		cacheDirectory = "";
		readBuffer = new byte[1024];
		this.mappedBuffers = new ConcurrentHashMap();
		this.lock = new Object();

		setDirectory(folderName);
	}

	/**
	 * Writes the (offset, length) entry for one slot. If the index file is missing, it is created
	 * with the 4-byte header indexValue.
	 */
	private boolean writeIndex(String indexPath, int indexValue, int slotX, int slotY, int offset, int length)
			throws IOException
	{
		MappedByteBuffer indexBuffer = null;
		// A mapping whose file was deleted (cache cleared) is replaced by a new file.
		if (this.mappedBuffers.containsKey(indexPath) && new File(indexPath).exists()) {
			indexBuffer = (MappedByteBuffer)this.mappedBuffers.get(indexPath);
		} else {
			// Checked again under the lock, since another thread may have mapped the file between
			// the first check and taking the lock.
			synchronized (this.lock) {
				if (this.mappedBuffers.containsKey(indexPath) && new File(indexPath).exists()) {
					indexBuffer = (MappedByteBuffer)this.mappedBuffers.get(indexPath);
				} else {
					File oIndexFile = new File (indexPath);
					RandomAccessFile raf = null;
					FileChannel fc = null;
					try {
						if (oIndexFile.exists()) {
							raf = new RandomAccessFile(oIndexFile, "rw");
							fc = raf.getChannel();
						} else {
							raf = new RandomAccessFile(oIndexFile, "rw");
							fc = raf.getChannel();

							// The header is written only when the file is new; an existing index
							// keeps its header whatever indexValue is passed.
							ByteBuffer headBuffer = ByteBuffer.allocateDirect(4);
							headBuffer.putInt(indexValue);
							((Buffer) headBuffer).flip();

							fc.write(headBuffer);
							fc.force(false);
						}

						// 131076 is 4 header bytes plus 128 × 128 slots of 8 bytes, and mapping
						// that size grows a new file to full length. The mapping stays usable
						// after the channel is closed in finally.
						indexBuffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, 131076);
						this.mappedBuffers.put(indexPath, indexBuffer);
					} finally {
						if (raf != null) {
							fc.close();
							raf.close();
						}
					}
				}
			}
		}

		// Index layout: 4-byte header, then an (offset, length) pair of ints per tile
		int slot = slotY * 128 + slotX;
		// For example, slotX 2 and slotY 3 give slot 386, so the entry starts at byte 4 + 386 × 8
		// = 3092.
		int entryOffset = 4 + slot * 8;

		indexBuffer.putInt(entryOffset, offset);
		indexBuffer.putInt(entryOffset + 4, length);
		indexBuffer.force();

		return true;
	}
	public final void clearMappings() {
		this.mappedBuffers.clear();
	}

	/**
	 * An empty name keeps the current directory, but the mappings are cleared in both cases, so no
	 * buffer for an old directory is reused.
	 */
	public final void setDirectory(String folderName) {
		if (!"".equals(folderName)) {
			String rootPath = Environment.getExternalStorageDirectory().getPath();
			this.cacheDirectory = (rootPath + "/OCN/CACHE/" + folderName + "/");
		}

		this.mappedBuffers.clear();
	}

	/**
	 * Clears one tile's index entry so that readTile returns null for it afterwards; the tile
	 * bytes stay in the data file. Returns false if storage is unmounted, the index file is
	 * missing, or its header differs from indexValue.
	 */
	public final boolean invalidateTile(int indexValue, int level, int positionX, int positionY)
			throws IOException
	{
		if (!StorageUtil.isExternalStorageMounted())
		{
			return false;
		}
		// For example, x 6 and y 3 give mark 1, tempX 8 and tempY 2, groups 0 and 0, then column 2
		// and row 3 in C0R0.OIx1. For x + y of zero or more, x - mark + y is a multiple of 4, so
		// the division is exact.
		int mark = Math.abs(positionX + positionY) % 4;
		int tempX = positionX - mark + positionY;
		int tempY = tempX / 4;
		int groupX = tempY / 128;
		int groupY = positionY / 128;
		tempX = tempY - groupX * 128;
		tempY = positionY - groupY * 128;

		String indexPath = this.cacheDirectory + level + "/" + "C" + groupX + "R" + groupY + ".OIx" + mark;

		MappedByteBuffer oIndexFileBuffer = null;
		RandomAccessFile raf = null;
		FileChannel fc = null;
		if (!this.mappedBuffers.containsKey(indexPath)) {
			File oIndexFile = new File(indexPath);
			// No index file means no tile was ever written for this group, so there is nothing to
			// clear.
			if (!oIndexFile.exists()) {
				return false;
			}
			synchronized (this.lock) {
				if (this.mappedBuffers.containsKey(indexPath)) {
					oIndexFileBuffer = (MappedByteBuffer)this.mappedBuffers.get(indexPath);
				} else {
					raf = new RandomAccessFile(oIndexFile, "rw");
					fc = raf.getChannel();

					try {
						oIndexFileBuffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, 131076);
					} finally {
						fc.close();
						raf.close();
					}
					this.mappedBuffers.put(indexPath, oIndexFileBuffer);
				}
			}
		} else {
			oIndexFileBuffer = (MappedByteBuffer)this.mappedBuffers.get(indexPath);
		}

		int slot = tempY * 128 + tempX;
		int entryOffset = 4 + slot * 8;
		int header = oIndexFileBuffer.getInt(0);

		// Only an index whose stored header equals the caller's indexValue is changed; otherwise
		// the entry is left as it is.
		if (indexValue != header) {
			return false;
		}
		// One 8-byte write zeroes both the offset and the length.
		oIndexFileBuffer.putLong(entryOffset, 0L);
		oIndexFileBuffer.force();
		return true;
	}

	/**
	 * Appends the first length tile bytes to the data file, then records the offset and length in
	 * the index.
	 */
	public final synchronized boolean writeTile(int indexValue, int level, int positionX, int positionY, byte[] fileBytes, int length)
			throws IOException
	{
		if (!StorageUtil.isExternalStorageMounted())
		{
			return false;
		}
		// Same position arithmetic as invalidateTile and readTile; a change here must be made in
		// all three, or tiles are looked up in the wrong slot.
		int mark = Math.abs(positionX + positionY) % 4;
		int tempX = positionX - mark + positionY;
		int tempY = tempX / 4;
		int groupX = tempY / 128;
		int groupY = positionY / 128;
		tempX = tempY - groupX * 128;
		tempY = positionY - groupY * 128;

		String indexName = "C" + groupX + "R" + groupY + ".OIx" + mark;
		String dataName = "C" + groupX + "R" + groupY + ".ODa" + mark;

		RandomAccessFile raf = null;
		FileChannel fc = null;
		File oFolder = new File(this.cacheDirectory + level);
		if (!oFolder.exists()) {
			oFolder.mkdirs();
		}
		File oDataFile = new File(this.cacheDirectory + level + "/" + dataName);
		long offset;
		MappedByteBuffer oDataFileBuffer;
		try {
			if (!oDataFile.exists()) {
				raf = new RandomAccessFile(oDataFile, "rw");
				fc = raf.getChannel();

				// flip limits the write to the 4 bytes put, so a new data file holds only
				// indexValue and the first tile starts at offset 4.
				ByteBuffer headBuffer = ByteBuffer.allocateDirect(8);
				headBuffer.putInt(indexValue);
				((Buffer) headBuffer).flip();

				fc.write(headBuffer);
			} else {
				raf = new RandomAccessFile(oDataFile, "rw");
				fc = raf.getChannel();
			}
			// Appending at the current end keeps earlier offsets valid; writes are one at a time, so
			// no two tiles take the same end. Offsets are stored as int, so a data file past 2 GB does
			// not fit.
			offset = raf.length();

			// Mapping a region past the end grows the file by length bytes; the mapping remains
			// valid after the channel closes below.
			oDataFileBuffer = fc.map(FileChannel.MapMode.READ_WRITE, offset, length);
		} finally {
			if (raf != null) {
				fc.close();
				raf.close();
			}
		}

		oDataFileBuffer.put(fileBytes, 0, length);
		oDataFileBuffer.force();

		// The tile bytes are forced to disk before the index entry is written, so the entry points
		// at bytes already stored.
		return writeIndex(this.cacheDirectory + level + "/" + indexName, indexValue, tempX, tempY, (int)offset, length);
	}

	/**
	 * Writes fileBytes up to length to cacheDirectory + folderPath/fileName. Returns false when
	 * storage is unmounted or the file already exists, since createNewFile never replaces a file.
	 */
	public final boolean writeFile(String folderPath, String fileName, byte[] fileBytes, int length)
			throws IOException
	{
		boolean isSuccess = false;
		if (StorageUtil.isExternalStorageMounted()) {
			File oFolder = new File(this.cacheDirectory + folderPath);

			if (!oFolder.exists()) {
				oFolder.mkdirs();
			}
			File oFile = new File(this.cacheDirectory + folderPath + "/" + fileName);

			if (oFile.createNewFile()) {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(oFile));
				try {
					bos.write(fileBytes, 0, length);
					bos.flush();
				} finally {
					bos.close();
				}
				isSuccess = true;
			}
		}

		return isSuccess;
	}
	/**
	 * Here level names the folder, and no header comparison is made. A zero length means the
	 * slot is empty or was cleared.
	 */
	public final byte[] readTile(int level, int positionX, int positionY)
			throws IOException
	{
		if (!StorageUtil.isExternalStorageMounted())
		{
			return null;
		}
		MappedByteBuffer oIndexFileBuffer = null;
		MappedByteBuffer oDataFileBuffer = null;
		FileInputStream fis = null;
		FileChannel fc = null;

		int mark = Math.abs(positionX + positionY) % 4;
		int tempX = positionX - mark + positionY;
		int tempY = tempX / 4;
		int groupX = tempY / 128;
		int groupY = positionY / 128;
		tempX = tempY - groupX * 128;
		tempY = positionY - groupY * 128;
		String indexName = "C" + groupX + "R" + groupY + ".OIx" + mark;
		String dataName = "C" + groupX + "R" + groupY + ".ODa" + mark;
		String path = this.cacheDirectory + level + "/" + indexName;
		RandomAccessFile raf = null;
		FileChannel ofc = null;
		// The index file may have been deleted (cache cleared) since it was mapped: then no tile.
		if (!this.mappedBuffers.containsKey(path) || !new File(path).exists()) {
			File oIndexFile = new File(path);
			if (!oIndexFile.exists()) {
				return null;
			}
			synchronized (this.lock) {
				// Rechecked under the lock; a mapping stored meanwhile by another thread is
				// reused.
				if (this.mappedBuffers.containsKey(path)) {
					oIndexFileBuffer = (MappedByteBuffer)this.mappedBuffers.get(path);
				} else {
					raf = new RandomAccessFile(oIndexFile, "rw");
					ofc = raf.getChannel();
					try {
						oIndexFileBuffer = ofc.map(FileChannel.MapMode.READ_WRITE, 0, 131076);
					} finally {
						ofc.close();
						raf.close();
					}
					this.mappedBuffers.put(path, oIndexFileBuffer);
				}
			}
		} else {
			oIndexFileBuffer = (MappedByteBuffer)this.mappedBuffers.get(path);
		}

		int slot = tempY * 128 + tempX;
		int entryOffset = 4 + slot * 8;

		int offset = oIndexFileBuffer.getInt(entryOffset);
		int fileLength = oIndexFileBuffer.getInt(entryOffset + 4);
		byte[] returnBytes = null;
		if (fileLength == 0)
		{
			return null;
		}
		path = this.cacheDirectory + level + "/" + dataName;
		// The data file is opened only once a non-zero length has been found.
		fis = new FileInputStream(path);
		fc = fis.getChannel();

		try {
			// Maps just this tile's bytes read-only; the mapping stays valid after the stream and
			// channel close.
			oDataFileBuffer = fc.map(FileChannel.MapMode.READ_ONLY, offset, fileLength);
		} finally {
			fc.close();
			fis.close();
		}

		returnBytes = new byte[fileLength];
		oDataFileBuffer.get(returnBytes);

		return returnBytes;
	}

	/**
	 * Returns null when storage is unmounted, the file is missing, or the file is empty.
	 * readBuffer is shared, so calls are one at a time.
	 */
	public final synchronized byte[] readFile(String fileName)
			throws IOException
	{
		byte[] tileData = null;
		if (StorageUtil.isExternalStorageMounted()) {
			File oFile = new File(this.cacheDirectory + fileName);

			if (oFile.exists()) {
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(oFile));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = 0;
				while ((len = bis.read(this.readBuffer)) != -1) {
					bos.write(this.readBuffer, 0, len);
				}
				bos.close();
				bis.close();
				tileData = bos.toByteArray();
				if (tileData.length == 0)
					tileData = null;
			}
		}

		return tileData;
	}

	/**
	 * Removes cacheDirectory + fileName when storage is mounted and the file exists; the result of
	 * delete is ignored.
	 */
	public final void deleteFile(String fileName)
	{
		if (StorageUtil.isExternalStorageMounted()) {
			File oFile = new File(this.cacheDirectory + fileName);
			if (oFile.exists())
				oFile.delete();
		}
	}
}
