/*
 * Static wrappers that turn app actions into MobclickAgent events and profile sign-ins and
 * sign-offs. Each call sends one event and keeps no state.
 */
package com.velrorix.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng analytics events of the app.
 */
public class UMUtils {
    public static final String RECOMMAND_STORYID = "storyid";

    public static void markClickEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void markClickEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * Builds the single-entry attribute map for the three-argument markClickEvent.
     */
    public static HashMap<String, String> constructMap(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * provider names where the account comes from.
     */
    public static void markUserLogin(String provider, String uid) {
        // Pairs with markUserLogout, which ends the signed-in profile for later events.
        MobclickAgent.onProfileSignIn(provider, uid);
    }

    public static void markUserLogout() {
        MobclickAgent.onProfileSignOff();
    }

    /**
     * A story opened from a category list: "story_type" for a play story, "selfstory_type" for a
     * self-play one, with the category as value.
     */
    public static void solveStoryTypeMarked(Context context, boolean isStory, String type) {
        // The category travels as the event's label, so the same two event ids cover every
        // category.
        MobclickAgent.onEvent(context, isStory ? "story_type" : "selfstory_type", type);
    }

    /**
     * Joining a family, with the family's type as value.
     */
    public static void solveFamilyTypeMarked(Context context, String typeId) {
        MobclickAgent.onEvent(context, "family_type", typeId);
    }

    /**
     * The length of a sent text, counted as the event's value.
     */
    public static void solveUMMarkLength(Context context, String eventId, String content) {
        // The empty map carries no attributes. length counts UTF-16 units, so a character outside
        // the Basic Multilingual Plane counts as 2; null content counts 0.
        MobclickAgent.onEventValue(context, eventId, new HashMap<String, String>(),
                content == null ? 0 : content.length());
    }
}
