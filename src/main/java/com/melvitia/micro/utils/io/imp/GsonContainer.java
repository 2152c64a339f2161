/*
 * Converts between JSON bytes and objects of the container's class using Gson, and logs each JSON
 * string it reads or writes.
 */
package com.melvitia.micro.utils.io.imp;

import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.LogUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonContainer<T> extends SimpleDataContainer<T> {
	
	private final static String TAG = "GsonContainer";
	
	public GsonContainer(Class<T> cls) {
		super(cls);
	}
	

	@Override
	public T parse(byte[] content, String charset) {
		T retData = null;
		Gson gson = new Gson();
		
		String dataStr = new String(content);
		
		if(dataStr != null){
			LogUtils.LOGI(TAG, dataStr);
		}
		
		try {
			// On success the parsed object is stored as the container's data; when Gson fails, the
			// body is reread as a plain JSON object.
			retData = gson.fromJson(dataStr, getClassType());
			setData(retData);	
		} catch(Exception ex) {
			// an expired login comes back as {"code":401}
			try{
				JSONObject object = new JSONObject(dataStr);
				int code = object.getInt("code");
				if(code == 401){
					// The class type must be ResponseModel or a subclass with a no-argument
					// constructor; any other class fails the cast inside the catch, so null is
					// returned.
					ResponseModel model = (ResponseModel) getClassType().newInstance();
					model.code = ConstData.STATUS_FAIL_TOKEN;
					model.msg = "登录过期";
					retData = (T) model;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return retData;
	}

	@Override
	public String buildString() {
		// Null data yields an empty string rather than the JSON text null.
		String dataStr = "";
		if(getData() != null){
			Gson gson = new Gson();
			dataStr = gson.toJson(getData());
		}
		if(dataStr != null){
			LogUtils.LOGI(TAG, dataStr);
		}
		return dataStr; 
	}
	
	@Override
	public byte[] build() {
		return buildString().getBytes();
	}
	
	
	public static <T> GsonContainer<T> getGsonC(Class<T> cls) {
		return new GsonContainer<T>(cls);
	}
	

}
