package com.taltalia.eye.device;

/**
 * Selects between the management (edit) list and the normal browsing list.
 */
public enum ListMode {

    /** 管理模式*/
    Edit,

    /**正常模式 浏览模式*/
    Normal

}
