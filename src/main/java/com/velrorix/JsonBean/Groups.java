package com.velrorix.JsonBean;

/**
 * A group of GroupsJsonBean; no field of it is read.
 */
public class Groups {
}
