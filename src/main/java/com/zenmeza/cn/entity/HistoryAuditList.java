package com.zenmeza.cn.entity;

import java.io.Serializable;

public class HistoryAuditList implements Serializable {
    public String auditorName; // 审核用户姓名
    /**
     * A fresh object has auditResult 0, which is none of the codes 1 to 3.
     */
    public int auditResult; // 审核结果 1审核中 2 通过 3 未通过
    public String auditTxt; // 备注
    public String auditTime; // 操作时间
    public String auditorMinphoto; // 用户头像
}
