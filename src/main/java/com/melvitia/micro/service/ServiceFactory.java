/*
 * Lazily created singleton that keeps app services by integer id and relays their messages to
 * Observers. The constructor registers the user, shop-cart and product services as needing
 * start-up. startService passes each pending service a handler bound to the thread that first
 * called ins(), and each service posts START_DONE back through it when ready. Observers hear
 * START_DONE once, when the last pending service reports, while other messages are forwarded at
 * once. destroy calls onDestroyService on every registered service.
 */
package com.melvitia.micro.service;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Observable;

/**
 * 
 *抽象业务调用
 */
public class ServiceFactory extends Observable {
	/**
	 * 用户
	 */
	public static final int SERVICE_USER = 1;

	public static final int START_DONE = 2;

	public static final int SERVICE_SHOPCART = 3;

	public static final int SERVICE_PRODUCT_ABOUT = 4;

	SparseArray<AppService> mService = new SparseArray<AppService>();

	/**
	 * Services still waiting for START_DONE. Entries leave as they report, so a later startService
	 * only re-initializes those that have not finished.
	 */
	HashSet<AppService> loadService = new HashSet<AppService>();

	private ServiceFactory() {
		addService(SERVICE_USER, new UserService(), true);
		addService(SERVICE_SHOPCART, new ShopCartService(), true);
		addService(SERVICE_PRODUCT_ABOUT, new AboutProductService(), true);
	}

	/**
	 * Singleton
	 */
	private static class SingletonHolder {
		private static ServiceFactory instance = new ServiceFactory();
	}

	public static ServiceFactory ins() {
		return SingletonHolder.instance;
	}

	public void addService(int serviceId, AppService service, boolean isNeedInit) {
		mService.put(serviceId, service);
		if (isNeedInit) {
			loadService.add(service);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getServiceT(int serviceId) {
		return (T) mService.get(serviceId);
	}

	public AppService getService(int serviceId) {
		return mService.get(serviceId);
	}

	public void startService() {
		if (loadService.size() > 0) {
			for (AppService s : loadService) {
				s.initialize(mServiceHandler);
			}
		}
	}


	public void destroy() {
		for (int i = 0; i < mService.size(); i++) {
			mService.valueAt(i).onDestroyService();
		}

	}

	private Handler mServiceHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages whose obj is not an AppService are consumed without notifying anyone.
			if (msg.obj instanceof AppService) {
				if (msg.what == START_DONE) {
					loadService.remove(msg.obj);
					if (loadService.size() == 0) {
						setChanged();
						notifyObservers(msg);
					}
				} else {
					setChanged();
					notifyObservers(msg);
				}
			}
			return true;
		}
	});
}
