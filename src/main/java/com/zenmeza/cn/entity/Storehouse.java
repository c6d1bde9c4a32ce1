/*
 * Holds a warehouse id and name as strings with plain getters and setters.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A warehouse that an order ships from or a return goes back into.
 */
public class Storehouse implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the two fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The id is a string, so ids such as "7" and "07" compare as different values.
     */
    private String storehouseId;
    private String storehouseName;

    public String getStorehouseId() {
        return storehouseId;
    }

    public void setStorehouseId(String storehouseId) {
        this.storehouseId = storehouseId;
    }

    public String getStorehouseName() {
        return storehouseName;
    }

    public void setStorehouseName(String storehouseName) {
        this.storehouseName = storehouseName;
    }
}
