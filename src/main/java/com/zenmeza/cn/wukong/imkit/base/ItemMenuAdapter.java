/*
 * Builds long-press context menus from list items. When a menu opens, the item under the press is
 * looked up; if it implements onMenuListener, it fills the menu and is kept as the current target.
 * A later menu choice goes to that target by item id, so the host must call onCreateContextMenu
 * before onContextItemSelected.
 */
package com.zenmeza.cn.wukong.imkit.base;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Long-press menus of list rows: a row whose item is an onMenuListener builds the menu and
 * handles the choice.
 */
public class ItemMenuAdapter {

    public interface onMenuListener {
        void onCreateMenu(Context context, ContextMenu menu);

        boolean onMenuItemSelected(Context context, int menuId);
    }

    private final Context context;
    private onMenuListener current;

    public ItemMenuAdapter(Context context) {
        this.context = context;
    }

    /** Call from the host's onCreateContextMenu; remembers the row the menu is for. */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Reset first, so a press on a row without a menu never reuses the previous row's
        // listener.
        current = null;
        // Only ListView presses carry an AdapterContextMenuInfo with the row position; any other
        // view gets no menu entries here.
        if (v instanceof ListView && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            Object item = ((ListView) v).getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            if (item instanceof onMenuListener) {
                current = (onMenuListener) item;
                current.onCreateMenu(context, menu);
            }
        }
    }

    /** Call from the host's onContextItemSelected. */
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Returns false when no row claimed the menu, so the host can fall back to its default
        // handling.
        return current != null && current.onMenuItemSelected(context, menuItem.getItemId());
    }
}
