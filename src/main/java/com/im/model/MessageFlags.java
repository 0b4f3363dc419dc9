/*
 * Five consecutive integer constants, 9100 to 9104, shared through an interface.
 */
package com.im.model;

public interface MessageFlags {

	static final int At_Open = 9100;
	static final int At_Add = 9101;
	static final int At_Delete = 9102;
	static final int At_Select = 9103;
	static final int At_ALL = 9104;
}
