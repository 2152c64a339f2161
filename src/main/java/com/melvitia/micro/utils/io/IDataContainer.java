package com.melvitia.micro.utils.io;

/**
 * Holds one value of type T and converts it to and from bytes or a string.
 */
public interface IDataContainer<T> {
	/**
	 * PARSE FROM byte[]
	 * @param content
	 * @param charset
	 */
	public abstract T parse(byte[] content, String charset);
	public abstract String buildString();
	/**
	 * CONVERT TO byte[]
	 */
	public abstract byte[] build();
	public abstract void setData(T content);
	public abstract T getData();
	public abstract Class<T> getClassType();
}
