/*
 * Uploads a multipart form to a fixed URL through an asynchronous HTTP client, and the server
 * reply goes to the handler given at construction. This driver only writes: read always returns
 * null, and write ignores any container that is not a MultiMediaContainer. Each map entry in that
 * container becomes a form field, with a File sent as a binary part and a String sent as a text
 * value.
 */
package com.melvitia.micro.utils.io.imp;

import android.content.Context;

import com.melvitia.micro.utils.LogUtils;
import com.melvitia.micro.utils.io.IDataContainer;
import com.melvitia.micro.utils.io.IODriver;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class HttpAsync implements IODriver {
	
	private Context mContext;
	private String mURL;
	private ResponseHandlerInterface mHandler;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient(){
		
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			
			return super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		}
	};
	private static String TAG = "HttpAsync";
	public HttpAsync(Context context, String url, ResponseHandlerInterface handler) {
		super();
		this.mContext = context;
		this.mURL = url;
		this.mHandler = handler;
		// This sets one retry with a 5000 ms timeout; write later raises the timeout to 30000 ms
		// on this same client before every post.
		asyncHttpClient.setMaxRetriesAndTimeout(1, 5000);
	}

	@Override
	public <T> void write(IDataContainer<T> content) {
		asyncHttpClient.setURLEncodingEnabled(true);
		asyncHttpClient.setTimeout(30000);
		if(content instanceof MultiMediaContainer){
			HashMap<String, Object> muitiData = (HashMap<String, Object>) ((MultiMediaContainer) content).getData();
			RequestParams rp = new RequestParams();
			rp.setContentEncoding("UTF-8");
			for(Map.Entry<String, Object> entry : muitiData.entrySet()){
				String key = entry.getKey();
				Object obj = entry.getValue();
				// Values that are neither File nor String are skipped without notice.
				if(obj instanceof File){
					try {
						rp.put(key, (File)muitiData.get(key), "application/octet-stream");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						LogUtils.LOGI(TAG, key + ":::FileNotFoundException...");
					}
				}else if(obj instanceof String){
					rp.put(key, (String)obj);
				}
			}
			asyncHttpClient.post(mContext, mURL, rp, mHandler);
		}
		
	}

	@Override
	public <T> T read(IDataContainer<T> content) {
		return null;
	}

}
