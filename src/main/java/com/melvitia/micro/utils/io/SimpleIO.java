/*
 * Passes each write and read straight to the driver supplied at construction, which setDriver can
 * swap at any time.
 */
package com.melvitia.micro.utils.io;

public class SimpleIO implements IDataIO {
	
	private IODriver mDriver;
	
	public SimpleIO(IODriver driver) {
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
		// A driver set to null makes this throw NullPointerException.
		getDriver().write(dataModel);

	}

	@Override
	public <T> T read(IDataContainer<T> dataModel) {
		return getDriver().read(dataModel);
	}

}
