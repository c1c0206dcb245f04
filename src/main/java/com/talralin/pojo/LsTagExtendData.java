/*
 * Holds one extended reading for a tag: an int value, a long timestamp and an extendType code that
 * this class does not interpret. Setters store values unchanged, and only toString reads outside
 * state.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

/**
 * 心率血压数据
 */
public class LsTagExtendData {

    private long tagId;
    private int value;
    private long timestamp;
    /**
     * Selects what value means; no code here checks or maps it.
     */
    private int extendType;

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getExtendType() {
        return extendType;
    }

    public void setExtendType(int extendType) {
        this.extendType = extendType;
    }

    @Override
    public String toString() {

        // The printed prefix is LsTagHeartRate rather than the class name, so log lines for this
        // object carry that label; the tag id is hex under BLUEIOT.
        return "LsTagHeartRate{" +
                "tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                ", value=" + value +
                ", timestamp=" + timestamp +
                ", extendType=" + extendType +
                '}';
    }
}
