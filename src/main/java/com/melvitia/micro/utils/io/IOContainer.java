package com.melvitia.micro.utils.io;

public interface IOContainer {
	/**
	 * Method to read the stored data into a container.
	 *
	 * @return IDataContainer
	 **/
	IDataContainer read();

	/**
	 * Method to write raw bytes.
	 *
	 * @param bytes The data to be written.
	 **/
	void write(byte[] bytes);
	void write(IDataContainer content);
}
