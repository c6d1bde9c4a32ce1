package com.zenmeza.cn.entity;

public class Month {

    /**
     * 应电
     * 实冷量
     * 实制冷
     * 运维费
     * 制冷天
     */
    public String month;
    /**
     * The amounts are doubles starting at 0.0, while month is held as text.
     */
    public double yd;
    public double xsld;
    public double jsqz;
    public double zyc;

}
