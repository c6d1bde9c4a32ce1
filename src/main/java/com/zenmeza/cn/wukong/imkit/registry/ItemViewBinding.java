/*
 * Marks an item class with the view holder classes it can use and the creator that builds them;
 * runtime retention is what lets ViewHolderBinder read it by reflection.
 */
package com.zenmeza.cn.wukong.imkit.registry;

import com.zenmeza.cn.wukong.imkit.base.DefaultViewHolderCreator;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.base.ViewHolderCreator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemViewBinding {

  /**
   * Indexed by the item's getViewType, so entry i is the holder for view type i.
   */
  Class<? extends ViewHolder>[] holderClasses();

  Class<? extends ViewHolderCreator> creatorClass() default DefaultViewHolderCreator.class;
}
