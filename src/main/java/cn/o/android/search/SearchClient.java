/*
 * Public entry point for asynchronous searches. The constructor starts a worker thread whose
 * LooperThread installs handler; each request method wraps its argument in a Bundle under
 * "searchInfo" and posts it with a fixed type number through dispatch. ResponseHandler maps that
 * number to a URL and calls executeRequest, and the SearchResult reaches the constructor's
 * callback on the worker thread. loadBitmap is separate: it fetches synchronously on the caller's
 * thread.
 */
package cn.o.android.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.o.android.net.HttpUtil;
import cn.o.android.search.request.CityByCoorRequest;
import cn.o.android.search.request.CityListRequest;
import cn.o.android.search.request.CityRequest;
import cn.o.android.search.request.DetailRequest;
import cn.o.android.search.request.EntityRequest;
import cn.o.android.search.request.LineSearchRequest;
import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.search.request.NearbyStationsRequest;
import cn.o.android.search.request.PointFuzzyRequest;
import cn.o.android.search.request.PointRequest;
import cn.o.android.search.request.StatRequest;
import cn.o.android.search.request.TwoPointRequest;
import cn.o.android.search.request.UnitTypeRequest;

import java.io.IOException;

/**
 * 查询客户端类
 */
public final class SearchClient {
	/**
	 * Assigned before the worker thread starts, so the happens-before ordering of Thread.start
	 * makes it visible to ResponseHandler.
	 */
	SearchCallback callback = null;
	/**
	 * Null until the worker thread has prepared its Looper; volatile so the polling loop in
	 * dispatch sees that thread's write.
	 */
	volatile Handler handler = null;

	/**
	 * 构造函数
	 * 
	 * @param searchCallback
	 *            查询回调接口
	 */
	public SearchClient(SearchCallback searchCallback) {
		this.callback = searchCallback;

		// 启动处理请求的线程
		new Thread(new LooperThread(this)).start();
	}

	/**
	 * 获取图片
	 * 
	 * @param imageUrl
	 *            图片的URL
	 * @return 图片
	 */
	public static Bitmap loadBitmap(String imageUrl) {
		// Stays null if fetching throws IOException or if BitmapFactory cannot decode the bytes,
		// so callers must check for null; the fetch blocks the calling thread.
		Bitmap bitmap = null;
		try {
			byte[] imageBytes = HttpUtil.fetchBytes(imageUrl);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Lets the platform purge the decoded pixels under memory pressure and decode them
			// again on demand.
			opt.inPurgeable = true;
			bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opt);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 请求实时路况切换实体
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestEntity(EntityRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(1, bundle);
	}

	/**
	 * 请求实时路况点模糊查询
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestPointFuzzySearch(PointFuzzyRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(2, bundle);
	}

	/**
	 * 请求实时路况附近交通站
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestNearbyStations(NearbyStationsRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		// Posts type 4, so coordinates are read as lngb/latb.
		dispatch(4, bundle);
	}

	/**
	 * 请求实时路况公交线查询
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestLineSearch(LineSearchRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(5, bundle);
	}

	/**
	 * 请求实时路况站点查询
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestPointSearch(PointRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(6, bundle);
	}

	/**
	 * 请求实时路况两点查询
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestTwoPointSearch(TwoPointRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(7, bundle);
	}

	/**
	 * 请求地图引擎的地图内查询
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestKeywordSearch(MapSearchRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		// Keyword search is type 9, while requestMapSearch below posts type 8.
		dispatch(9, bundle);
	}

	/**
	 * 请求地图引擎的周边查询
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestMapSearch(MapSearchRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(8, bundle);
	}

	/**
	 * 请求地图引擎的POI结果的详情
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestDetail(DetailRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(10, bundle);
	}

	/**
	 * 请求周边搜索的带换城市清单
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestYpSearchCity(CityRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(11, bundle);
	}

	/**
	 * 请求地图引擎的某省城市列表
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestCityListByProvince(CityListRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(12, bundle);
	}

	/**
	 * 请求通过经纬度查询城市
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestCityByCoor(CityByCoorRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		// Type 14: coordinates are sent as lngb/latb.
		dispatch(14, bundle);
	}

	/**
	 * 请求获取所有城市
	 */
	public final void requestCityList() {
		// No searchInfo entry is added; case 15 builds its URL without params.
		Bundle bundle = new Bundle();
		dispatch(15, bundle);
	}

	/**
	 * 请求获取具体分类
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestUnitTypes(UnitTypeRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(16, bundle);
	}

	/**
	 * 上报设备统计信息
	 * 
	 * @param req
	 *            请求字段
	 */
	public final void requestStat(StatRequest req) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchInfo", req);
		dispatch(22, bundle);
	}

	/**
	 * 执行请求
	 * 
	 * @param msgType
	 *            请求类型
	 * @param bundle
	 *            请求
	 */
	private void dispatch(int msgType, Bundle bundle) {
		// Blocks the caller in 200 ms steps until the worker thread has created handler; a request
		// made right after construction may wait here once, and later calls pass straight through.
		while (handler == null) {
			SystemClock.sleep(200);
		}

		// obtainMessage takes a pooled Message with what set to msgType and this handler as its
		// target.
		Message msg = handler.obtainMessage(msgType);
		// Every caller here passes a non-null bundle, possibly empty.
		if (bundle != null) {
			msg.setData(bundle);
		}
		// Messages run in posting order on the single worker thread, so requests never overlap.
		handler.sendMessage(msg);
	}

	/**
	 * 请求
	 * 
	 * @param type
	 *            请求类型
	 * @param uri
	 *            请求地址
	 * @return 处理结果
	 */
	static SearchResult executeRequest(int type, String uri) {
		// Runs on the worker thread and maps the body to one of three results. Null or
		// whitespace-only gives SearchResult(type): failed, maxAge Integer.MAX_VALUE. Exactly
		// "none" or "Error" gives a failed result with maxAge 22. Anything else, even " none" with
		// a leading space, counts as success carrying the raw body.
		String body = HttpUtil.fetchText(uri);
		SearchResult result;

		if (body == null || body.trim().equals("")) {
			// 无响应内容
			result = new SearchResult(type);
		} else if (body.equals("none") || body.equals("Error")) {
			// 服务端返回none或Error
			result = new SearchResult(type, (byte) 0);
		} else {
			// 正常请求
			result = new SearchResult(type, body);
		}

		return result;
	}
}
