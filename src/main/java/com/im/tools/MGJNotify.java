/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.im.tools;

public class MGJNotify {
}
