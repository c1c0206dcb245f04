/*
 * Mutable holder for one extended alarm record, with plain getters and setters and no validation,
 * so each field keeps its Java default (zero or null) until it is set. toString reads the static
 * LsWebsocketParam.serverEnum each time it runs, so the same object can print its tag id in a
 * different base if that setting changes between calls.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

public class LsExtendAlarm {

    private int alarmType;
    /**
     * Held as a signed long; printed in hexadecimal when the server setting is BLUEIOT and in
     * decimal otherwise.
     */
    private long tagId;
    private long timestamp;
    private long areaId;
    private double x;
    private double y;
    private String areaName;
    private long alarmId;
    private int mapId;
    private String infoDesc;


    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getInfoDesc() {
        return infoDesc;
    }

    public void setInfoDesc(String infoDesc) {
        this.infoDesc = infoDesc;
    }

    @Override
    public String toString() {

        // Long.toHexString treats the id as unsigned, so 255 prints as ff and a negative id prints
        // as sixteen hex digits; a null areaName or infoDesc prints as null inside the quotes.
        return "LsExtendAlarm{" +
                "alarmType=" + alarmType +
                ", tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                ", timestamp=" + timestamp +
                ", areaId=" + areaId +
                ", x=" + x +
                ", y=" + y +
                ", areaName='" + areaName + '\'' +
                ", alarmId=" + alarmId +
                ", mapId=" + mapId +
                ", infoDesc='" + infoDesc + '\'' +
                '}';
    }
}
