package cn.melvono.map;

/**
 * Tile source that a loader thread asks for validity and URLs, and that MapView pauses and
 * resumes.
 */
interface TileProvider {
	/** Returns true if the request is invalid. */
	public abstract boolean isInvalid(int x, int y, int level);


	public abstract boolean isCached(int x, int y, int level);

	/** Returns the URL for the given request. */
	public abstract String getUrl(int x, int y, int level);

	/** convert x,y cordinate to tile coordinates */
	public abstract int[] toTileCoords(int x, int y,int level);
	
	
	public void pause();
	public void resume();

}
