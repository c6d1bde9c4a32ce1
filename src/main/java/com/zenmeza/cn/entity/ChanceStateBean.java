/*
 * Describes one stage with its child items as public serializable fields, in the shape of the
 * sample in the doc comment.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class ChanceStateBean implements Serializable {


    /**
     * chanceStageId : 4
     * chanceStageName : 方案报价
     * childList : [{"chanceStageId":4,"itemId":41,"itemName":"工商营业执照、税务登记证","percentage":"15","realPercentage":"15"},{"chanceStageId":4,"itemId":42,"itemName":"采购方案","percentage":"25","realPercentage":"25"},{"chanceStageId":4,"itemId":43,"itemName":"采购方案初步确认","percentage":"30","realPercentage":"30"},{"chanceStageId":4,"itemId":44,"itemName":"采购方案调整","percentage":"65","realPercentage":"65"},{"chanceStageId":4,"itemId":45,"itemName":"报价","percentage":"85","realPercentage":"85"},{"chanceStageId":4,"itemId":46,"itemName":"谈判","percentage":"90","realPercentage":"90"},{"chanceStageId":4,"itemId":47,"itemName":"完成谈判","percentage":"95","realPercentage":"95"}]
     * done : false
     * expand : false
     * percentage : 4
     */

    public long chanceStageId;
    public String chanceStageName;
    public boolean done;
    public boolean expand;
    /**
     * The stage percentage is an int, while each child's percentage and realPercentage are
     * Strings, so comparing them needs parsing first.
     */
    public int percentage;
    /**
     * Null until assigned; nothing initializes it to an empty list.
     */
    public List<ChildListBean> childList;

    /**
     * Static nested, so it can be created without a ChanceStateBean; its chanceStageId repeats the
     * parent's, and nothing keeps the two in step.
     */
    public static class ChildListBean implements Serializable{
        /**
         * chanceStageId : 4
         * itemId : 41
         * itemName : 工商营业执照、税务登记证
         * percentage : 15
         * realPercentage : 15
         */

        public long chanceStageId;
        public boolean done;
        public long itemId;
        public String itemName;
        public String percentage;
        public String realPercentage;
    }
    /**
     * Holds a single key and text pair despite its name; several reasons need a List of these.
     */
    public static class ChanceCloseReasonList implements Serializable{
        public String key;
        public String text;
    }
}
