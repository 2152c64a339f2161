/*
 * Lifecycle contract for app services: set up with a Handler, later torn down.
 */
package com.melvitia.micro.service;

import android.os.Handler;

public interface AppService {
    /**
     * 服务对象初始化方法
     * @param handle
     */
    void initialize(Handler handle);
    /**
     * 服务对象销毁方法
     */
    void onDestroyService();
}
