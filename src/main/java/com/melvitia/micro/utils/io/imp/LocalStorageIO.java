/*
 * Forwards each write and read unchanged to its current driver, which is set at construction and
 * can be replaced later; unlike HttpIO, it queues no network request.
 */
package com.melvitia.micro.utils.io.imp;

import com.melvitia.micro.utils.io.IDataContainer;
import com.melvitia.micro.utils.io.IDataIO;
import com.melvitia.micro.utils.io.IODriver;

public class LocalStorageIO implements IDataIO {
	
	private IODriver mDriver;
	
	public LocalStorageIO(IODriver driver) {
		this.mDriver = driver;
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
		// A null driver makes this throw NullPointerException.
		getDriver().write(dataModel);
		
	}

	@Override
	public <T> T read(IDataContainer<T> dataModel) {
		return getDriver().read(dataModel);
	}

}
