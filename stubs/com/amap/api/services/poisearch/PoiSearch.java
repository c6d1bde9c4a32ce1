// Stand-in for the AMap POI search client (its server cannot be reached from here). It replaces this one class
// of the served search jar and answers keyword searches from the place table in
// com.amap.api.services.core.Places; the result classes are the jar's own. Pages count from 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query, category, city;
        private int pageSize = 20, pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public Query(String query, String category) {
            this(query, category, "");
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radius;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The query's category is never read here, while AMap limits results to that category; here
     * the keyword is also matched against each place's type text.
     */
    public PoiResult searchPOI() {
        String key = query.getQueryString() == null ? "" : query.getQueryString().trim();
        String city = query.getCity() == null ? "" : query.getCity().trim();
        List<PoiItem> hits = new ArrayList<PoiItem>();
        for (PoiItem p : Places.all()) {
            if (!city.isEmpty() && !(p.getCityName().contains(city) || city.contains(p.getCityName())
                    || p.getProvinceName().contains(city))) continue;
            if (bound != null && Places.distance(bound.getCenter(), p.getLatLonPoint()) > bound.getRange()) continue;
            if (key.isEmpty() || p.getTitle().contains(key) || p.getSnippet().contains(key) || p.getTypeDes().contains(key)) {
                hits.add(p);
            }
        }
        int size = Math.max(1, query.getPageSize());
        int from = Math.min(hits.size(), query.getPageNum() * size);
        ArrayList<PoiItem> page = new ArrayList<PoiItem>(hits.subList(from, Math.min(hits.size(), from + size)));
        int pages = (hits.size() + size - 1) / size;
        return PoiResult.createPagedResult(query, bound, new ArrayList<String>(), new ArrayList<SuggestionCity>(),
                size, pages, page);
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The search runs on the main thread when posted, not on a worker thread as in
                // AMap, which only delivers the callback on the main thread.
                if (listener != null) listener.onPoiSearched(searchPOI(), 1000);
            }
        });
    }
}
