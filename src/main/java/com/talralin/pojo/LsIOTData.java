/*
 * Holds one batch of IOT messages: a tag count plus a list of per-tag entries, each with a tag id,
 * timestamp and text message. The outer toString prints the list through each entry's toString.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

import java.util.List;

/**
 * IOT数据
 */
public class LsIOTData {

    /**
     * Set separately from the list, so nothing keeps it equal to tagIOTDataList.size().
     */
    private int tagNum;
    private List<TagIOTData> tagIOTDataList;


    public static class TagIOTData {
        private long tagId;
        private long timestamp;
        private String message;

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

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {

            // The tag id prints in hex when the static server type is BLUEIOT and in decimal
            // otherwise, so tagId 255 shows as "ff" or "255".
            return "TagIOTData{" +
                    "tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                    ", timestamp=" + timestamp +
                    ", message='" + message + '\'' +
                    '}';
        }
    }


    public int getTagNum() {
        return tagNum;
    }

    public void setTagNum(int tagNum) {
        this.tagNum = tagNum;
    }

    public List<TagIOTData> getTagIOTDataList() {
        return tagIOTDataList;
    }

    public void setTagIOTDataList(List<TagIOTData> tagIOTDataList) {
        this.tagIOTDataList = tagIOTDataList;
    }

    @Override
    public String toString() {

        // A null list prints as "null"; otherwise each entry is printed by TagIOTData.toString.
        return "LsIOTData{" +
                "tagNum=" + tagNum +
                ", tagIOTDataList=" + tagIOTDataList +
                '}';
    }
}
