/*
 * Stand-in for the Baidu suggestion search (its search server is not here): it answers, on the
 * main thread, one entry named by the keyword asked for, in the city asked for. Its district and
 * point are those of the device's place, the system property "baidu.location"
 * ("lng,lat,city,district,province,address"); with none set, the district is the city and the
 * entry has no point. No keyword: no entries.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		if (option.keyword != null && !option.keyword.isEmpty()) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = option.keyword;
			info.city = option.city;
			info.district = option.city;
			String[] place = System.getProperty("baidu.location", "").split(",", 6);
			if (place.length == 6) {
				try {
					info.pt = new LatLng(Double.parseDouble(place[1].trim()), Double.parseDouble(place[0].trim()));
					info.district = place[3];
				} catch (NumberFormatException e) {
					info.pt = null;
				}
			}
			result.suggestions.add(info);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
