/*
 * Server response that carries novel details in `info` alongside the base result fields.
 */
package com.im.wdread;

import com.im.entity.EnResultBase;

public class NovelResponse extends EnResultBase {

    public WdNovelInfo info;
}
