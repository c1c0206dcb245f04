/*
 * Holds one tag position sample. The setters for x and y cut the value to seven decimal places
 * before storing it, while z and every other field are stored unchanged. toString prints the tag
 * id in hex when the static server setting is BLUEIOT.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

import java.math.BigDecimal;

public class LsTagPosition {

    private long tagId;
    private double x;
    private double y;
    private double z;
    private int mapId;
    private int batPer;
    private boolean bSleep;
    private boolean bCharge;
    private int floorNo;
    /**
     * An int here, unlike the long timestamps in the alarm and extend-data classes.
     */
    private int timestamp;
    private int indicator;
    /**
     * Both coordinate flags start false and change only through their setters.
     */
    private boolean geoGraphicCoord = false;
    private boolean globalGraphicCoord = false;
    private long activityAreaId;

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        // new BigDecimal(double) takes the exact binary value, so 0.3 becomes
        // 0.29999999999999998889... and truncates to 0.2999999; NaN or an infinity throws
        // NumberFormatException here.
        BigDecimal bd = new BigDecimal(x);
        // ROUND_DOWN truncates toward zero, so 1.23456789 becomes 1.2345678 and -1.23456789
        // becomes -1.2345678.
        this.x = bd.setScale(7, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        // Same seven-place truncation toward zero as setX, with the same exact-binary effect, e.g.
        // 0.3 is stored as 0.2999999.
        BigDecimal bd = new BigDecimal(y);
        this.y = bd.setScale(7, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getBatPer() {
        return batPer;
    }

    public void setBatPer(int batPer) {
        this.batPer = batPer;
    }

    public boolean isbSleep() {
        return bSleep;
    }

    public void setbSleep(boolean bSleep) {
        this.bSleep = bSleep;
    }

    public boolean isbCharge() {
        return bCharge;
    }

    public void setbCharge(boolean bCharge) {
        this.bCharge = bCharge;
    }

    public int getFloorNo() {
        return floorNo;
    }

    public void setFloorNo(int floorNo) {
        this.floorNo = floorNo;
    }

    public int getIndicator() {
        return indicator;
    }

    public void setIndicator(int indicator) {
        this.indicator = indicator;
    }

    public boolean isGeoGraphicCoord() {
        return geoGraphicCoord;
    }

    public void setGeoGraphicCoord(boolean geoGraphicCoord) {
        this.geoGraphicCoord = geoGraphicCoord;
    }

    public boolean isGlobalGraphicCoord() {
        return globalGraphicCoord;
    }

    public void setGlobalGraphicCoord(boolean globalGraphicCoord) {
        this.globalGraphicCoord = globalGraphicCoord;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public long getActivityAreaId() {
        return activityAreaId;
    }

    public void setActivityAreaId(long activityAreaId) {
        this.activityAreaId = activityAreaId;
    }

    @Override
    public String toString() {

        // x and y print as their truncated values; the tag id base follows the server setting when
        // this method runs.
        return "LsTagPosition{" +
                "tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", mapId=" + mapId +
                ", batPer=" + batPer +
                ", bSleep=" + bSleep +
                ", bCharge=" + bCharge +
                ", floorNo=" + floorNo +
                ", timestamp=" + timestamp +
                ", indicator=" + indicator +
                ", geoGraphicCoord=" + geoGraphicCoord +
                ", globalGraphicCoord=" + globalGraphicCoord +
                ", activityAreaId=" + activityAreaId +
                '}';
    }
}
