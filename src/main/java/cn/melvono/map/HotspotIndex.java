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
	 * @param tx x
	 * @param ty y
	 */
	public HotspotIndex(byte[] data, int tx, int ty) {
		try {
			// Each line of the payload is parsed on its own; text before the first {"hotspot" on a
			// line is dropped, and lines without it are skipped.
			String[] hotspotJson = new String(data, "UTF-8").split("[\\r\\n]");
			for (String hj : hotspotJson) {
				int sp = hj.indexOf("{\"hotspot\"");
				if (-1 != sp) {
					loadHotspots(new JSONObject(hj.substring(sp)), tx, ty);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadHotspots(JSONObject hotspots, int tx, int ty) {
		JSONObject hotspot = hotspots.optJSONObject("hotspot");
		if (null == hotspot) {
			return;
		}
		// One tile at (tx, ty) covers a 4x4 block of level-3 cells; tile (2, 5) covers x 8..11 and
		// y 20..23.
		int mappedX = tx << 2;
		int mappedY = ty << 2;
		for (int mappedX2 = mappedX, xFin = mappedX + 4; mappedX2 < xFin; mappedX2++) {
			for (int mappedY2 = mappedY, yFin = mappedY + 4; mappedY2 < yFin; mappedY2++) {
				JSONArray jsonArray = hotspot.optJSONArray("3," + mappedX2 + "," + mappedY2);
				if (null == jsonArray) {
					continue;
				}
				ArrayList loadedHotspots = new ArrayList();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (null == jsonObject) {
						continue;
					}
					// xs and ys are comma lists of equal length; a shorter ys list throws an index
					// error, and a non-numeric entry throws NumberFormatException.
					String[] _xs = jsonObject.optString("xs").split(",");
					String[] _ys = jsonObject.optString("ys").split(",");
					Polygon polygon = new Polygon();
					// Index 0 is never added, so a list of n points yields a polygon of n-1 points
					// in reverse order.
					for (int j = _xs.length -1; j > 0; j--) {// 逆序加入，跳过第一个点
						polygon.addPoint(new Point2(Float.parseFloat(_xs[j]), Float.parseFloat(_ys[j])));
					}
					if (polygon.getPointCount() > 0) {
						polygon.close();// 闭合
					}
					MultiPolygon mPolygon = new MultiPolygon();
					mPolygon.addPolygon(polygon);
					loadedHotspots.add(new HotspotItem(jsonObject.optLong("id"), jsonObject.optString("name"),
							mPolygon, jsonObject.optInt("x"), jsonObject.optInt("y"), mappedX2, mappedY2));
				}

				// A cell with an empty array still gets a key mapped to an empty list.
				this.hotspots.put("3/" + mappedX2 + "/" + mappedY2, loadedHotspots);
			}
		}
	}

	/**
	 * Must match exactly the bytes serialize writes: 5 header bytes plus every item's own size.
	 */
	public final int getSerializedSize() {
		int totalBytes = 0;
		Iterator iterator = hotspots.values().iterator();
		while (iterator.hasNext()) {
			ArrayList hs = (ArrayList) iterator.next();
			for (Iterator i = hs.iterator(); i.hasNext();) {
				HotspotItem j = (HotspotItem) i.next();
				totalBytes += j.getSerializedSize();
			}
		}
		totalBytes += 5;// 1字节标记加4字节长度
		return totalBytes;
	}

	public final int serialize(byte[] destination, int p) {
		int i = p + 1;
		// The marker is written at index 0 whatever p is, while the length goes at p+1..p+4, so
		// the layout only lines up when p is 0.
		destination[0] = 127;// 标记字节，写在数组开头
		int size = getSerializedSize();
		int shiftCount = 0;
		while (shiftCount < 4) {
			// Big-endian: size 300 is written as 00 00 01 2C.
			destination[i++] = ((byte) (size >> 24 - shiftCount * 8 & 0xFF));
			shiftCount++;
		}
		Iterator iterator = hotspots.values().iterator();
		while (iterator.hasNext()) {
			ArrayList hs = (ArrayList) iterator.next();
			for (Iterator j = hs.iterator(); j.hasNext();) {
				HotspotItem k = (HotspotItem) j.next();
				i = k.serialize(destination, i);
			}
		}
		return i;
	}

	/**
	 * Reads the layout serialize writes when p is 0; returns -1 when the marker is missing, and
	 * the map is already cleared by then.
	 */
	public final int deserialize(byte[] source, int p) {
		int i = p + 1;
		hotspots.clear();
		if (127 != source[0]) {
			return -1;
		}
		// 长度固定写在数组的第1到4字节
		int size1 = (source[1] & 0xFF) << 24;
		int size2 = (source[2] & 0xFF) << 16;
		int size3 = (source[3] & 0xFF) << 8;
		int size4 = source[4] & 0xFF;
		i += 4;
		int size = size1 | size2 | size3 | size4;
		// size is the total byte count including the header, so it is used as an end offset that
		// is only correct when p is 0.
		while (i < size) {
			HotspotItem item = new HotspotItem();
			i = item.deserialize(source, i);
			String itemId = item.getKey();
			// Items are regrouped by their level/tileX/tileY key, so the keys match the ones
			// loadHotspots built.
			if (!hotspots.containsKey(itemId)) {
				ArrayList list = new ArrayList();
				list.add(item);
				hotspots.put(itemId, list);
			} else {
				ArrayList list = (ArrayList) hotspots.get(itemId);
				list.add(item);
			}
		}
		return i;
	}

	public final HotspotItem findHotspot(Point2 point, float tileWidth, float tileHeight) {
		// The shift by 2 maps a cell index to its 4x4 block; for negative values it rounds toward
		// minus infinity.
		int x = (int) Math.floor(point.getX() / tileWidth) >> 2;
		int y = (int) Math.floor(point.getY() / tileHeight) >> 2;
		int i = 0;
		int rowStart = 0;
		// The row loop ends after its first pass, so only offset 0 is searched; the column loop
		// does the same.
		while (i <= 0) {
			if (rowStart %2 == 0) {
				i += rowStart;
			} else {// 偏移顺序 0、-1、1
				i = i - rowStart;
			}
			int ii = 0;
			int colStart = 0;
			while (ii <= 0) {
				if (colStart %2 == 0) {
					ii += colStart;
				} else {
					ii = ii - colStart;
				}
				String hotspotKey = "3/" + (x + ii) + "/" + (y + i);
				ArrayList hotspot = (ArrayList) hotspots.get(hotspotKey);
				HotspotItem hi = null;
				if (null != hotspot) {
					for (Iterator iterator = hotspot.iterator(); iterator.hasNext();) {
						HotspotItem hs = (HotspotItem) iterator.next();
						if (((MultiPolygon) hs.content).contains(point)) {
							hi = hs;
							break;// 同一瓦片热点不应重叠，如果重叠，则只处理一个，其他的屏蔽
						}
					}
				}
				if (null != hi) {
					return hi;
				}
				colStart++;
			}
			rowStart++;
		}
		return null;
	}
}
