/*
 * Default ViewHolderCreator: it takes the holder class at the item's view type index and builds it
 * by reflection.
 */
package com.zenmeza.cn.wukong.imkit.base;

/**
 * Instantiates the holder class at the row's view type position (0 for anything that is no
 * DisplayListItem).
 */
public class DefaultViewHolderCreator implements ViewHolderCreator {

    @Override
    public ViewHolder onCreate(Class<? extends ViewHolder>[] holderClasses, Object item) {
        int type = item instanceof DisplayListItem ? ((DisplayListItem<?>) item).getViewType() : 0;
        try {
            // newInstance needs an accessible no-argument constructor. Reflection failures become
            // IllegalStateException, and a view type outside the array throws
            // ArrayIndexOutOfBoundsException.
            return holderClasses[type].newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
