package cn.o.android.search.request;

/**
 * 实时路况切换接口请求字段类
 * 
 */
public final class EntityRequest implements SearchParams {
	/**
	 * 构造函数，请使用城市ID，以及切换的实体ID
	 * 
	 * @param city
	 *            城市ID
	 * @param entity
	 *            实体ID
	 */
	public EntityRequest(int city, int entity) {
		// The entity ID is later divided by 1000 to build the path, so it should be non-negative.
		cityId = city;
		entityId = entity;
	}

	private int cityId = -1;
	private int entityId = -1;

	/**
	 * 获取城市ID
	 * 
	 * @return 城市ID
	 */
	public final int getCityId() {
		return cityId;
	}

	/**
	 * 获取实体ID
	 * 
	 * @return 实体ID
	 */
	public final int getEntityId() {
		return entityId;
	}
}
