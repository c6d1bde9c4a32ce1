/*
 * A dialog listing either all provinces or the cities of one province, depending on which
 * constructor is used. The constructor loads the items and records the matching listener. The
 * click handler tells the two modes apart by which listener is non-null. A pick hands back the
 * item and its code, then dismisses the dialog.
 */
package com.zenmeza.cn.activity.custom.source;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * The province picker, or the city picker of one province, of the customer source search. Picking a
 * row hands the item and its code to the listener and closes the dialog.
 */
public class ConversationManager extends Dialog {

    /**
     * Both listener types have the same shape; having separate interfaces lets the two
     * constructors be told apart.
     */
    public interface ProvinceListener {
        void onSelected(AreaData.AreaItem item, String code);
    }

    public interface CityListener {
        void onSelected(AreaData.AreaItem item, String code);
    }

    private final List<AreaData.AreaItem> items;
    private ProvinceListener provinceListener;
    private CityListener cityListener;

    public ConversationManager(Context context, ProvinceListener listener) {
        super(context);
        this.items = AreaData.getProvinces();
        this.provinceListener = listener;
    }

    /**
     * province must not be null. Its code selects the cities, and an unknown code leaves the list
     * empty.
     */
    public ConversationManager(Context context, AreaData.AreaItem province, CityListener listener) {
        super(context);
        this.items = AreaData.getCities(province.getCode());
        this.cityListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features have to be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaData.AreaItem item = items.get(position);
                // Only one listener is ever set, by whichever constructor ran. If that listener
                // was null, the dialog just closes without reporting anything.
                if (provinceListener != null) {
                    provinceListener.onSelected(item, item.getCode());
                } else if (cityListener != null) {
                    cityListener.onSelected(item, item.getCode());
                }
                dismiss();
            }
        });
        setContentView(listView);
    }
}
