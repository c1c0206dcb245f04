package com.talralin.enumerate;

public enum LsTagControlEnum {

    /**
     * INVALID is first here, so VIBRATE has ordinal 1.
     */
    INVALID,

    VIBRATE,//震动
    BEEP,//蜂鸣
    VIBRATE_BEEP;//震动蜂鸣
}
