/*
 * One album folder: its display name and the images in it. getImageList returns the live list, not
 * a copy, which lets AlbumHelper append to it directly.
 */
package com.velrorix.ui.adapter.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册里的一个文件夹（bucket）及其中的图片
 */
public class ImageBucket {
    private String bucketName;
    private List<ImageItem> imageList = new ArrayList<ImageItem>();

    public ImageBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }
}
