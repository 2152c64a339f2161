/*
 * Shares one driver-holding instance across the app. Each ins call replaces its driver, so a
 * caller should use the returned object before any other ins call.
 */
package com.melvitia.micro.utils.io.imp;

import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.utils.io.IDataContainer;
import com.melvitia.micro.utils.io.IDataIO;
import com.melvitia.micro.utils.io.IODriver;

public class HttpIO implements IDataIO {
	
	private IODriver mDriver;
	
	
	private HttpIO(){
		
	}
	public void request(){
		if(mDriver instanceof HttpVolley){
			// Only a Volley request driver gets queued, and by this point write has already set
			// its body and cookie header.
			MelvitiaApp.getInstance().addToRequestQueue((HttpVolley) mDriver);
		}
	}
	
	public static HttpIO ins(IODriver driver) {
		SingletonHolder.instance.setDriver(driver);
		return SingletonHolder.instance;
	}
	
	static class SingletonHolder {
		static HttpIO instance = new HttpIO();
	}

	@Override
	public void setDriver(IODriver driver) {
		this.mDriver = driver;
	}

	@Override
	public IODriver getDriver() {
		return mDriver;
	}

	@Override
	public <T> void write(IDataContainer<T> dataModel) {
		getDriver().write(dataModel);
		request();
	}

	@Override
	public <T> T read(IDataContainer<T> dataModel) {
		return getDriver().read(dataModel);
	}

}
