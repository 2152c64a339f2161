/*
 * Stand-in for the Baidu place search (its search server is not here): a nearby search answers,
 * on the main thread, one place named by the keyword asked for, at the point asked for (its
 * address is that point as "longitude,latitude"). No keyword or no point: RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult();
		if (option.keyword == null || option.keyword.isEmpty() || option.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			PoiInfo info = new PoiInfo();
			info.name = option.keyword;
			info.location = option.location;
			info.address = option.location.longitude + "," + option.location.latitude;
			result.pois.add(info);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
