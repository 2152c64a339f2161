/*
 * Stand-in for the Baidu map object: nothing is drawn; it keeps the map's status (centre and
 * zoom) and markers in fields, and tells its listener of each status change.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public MapStatus status = new MapStatus(null, 12f);
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public boolean myLocationEnabled;
	private OnMapStatusChangeListener listener;

	BaiduMap() {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (listener != null) {
			listener.onMapStatusChangeStart(status);
		}
		status = new MapStatus(update.target != null ? update.target : status.target,
				update.zoom != null ? update.zoom : status.zoom);
		if (listener != null) {
			listener.onMapStatusChange(status);
			listener.onMapStatusChangeFinish(status);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void addOverlay(MarkerOptions marker) {
		markers.add(marker);
	}

	public void clear() {
		markers.clear();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
}
