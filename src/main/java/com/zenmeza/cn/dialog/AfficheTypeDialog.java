/*
 * Shows a full-width dialog listing the text of AfficheType items in a ListView, with a title and
 * an item click listener. onCreate sets the content view and looks up the list and title views, so
 * setItemClickListener, showTypes and setDialogTitle only work after the dialog has been created.
 * Each showTypes call builds a new adapter over the given list and also copies the items into the
 * dialog's own list. Item rows keep their TextView in a holder stored on the recycled row view.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.AfficheType;

import java.util.ArrayList;
import java.util.List;

public class AfficheTypeDialog extends Dialog {

    List<AfficheType> types;
    Context context;
    ListView listView;
    TextView titleView;
    AdapterView.OnItemClickListener itemClickListener;

    private SelecteAdapter adapter;

    public AfficheTypeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_companyproduct);
        // Width fills the screen while height wraps the list content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bindViews();
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.product_search_dialog_lv);
        titleView = (TextView) findViewById(R.id.product_search_dialog_title);
        // Starts empty and is refilled by each showTypes call.
        types = new ArrayList<>();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Sets the listener straight on the list view, which is null before onCreate.
        listView.setOnItemClickListener(itemClickListener);
    }

    public void showTypes(List<AfficheType> types_) {
        // A new adapter is made on every call, so clicks are resolved against the latest list.
        adapter = new SelecteAdapter(context, types_);
        types.clear();
        // The dialog keeps its own copy, while the adapter holds the caller's list itself.
        types.addAll(types_);
        // Passes the same list the constructor got, so this only adds a data-changed notification.
        adapter.setTypes(types_);
        listView.setAdapter(adapter);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Adapter
     */
    public class SelecteAdapter extends BaseAdapter {

        private Context context;

        private List<AfficheType> types;

        public SelecteAdapter(Context context, List<AfficheType> types) {
            this.context = context;
            this.types = types;
        }

        public void setTypes(List<AfficheType> types) {
            this.types = types;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return types == null ? 0 : types.size();
        }

        @Override
        public Object getItem(int position) {
            return getType(position);
        }

        public AfficheType getType(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and binds only when there is no recycled row; otherwise the holder is taken
            // from the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_affiche_type_dialog, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Any recycled row gets its text overwritten here, so no stale text remains.
            viewHolder.tv_text.setText(types.get(position).text);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.tv_text)
            TextView tv_text;

            ViewHolder(View view) {
                // Fills tv_text through the ViewBinder for this holder.
                ButterKnife.bind(this, view);
            }
        }
    }

}
