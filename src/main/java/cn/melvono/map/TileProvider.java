package cn.melvono.map;

/**
 * Tile source that a loader thread asks for validity and URLs, and that MapView pauses and
 * resumes.
 */
interface TileProvider {
	/** Returns true if the request is invalid. */
	public abstract boolean isInvalid(int level, int x, int y);


	public abstract boolean isCached(int level, int x, int y);

	/** Returns the URL for the given request. */
	public abstract String getUrl(int level, int x, int y);

	/** convert x,y cordinate to tile coordinates */
	public abstract int[] toTileCoords(int level, int x,int y);
	
	
	public void pause();
	public void resume();

}
