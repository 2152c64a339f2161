/*
 * Front end that holds a driver and hands each container to it for writing or reading.
 */
package com.melvitia.micro.utils.io;

public interface IDataIO {
	public abstract void setDriver(IODriver driver);
	public abstract IODriver getDriver();
	public abstract <T> void write(IDataContainer<T> dataModel);
	public abstract <T> T read(IDataContainer<T> dataModel);
}
