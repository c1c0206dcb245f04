/*
 * Holds one decoded region-statistics report: the outer object carries the frame counters, a
 * region count and a list of per-area entries, and each area entry carries its own tag count and a
 * list of per-tag presence records. The objects are plain setter-filled carriers, and nothing
 * checks that regCount or tagCount match the sizes of their lists. The toString methods nest: the
 * outer one prints stInfos through List.toString, which calls each LsRegionSTInfo.toString, which
 * in turn prints its LsRegionTagInfo entries. Tag ids print in hex or decimal depending on the
 * static LsWebsocketParam.serverEnum at the moment toString runs.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

import java.util.List;

/**
 * 区域统计数据
 */
public class LsRegionStatistics {

    /**
     * In the client test a single-frame report decodes with totalFrame=1 and curFrame=1.
     */
    private int totalFrame;
    private int curFrame;
    /**
     * Stored as received; it is never compared with stInfos.size().
     */
    private int regCount;
    /**
     * May be null until setStInfos is called, and toString then prints "null".
     */
    private List<LsRegionSTInfo> stInfos;


    public static class LsRegionSTInfo {
        private long areaId;
        private String areaName;
        /**
         * Kept apart from tagInfoList, so the two can disagree.
         */
        private int tagCount;
        private List<LsRegionTagInfo> tagInfoList;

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

        public int getTagCount() {
            return tagCount;
        }

        public void setTagCount(int tagCount) {
            this.tagCount = tagCount;
        }

        public List<LsRegionTagInfo> getTagInfoList() {
            return tagInfoList;
        }

        public void setTagInfoList(List<LsRegionTagInfo> tagInfoList) {
            this.tagInfoList = tagInfoList;
        }

        @Override
        public String toString() {

            return "LsRegionSTInfo{" +
                    "areaId=" + areaId +
                    ", areaName='" + areaName + '\'' +
                    ", tagCount=" + tagCount +
                    ", tagInfoList=" + tagInfoList +
                    '}';
        }
    }


    public static class LsRegionTagInfo {
        private long tagId;
        private String tagName;
        private String groupName;
        private int status;//0-离开，1-在点位内
        /**
         * The three times are independent fields: duration is not computed from inTime and
         * outTime. The client test's report carries inTime=10, outTime=20, duration=10.
         */
        private long inTime;
        private long outTime;
        private long duration;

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

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getInTime() {
            return inTime;
        }

        public void setInTime(long inTime) {
            this.inTime = inTime;
        }

        public long getOutTime() {
            return outTime;
        }

        public void setOutTime(long outTime) {
            this.outTime = outTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        @Override
        public String toString() {

            return "LsRegionTagInfo{" +
                    "tagId=" + (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT?Long.toHexString(tagId):tagId) +
                    ", tagName='" + tagName + '\'' +
                    ", groupName='" + groupName + '\'' +
                    ", status=" + status +
                    ", inTime=" + inTime +
                    ", outTime=" + outTime +
                    ", duration=" + duration +
                    '}';
        }
    }


    public int getTotalFrame() {
        return totalFrame;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public int getCurFrame() {
        return curFrame;
    }

    public void setCurFrame(int curFrame) {
        this.curFrame = curFrame;
    }

    public int getRegCount() {
        return regCount;
    }

    public void setRegCount(int regCount) {
        this.regCount = regCount;
    }

    public List<LsRegionSTInfo> getStInfos() {
        return stInfos;
    }

    public void setStInfos(List<LsRegionSTInfo> stInfos) {
        this.stInfos = stInfos;
    }

    @Override
    public String toString() {

        return "LsRegionStatistics{" +
                "totalFrame=" + totalFrame +
                ", curFrame=" + curFrame +
                ", regCount=" + regCount +
                ", stInfos=" + stInfos +
                '}';
    }
}
