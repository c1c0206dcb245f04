package com.talralin.service;

import com.talralin.enumerate.LsFrameEnum;
import com.talralin.enumerate.LsWebsocketStateEnum;
import com.talralin.pojo.LsVideoInfo;

import proto.TgstatisticspbEnum;

/**
 * 数据回调接口，由SDK的调用方实现
 */
public interface LsWebsocketDataService {

    /**
     * 连接状态变化
     */
    void onWebsocketState(LsWebsocketStateEnum state);

    /**
     * 解析后的数据：单个数据对象或数据对象列表
     */
    void onDataInfo(Object data, LsFrameEnum frameType);

    /**
     * 统计消息（protobuf）
     */
    void onStatisticsDataInfo(Object data, TgstatisticspbEnum.MessageType messageType);

    /**
     * 标签视频追踪信息
     */
    void onTrackTagVideoChanged(LsVideoInfo videoInfo);
}
