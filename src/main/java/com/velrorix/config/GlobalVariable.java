/*
 * currentActivity starts null and holds only the last value set; a second pending creation
 * overwrites the first.
 */
package com.velrorix.config;

/**
 * The screen that started the pending group creation, so only it handles the GroupEvent reply.
 */
public class GlobalVariable {

    public enum CurrentActivity {
        ACTIVITY_CREATE_ZIXI, ACTIVITY_CREATE_FAMILY, ACTIVITY_ADD_STORY_GROUP
    }

    public static CurrentActivity currentActivity;
}
