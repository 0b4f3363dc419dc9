/*
 * Turns a name into an uppercase sort key one character at a time, using pinyin4j with one output
 * format shared by all calls. The result goes back through a reusable PinYinElement, not as a
 * return value.
 */
package com.velrorix.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort keys for names: each Chinese character becomes its pinyin (first reading, no tone, ü as V),
 * latin letters their capitals, anything else stays. E.g. "张三b" gives "ZHANGSANB".
 */
public class PinYin {
    /**
     * Configured once, in the static block below, before any call can use it.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Holder for the key; getPinYin overwrites pinyin on every call, so one instance can be reused
     * across names.
     */
    public static class PinYinElement {
        public String pinyin = "";

        public void clear() {
            pinyin = "";
        }
    }

    /**
     * Puts the sort key of name into element.pinyin ("" for null).
     */
    public static void getPinYin(String name, PinYinElement element) {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                // pinyin4j gives null for characters it has no reading for, such as latin letters
                // and digits, and several entries for a character with more than one reading.
                String[] readings = null;
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // The format is fixed in the static block, so this failure comes from that
                    // setup rather than from the name, and it is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                if (readings != null && readings.length > 0) {
                    sb.append(readings[0]);
                } else {
                    // E.g. "a1" gives "A1": 'a' has no reading and is capitalised, and '1' has no
                    // upper case, so it stays.
                    sb.append(Character.toUpperCase(c));
                }
            }
        }
        element.pinyin = sb.toString();
    }
}
