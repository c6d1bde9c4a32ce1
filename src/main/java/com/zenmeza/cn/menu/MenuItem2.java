/*
 * Plain holder for one menu entry, filled through setters whose names follow the table's columns,
 * with getters only for id and name.
 */
package com.zenmeza.cn.menu;

/** One quick-create menu entry of a user, as stored in the menu table (menu_id, menu_name, ...). */
public class MenuItem2 {

    private String userId;
    private int id;
    private String name;
    private String menuType;
    private int orderBy;
    private long updateTime;

    public MenuItem2() {
    }

    public MenuItem2(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    /**
     * setMenuId and getId share one field, so a value written under the column name is read back
     * under the shorter name.
     */
    public void setMenuId(int menuId) {
        this.id = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setName and setMenuName write the same field, so whichever is called last wins.
     */
    public void setMenuName(String menuName) {
        this.name = menuName;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
