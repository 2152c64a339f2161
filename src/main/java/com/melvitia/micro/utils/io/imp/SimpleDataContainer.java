/*
 * Base for containers: it holds the current data and the class type given at construction, and
 * leaves parse and build to subclasses.
 */
package com.melvitia.micro.utils.io.imp;

import com.melvitia.micro.utils.io.IDataContainer;

public abstract class SimpleDataContainer<T> implements IDataContainer<T> {
	private T mData;
	private Class<T> mClazz;

	public SimpleDataContainer(Class<T> cls) {
		// A null class is rejected at once.
		if (cls == null) {
			throw new NullPointerException("you should set the classtype!");
		}
		this.mClazz = cls;

	}

	@Override
	public void setData(T content) {
		this.mData = content;
	}
	
	@Override
	public T getData() {
		return mData;
	}
	
	@Override
	public Class<T> getClassType() {
		return mClazz;
	}
}
