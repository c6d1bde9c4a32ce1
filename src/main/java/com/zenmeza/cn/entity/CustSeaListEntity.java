package com.zenmeza.cn.entity;

public class CustSeaListEntity {

    /**
     * custId : 20
     * custAddr : null
     * userName : null
     * openSeaId : 10
     */

    public String custName;
    public long custId;
    /**
     * The sample shows custAddr and userName arriving as null; check them before use.
     */
    public String custAddr;
    public String userName;
    public long openSeaId;


}
