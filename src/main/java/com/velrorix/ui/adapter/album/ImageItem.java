/*
 * One picture as two file paths, the original and its thumbnail. The thumbnail path is null when
 * the thumbnail query had no row for the image. The class is Serializable, so it can be placed in
 * an Intent or Bundle.
 */
package com.velrorix.ui.adapter.album;

import java.io.Serializable;

/**
 * 手机相册里的一张图片：原图路径和缩略图路径（没有缩略图时为 null）
 */
public class ImageItem implements Serializable {
    private String imagePath;
    private String thumbnailPath;

    public ImageItem(String imagePath, String thumbnailPath) {
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
