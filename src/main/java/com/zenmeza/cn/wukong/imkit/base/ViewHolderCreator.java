/*
 * Strategy that chooses and builds a row's holder from the binding's holder classes and the row's
 * item.
 */
package com.zenmeza.cn.wukong.imkit.base;

/**
 * Builds the holder for a row from the holder classes its ItemViewBinding names.
 */
public interface ViewHolderCreator {

    ViewHolder onCreate(Class<? extends ViewHolder>[] holderClasses, Object item);
}
