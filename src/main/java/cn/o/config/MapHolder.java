package cn.o.config;

import cn.melvono.map.MapView;
import cn.o.android.map.overlay.MapOverlay;

/**
 * Process-wide static holder; both values are null until set and are not cleared automatically.
 */
public final class MapHolder {

    /**
     * 地图视图
     */
    private static MapView mapView = null;
    /**
     * 覆盖物接口
     */
    private static MapOverlay overlay = null;

    /**
     * 获取地图显示视图
     *
     * @return 显示视图
     */
    public static MapView getMapView() {
        return mapView;
    }

    /**
     * 设置地图视图
     *
     * @param view 地图视图
     */
    public static void setMapView(MapView view) {
        mapView = view;
    }

    /**
     * 设置覆盖管理器器
     *
     * @param mapOverlay 覆盖管理器
     */
    public static void setOverlay(MapOverlay mapOverlay) {
        overlay = mapOverlay;
    }

    /**
     * 获取覆盖管理器
     *
     * @return 覆盖管理器
     */
    public static MapOverlay getOverlay() {
        return overlay;
    }
}
