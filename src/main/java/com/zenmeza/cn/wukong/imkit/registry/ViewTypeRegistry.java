/*
 * Process-wide registry that maps each group key to a table of holder keys and view-type numbers.
 * register builds the table up, and getViewIndex and getTypeCount read it. The single instance is
 * created lazily through a holder class and keeps its table for the life of the process. Every
 * static call builds a fresh ViewHolderBinder from the item's annotation rather than caching one.
 */
package com.zenmeza.cn.wukong.imkit.registry;

import com.zenmeza.cn.wukong.imkit.base.DisplayListItem;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ViewTypeRegistry {

  private ViewTypeRegistry() {

  }

  private static class SingletonHolder {

    private static ViewTypeRegistry instance = new ViewTypeRegistry();
  }

  private static ViewTypeRegistry getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Maps a group key to a map of holder key to view-type number; only registerClass writes to it.
   */
  private HashMap<String, Map<String, Integer>> indexes = new HashMap<String, Map<String, Integer>>();

  private void registerClass(Class<? extends DisplayListItem> clazz, String key) {
    ViewHolderBinder binder = ViewHolderBinder.forClass(clazz, key);
    if (binder != null) {
      binder.fillIndexes(indexes);
    }
  }

  public static synchronized ViewHolder createViewHolder(DisplayListItem<?> item, String key) {
    Class<?> clazz = item.getClass();
    ViewHolderBinder binding = ViewHolderBinder.forClass(clazz, key);
    // Returns null when the item's class has no ItemViewBinding or the creator cannot be
    // instantiated.
    return (binding != null) ? binding.createHolder(item) : null;
  }

  public static int getViewIndex(DisplayListItem<?> item, String key) {
    Class<?> clazz = item.getClass();
    ViewHolderBinder binder = ViewHolderBinder.forClass(clazz, key);
    // An item whose class is not annotated reports type 0.
    return (binder == null) ? 0 : binder.getItemIndex(item, getInstance().indexes);
  }
  
  public static int getTypeCount(String key) {
    return ViewHolderBinder.getCount(key, getInstance().indexes);
  }
  
  public static void register(Class<? extends DisplayListItem> clazz, String key) {
    getInstance().registerClass(clazz, key);
  }
}
