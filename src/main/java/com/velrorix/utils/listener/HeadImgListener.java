/*
 * Declares a single-method callback interface whose implementers receive one String argument
 * through notifyImgUploadFinished.
 */
package com.velrorix.utils.listener;

public interface HeadImgListener {
    void notifyImgUploadFinished(String imgUrl);

}
