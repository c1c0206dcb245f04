package com.talralin.enumerate;

/**
 * 功能描述：人员启动同步时返回的帧类型
 */

public enum LsFrameEnum {
    /**
     * Catch-all constant; each of the others names one frame type.
     */
    NOT_KNOWN,

    POS,//标签位置帧
    ALARM,//扩展告警帧
    CAP,//标签电量帧
    EXTRADATA,//标签扩展数据帧，如心率，血压
    AREASTA,//人员区域统计帧
    BASE,//基表状态帧
    TAGNUM,//人员统计帧
    AREAINOUT,//进出区域帧
    IOT;//IOT告警信息

}
