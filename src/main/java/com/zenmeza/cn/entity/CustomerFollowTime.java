package com.zenmeza.cn.entity;

import java.io.Serializable;

public class CustomerFollowTime implements Serializable{


    /**
     * custId : 28
     * compId : 1
     * custAddr : null
     * custValue : 3
     * latitude : null
     * longitude : null
     * lastVisitRecordTime : 2017-11-06 09:55:17:0
     * lastCustRecordTime : 2017-11-06 17:17:03:0
     * userId : 4414
     * pinyin : PPSLF
     */

    public int custId;
    public int compId;
    public String custName;
    public String custAddr;
    public String custValue;
    public String latitude;
    /**
     * The sample shows custAddr, latitude and longitude as null.
     */
    public String longitude;
    /**
     * Sample times end with a colon and a fraction, e.g. "09:55:17:0", so any parse pattern must
     * allow that tail.
     */
    public String lastCustRecordTime;
    public String lastVisitRecordTime;
    public int userId;
    public String userName;
    public String pinyin;
}
