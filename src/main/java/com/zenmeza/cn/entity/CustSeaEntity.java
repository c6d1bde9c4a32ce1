package com.zenmeza.cn.entity;

/**
 * Unlike most beans in this package, it is not Serializable.
 */
public class CustSeaEntity {

    /**
     * openSeaId : 11
     * custNum : 0
     * backTime : 2
     * openSeaName : 新公海
     * claimLimit : 0
     */

    public long openSeaId;
    public int custNum;
    public int backTime;
    public String openSeaName;
    public int claimLimit;
}
