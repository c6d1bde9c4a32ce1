/*
 * Wraps one list so it can travel as a single Serializable object. The list is held by reference
 * and is null until set, and serializing it needs its Business items to be serializable too.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of opportunities handed from a search to the result screen.
 */
public class BusinessList implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Business> list;

    public List<Business> getList() {
        return list;
    }

    public void setList(List<Business> list) {
        this.list = list;
    }
}
