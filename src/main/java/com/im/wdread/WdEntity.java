/*
 * One text entry: the role id and its content, shown per row.
 */
package com.im.wdread;

public class WdEntity {

    public String role_id;
    public String content;
}
