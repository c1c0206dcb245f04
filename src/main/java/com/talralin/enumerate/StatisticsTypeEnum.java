package com.talralin.enumerate;

public enum StatisticsTypeEnum {

    OVERVIEW,
    GROUP,//按组返回
    ONLINE_LABEL,//在线人员列表
    RISK_AREA,//风险区域
    BUILDING,//建筑统计
    /**
     * INVALID sits last, so OVERVIEW has ordinal 0.
     */
    INVALID;

}
