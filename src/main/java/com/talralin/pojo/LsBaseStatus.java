/*
 * Holds one base station's status report: id, an integer status code, x/y/z coordinates and the
 * map it belongs to. It only stores values through plain getters and setters and prints them.
 */
package com.talralin.pojo;

/**
 * 基站状态数据
 */
public class LsBaseStatus {

    private long baseId;
    private int status;
    private double x;
    private double y;
    private double z;
    private int mapId;

    public long getBaseId() {
        return baseId;
    }

    public void setBaseId(long baseId) {
        this.baseId = baseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    @Override
    public String toString() {

        // baseId always prints in decimal; unlike the tag-id classes, this class does not check
        // LsWebsocketParam.serverEnum.
        return "LsBaseStatus{" +
                "baseId=" + baseId +
                ", status=" + status +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", mapId=" + mapId +
                '}';
    }
}
