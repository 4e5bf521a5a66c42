package cn.o.android.map.overlay;

import android.graphics.Matrix;
import android.view.View;

import cn.o.android.map.geometry.Point2;

/**
 *  地图覆盖物
 */
public abstract interface MapOverlay {

    /**
     * 显示覆盖物
     * @param pos 位置
     * @param xOff x轴偏移量
     * @param yOff Y轴偏移量
     */
    public abstract void show(Point2 pos, int xOff, int yOff);

    /**
     * 隐藏覆盖物
     */
    public abstract void hide();

    /**
     * 根据地图变换矩阵更新覆盖物位置
     */
    public abstract void updatePosition(Point2 pos, Matrix matrix);

    /**
     * 返回覆盖物视图
     * @return 返回视图对象，没有时返回 null
     */
    public abstract View getView();

}
