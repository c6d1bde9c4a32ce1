/*
 * Contract for models that supply a string key used for filtering.
 */
package com.zenmeza.cn.fragment.setting;

public interface IFilterModel {
    String getFilterKey();
}
