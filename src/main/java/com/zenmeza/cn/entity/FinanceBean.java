/*
 * Serializable outer class whose only member is DepartBean, a public-field holder for one
 * department's identifiers and name.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class FinanceBean implements Serializable {

    public static class DepartBean {
        public String compId;
        public String departId;
        public String departName;
        public String levelcode;
    }
}
