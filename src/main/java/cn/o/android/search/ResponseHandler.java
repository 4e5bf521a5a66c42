/*
 * Runs on the looper thread and turns each queued message into one blocking HTTP fetch. The
 * message's what value picks an endpoint, the bundle entry "searchInfo" is cast to that endpoint's
 * request class, and its getters fill the query string. SearchClient.executeRequest fetches and
 * classifies the body, and each non-null message then hands one SearchResult to the client's
 * callback, on this thread rather than the caller's. Messages are handled one at a time, so a slow
 * fetch delays every later request.
 */
package cn.o.android.search;

import android.os.Handler;
import android.os.Message;

import cn.o.android.search.request.CityByCoorRequest;
import cn.o.android.search.request.CityListRequest;
import cn.o.android.search.request.CityRequest;
import cn.o.android.search.request.CoordRequest;
import cn.o.android.search.request.DetailRequest;
import cn.o.android.search.request.EntityRequest;
import cn.o.android.search.request.LineSearchRequest;
import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.search.request.NearbyStationsRequest;
import cn.o.android.search.request.PointFuzzyRequest;
import cn.o.android.search.request.PointRequest;
import cn.o.android.search.request.SearchParams;
import cn.o.android.search.request.StatRequest;
import cn.o.android.search.request.TwoPointRequest;
import cn.o.android.search.request.UnitTypeRequest;
import cn.o.common.StringUtils;

/**
 * 根据消息编号执行查询的处理类
 * 
 * @see LooperThread
 */
final class ResponseHandler extends Handler {
	private ResponseHandler(SearchClient searchClient) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so this must
		// run after Looper.prepare() on the worker thread, as LooperThread does.
		super();
		client = searchClient;
	}

	/**
	 * The byte argument is ignored; it only makes this package-visible overload, which forwards to
	 * the private constructor.
	 */
	ResponseHandler(SearchClient searchClient, byte unused) {
		this(searchClient);
	}

	/**
	 * Source of the callback that receives each result; fixed at construction.
	 */
	final SearchClient client;

	@Override
	public final void handleMessage(Message msg) {
		// A null message skips both the request and the callback; only the superclass hook runs.
		if (msg != null) {
			// 请求编号
			int type = msg.what;
			// 请求参数
			SearchParams params = (SearchParams) msg.getData().getSerializable("searchInfo");
			// 请求结果
			SearchResult result;

			// Each case casts params to one request class, so a message whose type and payload
			// disagree throws ClassCastException before any fetch. Every branch, default included,
			// sets result, which the callback call after the switch then receives.
			switch (type) {
			// 实时路况切换实体
				case 1:
					// Entity ids are bucketed by integer division: city 10 with entity 123456
					// gives path segments 10/123/123456, and entity 999 lands in bucket 0.
					EntityRequest entityRequest = (EntityRequest) params;
					result = SearchClient.executeRequest(
							type,
							String.format("http://static.example/resource/js/%1$s/entityex/%2$s/%3$s.js", entityRequest.getCityId(),
									entityRequest.getEntityId() / 1000, entityRequest.getEntityId()));
					break;
				// 实时路况点模糊查询
				case 2:
					// Only the name goes through StringUtils.encode; the city id is inserted
					// unchanged.
					PointFuzzyRequest pointFuzzyRequest = (PointFuzzyRequest) params;
					result = SearchClient.executeRequest(
							type,
							String.format("http://api.example/traffic.shtml?t=json&act=trafficPointFuzzySearch&name=%1$s&cityId=%2$s",
									StringUtils.encode(pointFuzzyRequest.getName()), pointFuzzyRequest.getCityId()));
					break;
				// 实时路况附近公交车站（GPS坐标）
				case 3:
					// Sends the coordinates as lng/lat; case 4 uses the same request class under
					// the lngb/latb parameter names.
					NearbyStationsRequest nearbyGpsRequest = (NearbyStationsRequest) params;
					result = SearchClient
							.executeRequest(
									type,
									String.format(
											"http://api.example/traffic.shtml?t=json&act=trafficNearbyStations&lng=%1$s&lat=%2$s&dist=%3$s&cityId=%4$s",
											nearbyGpsRequest.getLng(), nearbyGpsRequest.getLat(), nearbyGpsRequest.getDistance(), nearbyGpsRequest.getCityId()));
					break;
				// 实时路况附近公交车站（百度坐标）
				case 4:
					// SearchClient.requestNearbyStations posts this type, so its coordinates
					// arrive as lngb/latb.
					NearbyStationsRequest nearbyBaiduRequest = (NearbyStationsRequest) params;
					result = SearchClient
							.executeRequest(
									type,
									String.format(
											"http://api.example/traffic.shtml?t=json&act=trafficNearbyStations&lngb=%1$s&latb=%2$s&dist=%3$s&cityId=%4$s",
											nearbyBaiduRequest.getLng(), nearbyBaiduRequest.getLat(), nearbyBaiduRequest.getDistance(), nearbyBaiduRequest.getCityId()));
					break;
				// 实时路况公交线
				case 5:
					LineSearchRequest lineSearchRequest = (LineSearchRequest) params;
					result = SearchClient.executeRequest(
							type,
							String.format("http://api.example/traffic.shtml?t=json&act=trafficLineSearch&name=%1$s&direction=%2$s&cityId=%3$s",
									lineSearchRequest.getName(), lineSearchRequest.getDirection(), lineSearchRequest.getCityId()));
					break;
				// 实时路况站点
				case 6:
					PointRequest pointSearchRequest = (PointRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/traffic.shtml?act=trafficPointSearch&t=json&id=%1$s", pointSearchRequest.getId()));
					break;
				// 实时路况两点
				case 7:
					// Eleven positional placeholders take the five start fields, the five end
					// fields and the city id in that order; only the start and end names are
					// encoded.
					TwoPointRequest twoPointRequest = (TwoPointRequest) params;
					result = SearchClient
							.executeRequest(
									type,
									String.format(
											"http://api.example/traffic.shtml?t=json&act=trafficTwoPointSearch&startId=%1$s&startName=%2$s&startType=%3$s&startX=%4$s&startY=%5$s&endId=%6$s&endName=%7$s&endType=%8$s&endX=%9$s&endY=%10$s&cityId=%11$s",
											twoPointRequest.getStartId(), StringUtils.encode(twoPointRequest.getStartName()), twoPointRequest.getStartType(),
											twoPointRequest.getStartX(), twoPointRequest.getStartY(), twoPointRequest.getEndId(),
											StringUtils.encode(twoPointRequest.getEndName()), twoPointRequest.getEndType(), twoPointRequest.getEndX(),
											twoPointRequest.getEndY(), twoPointRequest.getCityId()));
					break;
				// 周边查询
				case 8:
					// Concatenated rather than formatted. With mapId 5, typeId 2, x 10, y 20,
					// useDefaultDistance() called and no page set, the tail reads
					// mapId=5&typeId=2&x=10&y=20&distance=3000&pageNo=0; without
					// useDefaultDistance() distance is -1.
					MapSearchRequest aroundRequest = (MapSearchRequest) params;
					result = SearchClient.executeRequest(type, "http://api.example/map.shtml?t=json&act=search&mapId=" + aroundRequest.getMapId()
							+ "&typeId=" + aroundRequest.getTypeId() + "&x=" + aroundRequest.getX() + "&y=" + aroundRequest.getY()
							+ "&distance=" + aroundRequest.getDistance() + "&pageNo=" + aroundRequest.getPageNo());
					break;
				// 地图内查询
				case 9:
					// Reads only keyword, map id and page number; typeId, coordinates and distance
					// on the same object are not sent.
					MapSearchRequest keywordRequest = (MapSearchRequest) params;
					result = SearchClient.executeRequest(type, "http://api.example/map.shtml?t=json&act=search&keyword=" + StringUtils.encode(keywordRequest.getKeyword())
							+ "&mapId=" + keywordRequest.getMapId() + "&pageNo=" + keywordRequest.getPageNo());
					break;
				// POI详情
				case 10:
					// Only the place id is sent; DetailRequest keeps its source id without a
					// getter.
					DetailRequest detailRequest = (DetailRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/map.shtml?t=json&act=searchDetail&id=%1$s", detailRequest.getId()));
					break;
				// 周边搜索的带换城市清单
				case 11:
					CityRequest cityRequest = (CityRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/shenbian.shtml?act=changeYpSearchCity&cityId=%1$s&t=json", cityRequest.getCityId()));
					break;
				// 省城市列表
				case 12:
					CityListRequest cityListRequest = (CityListRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/map.shtml?act=cityList&t=json&province=%1$s", cityListRequest.getProvince()));
					break;
				// 经纬度查询城市（GPS坐标）
				case 13:
					// Casts params twice inline; type 13 sends lng/lat and type 14 sends
					// lngb/latb.
					result = SearchClient.executeRequest(
							type,
							String.format("http://api.example/shenbian.shtml?t=json&act=cityByCoor&lng=%1$s&lat=%2$s",
									((CityByCoorRequest) params).getLng(), ((CityByCoorRequest) params).getLat()));
					break;
				// 经纬度查询城市（百度坐标）
				case 14:
					result = SearchClient.executeRequest(
							type,
							String.format("http://api.example/shenbian.shtml?t=json&act=cityByCoor&lngb=%1$s&latb=%2$s",
									((CityByCoorRequest) params).getLng(), ((CityByCoorRequest) params).getLat()));
					break;
				// 获取所有城市列表
				case 15:
					// Reads no params, so the empty bundle from requestCityList is enough.
					result = SearchClient.executeRequest(type, "http://api.example/shenbian.shtml?t=json&act=cityList");
					break;
				// 获取分类列表
				case 16:
					UnitTypeRequest unitTypeRequest = (UnitTypeRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/shenbian.shtml?t=json&act=unitType&t=json&parentTypeId=%1$s", unitTypeRequest.getParentTypeId()));
					break;
				// 获取GPS偏移地址
				case 17:
					CoordRequest gpsOffsetRequest = (CoordRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/getxy.shtml?lng=%1$s&lat=%2$s", gpsOffsetRequest.getLng(), gpsOffsetRequest.getLat()));
					break;
				// 获取百度坐标偏移地址
				case 18:
					CoordRequest baiduOffsetRequest = (CoordRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/getxyBaidu.shtml?lngb=%1$s&latb=%2$s", baiduOffsetRequest.getLng(), baiduOffsetRequest.getLat()));
					break;
				// 经纬度反求地址（GPS坐标）
				case 19:
					CoordRequest gpsAddressRequest = (CoordRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/geoAddr.shtml?t=json&lng=%1$s&lat=%2$s&lngb=%3$s&latb=%4$s", gpsAddressRequest.getLng(),
									gpsAddressRequest.getLat()));
					break;
				// 经纬度反求地址（百度坐标）
				case 20:
					// Empty strings fill lng and lat, so the coordinates travel only in lngb and
					// latb.
					CoordRequest baiduAddressRequest = (CoordRequest) params;
					result = SearchClient.executeRequest(type,
							String.format("http://api.example/geoAddr.shtml?t=json&lng=%1$s&lat=%2$s&lngb=%3$s&latb=%4$s", "", "",
									baiduAddressRequest.getLng(), baiduAddressRequest.getLat()));
					break;
				// 上报设备统计
				case 22:
					// The platform parameter is fixed; only the device id varies.
					StatRequest statRequest = (StatRequest) params;
					result = SearchClient.executeRequest(type, String.format("http://api.example/stat.shtml?act=appStat&deviceId=%1$s&plat=ANDROID_MAP",
							statRequest.getDeviceId()));
					break;
				// Unhandled types, such as 21, still reach the callback with a default
				// SearchResult: success false, type -1, empty body, maxAge Integer.MAX_VALUE.
				default:
					result = new SearchResult();
					break;
			}

			// 回调
			client.callback.onResult(result);
		}
		// Runs for every message, null included; Handler's own handleMessage does nothing, so this
		// adds no behaviour.
		super.handleMessage(msg);
	}
}
