/*
 * Serializable holder of two public strings: an id and its range.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class FollowDays implements Serializable {
    public String id;
    public String range;
}
