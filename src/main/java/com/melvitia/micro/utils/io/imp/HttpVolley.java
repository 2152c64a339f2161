/*
 * A Volley request that also acts as a driver: write fills in its body and cookie, HttpIO queues
 * it, and the reply is parsed by the response container and then passed to the success listener.
 * The session cookie moves through NetUtils: it is saved from each response's Set-Cookie header
 * and sent back as Cookie on later writes.
 */
package com.melvitia.micro.utils.io.imp;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.io.IDataContainer;
import com.melvitia.micro.utils.io.IODriver;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HttpVolley<E> extends Request<E> implements IODriver {
	
	private static String TAG = "HttpVolley";
	private Map<String, String> mHeader;
	private final Response.Listener<E> mListener;
	private byte[] mRequestBody;
	private IDataContainer<E> mResponseContainer;
	private static int SOCKET_TIMEOUT = 10000;
	private RetryPolicy mRequestPolicy;
	public HttpVolley(int method, String url,
			IDataContainer<E> response, Response.Listener<E> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mListener = listener;
		mResponseContainer = response;
		mHeader = new HashMap<String, String>();
		// Sets a 10000 ms socket timeout and one retry; with a multiplier of 1.0, Volley doubles
		// the timeout to 20000 ms for that retry.
		setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f));
	}
	
	@Override
	protected void deliverResponse(E response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<E> parseNetworkResponse(
			NetworkResponse response) {
		
		// Runs on Volley's worker thread; the container decodes the body as UTF-8, and the cache
		// headers come from the same response.
		NetUtils.setSessionId(response.headers.get("Set-Cookie"));
		
		return  Response.success(mResponseContainer.parse(
				response.data, "utf-8"), com.android.volley.toolbox.HttpHeaderParser
				.parseCacheHeaders(response));
	}
	
	@Override
	public byte[] getBody() {
		return this.mRequestBody;
	}
	public void setRequestBody(byte[] body) {
		this.mRequestBody = body;
	}
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the live map, so write adds the cookie into whichever map setHeader last
		// installed; call setHeader before write, or the cookie is lost.
		return mHeader;
	}
	public void setHeader(Map<String, String> header) {
		this.mHeader = header;
	}
	/**
	 * Sets the request body from a string encoded as UTF-8.
	 * 
	 * @param body
	 */
	public void setRequestBody(String body) {
		try {
			this.mRequestBody = body.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public <T> void write(IDataContainer<T> content) {
	    
		// 置入请求体
		if (this.getMethod() == Method.POST) {
			// Non-POST requests and a null container send no body.
			if(content != null){
				this.setRequestBody(content.build());
			}
		}
		if(NetUtils.getSessionId() != null && !"".equals(NetUtils.getSessionId())){
         	try {
				this.getHeaders().put("Cookie", NetUtils.getSessionId());
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	public <T> T read(IDataContainer<T> content) {
		return null;
	}

}
