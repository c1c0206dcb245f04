/*
 * Pins the exact bytes Codec produces for login and subscribe frames, comparing them as uppercase
 * hex strings. It also checks that decodePos reads a BLUEIOT position record with an 8-byte tag id
 * and consumes exactly the buffer. Finally, it shows that the printed tag id follows whichever
 * server type was set last through LsWebsocketParam.
 */
package com.talralin.decode;

import com.talralin.enumerate.LsServerEnum;
import com.talralin.enumerate.LsSubscribeDataEnum;
import com.talralin.pojo.LsTagPosition;
import com.talralin.pojo.init.LsWebsocketParam;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CodecTest {

    /**
     * Masking with 0xFF stops sign extension, so the byte 0xAA prints as "AA" rather than
     * "FFFFFFAA".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    @Test
    public void loginFrameHasLengthsNamesCrcAndTail() {
        // Each string is preceded by a 4-byte big-endian length: 5 for "admin" and 3 for "abc". A
        // 2-byte CRC and the tail follow.
        assertEquals("CC5F27" + "00000005" + "61646D696E" + "00000003" + "616263" + "2A85" + "AABB",
                hex(Codec.encodeUserPwd("admin", "abc")));
    }

    @Test
    public void subscribeFramesByTypeAndServer() {
        List<String> one = Collections.singletonList("1");
        // LOCALSENSE tag ids are 4-byte ints, so "258" becomes 00000102, after a 2-byte type and a
        // count of 2. BLUEIOT widens the same id to 8 bytes.
        assertEquals("CC5FA9" + "0000" + "0002" + "00000001" + "00000102" + "81B8AABB",
                hex(Codec.encodeSubscribe(true, LsSubscribeDataEnum.TAG, Arrays.asList("1", "258"), LsServerEnum.LOCALSENSE)));
        assertEquals("CC5FA9" + "0000" + "0001" + "0000000000000001" + "05FFAABB",
                hex(Codec.encodeSubscribe(true, LsSubscribeDataEnum.TAG, one, LsServerEnum.BLUEIOT)));
        assertEquals("CC5FA9" + "0001" + "0001" + "0002" + "6162" + "CA4FAABB",
                hex(Codec.encodeSubscribe(true, LsSubscribeDataEnum.GROUP, Collections.singletonList("ab"), LsServerEnum.LOCALSENSE)));
        // 组名长度按字节计
        assertEquals("CC5FA9" + "0001" + "0001" + "0004" + "E7BB8431" + "7DBBAABB",
                hex(Codec.encodeSubscribe(true, LsSubscribeDataEnum.GROUP, Collections.singletonList("组1"), LsServerEnum.LOCALSENSE)));
        assertEquals("CC5FA9" + "0002" + "0001" + "00000003" + "3831AABB",
                hex(Codec.encodeSubscribe(true, LsSubscribeDataEnum.MAP, Collections.singletonList("3"), LsServerEnum.LOCALSENSE)));
        // 取消订阅：数目为0
        assertEquals("CC5FA9" + "0000" + "0000" + "00000001" + "D2C1AABB",
                hex(Codec.encodeSubscribe(false, LsSubscribeDataEnum.TAG, one, LsServerEnum.LOCALSENSE)));
    }

    @Test
    public void blueiotPositionHasLongTagIdShownInHex() {
        ByteBuffer blob = ByteBuffer.allocate(64);
        // The record is 36 bytes: count, 8-byte tag id, int x and y, short z, map id, battery,
        // flags, int timestamp, floor, indicator and an 8-byte area id. The flags byte 0x10 prints
        // as bSleep=true and bCharge=false.
        blob.put((byte) 1).putLong(0x1A2B3C4D5E6FL).putInt(100).putInt(200).putShort((short) 300)
                .put((byte) 2).put((byte) 90).put((byte) 0x10).putInt(1000).put((byte) 3).put((byte) 1).putLong(9);
        blob.flip();
        List<LsTagPosition> poses = Codec.decodePos(blob, LsServerEnum.BLUEIOT);
        assertEquals(0, blob.remaining());

        // Setting the type on a throwaway instance changes how the already-decoded list prints,
        // because the server type lives in static state that toString reads.
        new LsWebsocketParam().setServerType(LsServerEnum.BLUEIOT);
        assertEquals("[LsTagPosition{tagId=1a2b3c4d5e6f, x=1.0, y=2.0, z=3.0, mapId=2, batPer=90, bSleep=true, bCharge=false, "
                + "floorNo=3, timestamp=1000, indicator=1, geoGraphicCoord=false, globalGraphicCoord=false, activityAreaId=9}]",
                poses.toString());
        new LsWebsocketParam().setServerType(LsServerEnum.LOCALSENSE);
        assertTrue(poses.toString().contains("tagId=" + 0x1A2B3C4D5E6FL + ","));
    }
}
