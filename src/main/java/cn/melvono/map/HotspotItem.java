package cn.melvono.map;

import cn.o.android.map.geometry.MultiPolygon;

/**
 * A hotspot with a name, a MultiPolygon shape, an anchor x/y and its level-3 cell.
 */
public final class HotspotItem extends TileIndex {
	private long id;
	private String name;
	private int x, y;

	public HotspotItem() {
	}

	public HotspotItem(
			long id, String name,
			MultiPolygon hotspot,
			int x, int y,
			int tileX, int tileY) {
		super(3, tileX, tileY);
		this.id = id;
		this.name = name;
		content = hotspot;
		this.x = x;
		this.y = y;
	}

	public final int serialize(byte[] destination, int p) {
		int i = p;
		// Layout: marker, id in 8 bytes, name length in 4 bytes, name bytes, shape, then x, y,
		// level, tileX and tileY in 4 bytes each, all big-endian.
		destination[i++] = 126;// 标记字节
		int shiftCount = 0;
		while (shiftCount < 8) {
			destination[i++] = ((byte) (id >> 56 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		// Uses the platform default charset; deserialize decodes with the same default, so both
		// sides must agree.
		byte[] bytes = name.getBytes();
		int bytesLen = bytes.length;
		shiftCount = 0;
		while (shiftCount < 4) {
			destination[i++] = ((byte) (bytesLen >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		for (byte byt : bytes) {
			destination[i++] = byt;
		}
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
		if (126 != source[i++]) {
			return -1;
		}
		// The casts to long must come before the shifts; without them, shifting an int by 32 or
		// more wraps around.
		long id = (long) (source[i++] & 0xFF) << 56;
		long id1 = (long) (source[i++] & 0xFF) << 48;
		long id2 = (long) (source[i++] & 0xFF) << 40;
		long id3 = (long) (source[i++] & 0xFF) << 32;
		long id4 = (long) (source[i++] & 0xFF) << 24;
		// Shifts up to 16 fit in a non-negative int, so no cast is needed here.
		long id5 = (source[i++] & 0xFF) << 16;
		long id6 = (source[i++] & 0xFF) << 8;
		long id7 = source[i++] & 0xFF;
		this.id = id | id1 | id2 | id3 | id4 | id5 | id6 | id7;
		int nl = (source[i++] & 0xFF) << 24;
		int nl1 = (source[i++] & 0xFF) << 16;
		int nl2 = (source[i++] & 0xFF) << 8;
		int nl3 = source[i++] & 0xFF;
		int bytesLen = nl | nl1 | nl2 | nl3;
		// bytesLen comes from the data; a corrupt length reads past the name or throws.
		name = new String(source, i, bytesLen);
		i += bytesLen;

		content = new MultiPolygon();
		i = ((MultiPolygon) content).readFrom(source, i);
		int x = (source[i++] & 0xFF) << 24;
		int x1 = (source[i++] & 0xFF) << 16;
		int x2 = (source[i++] & 0xFF) << 8;
		int x3 = source[i++] & 0xFF;
		this.x = x | x1 | x2 | x3;
		int y = (source[i++] & 0xFF) << 24;
		int y1 = (source[i++] & 0xFF) << 16;
		int y2 = (source[i++] & 0xFF) << 8;
		int y3 = source[i++] & 0xFF;
		this.y = y | y1 | y2 | y3;
		int layer = (source[i++] & 0xFF) << 24;
		int layer1 = (source[i++] & 0xFF) << 16;
		int layer2 = (source[i++] & 0xFF) << 8;
		int layer3 = source[i++] & 0xFF;
		level = layer | layer1 | layer2 | layer3;
		int sectionX = (source[i++] & 0xFF) << 24;
		int sectionX1 = (source[i++] & 0xFF) << 16;
		int sectionX2 = (source[i++] & 0xFF) << 8;
		int sectionX3 = source[i++] & 0xFF;
		super.x = sectionX | sectionX1 | sectionX2 | sectionX3;
		int sectionY = (source[i++] & 0xFF) << 24;
		int sectionY1 = (source[i++] & 0xFF) << 16;
		int sectionY2 = (source[i++] & 0xFF) << 8;
		int sectionY3 = source[i++] & 0xFF;
		super.y = sectionY | sectionY1 | sectionY2 | sectionY3;
		// The key must match the "3/x/y" form HotspotIndex uses for lookup.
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
		// 33 = 1 marker + 8 id + 4 name length + 5 ints of 4 bytes each.
		return 33 + name.getBytes().length + ((MultiPolygon) content).getByteLength();
	}
}
