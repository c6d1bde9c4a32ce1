// Part of the stand-in for the AMap search server (geocoding, POI search, route planning cannot be reached from
// here): a small data file of places the stand-ins answer from. One row a place:
// name | address | province | city | district | latitude | longitude | type
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static final String[] ROWS = {
            "天安门|东长安街|北京市|北京市|东城区|39.908692|116.397477|风景名胜",
            "王府井百货大楼|王府井大街255号|北京市|北京市|东城区|39.914146|116.411089|购物服务",
            "北京站|毛家湾胡同甲13号|北京市|北京市|东城区|39.902718|116.427287|交通设施服务",
            "国贸商城|建国门外大街1号|北京市|北京市|朝阳区|39.909651|116.459301|购物服务",
            "中关村广场|中关村大街|北京市|北京市|海淀区|39.983424|116.315981|商务住宅",
            "人民广场|人民大道|上海市|上海市|黄浦区|31.231706|121.472644|风景名胜",
            "南京东路步行街|南京东路|上海市|上海市|黄浦区|31.235898|121.480437|购物服务",
            "陆家嘴金融中心|世纪大道|上海市|上海市|浦东新区|31.238068|121.501654|商务住宅",
            "上海虹桥站|申贵路1500号|上海市|上海市|闵行区|31.194062|121.320205|交通设施服务",
            "西湖|龙井路1号|浙江省|杭州市|西湖区|30.242865|120.148732|风景名胜",
            "杭州东站|天城路1号|浙江省|杭州市|上城区|30.290851|120.212597|交通设施服务",
            "武林广场|体育场路|浙江省|杭州市|拱墅区|30.271842|120.163972|风景名胜",
            "天河城|天河路208号|广东省|广州市|天河区|23.132282|113.322894|购物服务",
            "广州塔|阅江西路222号|广东省|广州市|海珠区|23.106414|113.324553|风景名胜",
            "深圳北站|致远中路28号|广东省|深圳市|龙华区|22.609725|114.029113|交通设施服务",
            "华强北商业街|华强北路|广东省|深圳市|福田区|22.545466|114.088524|购物服务",
            "新街口|中山路|江苏省|南京市|玄武区|32.041544|118.784088|购物服务",
            "春熙路|春熙路|四川省|成都市|锦江区|30.657689|104.080989|购物服务",
    };

    private static List<PoiItem> all;

    private Places() {
    }

    /** All places as POI items (snippet = address, title = name). */
    public static synchronized List<PoiItem> all() {
        if (all == null) {
            all = new ArrayList<PoiItem>();
            for (int i = 0; i < ROWS.length; i++) {
                String[] f = ROWS[i].split("\\|");
                PoiItem p = new PoiItem("P" + (i + 1), new LatLonPoint(Double.parseDouble(f[5]), Double.parseDouble(f[6])), f[0], f[1]);
                p.setProvinceName(f[2]);
                p.setCityName(f[3]);
                p.setAdName(f[4]);
                p.setTypeDes(f[7]);
                all.add(p);
            }
        }
        return all;
    }

    /** Distance in metres between two points (great circle). */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Places within radius metres of the point, nearest first. */
    public static List<PoiItem> near(final LatLonPoint point, double radius) {
        List<PoiItem> out = new ArrayList<PoiItem>();
        for (PoiItem p : all()) {
            if (distance(point, p.getLatLonPoint()) <= radius) out.add(p);
        }
        java.util.Collections.sort(out, new java.util.Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Double.compare(distance(point, a.getLatLonPoint()), distance(point, b.getLatLonPoint()));
            }
        });
        return out;
    }

    /** The nearest place, if one lies within 30 km (used for the province, city and district of a point). */
    public static PoiItem nearest(LatLonPoint point) {
        List<PoiItem> n = near(point, 30000);
        return n.isEmpty() ? null : n.get(0);
    }
}
