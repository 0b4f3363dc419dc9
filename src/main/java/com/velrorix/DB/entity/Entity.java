/*
 * Declares an empty class with no fields or methods, so it adds nothing beyond Object.
 */
package com.velrorix.DB.entity;

public class Entity {
	
}
