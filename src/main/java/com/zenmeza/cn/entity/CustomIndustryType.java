/*
 * A page of industry categories: a total count and page count plus a list of single-category
 * entries.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class CustomIndustryType implements Serializable {

    public int totalCount;
    public int totalPage;
    public List<IndustryType> list;

    /**
     * Inner, not static, so each instance needs an enclosing CustomIndustryType.
     */
    public class IndustryType implements Serializable {
        public String category;
    }
}
