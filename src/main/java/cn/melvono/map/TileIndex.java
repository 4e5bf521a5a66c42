/*
 * Identifies a tile by level, x and y, and carries a "level/x/y" key plus an attached content
 * object.
 */
package cn.melvono.map;

public class TileIndex {
    protected int x = 0;
    protected int y = 0;
    protected int level = 0;
    protected String key;
    public Object content = null;

    /**
     * The no-argument form leaves key null and the coordinates at 0.
     */
    public TileIndex() {
    }

    public TileIndex(int level, int x, int y) {
        this.level = level;
        this.x = x;
        this.y = y;

        // Example: level 5, x 37, y 12 give the key "5/37/12".
        key = new StringBuilder(String.valueOf(level)).append("/").append(x).append("/")
                .append(y).toString();

    }

    public final String getKey() {
        return key;
    }

    public final int getLevel() {
        return this.level;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

}
