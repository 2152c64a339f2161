/*
 * Backend that moves a container's data to or from storage or a network.
 */
package com.melvitia.micro.utils.io;

public interface IODriver {
	public abstract <T> void write(IDataContainer<T> content);
	public abstract <T> T read(IDataContainer<T> content);
}
