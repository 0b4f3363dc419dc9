package com.im.utils;

/**
 * Carries one name string, fixed at construction.
 */
public class AtEvents {
	String name;

	public AtEvents(String t){
		name = t;
	}

	public String getName() {
		return name;
	}
}
