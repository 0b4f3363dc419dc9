/*
 * Empty generic class with a type parameter and no members.
 */
package com.im.entity;

public class ItemList<T> {
}
