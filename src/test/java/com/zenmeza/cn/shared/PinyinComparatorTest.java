/*
 * Checks how PinyinComparator orders names and what first letter PinyinHelper gives for Chinese,
 * non-letter and empty names.
 */
package com.zenmeza.cn.shared;

import static org.junit.Assert.assertEquals;

import com.zenmeza.cn.util.PinyinComparator;
import com.zenmeza.cn.util.PinyinHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PinyinComparatorTest {

    @Test
    public void namesSortByPinyinWithNonLettersFirst() {
        List<String> names = new ArrayList<String>(Arrays.asList("张三", "王五", "#组", "李四", "abc"));
        Collections.sort(names, new PinyinComparator());
        // "#组" comes first because it starts with a non-letter; "abc" comes next, and the Chinese
        // names then follow the pinyin order L, W, Z.
        assertEquals(Arrays.asList("#组", "abc", "李四", "王五", "张三"), names);
    }

    @Test
    public void firstLetterIsTheUpperCasePinyinInitial() {
        assertEquals("Z", PinyinHelper.getFirstLetter("张三"));
        // A name that starts with a digit, or an empty name, falls into the "#" group.
        assertEquals("#", PinyinHelper.getFirstLetter("3号"));
        assertEquals("#", PinyinHelper.getFirstLetter(""));
    }
}
