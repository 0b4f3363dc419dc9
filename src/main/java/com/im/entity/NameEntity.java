/*
 * Sortable name base. setNickChar converts getNick to pinyin through PinYin, and getIndex, isIndex
 * and compareTo all read that cached result. setNickChar must run before indexing or sorting;
 * otherwise getIndex yields '#', isIndex is false and compareTo ranks the entry equal to every
 * other.
 */
package com.im.entity;

import android.text.TextUtils;

import com.velrorix.utils.pinyin.PinYin;

public class NameEntity implements Comparable<NameEntity> {
    private PinYin.PinYinElement nickChar;

    public String getNick() {
        // Default nickname used when a subclass does not override it; GroupMember returns its real
        // nick instead.
        return "A";
    }

    public void setNickChar() {
        // Reuses an existing element after clear() rather than allocating a new one, so each call
        // recomputes from the current nickname.
        if (nickChar == null)
            nickChar = new PinYin.PinYinElement();
        else
            nickChar.clear();
        PinYin.getPinYin(getNick(), nickChar);
    }

    public boolean isIndex(String index) {
        return nickChar != null && nickChar.pinyin.startsWith(index);
    }

    public char getIndex() {
        // Falls back to '#' when no pinyin was computed or it is empty.
        return (nickChar == null || TextUtils.isEmpty(nickChar.pinyin)) ? '#' : nickChar.pinyin.charAt(0);
    }

    @Override
    public int compareTo(NameEntity another) {
        if (nickChar != null && another != null && another.nickChar != null) {
            // Entries whose first character sorts below 'A', such as digits or '#', go after
            // letter entries: '#' against 'B' returns 1 here, and the mirror case returns -1.
            if ((getIndex() < 'A') && (another.getIndex() >= 'A'))
                return 1;
            if ((getIndex() >= 'A') && (another.getIndex() < 'A'))
                return -1;
            // When both sides fall in the same group, the full pinyin strings are compared in
            // plain, case-sensitive String order.
            return nickChar.pinyin.compareTo(another.nickChar.pinyin);
        }
        // Missing pinyin on either side, or a null argument, ranks as equal.
        return 0;
    }
}
