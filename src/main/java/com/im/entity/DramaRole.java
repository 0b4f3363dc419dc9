/*
 * Plain holder for a role's avatar, title and type; YxMessageExtra stores the message sender's
 * role in it.
 */
package com.im.entity;

public class DramaRole {
    public String avatar;
    public String title;
    public String type;
}
