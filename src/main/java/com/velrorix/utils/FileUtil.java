/*
 * Finds blocked words in text with one case-insensitive pattern, built once from WORDS and shared
 * by all calls.
 */
package com.velrorix.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter for words not to be shown in story titles and intros.
 */
public class FileUtil {
    private static final String[] WORDS = {"傻逼", "操你", "草泥马", "fuck", "shit"};
    private static Pattern pattern;

    /**
     * Synchronized so concurrent first calls build a single pattern. Quoting makes each word match
     * literally. Without UNICODE_CASE, only ASCII letters ignore case.
     */
    private static synchronized Pattern pattern() {
        if (pattern == null) {
            StringBuilder sb = new StringBuilder();
            for (String word : WORDS) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(Pattern.quote(word));
            }
            pattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
        }
        return pattern;
    }

    /**
     * A matcher over content when it holds a filtered word (callers replace the matches), else
     * null, also for null content.
     */
    public Matcher getFilterContent(String content) {
        if (content == null) {
            return null;
        }
        Matcher matcher = pattern().matcher(content);
        if (!matcher.find()) {
            return null;
        }
        // find moved the matcher past the first hit; reset lets the caller's own find or
        // replaceAll start at the beginning.
        matcher.reset();
        return matcher;
    }
}
