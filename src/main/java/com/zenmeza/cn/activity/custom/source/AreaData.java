/*
 * A static table of provinces and some of their cities that feeds the province and city pickers.
 * getProvinces turns each row's code and name into an item. getCities finds the row with the given
 * code and numbers its cities in order, so city codes are derived rather than stored. Every call
 * builds fresh lists and fresh items.
 */
package com.zenmeza.cn.activity.custom.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Provinces and their cities for the customer source search (province and city pickers). Each item
 * carries a code: a province's code is its two-digit division code, a city's code is the province
 * code followed by the city's position.
 */
public class AreaData {

    /**
     * An immutable pair of code and name. toString returns the name, which is what an ArrayAdapter
     * shows in each row.
     */
    public static class AreaItem {
        private String code;
        private String name;

        public AreaItem(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Each row is {province code, province name, city names...}. Municipalities and the special
     * administrative regions list themselves as their only city. City codes depend on position
     * within the row, so inserting or reordering names changes the codes of every later city.
     */
    private static final String[][] AREAS = {
            {"11", "北京市", "北京市"},
            {"12", "天津市", "天津市"},
            {"13", "河北省", "石家庄市", "唐山市", "秦皇岛市", "邯郸市", "保定市", "廊坊市"},
            {"14", "山西省", "太原市", "大同市", "长治市", "晋中市", "运城市"},
            {"15", "内蒙古自治区", "呼和浩特市", "包头市", "鄂尔多斯市", "赤峰市"},
            {"21", "辽宁省", "沈阳市", "大连市", "鞍山市", "锦州市", "营口市"},
            {"22", "吉林省", "长春市", "吉林市", "四平市", "延边朝鲜族自治州"},
            {"23", "黑龙江省", "哈尔滨市", "齐齐哈尔市", "牡丹江市", "大庆市"},
            {"31", "上海市", "上海市"},
            {"32", "江苏省", "南京市", "无锡市", "徐州市", "常州市", "苏州市", "南通市", "扬州市"},
            {"33", "浙江省", "杭州市", "宁波市", "温州市", "嘉兴市", "绍兴市", "金华市", "台州市"},
            {"34", "安徽省", "合肥市", "芜湖市", "蚌埠市", "安庆市", "阜阳市"},
            {"35", "福建省", "福州市", "厦门市", "泉州市", "漳州市", "莆田市"},
            {"36", "江西省", "南昌市", "九江市", "赣州市", "上饶市"},
            {"37", "山东省", "济南市", "青岛市", "淄博市", "烟台市", "潍坊市", "济宁市", "临沂市"},
            {"41", "河南省", "郑州市", "开封市", "洛阳市", "新乡市", "许昌市", "南阳市"},
            {"42", "湖北省", "武汉市", "黄石市", "十堰市", "宜昌市", "襄阳市", "荆州市"},
            {"43", "湖南省", "长沙市", "株洲市", "湘潭市", "衡阳市", "岳阳市", "常德市"},
            {"44", "广东省", "广州市", "深圳市", "珠海市", "汕头市", "佛山市", "东莞市", "中山市"},
            {"45", "广西壮族自治区", "南宁市", "柳州市", "桂林市", "北海市"},
            {"46", "海南省", "海口市", "三亚市"},
            {"50", "重庆市", "重庆市"},
            {"51", "四川省", "成都市", "绵阳市", "德阳市", "宜宾市", "南充市"},
            {"52", "贵州省", "贵阳市", "遵义市", "六盘水市", "安顺市"},
            {"53", "云南省", "昆明市", "曲靖市", "玉溪市", "大理白族自治州"},
            {"54", "西藏自治区", "拉萨市", "日喀则市"},
            {"61", "陕西省", "西安市", "宝鸡市", "咸阳市", "渭南市", "汉中市"},
            {"62", "甘肃省", "兰州市", "天水市", "酒泉市"},
            {"63", "青海省", "西宁市", "海东市"},
            {"64", "宁夏回族自治区", "银川市", "石嘴山市", "吴忠市"},
            {"65", "新疆维吾尔自治区", "乌鲁木齐市", "克拉玛依市", "伊犁哈萨克自治州"},
            {"71", "台湾省", "台北市", "高雄市", "台中市"},
            {"81", "香港特别行政区", "香港特别行政区"},
            {"82", "澳门特别行政区", "澳门特别行政区"},
    };

    public static List<AreaItem> getProvinces() {
        List<AreaItem> list = new ArrayList<>();
        for (String[] area : AREAS) {
            // Keeps the table's order; the codes are not sorted here.
            list.add(new AreaItem(area[0], area[1]));
        }
        return list;
    }

    /**
     * The cities of the province with the given code; empty for an unknown code.
     */
    public static List<AreaItem> getCities(String provinceCode) {
        List<AreaItem> list = new ArrayList<>();
        for (String[] area : AREAS) {
            // A null code matches no row and gives an empty list. No two rows share a code, so at
            // most one row contributes.
            if (area[0].equals(provinceCode)) {
                for (int i = 2; i < area.length; i++) {
                    // Index i starts at 2, so the first city gets suffix 01. For row 32, 南京市 at
                    // index 2 becomes 3201 and 无锡市 becomes 3202. The %02d format keeps the suffix
                    // at two digits.
                    list.add(new AreaItem(area[0] + String.format("%02d", i - 1), area[i]));
                }
            }
        }
        return list;
    }
}
