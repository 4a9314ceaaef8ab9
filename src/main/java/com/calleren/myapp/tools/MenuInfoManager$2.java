package com.calleren.myapp.tools;

import com.calleren.myapp.appUi.view.ViewType;

/**
 * 视图类型映射表
 **/

 class MenuInfoManager$2 {
    /**
     * One slot per ViewType value, so the length follows the enum.
     */
    static final int[] viewTypeMap = new int[ViewType.values().length];
 }
