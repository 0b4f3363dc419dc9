/*
 * Payload pairing a novel id with its list of text entries.
 */
package com.im.wdread;

import java.util.List;

public class WdCreate {

    public String novel_id;
    public List<WdEntity> list;
}
