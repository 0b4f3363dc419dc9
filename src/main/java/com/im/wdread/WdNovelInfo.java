/*
 * Novel details: name, id, `surface_plot` and a list of category strings.
 */
package com.im.wdread;

import java.util.List;

public class WdNovelInfo {

    public String name;
    public String id;
    public String surface_plot;
    public List<String> category;
}
