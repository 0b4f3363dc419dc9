/*
 * Server result carrying a list of WdEntity text entries.
 */
package com.im.wdread;

import com.im.entity.EnResultBase;

import java.util.List;

public class WdTextResult extends EnResultBase {

    public List<WdEntity> list;
}
