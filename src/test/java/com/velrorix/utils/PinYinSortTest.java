package com.velrorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.entity.NameEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Friend lists sort names by their pinyin (NameEntity with PinYin), names not starting with a
 * letter last.
 */
public class PinYinSortTest {

    private static class Named extends NameEntity {
        private final String nick;

        Named(String nick) {
            this.nick = nick;
            setNickChar();
        }

        @Override
        public String getNick() {
            return nick;
        }
    }

    @Test
    public void namesSortByPinyinWithOthersLast() {
        List<Named> list = new ArrayList<>(Arrays.asList(new Named("张三"), new Named("123"),
                new Named("李四"), new Named("abc"), new Named("吕布")));
        Collections.sort(list);
        List<String> nicks = new ArrayList<>();
        for (Named n : list) {
            nicks.add(n.getNick());
        }
        assertEquals(Arrays.asList("abc", "李四", "吕布", "张三", "123"), nicks);
        assertEquals('Z', list.get(3).getIndex());
        assertTrue(list.get(2).isIndex("L"));
    }
}
