package com.melvitia.micro.view.customInterface;

/**
 * Hands a result back from a screen or a view to the one that started or holds it.
 */
public interface UICallBack {
	public void backFromResult(int code, Object result);
}
