/*
 * Reads and writes the whole contents of one file through FileUtils, converting through the
 * container on each side; IO errors are printed and swallowed.
 */
package com.melvitia.micro.utils.io.imp;

import com.melvitia.micro.utils.FileUtils;
import com.melvitia.micro.utils.io.IDataContainer;
import com.melvitia.micro.utils.io.IODriver;

import java.io.File;
import java.io.IOException;

public class InternelStorage implements IODriver {
	public File mFile;
	
	public InternelStorage(File file) {
		this.mFile = file;
	}
	
	@Override
	public <T> void write(IDataContainer<T> content) {
		try {
			FileUtils.writeFile(content.build(),mFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void write(byte[] content) {
		try {
			FileUtils.writeFile(content,mFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public <T> T read(IDataContainer<T> content) {
		T result = null;
		try {
			if(content != null){
				// The container parses the bytes as UTF-8; a null container or a failed read
				// returns null.
				result = content.parse(FileUtils.readFile(mFile),"utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}


}
