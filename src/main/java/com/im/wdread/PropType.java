/*
 * Category entry with an id and a name. PropsFragment reads only the name.
 */
package com.im.wdread;

public class PropType {

    public String id;
    public String name;

}
