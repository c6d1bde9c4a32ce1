/*
 * Company reference with a numeric id, a code and a name in public fields.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class ComBean implements Serializable{


    public long compId;
    public String compCode;
    public String compName;

}
