/*
 * Carries one moment of map state as a Serializable so it can ride in a message Bundle to the tile
 * view's handler. The full constructor holds view state, and the short one holds a layer with its
 * level, column and row.
 */
package cn.melvono.map;

import android.graphics.Matrix;

import cn.o.android.map.geometry.Point2;

import java.io.Serializable;

/**
 * 地图快照
 */
final class MapSnapshot implements Serializable{
  public Point2 center;
  /**
   * Only the no-arg and layer constructors keep this default; the full constructor overwrites it.
   */
  public int duration =100000;
  public Matrix scaleMatrix;
  public MapGestureType mode;
  public long timestamp;
  public Matrix transformMatrix;
  public int zoomLevel;
  //内部转换数据
  public LayerBase  overlay;
  public int offsetX;
  public int offsetY;

  public MapSnapshot(){}

  public MapSnapshot(int duration, Point2 center, int zoomLevel, Matrix scaleMatrix,
                     Matrix transformMatrix, MapGestureType mode, long timestamp)
  {
    this.duration = duration;
    this.center = center;
    this.zoomLevel = zoomLevel;
    // Both matrices are copied, so later changes to the caller's live matrix do not alter a queued
    // snapshot.
    this.scaleMatrix = new Matrix(scaleMatrix);
    this.transformMatrix = new Matrix(transformMatrix);
    this.mode = mode;
    this.timestamp = timestamp;
  }

  /**
   * 图层坐标转换用
   * @param overlay
   * @param level
   * @param col
   * @param row
   * @param timestamp
   */
  public MapSnapshot(LayerBase overlay, int level, int col, int row, long timestamp)
  {
    this.overlay = overlay;
    this.zoomLevel = level;
    this.offsetX=col;
    this.offsetY=row;
    this.timestamp = timestamp;
  }
}
