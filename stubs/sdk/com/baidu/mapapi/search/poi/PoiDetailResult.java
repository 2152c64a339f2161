/*
 * Stand-in for the Baidu search SDK's place detail answer (never asked for by the app).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
