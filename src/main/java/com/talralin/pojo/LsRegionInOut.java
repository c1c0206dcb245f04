/*
 * Holds one area entry or exit event: which tag, which area on which map, the in/out status and
 * when it happened. It is a plain value holder whose only logic is in toString, where the tag id
 * format follows the server type held in the static LsWebsocketParam.serverEnum.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

/**
 * 进出区域数据
 */
public class LsRegionInOut {

    private long tagId;
    private String tagName;
    private long areaId;
    private String areaName;
    private int mapId;
    private String mapName;
    /**
     * Kept as the raw integer received; no values are checked or mapped here.
     */
    private int status;//进出状态
    private long timestamp;

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {

        // Only tagId switches format: with BLUEIOT, tagId 4096 prints "1000", and with any other
        // type it prints "4096". areaId and mapId always print in decimal, and a null name prints
        // as 'null' inside the quotes.
        return "LsRegionInOut{" +
                "tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                ", tagName='" + tagName + '\'' +
                ", areaId=" + areaId +
                ", areaName='" + areaName + '\'' +
                ", mapId=" + mapId +
                ", mapName='" + mapName + '\'' +
                ", status=" + status +
                ", timestamp=" + timestamp +
                '}';
    }
}
