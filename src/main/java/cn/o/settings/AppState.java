/*
 * Keeps app settings in one private SharedPreferences file behind a lazily made singleton: current
 * city, map id and base, last base point, city id and name lists, two one-shot flags, and whole
 * MapCity objects serialised to Base64. Every setter commits at once; getters fall back to fixed
 * defaults or null.
 */
package cn.o.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Base64;

import cn.o.android.util.DialogUtil;
import cn.o.config.MapCity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AppState
{
	private static AppState instance = null;
	
	private SharedPreferences preferences = null;
	
	private AppState(Application app)
	{
		this.preferences = app.getSharedPreferences("ocnmap settings", Context.MODE_PRIVATE);
	}
	
	public static AppState getInstance(Application app)
	{
		// The first call with a non-null app creates the instance; later apps are ignored, and
		// earlier calls with null return null.
		if ((instance == null) && 
				(app != null)) {
			instance = new AppState(app);
		}
		return instance;
	}
	
	
	
	public final String getCurrentCityId()
	{
		return preferences.getString("current city Id", "6");
	}
	
	public final void saveCurrentMap(int mapId, int baseX, int baseY)
	{
		// Each key is written and committed on its own, one disk write apiece.
		preferences.edit().putInt("CURRENT_MAP_ID", mapId).commit();
		preferences.edit().putInt("CURRENT_MAP_BASE_X", baseX).commit();
		preferences.edit().putInt("CURRENT_MAP_BASE_Y", baseY).commit();
	}
	
	public final void saveCurrentBase(Point point) {
		
		// A null point is ignored, leaving the previous base stored.
		if (point != null)
		{
			preferences.edit().putInt("CURRENT_BASE_X", point.x).commit();
			preferences.edit().putInt("CURRENT_BASE_Y", point.y).commit();
		}
	}
	
	public final void saveCity(MapCity city)
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = null;
		try {
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(city);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Java-serialised MapCity bytes as Base64 under "city=" plus its id; loadCity reverses
		// this.
		String encoded = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		preferences.edit().putString("city=" + city.getId(), encoded).commit();
		try {
			objectOutputStream.close();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final void saveAllCityId(String idList)
	{
		preferences.edit().putString("All_CITY_ID", idList).commit();
	}
	
	public final void saveCurrentCity(String cityId, String cityName)
	{
		//current city Id
		preferences.edit().putString("current city Id", cityId).commit();
		preferences.edit().putString("current city name", cityName).commit();
	}
	
	
	public final String getCurrentCityName() {
		return preferences.getString("current city name", "\u5E7F\u5DDE");
	}
	
	public final void saveAllCityName(String names)
	{
		preferences.edit().putString("All_CITY_NAME", names).commit();
	}
	
	/**
	 * Get Current Map Id
	 * Return:1 - Not Set
	 */
	public final int getCurrentMapId()
	{
		return preferences.getInt("CURRENT_MAP_ID", 1);
	}
	
	public final MapCity loadCity(String cityId)
	{
		String cityStr = preferences.getString("city=" + cityId, "");
		// Returns null when nothing usable is stored, as judged by DialogUtil.isBlank.
		if (DialogUtil.isBlank(cityStr))
		{
			return null;
		}
		else
		{
			byte[] bytes = Base64.decode(cityStr.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
			ObjectInputStream objectInputStream = null;
			MapCity city = null;
			try {
				objectInputStream = new ObjectInputStream(byteInputStream);
				city = (MapCity) objectInputStream.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(objectInputStream != null)
						objectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return city;
		}
	}
	
	/**
	 * Get Current Map Base X
	 * Return: 139860 (Default)
	 */
	public final int getCurrentMapBaseX()
	{
		return preferences.getInt("CURRENT_MAP_BASE_X", 139860);
	}
	
	/**
	 * Get Current Map Base Y
	 * Return: 137712 (Default)
	 */
	public final int getCurrentMapBaseY()
	{
		return preferences.getInt("CURRENT_MAP_BASE_Y", 137712);
	}
	
	public final String getAllCityId()
	{
		// null until saveAllCityId has run.
		return preferences.getString("All_CITY_ID", null);
	}
	
	public final String getAllCityName()
	{
		return preferences.getString("All_CITY_NAME", null);
	}
	
	public final Point getCurrentBase() {
		int lastBaseX = preferences.getInt("CURRENT_BASE_X", -1);
		int lastBaseY = preferences.getInt("CURRENT_BASE_Y", -1);
		Point point = null;
		// -1 marks an unset coordinate, so null comes back unless both were saved, and a saved -1
		// also reads as unset.
		if ((lastBaseX != -1) && (lastBaseY != -1)) {
			point = new Point(lastBaseX, lastBaseY);
		}
		return point;
	}
	
	public final boolean isSaveDeviceIdStat() {
		return preferences.getBoolean("SAVE_DEVICE_ID_STAT", false);
	}
	
	public final void setSaveDeviceIdStat() {
		// Nothing here clears this flag; initDefaultMap leaves it too.
		preferences.edit().putBoolean("SAVE_DEVICE_ID_STAT", true).commit();
	}
	
	
	public final void setClearOldVersionCache() {
		preferences.edit().putBoolean("CLEAR_OLDVERSIONCACHE", true).commit();
	}
	
	public final boolean isClearOldVersionCache() {
		return preferences.getBoolean("CLEAR_OLDVERSIONCACHE", false);
	}
	
	/**
	 * The names saved by saveAllCityName, split on "&"; empty until that has been called.
	 */
	public final List<String> getNames()
	{
		String names = getAllCityName();
		// split drops trailing empty parts, and both possible lists are fixed-size, so add or
		// remove throws.
		return names == null ? Collections.<String>emptyList() : Arrays.asList(names.split("&"));
	}
	
	/**
	 * Removes the current city, map and base, so their getters return the default map again.
	 */
	public final void initDefaultMap()
	{
		// One commit for all seven removals; the city lists and saved MapCity entries stay.
		preferences.edit().remove("current city Id").remove("current city name")
				.remove("CURRENT_MAP_ID").remove("CURRENT_MAP_BASE_X").remove("CURRENT_MAP_BASE_Y")
				.remove("CURRENT_BASE_X").remove("CURRENT_BASE_Y").commit();
	}
	
	/**
	 * 1 turns bus search on; nothing stores another status.
	 */
	public final int getStatus()
	{
		return 1;
	}
	
	/**
	 * The current city id as a number; it must be an integer string.
	 */
	public final int getCityCode()
	{
		// parseInt throws NumberFormatException for anything else; the default "6" gives 6.
		return Integer.parseInt(getCurrentCityId());
	}
	
}
