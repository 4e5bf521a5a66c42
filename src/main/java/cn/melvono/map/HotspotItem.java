/*
 * Holds one hotspot: an id, a name, a MultiPolygon outline in the inherited content field, a point
 * x/y, and its level-3 cell in the inherited tile coordinates. serialize and deserialize write and
 * read one fixed byte layout. getSerializedSize must match that layout byte for byte, because
 * HotspotIndex sums it into the block size.
 */
package cn.melvono.map;

import cn.o.android.map.geometry.MultiPolygon;

public final class HotspotItem extends TileIndex {
	private long id;
	private String name;
	/**
	 * These x and y hide the inherited ones; super.x and super.y hold the cell coordinates.
	 */
	private int x, y;

	public HotspotItem() {
	}

	public HotspotItem(
			long id, String name,
			MultiPolygon shape,
			int x, int y,
			int tileX, int tileY) {
		// The level is always 3, matching the 3/x/y keys HotspotIndex builds.
		super(3, tileX, tileY);
		this.id = id;
		this.name = name;
		content = shape;
		this.x = x;
		this.y = y;
	}

	public final int serialize(byte[] destination, int p) {
		int i = p;
		// Layout: marker 126, 8-byte id, 4-byte name length, name bytes, polygon, then x, y,
		// level, cell x and cell y as 4 bytes each, all big-endian.
		destination[i++] = 126;// 标记字节
		int shiftCount = 0;
		while (shiftCount < 8) {
			destination[i++] = ((byte) (id >> 56 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		// getBytes here and the String constructor in deserialize both use the platform default
		// charset.
		byte[] nameBytes = name.getBytes();
		int nameLength = nameBytes.length;
		shiftCount = 0;
		while (shiftCount < 4) {
			destination[i++] = ((byte) (nameLength >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		for (byte nameByte : nameBytes) {
			destination[i++] = nameByte;
		}
		// writeTo returns the index just past the polygon bytes.
		i = ((MultiPolygon) content).writeTo(destination, i);

		shiftCount = 0;
		while (shiftCount < 4) {
			destination[i++] = ((byte) (x >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		shiftCount = 0;
		while (shiftCount < 4) {
			destination[i++] = ((byte) (y >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		shiftCount = 0;
		while (shiftCount < 4) {
			destination[i++] = ((byte) (level >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		shiftCount = 0;
		while (shiftCount < 4) {
			destination[i++] = ((byte) (super.x >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		shiftCount = 0;
		while (shiftCount < 4) {
			destination[i++] = ((byte) (super.y >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		return i;
	}

	public final long getId() {
		return id;
	}

	public final int deserialize(byte[] source, int p) {
		int i = p;
		// A wrong marker returns -1 and reads nothing else.
		if (126 != source[i++]) {
			return -1;
		}
		// Bytes shifted by 24 or more are widened to long before shifting; as an int, 0x80 << 24
		// is negative and would sign-extend, filling the top 32 bits with ones.
		long idByte0 = (long) (source[i++] & 0xFF) << 56;
		long idByte1 = (long) (source[i++] & 0xFF) << 48;
		long idByte2 = (long) (source[i++] & 0xFF) << 40;
		long idByte3 = (long) (source[i++] & 0xFF) << 32;
		long idByte4 = (long) (source[i++] & 0xFF) << 24;
		long idByte5 = (source[i++] & 0xFF) << 16;
		long idByte6 = (source[i++] & 0xFF) << 8;
		long idByte7 = source[i++] & 0xFF;
		this.id = idByte0 | idByte1 | idByte2 | idByte3 | idByte4 | idByte5 | idByte6 | idByte7;
		int nameLengthByte0 = (source[i++] & 0xFF) << 24;
		int nameLengthByte1 = (source[i++] & 0xFF) << 16;
		int nameLengthByte2 = (source[i++] & 0xFF) << 8;
		int nameLengthByte3 = source[i++] & 0xFF;
		int nameLength = nameLengthByte0 | nameLengthByte1 | nameLengthByte2 | nameLengthByte3;
		// nameLength comes from the data; a corrupt length reads past the name or throws.
		name = new String(source, i, nameLength);
		i += nameLength;

		content = new MultiPolygon();
		i = ((MultiPolygon) content).readFrom(source, i);
		int xByte0 = (source[i++] & 0xFF) << 24;
		int xByte1 = (source[i++] & 0xFF) << 16;
		int xByte2 = (source[i++] & 0xFF) << 8;
		int xByte3 = source[i++] & 0xFF;
		this.x = xByte0 | xByte1 | xByte2 | xByte3;
		int yByte0 = (source[i++] & 0xFF) << 24;
		int yByte1 = (source[i++] & 0xFF) << 16;
		int yByte2 = (source[i++] & 0xFF) << 8;
		int yByte3 = source[i++] & 0xFF;
		this.y = yByte0 | yByte1 | yByte2 | yByte3;
		int levelByte0 = (source[i++] & 0xFF) << 24;
		int levelByte1 = (source[i++] & 0xFF) << 16;
		int levelByte2 = (source[i++] & 0xFF) << 8;
		int levelByte3 = source[i++] & 0xFF;
		level = levelByte0 | levelByte1 | levelByte2 | levelByte3;
		int tileXByte0 = (source[i++] & 0xFF) << 24;
		int tileXByte1 = (source[i++] & 0xFF) << 16;
		int tileXByte2 = (source[i++] & 0xFF) << 8;
		int tileXByte3 = source[i++] & 0xFF;
		super.x = tileXByte0 | tileXByte1 | tileXByte2 | tileXByte3;
		int tileYByte0 = (source[i++] & 0xFF) << 24;
		int tileYByte1 = (source[i++] & 0xFF) << 16;
		int tileYByte2 = (source[i++] & 0xFF) << 8;
		int tileYByte3 = source[i++] & 0xFF;
		super.y = tileYByte0 | tileYByte1 | tileYByte2 | tileYByte3;
		// key is rebuilt from the decoded level and cell so HotspotIndex.deserialize can group
		// items by it.
		key = level + "/" + super.x + "/" + super.y;
		return i;
	}

	public final String getName() {
		return name;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getSerializedSize() {
		// 33 is the fixed part: 1 marker, 8 id, 4 name length and five 4-byte ints; a 6-byte name
		// and a 40-byte polygon give 79.
		return 33 + name.getBytes().length + ((MultiPolygon) content).getByteLength();
	}
}
