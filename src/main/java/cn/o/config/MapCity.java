/*
 * Serializable value for a city's map: map ID, city ID and centre x and y, set once in the
 * constructor and then only read.
 */
package cn.o.config;

import java.io.Serializable;

/**
 * 城市地图：地图ID、城市ID和中心坐标。AppState 以城市ID为键保存它的序列化形式。
 */
public final class MapCity implements Serializable {
    /**
     * These zero defaults are always overwritten by the constructor, the only way to create an
     * instance.
     */
    private int mapId = 0;
    private int cityId = 0;
    private int x = 0;
    private int y = 0;

    public MapCity(int mapId, int cityId, int x, int y) {
        this.mapId = mapId;
        this.cityId = cityId;
        this.x = x;
        this.y = y;
    }

    /**
     * 城市ID（不是地图ID）
     */
    public final int getId() {
        return cityId;
    }

    public final int getMapId() {
        return mapId;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }
}
