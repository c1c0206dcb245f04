/*
 * Builds outgoing request frames (login and subscribe) and decodes the bodies of incoming
 * messages, all through stateless static methods. Each encoder writes a header of 0xCC 0x5F plus a
 * command byte, then the payload, then a CRC16 over everything after the first two bytes, and ends
 * with 0xAA 0xBB. Each decoder reads fields one after another from the ByteBuffer's current
 * position and leaves the position just past the last field it consumed. So the order of reads
 * must match the wire layout exactly. The serverType argument decides the width of tag ids:
 * LOCALSENSE ids take 4 bytes and BLUEIOT ids take 8.
 */
package com.talralin.decode;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.enumerate.LsSubscribeDataEnum;
import com.talralin.pojo.LsBaseStatus;
import com.talralin.pojo.LsExtendAlarm;
import com.talralin.pojo.LsIOTData;
import com.talralin.pojo.LsRegionInOut;
import com.talralin.pojo.LsRegionStatistics;
import com.talralin.pojo.LsTagBattery;
import com.talralin.pojo.LsTagExtendData;
import com.talralin.pojo.LsTagPosition;
import com.talralin.pojo.LsTagStatistics;
import com.talralin.utils.ByteUtil;
import com.talralin.utils.LsCRCUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Codec {

    /**
     * Builds the login frame: 0xCC 0x5F 0x27, a 4-byte username length, the username, a 4-byte
     * password length, the password, 2 CRC bytes, then 0xAA 0xBB. For user "ab" and password
     * "123", the array is 20 bytes. The password ends at offset 16, the CRC sits at 16–17 and the
     * trailer at 18–19.
     */
    public static byte[] encodeUserPwd(String userName, String password) {
        byte[] data = null;
        try {
            // The username length counts GB2312 bytes, while the password length counts bytes in
            // the platform default charset. Each length field therefore holds a byte count in its
            // own encoding, not a character count.
            int userNameLen = userName.getBytes("GB2312").length;
            int passwordLen = password.getBytes().length;

            // The size sums to nameLen + passwordLen + 15. That matches exactly what is written: 3
            // header bytes, 4+name, 4+password, 2 CRC bytes and 2 end bytes.
            data = new byte[1 + 4 + userNameLen + 4 + passwordLen + 4 + 2];
            int offset = 0;
            data[offset++] = (byte) 0xCC;
            data[offset++] = (byte) 0x5F;
            data[offset++] = (byte) 0x27;

            // 填充用户名长度
            byte[] userlenBuff = ByteUtil.int2Bytes(userNameLen);
            for (int i = 0; i < 4; i++) {
                data[i + offset] = userlenBuff[i];
            }
            offset += 4;

            // 填充用户名
            byte[] userbuff = userName.getBytes("GB2312");
            for (int i = 0; i < userNameLen; i++) {
                data[i + offset] = userbuff[i];
            }
            offset += userNameLen;

            // 填充密码长度
            byte[] passwdlenBuff = ByteUtil.int2Bytes(passwordLen);
            for (int i = 0; i < 4; i++) {
                data[i + offset] = passwdlenBuff[i];
            }
            offset += 4;

            // 填充密码
            byte[] passwdbuff = password.getBytes();
            for (int i = 0; i < passwordLen; i++) {
                data[i + offset] = passwdbuff[i];
            }
            offset += passwordLen;

            //填充CRC16
            byte[] crcbuff = new byte[offset - 2];
            for (int i = 0; i < crcbuff.length; i++) {
                crcbuff[i] = data[i + 2];
            }
            int crc = LsCRCUtil.calcCrc16(crcbuff);
            byte[] crcres = ByteUtil.int2Bytes(crc);
            // Only elements 2 and 3 of the 4-byte int2Bytes result go into the frame, as the two
            // CRC bytes.
            data[offset] = crcres[2];
            data[offset + 1] = crcres[3];
            offset += 2;

            // 填充结束码
            data[offset] = (byte) 0xAA;
            data[offset + 1] = (byte) 0xBB;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads an unsigned count byte, then that many fixed-size records. Each record is 31 bytes
     * with LOCALSENSE ids or 35 with BLUEIOT ids. For any other serverType, no id bytes are read.
     */
    public static List<LsTagPosition> decodePos(ByteBuffer blob, LsServerEnum serverType) {
        int cnt = blob.get() & 0xFF;
        List<LsTagPosition> list = new ArrayList<>(cnt);

        for (int i = 0; i < cnt; i++) {
            LsTagPosition position = new LsTagPosition();

            // 定位卡ID：int
            if (serverType == LsServerEnum.LOCALSENSE) {
                position.setTagId(blob.getInt() & 0xFFFFFFFF);
            } else if (serverType == LsServerEnum.BLUEIOT) {
                position.setTagId(blob.getLong());
            }
            // x坐标：int，1cm
            position.setX(blob.getInt() / 100.0);
            // y坐标：int，1cm
            position.setY(blob.getInt() / 100.0);
            // z坐标(高度)：short
            position.setZ(blob.getShort() / 100.0);
            // 地图ID：byte
            position.setMapId(blob.get() & 0xFF);
            // 电量百分比：byte
            position.setBatPer(blob.get() & 0xFF);
            // 充电状态：byte，4bit+1bit*0000 0000/0000 0001
            byte flag = blob.get();
            // The low nibble of the shared flag byte is the charge state and the high nibble is
            // deep sleep. A flag of 0x11 sets both true, and 0x10 sets only sleep.
            position.setbCharge((flag & 0x0F) == 1);
            // 深度休眠状态：byte*0000 0000/0000 0001
            position.setbSleep(((flag & 0xF0) >> 4) == 1);

            //时间戳：int
            position.setTimestamp(blob.getInt());
            //楼层编号：byte
            position.setFloorNo(blob.get() & 0xFF);
            //指示灯状态：byte
            position.setIndicator(blob.get() & 0xFF);
            //所在的活动区域的唯一id：long
            position.setActivityAreaId(blob.getLong());

            list.add(position);
        }

        return list;
    }

    /**
     * Reads an unsigned count byte, then that many 16-byte records: id (4), status (1), x (4), y
     * (4), z (2) and map id (1). The coordinates are scaled from centimetres as in decodePos.
     */
    public static List<LsBaseStatus> decodeBaseStatus(ByteBuffer blob) {
        int cnt = blob.get() & 0xFF;
        List<LsBaseStatus> list = new ArrayList<>(cnt);

        for (int i = 0; i < cnt; i++) {
            LsBaseStatus status = new LsBaseStatus();

            status.setBaseId(blob.getInt() & 0xFFFFFFFF);
            status.setStatus(blob.get() & 0xFF);
            status.setX(blob.getInt() / 100.0);
            status.setY(blob.getInt() / 100.0);
            status.setZ(blob.getShort() / 100.0);
            status.setMapId(blob.get() & 0xFF);

            list.add(status);
        }

        return list;
    }


    /**
     * A new ByteBuffer is big-endian, so 0xCC5F goes out as 0xCC then 0x5F, followed by command
     * 0xA9. The whole frame must fit in 1024 bytes; a longer id list makes a put throw
     * BufferOverflowException.
     */
    public static byte[] encodeSubscribe(boolean subscribe, LsSubscribeDataEnum type, List<String> ids, LsServerEnum serverType) {
        ByteBuffer blob = ByteBuffer.allocate(1024);
        blob.putShort((short) 0xCC5F);
        blob.put((byte) 0xA9);
        // Type code: TAG is 0, GROUP is 1, and every other type is 2.
        blob.putShort((short) (type == LsSubscribeDataEnum.TAG ? 0 : (type == LsSubscribeDataEnum.GROUP ? 1 : 2)));

        // Unsubscribing writes a count of 0, but the switch below still appends every id in the
        // list.
        if (subscribe) {
            blob.putShort((short) ids.size());
        } else {
            // 取消订阅
            blob.putShort((short) 0);
        }

        switch (type) {
            case TAG:
                if (serverType == LsServerEnum.LOCALSENSE) {
                    for (String id : ids) {
                        // Integer.valueOf and Long.valueOf throw NumberFormatException on
                        // non-numeric ids.
                        blob.putInt(Integer.valueOf(id));
                    }
                } else if (serverType == LsServerEnum.BLUEIOT) {
                    for (String id : ids) {
                        blob.putLong(Long.valueOf(id));
                    }
                }
                break;

            case GROUP:
                for (String id : ids) {
                    // Each group name is written as a 2-byte byte length followed by its bytes in
                    // the platform default charset.
                    byte[] name = id.getBytes();
                    blob.putShort((short) name.length);
                    blob.put(name);
                }
                break;

            // Map ids are written as 4-byte ints whatever the serverType.
            case MAP:
                for (String id : ids) {
                    blob.putInt(Integer.valueOf(id));
                }
                break;

            default:
                break;
        }

        // The CRC covers from index 2 (the 0xA9 command byte) up to the current position, which
        // leaves out the 0xCC5F header.
        int crc = LsCRCUtil.calcCrc16(Arrays.copyOfRange(blob.array(), 2, blob.position()));
        // The cast keeps the low 16 bits of the CRC value.
        blob.putShort((short) crc);
        blob.putShort((short) 0xAABB);

        // Copies only the bytes written, so the unused tail of the 1024-byte buffer is dropped.
        return Arrays.copyOfRange(blob.array(), 0, blob.position());
    }


    /**
     * Reads one alarm in a fixed order: type, id, timestamp, area id, x and y in centimetres, 30
     * skipped bytes, a 34-byte area name, alarm id, 19 skipped bytes, map id, 10 skipped bytes,
     * then a marker byte.
     */
    public static LsExtendAlarm decodeExtendAlarm(ByteBuffer blob, LsServerEnum serverType) {
        LsExtendAlarm alarm = new LsExtendAlarm();
        alarm.setAlarmType(blob.get() & 0xFF);
        if (serverType == LsServerEnum.LOCALSENSE) {
            alarm.setTagId(blob.getInt() & 0xFFFFFFFF);
        } else if (serverType == LsServerEnum.BLUEIOT) {
            alarm.setTagId(blob.getLong());
        }
        alarm.setTimestamp(blob.getLong());
        alarm.setAreaId(blob.getLong());
        alarm.setX(blob.getInt() / 100.0);
        alarm.setY(blob.getInt() / 100.0);
        for (int i = 0; i < 30; i++) {
            blob.get();
        }
        // The area name occupies a fixed 34-byte slot, and the whole slot is decoded.
        byte[] tmp = new byte[34];
        blob.get(tmp);
        alarm.setAreaName(ByteUtil.bytesToUnicodeString(tmp));
        alarm.setAlarmId(blob.getLong());
        for (int i = 0; i < 19; i++) {
            blob.get();
        }
        alarm.setMapId(blob.getShort());
        for (int i = 0; i < 10; i++) {
            blob.get();
        }
        // Only a marker of 2 is followed by an unsigned 2-byte length and a description. With any
        // other marker, the position stays just after the marker.
        if (blob.get() == 2) {
            int len = blob.getShort() & 0xFFFF;
            byte[] desc = new byte[len];
            blob.get(desc);
            alarm.setInfoDesc(ByteUtil.bytesToUnicodeString(desc));
        }
        return alarm;
    }

    /**
     * 解析定位卡电池数据
     */
    public static List<LsTagBattery> decodeBattery(ByteBuffer blob, LsServerEnum serverType) {
        // Each battery record is the id followed by two raw bytes (percent, charge status). That
        // makes 6 bytes per tag with LOCALSENSE and 10 with BLUEIOT.
        int cnt = blob.get() & 0xFF;
        List<LsTagBattery> batteries = new ArrayList<>(cnt);
        for (int i = 0; i < cnt; i++) {
            LsTagBattery battery = new LsTagBattery();
            //人卡id:int
            if (serverType == LsServerEnum.LOCALSENSE) {
                battery.setTagId(blob.getInt() & 0xFFFFFFFF);
            } else if (serverType == LsServerEnum.BLUEIOT) {
                battery.setTagId(blob.getLong());
            }
            //电池电量百分比:byte
            battery.setBatteryPercent(blob.get());
            //充电状态:byte
            battery.setChargeStatus(blob.get());
            batteries.add(battery);
        }
        return batteries;
    }

    /**
     * 解析定位卡统计数据
     */
    public static LsTagStatistics decodeTagStatistics(ByteBuffer blob, LsServerEnum serverType) {
        // The message may be split into frames, and this reads one of them. Total/current frame
        // numbers and tag totals come first as unsigned shorts, followed by per-map sections.
        LsTagStatistics personStatistics = new LsTagStatistics();
        //分包总帧数
        personStatistics.setTotalFrame(blob.getShort() & 0xFFFF);
        //当前帧数
        personStatistics.setCurFrame(blob.getShort() & 0xFFFF);
        //定位卡总数目
        personStatistics.setTotalTagCount(blob.getShort() & 0xFFFF);
        //在线卡总数目
        personStatistics.setOnlineTagCount(blob.getShort() & 0xFFFF);
        //地图数目
        int cnt = blob.get() & 0xFF;
        List<LsTagStatistics.LsMapTagStatistics> mapPersonStatistics = new ArrayList<>(cnt);
        for (int i = 0; i < cnt; i++) {
            LsTagStatistics.LsMapTagStatistics mapPS = new LsTagStatistics.LsMapTagStatistics();
            //地图id：short
            mapPS.setMapId(blob.getShort() & 0xFFFF);
            //地图名长度：byte
            int len = blob.get() & 0xFF;
            //地图名称：byte[]
            byte[] mapName = new byte[len];
            blob.get(mapName);
            mapPS.setMapName(ByteUtil.bytesToUnicodeString(mapName));
            //实际定位卡数目：short
            mapPS.setMapTagCount(blob.getShort() & 0xFFFF);
            List<Long> tagIdList = new ArrayList<>(mapPS.getMapTagCount());
            // The loop bound is the unsigned map tag count just read, from 0 to 65535 ids.
            for (int j = 0; j < mapPS.getMapTagCount(); j++) {
                //定位卡id：int
                long tagId = 0;
                if (serverType == LsServerEnum.LOCALSENSE) {
                    // Masking with a long constant widens the id as unsigned, so raw 0xFFFFFFFF
                    // becomes 4294967295 instead of -1.
                    tagId = blob.getInt() & 0xFFFFFFFFL;
                } else if (serverType == LsServerEnum.BLUEIOT) {
                    tagId = blob.getLong();
                }
                tagIdList.add(tagId);
            }
            //crc校验
            blob.getShort();
            // Each map section ends with a 2-byte field that is read and dropped before the next
            // map begins.
            mapPS.setTagIdList(tagIdList);
            mapPersonStatistics.add(mapPS);
        }
        personStatistics.setMapPersonStatistics(mapPersonStatistics);
        return personStatistics;
    }


    /**
     * 解析位置点统计数据
     */
    public static LsRegionStatistics decodeRegionStatistics(ByteBuffer blob, LsServerEnum serverType) {
        // Reads one frame of point statistics. Each point's name and each tag's name and group
        // name use a 1-byte length prefix, so none can exceed 255 bytes.
        LsRegionStatistics regionStatistics = new LsRegionStatistics();
        //分包总帧数
        regionStatistics.setTotalFrame(blob.getShort() & 0xFFFF);
        //当前帧数
        regionStatistics.setCurFrame(blob.getShort() & 0xFFFF);
        //点位数目：byte
        regionStatistics.setRegCount(blob.get() & 0xFF);

        List<LsRegionStatistics.LsRegionSTInfo> stInfos = new ArrayList<LsRegionStatistics.LsRegionSTInfo>();
        for (int i = 0; i < regionStatistics.getRegCount(); i++) {
            LsRegionStatistics.LsRegionSTInfo stInfo = new LsRegionStatistics.LsRegionSTInfo();
            //点位id：long
            stInfo.setAreaId(blob.getLong());
            //点位名称：byte*N, unicode
            int len = blob.get() & 0xFF;
            byte[] areaName = new byte[len];
            blob.get(areaName);
            stInfo.setAreaName(ByteUtil.bytesToUnicodeString(areaName));
            //点位定位卡数目：short
            stInfo.setTagCount(blob.getShort());
            // The tag count is a signed short. Math.max keeps the ArrayList capacity from going
            // negative, and a negative count makes the loop run zero times.
            List<LsRegionStatistics.LsRegionTagInfo> tagInfoList = new ArrayList<>(Math.max(stInfo.getTagCount(), 0));
            for (int j = 0; j < stInfo.getTagCount(); j++) {
                LsRegionStatistics.LsRegionTagInfo tagInfo = new LsRegionStatistics.LsRegionTagInfo();
                //人卡id：int
                if (serverType == LsServerEnum.LOCALSENSE) {
                    tagInfo.setTagId(blob.getInt() & 0xFFFFFFFF);
                } else if (serverType == LsServerEnum.BLUEIOT) {
                    tagInfo.setTagId(blob.getLong());
                }
                //人卡名长度：byte
                len = blob.get() & 0xFF;
                //人卡名称：byte*N
                byte[] tagName = new byte[len];
                blob.get(tagName);
                tagInfo.setTagName(ByteUtil.bytesToUnicodeString(tagName));
                //组名长度：byte
                len = blob.get() & 0xFF;
                //组名称：byte*N
                byte[] groupName = new byte[len];
                blob.get(groupName);
                tagInfo.setGroupName(ByteUtil.bytesToUnicodeString(groupName));
                //在/离点位状态：byte，0-离开，1-在点位内
                tagInfo.setStatus(blob.get() & 0xFF);
                //进入时间：long
                tagInfo.setInTime(blob.getLong());
                //离开时间：long
                tagInfo.setOutTime(blob.getLong());
                //在该点位停留时间：int
                tagInfo.setDuration(blob.getInt() & 0xFFFFFFFF);
                //跳过：int
                blob.getInt();
                // Each tag entry also ends with a 4-byte field that is read and dropped, so the
                // entry size is its strings plus 30 bytes after the id.
                tagInfoList.add(tagInfo);
            }
            stInfo.setTagInfoList(tagInfoList);
            stInfos.add(stInfo);
        }
        regionStatistics.setStInfos(stInfos);
        return regionStatistics;
    }

    /**
     * 解析进出区域数据
     */
    public static LsRegionInOut decodeRegionInOut(ByteBuffer blob, LsServerEnum serverType) {
        // Unlike the statistics decoders, the name lengths here are unsigned 2-byte values, so
        // each name can be up to 65535 bytes.
        LsRegionInOut regionInOut = new LsRegionInOut();
        //人卡id：int
        if (serverType == LsServerEnum.LOCALSENSE) {
            regionInOut.setTagId(blob.getInt() & 0xFFFFFFFF);
        } else if (serverType == LsServerEnum.BLUEIOT) {
            regionInOut.setTagId(blob.getLong());
        }
        //人卡名长度：short
        int len = blob.getShort() & 0xFFFF;
        //人卡名称：byte
        byte[] tagName = new byte[len];
        blob.get(tagName);
        regionInOut.setTagName(ByteUtil.bytesToUnicodeString(tagName));
        //点位id：long
        regionInOut.setAreaId(blob.getLong());
        //点位名称长度：short
        len = blob.getShort() & 0xFFFF;
        //点位名称：byte
        byte[] areaName = new byte[len];
        blob.get(areaName);
        regionInOut.setAreaName(ByteUtil.bytesToUnicodeString(areaName));
        //地图id：short
        regionInOut.setMapId(blob.getShort() & 0xFFFF);
        //地图名称长度：short
        len = blob.getShort() & 0xFFFF;
        //地图名称：byte
        byte[] mapName = new byte[len];
        blob.get(mapName);
        regionInOut.setMapName(ByteUtil.bytesToUnicodeString(mapName));
        //进出状态：byte
        regionInOut.setStatus(blob.get() & 0xFF);
        //时间戳：long
        regionInOut.setTimestamp(blob.getLong());
        return regionInOut;
    }

    /**
     * 解析心率等扩展数据
     */
    public static LsTagExtendData decodeHeartRate(ByteBuffer blob, LsServerEnum serverType) {
        // The 2-byte content length is read but not used to bound the payload. The bytes consumed
        // depend only on the extend type.
        LsTagExtendData heartRate = new LsTagExtendData();
        //人卡id：int
        if (serverType == LsServerEnum.LOCALSENSE) {
            heartRate.setTagId(blob.getInt());
        } else if (serverType == LsServerEnum.BLUEIOT) {
            heartRate.setTagId(blob.getLong());
        }
        //包内容长度：short
        blob.getShort();
        //扩展数据类型：byte
        heartRate.setExtendType(blob.get() & 0xFF);
        //根据扩展数据类型取数据
        switch (heartRate.getExtendType()) {
            // Only type 0xD5 reads a value byte and a timestamp. For any other type, the position
            // stays just after the type byte and value and timestamp are left unset.
            case 0xD5:
                //心跳：byte
                heartRate.setValue(blob.get() & 0xFF);
                //时间戳：long
                heartRate.setTimestamp(blob.getLong());
                break;
            default:
                break;
        }
        return heartRate;
    }

    /**
     * 解析IOT数据
     */
    public static LsIOTData decodeIOTData(ByteBuffer blob, LsServerEnum serverType) {
        // Reads an unsigned tag count, then for each tag its id, an 8-byte timestamp and a
        // message.
        LsIOTData lsIOTData = new LsIOTData();
        //订阅卡数量：byte
        lsIOTData.setTagNum(blob.get() & 0xFF);

        List<LsIOTData.TagIOTData> datas = new ArrayList<LsIOTData.TagIOTData>(lsIOTData.getTagNum());
        for (int i = 0; i < lsIOTData.getTagNum(); i++) {
            LsIOTData.TagIOTData data = new LsIOTData.TagIOTData();
            //人卡id：int
            if (serverType == LsServerEnum.LOCALSENSE) {
                data.setTagId(blob.getInt() & 0xFFFFFFFF);
            } else if (serverType == LsServerEnum.BLUEIOT) {
                data.setTagId(blob.getLong());
            }
            //时间戳：long
            data.setTimestamp(blob.getLong());
            //内容长度：byte，内容：byte*N
            int length = blob.get() & 0xFF;
            // The message length is one unsigned byte, so each message holds at most 255 bytes.
            byte[] message = new byte[length];
            blob.get(message);
            data.setMessage(ByteUtil.bytesToUnicodeString(message));

            datas.add(data);
        }
        lsIOTData.setTagIOTDataList(datas);
        return lsIOTData;
    }
}
