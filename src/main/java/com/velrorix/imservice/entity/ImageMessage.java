/*
 * An image message with a remote url and a local path, plus a class-wide list that collects image
 * messages. Adding and clearing are the only ways this class changes that list.
 */
package com.velrorix.imservice.entity;

import com.velrorix.DB.entity.MessageEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An image message; the image preview (PreviewReadImgActivity) gets them as a Serializable list.
 * The static list gathers the images of the chat on screen.
 */
public class ImageMessage extends MessageEntity implements Serializable {
    /**
     * Static, so one list is shared across the whole process and keeps its items until
     * clearImageMessageList runs. ArrayList allows duplicates, so adding the same message twice
     * lists it twice.
     */
    private static ArrayList<ImageMessage> imageMessageList = new ArrayList<>();

    private String url;
    private String path;

    public static void addToImageMessageList(ImageMessage message) {
        imageMessageList.add(message);
    }

    public static void clearImageMessageList() {
        imageMessageList.clear();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The local file of an image this user sent; empty for a received one.
     */
    public String getPath() {
        return path;
    }
}
