package com.melvitia.micro.view.imageselect;

/**
 * One picture on the device: the path of its file.
 */
public class ImageItem {
    public String imagePath;
}
