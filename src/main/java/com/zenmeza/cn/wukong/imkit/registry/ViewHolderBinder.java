/*
 * Reads an item class's ItemViewBinding and turns it into holders and view-type numbers. forClass
 * builds a binder for one class and group key, and returns null when the class is not annotated.
 * fillIndexes then gives each of the binder's holder classes a number in the group's shared table,
 * and getItemIndex looks up an item's number in that table. createHolder instantiates the
 * annotated creator and hands it the holder classes.
 */
package com.zenmeza.cn.wukong.imkit.registry;

import com.zenmeza.cn.wukong.imkit.base.DisplayListItem;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.base.ViewHolderCreator;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
class ViewHolderBinder {
	private ViewHolderBinder() {

	}

	private ItemViewBinding binding;

	private String group;

	public ViewHolder createHolder(Object item) {
		ViewHolder holder = null;
		try {
			// A new creator is made on every call and needs an accessible no-argument constructor.
			// If reflection fails, the stack trace is printed and null is returned.
			ViewHolderCreator creator = binding.creatorClass().newInstance();
			holder = creator.onCreate(binding.holderClasses(), item);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return holder;
	}

	public void fillIndexes(HashMap<String, Map<String, Integer>> indexes) {
		Class<? extends ViewHolder>[] holders = binding.holderClasses();
		// All classes registered under the same group share one map, so numbering continues across
		// classes.
		if (indexes.containsKey(group)) {
			this.putIndexes(holders, indexes.get(group));
		} else {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			this.putIndexes(holders, map);
			indexes.put(group, map);
		}
	}

	private void putIndexes(Class<? extends ViewHolder>[] holders,
			Map<String, Integer> map) {
		for (int i = 0; i < holders.length; i++) {
			String key = this.typeKey(i, holders[i]);
			if (!map.containsKey(key)) {
				// The number is the map's size before insertion, so numbers run 0, 1, 2 in
				// registration order, and a key that is already present keeps its first number.
				map.put(key, map.size());
			}
		}
	}

	private String typeKey(int index, Class<? extends ViewHolder> clazz) {
		// The key is the holder class text followed by "#" and its array position, for example
		// "#0" for the first holder. Two items that list the same holder at the same position
		// share one view type.
		return String.format("%s#%d", clazz.toString(), index);
	}

	public int getItemIndex(DisplayListItem<?> item,
			HashMap<String, Map<String, Integer>> indexes) {
		int position = 0;
		int type = item.getViewType();
		// getViewType must be a valid index into holderClasses, or this line throws
		// ArrayIndexOutOfBoundsException.
		Class<? extends ViewHolder> clazz = binding.holderClasses()[type];
		Map<String, Integer> map = indexes.get(group);
		if (map != null) {
			Integer index = map.get(this.typeKey(item.getViewType(), clazz));
			// An unregistered group or key yields 0, the same number as the first registered type.
			position = index == null ? 0 : index;
		}
		return position;
	}

	public static int getCount(String group,
			HashMap<String, Map<String, Integer>> indexes) {
		Map<String, Integer> map = indexes.get(group);
		return map == null ? 0 : map.size();
	}

	public static ViewHolderBinder forClass(Class<?> clazz, String key) {
		if (!isAnnotated(clazz)) {
			return null;
		} else {
			ViewHolderBinder binder = new ViewHolderBinder();
			binder.binding = clazz.getAnnotation(ItemViewBinding.class);
			binder.group = key;
			return binder;
		}
	}

	private static boolean isAnnotated(Class<?> clazz) {
		return clazz == null ? false : clazz
				.isAnnotationPresent(ItemViewBinding.class);
	}
}
