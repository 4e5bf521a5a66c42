/*
 * Builds and queries an index of clickable hotspot polygons, grouped by level-3 cell key. The data
 * constructor parses JSON lines into one HotspotItem list per cell. serialize and deserialize turn
 * the whole map into one byte block whose header is a marker byte and a big-endian size, and
 * serialize writes getSerializedSize() as that size. findHotspot maps a point to a cell and
 * searches it and its eight neighbours.
 */
package cn.melvono.map;

import cn.o.android.map.geometry.MultiPolygon;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.geometry.Polygon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点索引，按瓦片分组保存
 *
 */
final class HotspotIndex {

	/**
	 * 键为"3/x/y"，值为该瓦片内的热点列表
	 */
	private HashMap hotspots = new HashMap();

	public HotspotIndex() {
	}

	/**
	 * 加载热点
	 * @param data 热点索引Json数据
	 * @param tileX x
	 * @param tileY y
	 */
	public HotspotIndex(byte[] data, int tileX, int tileY) {
		try {
			// Splitting on each CR or LF character yields empty strings for CRLF pairs; they lack
			// the marker and are skipped, and any text before the marker on a line is ignored.
			String[] lines = new String(data, "UTF-8").split("[\\r\\n]");
			for (String line : lines) {
				int start = line.indexOf("{\"hotspot\"");
				if (-1 != start) {
					// A JSONException ends the loop, so lines after a malformed one are not read,
					// while hotspots already loaded stay.
					loadHotspots(new JSONObject(line.substring(start)), tileX, tileY);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadHotspots(JSONObject json, int tileX, int tileY) {
		JSONObject cells = json.optJSONObject("hotspot");
		if (null == cells) {
			return;
		}
		// One tile at (tileX, tileY) covers a 4x4 block of level-3 cells; tile (2, 5) covers x 8..11 and
		// y 20..23.
		int firstCellX = tileX << 2;
		int firstCellY = tileY << 2;
		for (int cellX = firstCellX, endCellX = firstCellX + 4; cellX < endCellX; cellX++) {
			for (int cellY = firstCellY, endCellY = firstCellY + 4; cellY < endCellY; cellY++) {
				JSONArray jsonArray = cells.optJSONArray("3," + cellX + "," + cellY);
				if (null == jsonArray) {
					continue;
				}
				ArrayList loadedHotspots = new ArrayList();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (null == jsonObject) {
						continue;
					}
					// xs and ys are paired by index; a missing key gives an empty string, which
					// splits to one element, so no point is added. A non-numeric entry makes
					// parseFloat throw a NumberFormatException, which neither this method nor the
					// constructor catches.
					String[] xs = jsonObject.optString("xs").split(",");
					String[] ys = jsonObject.optString("ys").split(",");
					Polygon polygon = new Polygon();
					// With xs "1,2,3" the loop adds the points at index 2 then 1; index 0 is left
					// out.
					for (int j = xs.length -1; j > 0; j--) {// 逆序加入，跳过第一个点
						polygon.addPoint(new Point2(Float.parseFloat(xs[j]), Float.parseFloat(ys[j])));
					}
					if (polygon.getPointCount() > 0) {
						polygon.close();// 闭合
					}
					MultiPolygon shape = new MultiPolygon();
					shape.addPolygon(polygon);
					loadedHotspots.add(new HotspotItem(jsonObject.optLong("id"), jsonObject.optString("name"),
							shape, jsonObject.optInt("x"), jsonObject.optInt("y"), cellX, cellY));
				}

				// A later line naming the same cell replaces this list rather than adding to it; a
				// cell whose array holds no objects still gets an empty list.
				this.hotspots.put("3/" + cellX + "/" + cellY, loadedHotspots);
			}
		}
	}

	public final int getSerializedSize() {
		int totalBytes = 0;
		Iterator lists = hotspots.values().iterator();
		while (lists.hasNext()) {
			ArrayList list = (ArrayList) lists.next();
			for (Iterator items = list.iterator(); items.hasNext();) {
				HotspotItem item = (HotspotItem) items.next();
				totalBytes += item.getSerializedSize();
			}
		}
		// Two items of 40 and 50 bytes give a total of 95.
		totalBytes += 5;// 1字节标记加4字节长度
		return totalBytes;
	}

	public final int serialize(byte[] destination, int p) {
		int i = p + 1;
		destination[0] = 127;// 标记字节，写在数组开头
		int size = getSerializedSize();
		int shiftCount = 0;
		while (shiftCount < 4) {
			// Big-endian order: a size of 300 (0x12C) writes 0, 0, 1, 44.
			destination[i++] = ((byte) (size >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		Iterator lists = hotspots.values().iterator();
		while (lists.hasNext()) {
			ArrayList list = (ArrayList) lists.next();
			for (Iterator items = list.iterator(); items.hasNext();) {
				HotspotItem item = (HotspotItem) items.next();
				// Lists are written in HashMap iteration order; each item's serialize returns the
				// index just past its last byte.
				i = item.serialize(destination, i);
			}
		}
		return i;
	}

	public final int deserialize(byte[] source, int p) {
		int i = p + 1;
		hotspots.clear();
		if (127 != source[0]) {
			return -1;
		}
		// 长度固定写在数组的第1到4字节
		int sizeByte0 = (source[1] & 0xFF) << 24;
		int sizeByte1 = (source[2] & 0xFF) << 16;
		int sizeByte2 = (source[3] & 0xFF) << 8;
		int sizeByte3 = source[4] & 0xFF;
		i += 4;
		int size = sizeByte0 | sizeByte1 | sizeByte2 | sizeByte3;
		// size counts every byte including the header, so reading stops once the position reaches
		// it; this lines up with the writer's offsets when the block starts at index 0.
		while (i < size) {
			HotspotItem item = new HotspotItem();
			i = item.deserialize(source, i);
			String key = item.getKey();
			// Items are regrouped by the key each one rebuilt while deserializing.
			if (!hotspots.containsKey(key)) {
				ArrayList list = new ArrayList();
				list.add(item);
				hotspots.put(key, list);
			} else {
				ArrayList list = (ArrayList) hotspots.get(key);
				list.add(item);
			}
		}
		return i;
	}

	public final HotspotItem findHotspot(Point2 point, float tileWidth, float tileHeight) {
		// Flooring the quotient gives a grid index, and >> 2 divides it by 4 rounding toward
		// negative infinity: x 900 with tileWidth 100 gives 9, then 2; x -50 gives -1, then -1.
		int x = (int) Math.floor(point.getX() / tileWidth) >> 2;
		int y = (int) Math.floor(point.getY() / tileHeight) >> 2;
		int rowOffset = 0;
		int rowStep = 0;
		// rowStep 0, 1, 2 yields rowOffset 0, -1, 1; after that pass rowOffset is positive and the
		// loop ends. The column loop does the same, so nine keys are tried, the centre one first.
		while (rowOffset <= 0) {
			if (rowStep %2 == 0) {
				rowOffset += rowStep;
			} else {// 偏移顺序 0、-1、1
				rowOffset = rowOffset - rowStep;
			}
			int colOffset = 0;
			int colStep = 0;
			while (colOffset <= 0) {
				if (colStep %2 == 0) {
					colOffset += colStep;
				} else {
					colOffset = colOffset - colStep;
				}
				String hotspotKey = "3/" + (x + colOffset) + "/" + (y + rowOffset);
				ArrayList items = (ArrayList) hotspots.get(hotspotKey);
				HotspotItem found = null;
				if (null != items) {
					for (Iterator iterator = items.iterator(); iterator.hasNext();) {
						HotspotItem item = (HotspotItem) iterator.next();
						// The point is tested in the same coordinates as the stored outline.
						if (((MultiPolygon) item.content).contains(point)) {
							found = item;
							break;// 同一瓦片热点不应重叠，如果重叠，则只处理一个，其他的屏蔽
						}
					}
				}
				if (null != found) {
					return found;
				}
				colStep++;
			}
			rowStep++;
		}
		// Reached only when none of the nine cells holds a polygon containing the point.
		return null;
	}
}
