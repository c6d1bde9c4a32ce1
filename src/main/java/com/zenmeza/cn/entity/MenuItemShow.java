/*
 * Public-field holder for a menu item's id, name and visibility flag.
 */
package com.zenmeza.cn.entity;

public class MenuItemShow {
    public String menuId;
    public String menuName;
    /**
     * 是否显示 1 是 0否
     */
    public int open;
}
