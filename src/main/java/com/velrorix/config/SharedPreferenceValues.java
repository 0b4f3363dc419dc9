/*
 * Keeping the keys as constants makes every reader and writer of a preference use the same string.
 */
package com.velrorix.config;

/**
 * Keys of SharedPreferenceUtils; each value equals its name.
 */
public class SharedPreferenceValues {
    public static final String FIRST_LOGIN = "FIRST_LOGIN";
    public static final String GETUI_CLIENT_ID = "GETUI_CLIENT_ID";
    public static final String HOME_KEY = "HOME_KEY";
}
