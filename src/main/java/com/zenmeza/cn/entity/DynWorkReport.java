/*
 * Holds work report text and times for a dynamic, with a nested MarkerInfo record for the mark
 * given to it.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class DynWorkReport implements Serializable {


    /**
     * The STATUS_ values are the ints 2 and 3, kept separate from MarkerInfo.status.
     */
    public static final int STATUS_NOT_DONE = 2;//还未填写
    public static final int STATUS_DONE = 3;//已写

    public String content;
    public String timeDisplay;
    public String startTime;
    public String endTime;
    public int workType;
    public List<DynimacFormBean> dFormFiledList;


    /**
     * Static nested, so Dynamic can hold a MarkerInfo without a DynWorkReport.
     */
    public static class MarkerInfo implements Serializable {

        public String markerMinPhoto;
        public String markerName;
        public long marker;
        public int mark;
        public String markTime;
        public String markContent;
        public long workId;
        public int status;//0:待审批，1:批点评
        public int workType;

        public List<DynamicAt> annoAtList;

    }
}
