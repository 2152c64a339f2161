package com.melvitia.micro.view.imageselect;

import java.util.List;

/**
 * Groups images under one folder name, with a count stored beside the list.
 */
public class ImageBucket {
	/**
	 * 图片的数量
	 */
	public int count = 0;
	/**
	 * 文件夹的名称
	 */
	public String bucketName;
	/**
	 * 存放该目录下的图片集合
	 */
	public List<ImageItem> imageList;
}
