/*
 * Holds the video-tracking result for one tag: its id, a stream type string and a list of video
 * entries.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

import java.util.List;

/**
 * 标签视频追踪信息
 */
public class LsVideoInfo {

    private long tagId;
    private String streamType;
    private List<String> videos;

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    @Override
    public String toString() {

        // The tag id prints in hex only when the static server type is BLUEIOT, so 16 prints as
        // "10".
        return "LsVideoInfo{" +
                "tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                ", streamType='" + streamType + '\'' +
                ", videos=" + videos +
                '}';
    }
}
