/*
 * Holds one tag's battery reading as a bean whose setters store values exactly as given, with no
 * range check on batteryPercent or chargeStatus. Only toString depends on outside state: the
 * static server setting.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

public class LsTagBattery {

    private long tagId;
    private int batteryPercent;//电池电量
    private int chargeStatus;

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    @Override
    public String toString() {

        // Under BLUEIOT the id is printed in hex (4096 becomes 1000); otherwise it is printed in
        // decimal.
        return "LsTagBattery{" +
                "tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                ", batteryPercent=" + batteryPercent +
                ", chargeStatus=" + chargeStatus +
                '}';
    }
}
