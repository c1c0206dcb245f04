/*
 * Holds a tag count summary: overall and online totals plus a list of per-map entries, each with
 * its own count and tag id list. Setters keep the passed list references rather than copies, so
 * later changes to those lists show through. toString on the outer object prints the list, which
 * calls each entry's toString, so the BLUEIOT hex formatting and its null handling also apply to
 * nested entries.
 */
package com.talralin.pojo;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.pojo.init.LsWebsocketParam;

import java.util.ArrayList;
import java.util.List;

public class LsTagStatistics {

    private int totalFrame;
    private int curFrame;
    private int totalTagCount;
    private int onlineTagCount;
    /**
     * May stay null; toString then prints mapTagStatistics=null.
     */
    private List<LsMapTagStatistics> mapTagStatistics;


    /**
     * One map's share of the tags: id, name, count and the ids of its tags.
     */
    public static class LsMapTagStatistics{
        private int mapId;
        private String mapName;
        /**
         * Set independently of tagIdList; nothing keeps it equal to the list size.
         */
        private int mapTagCount;
        private List<Long> tagIdList;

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

        public int getMapTagCount() {
            return mapTagCount;
        }

        public void setMapTagCount(int mapTagCount) {
            this.mapTagCount = mapTagCount;
        }

        public List<Long> getTagIdList() {
            return tagIdList;
        }

        public void setTagIdList(List<Long> tagIdList) {
            this.tagIdList = tagIdList;
        }

        @Override
        public String toString() {

            // Only this branch walks the list, so a null tagIdList or a null element throws
            // NullPointerException under BLUEIOT, while the other branch prints null.
            if (LsWebsocketParam.serverEnum == LsServerEnum.BLUEIOT) {

                // Builds a separate string list so the stored Long list is left unchanged; ids 10
                // and 255 print as [a, ff].
                List<String> list = new ArrayList<>(tagIdList.size());
                for (int i = 0; i < tagIdList.size(); i++) {
                    list.add(Long.toHexString(tagIdList.get(i)));
                }
                return "LsMapTagStatistics{" +
                        "mapId=" + mapId +
                        ", mapName='" + mapName + '\'' +
                        ", mapTagCount=" + mapTagCount +
                        ", tagIdList=" + list +
                        '}';
            } else {

                return "LsMapTagStatistics{" +
                        "mapId=" + mapId +
                        ", mapName='" + mapName + '\'' +
                        ", mapTagCount=" + mapTagCount +
                        ", tagIdList=" + tagIdList +
                        '}';

            }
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

    public int getTotalTagCount() {
        return totalTagCount;
    }

    public void setTotalTagCount(int totalTagCount) {
        this.totalTagCount = totalTagCount;
    }

    public int getOnlineTagCount() {
        return onlineTagCount;
    }

    public void setOnlineTagCount(int onlineTagCount) {
        this.onlineTagCount = onlineTagCount;
    }

    /**
     * The accessors use the name mapPersonStatistics while the field is mapTagStatistics, so
     * JavaBeans introspection sees a property called mapPersonStatistics.
     */
    public List<LsMapTagStatistics> getMapPersonStatistics() {
        return mapTagStatistics;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setMapPersonStatistics(List<LsMapTagStatistics> mapPersonStatistics) {
        this.mapTagStatistics = mapPersonStatistics;
    }

    @Override
    public String toString() {

        // Concatenating the list calls List.toString, which in turn calls each
        // LsMapTagStatistics.toString.
        return "LsTagStatistics{" +
                "totalFrame=" + totalFrame +
                ", curFrame=" + curFrame +
                ", totalTagCount=" + totalTagCount +
                ", onlineTagCount=" + onlineTagCount +
                ", mapTagStatistics=" + mapTagStatistics +
                '}';
    }
}
