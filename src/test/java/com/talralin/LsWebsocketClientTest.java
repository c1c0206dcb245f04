/*
 * Drives LsWebsocketClient against LsServerStub on a loopback port and checks both directions of
 * traffic. The test class is itself the client's callback: each callback pushes into the callbacks
 * queue, while the stub's received queue collects every frame the client sends. next() and
 * received() poll these queues with a timeout, so a missing message shows up as null rather than a
 * hang. Before each test calls connect, which picks a free port, starts the stub and builds the
 * client; tearDown closes the client and stops the stub. frame() hand-builds binary frames that
 * the stub broadcasts, so the decoders can be checked through their callback strings.
 */
package com.talralin;

import com.google.protobuf.ByteString;
import com.talralin.decode.Codec;
import com.talralin.enumerate.LsFrameEnum;
import com.talralin.enumerate.LsServerEnum;
import com.talralin.enumerate.LsSubscribeDataEnum;
import com.talralin.enumerate.LsTagControlEnum;
import com.talralin.enumerate.LsWebsocketStateEnum;
import com.talralin.pojo.LsVideoInfo;
import com.talralin.pojo.init.LsWebsocketParam;
import com.talralin.service.LsWebsocketDataService;
import com.talralin.stubs.LsServerStub;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import proto.TgstatisticspbEnum.MessageType;
import proto.TgstatisticspbMessageAreaList;
import proto.TgstatisticspbMessagePub;
import proto.TgstatisticspbMessageSub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each job of LsWebsocketClient against the stand-in server on a loopback port
 */
public class LsWebsocketClientTest implements LsWebsocketDataService {

    /**
     * Holds a mix of types: state enums, "frameType data" strings, [data, messageType] lists and
     * LsVideoInfo objects. Each test must know which type comes next before casting it.
     */
    private final BlockingQueue<Object> callbacks = new LinkedBlockingQueue<Object>();
    private final LsWebsocketParam param = new LsWebsocketParam();
    private LsServerStub stub;
    private LsWebsocketClient client;

    @Override
    public void onWebsocketState(LsWebsocketStateEnum state) {
        callbacks.add(state);
    }

    @Override
    public void onDataInfo(Object data, LsFrameEnum frameType) {
        // The string form lets push() compare whole decoded objects through their toString output.
        callbacks.add(frameType + " " + data);
    }

    @Override
    public void onStatisticsDataInfo(Object data, MessageType messageType) {
        callbacks.add(Arrays.asList(data, messageType));
    }

    @Override
    public void onTrackTagVideoChanged(LsVideoInfo videoInfo) {
        callbacks.add(videoInfo);
    }

    private void startStub(int port) throws Exception {
        stub = new LsServerStub(port);
        stub.start();
        // Fails the test if the port is not bound within 10 seconds, instead of letting the client
        // connect to nothing.
        assertTrue(stub.started.await(10, TimeUnit.SECONDS));
    }

    /** Starts the stand-in on a free port and fills the param as a caller does */
    private void connect(String protocol, boolean now) throws Exception {
        int port;
        // Binding port 0 and closing the socket finds a free port number, which the stub then
        // binds with address reuse on.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startStub(port);
        param.setServerIp("127.0.0.1");
        param.setPort(port);
        param.setProtocol(protocol);
        param.setServerType(LsServerEnum.LOCALSENSE);
        param.setUserName("admin");
        param.setPassword("123456");
        param.setSalt("salt70");
        client = new LsWebsocketClient(this, param);
        if (now) {
            client.connectToServer();
            // With now set, this consumes the CONNECTED state and the login frame, so the test
            // starts with both queues empty.
            assertEquals(LsWebsocketStateEnum.CONNECTED, next());
            received();
        }
    }

    private Object next() throws InterruptedException {
        // Returns null after 5 seconds, and assertEquals then fails on that null.
        return callbacks.poll(5, TimeUnit.SECONDS);
    }

    private Object received() throws InterruptedException {
        return stub.received.poll(5, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() throws Exception {
        // A test that closes the client itself sets client to null, so the client is not closed
        // twice here.
        if (client != null) {
            client.closeWebSocket();
        }
        if (stub != null) {
            stub.stop();
        }
    }

    /** The login frame the client must send for the param's user: MD5(MD5("123456") + "salt70"), leading zeros kept */
    private static byte[] login() throws Exception {
        return Codec.encodeUserPwd("admin", "00707e25bc37117eb476604f54ba5c10");
    }

    @Test
    public void connectLogsInAndCloseStaysClosed() throws Exception {
        connect("localSense-Json", false);
        // A 100 ms interval means that, during the 500 ms wait below, a reconnect would have had
        // about five chances to send a new login frame.
        param.setiReConnectInterval(100);
        client.connectToServer();
        assertEquals(LsWebsocketStateEnum.CONNECTED, next());
        assertArrayEquals(login(), (byte[]) received());

        client.closeWebSocket();
        client = null;
        assertEquals(LsWebsocketStateEnum.CLOSED, next());
        assertNull(stub.received.poll(500, TimeUnit.MILLISECONDS));
        // Confirms the server side also dropped the socket, not just the client's state.
        assertTrue(stub.getConnections().isEmpty());
    }

    @Test
    public void reconnectsAndResubscribesByItself() throws Exception {
        connect("localSense-Json", false);
        param.setiReConnectInterval(100);
        client.connectToServer();
        // This consumes the first login. After close and reconnect, the four frames drained below
        // are the second login, the TAG subscribe, the GROUP subscribe and the GROUP unsubscribe.
        received();
        // 关闭后再连接，仍自动重连
        client.closeWebSocket();
        client.connectToServer();
        List<String> ids = Collections.singletonList("7");
        List<String> groups = Collections.singletonList("G1");
        client.subInfo(LsSubscribeDataEnum.TAG, ids);
        client.subInfo(LsSubscribeDataEnum.GROUP, groups);
        client.unsubInfo(LsSubscribeDataEnum.GROUP, groups);
        for (int i = 0; i < 4; i++) {
            received();
        }

        // Restarting on the same port forces the client to reconnect on its own. It must then send
        // a login, followed by replays of only the subscriptions still held, here just TAG 7.
        stub.stop();
        startStub(param.getPort());
        assertArrayEquals(login(), (byte[]) received());
        assertArrayEquals(Codec.encodeSubscribe(true, LsSubscribeDataEnum.TAG, ids, LsServerEnum.LOCALSENSE), (byte[]) received());
        // 已取消的订阅不再重发
        assertNull(stub.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void subscribeAndUnsubscribeSendTheirFrames() throws Exception {
        connect("localSense-Json", false);
        List<String> tags = Arrays.asList("1", "2");
        List<String> groups = Collections.singletonList("G1");
        List<String> maps = Collections.singletonList("3");
        // 未连接时订阅，连接后发出
        assertFalse(client.subInfo(LsSubscribeDataEnum.TAG, tags));
        client.connectToServer();
        received();
        assertArrayEquals(Codec.encodeSubscribe(true, LsSubscribeDataEnum.TAG, tags, LsServerEnum.LOCALSENSE), (byte[]) received());

        assertTrue(client.subInfo(LsSubscribeDataEnum.GROUP, groups));
        assertArrayEquals(Codec.encodeSubscribe(true, LsSubscribeDataEnum.GROUP, groups, LsServerEnum.LOCALSENSE), (byte[]) received());
        assertTrue(client.subInfo(LsSubscribeDataEnum.MAP, maps));
        assertArrayEquals(Codec.encodeSubscribe(true, LsSubscribeDataEnum.MAP, maps, LsServerEnum.LOCALSENSE), (byte[]) received());
        // Each unsubscribe reuses the ids of its own subscribe, and its frame must equal
        // encodeSubscribe with the flag false.
        for (LsSubscribeDataEnum type : new LsSubscribeDataEnum[]{LsSubscribeDataEnum.TAG, LsSubscribeDataEnum.GROUP, LsSubscribeDataEnum.MAP}) {
            List<String> ids = type == LsSubscribeDataEnum.TAG ? tags : type == LsSubscribeDataEnum.GROUP ? groups : maps;
            assertTrue(client.unsubInfo(type, ids));
            assertArrayEquals(Codec.encodeSubscribe(false, type, ids, LsServerEnum.LOCALSENSE), (byte[]) received());
        }
    }

    @Test
    public void statisticsSubscribeAndPublish() throws Exception {
        // Under the statistics protocol, subscriptions go out as protobuf MessageSubscribe
        // messages carrying the device id, the message type and a cancel flag. That is why the
        // frame is parsed here rather than compared byte for byte.
        connect("localSense-Statistics", true);
        assertTrue(client.subInfo(MessageType.ONLINECOUNT, 5));
        TgstatisticspbMessageSub.MessageSubscribe sub = TgstatisticspbMessageSub.MessageSubscribe.parseFrom((byte[]) received());
        assertEquals(5, sub.getDeviceId());
        assertEquals(MessageType.ONLINECOUNT, sub.getMessageType());
        assertFalse(sub.getCancel());
        assertTrue(client.unsubInfo(MessageType.AREALIST, 6));
        sub = TgstatisticspbMessageSub.MessageSubscribe.parseFrom((byte[]) received());
        assertEquals(6, sub.getDeviceId());
        assertTrue(sub.getCancel());

        // The stub wraps these opaque bytes in a MessagePublish. The client must parse the data
        // field as MessageAreaList because the type is AREALIST. The test checks the parsed
        // message serializes back to the same bytes and arrives as [message, type].
        ByteString payload = ByteString.copyFrom(new byte[]{0x08, 0x2A});
        stub.broadcast(TgstatisticspbMessagePub.MessagePublish.newBuilder()
                .setMessageType(MessageType.AREALIST).setData(payload).build().toByteArray());
        List<?> got = (List<?>) next();
        assertTrue(got.get(0) instanceof TgstatisticspbMessageAreaList.MessageAreaList);
        assertEquals(payload, ((TgstatisticspbMessageAreaList.MessageAreaList) got.get(0)).toByteString());
        assertEquals(MessageType.AREALIST, got.get(1));
    }

    @Test
    public void tagVideoTraceRequestAndResponse() throws Exception {
        connect("localSense-Json", true);
        assertTrue(client.tagVideoTrace(7, true));
        // The tag id and the track flag travel as JSON strings.
        assertEquals("{\"localsense_video_request\":{\"tagid\":\"7\",\"track\":\"true\"}}", received());
        stub.broadcast("{\"localsense_video_response\":{\"tagid\":7,\"streamtype\":\"rtsp\",\"vidoes\":[\"v1\",\"v2\"]}}");
        LsVideoInfo info = (LsVideoInfo) next();
        assertEquals(7, info.getTagId());
        assertEquals("rtsp", info.getStreamType());
        assertEquals(Arrays.asList("v1", "v2"), info.getVideos());

        // The client reads the protocol from the shared param on every call. Switching it to
        // statistics makes both tag commands return false without sending anything.
        param.setProtocol("localSense-Statistics");
        assertFalse(client.tagVideoTrace(7, true));
        assertFalse(client.tagShakeAndVibrate(7, true, LsTagControlEnum.VIBRATE));
        // 关闭后不再发送
        param.setProtocol("localSense-Json");
        // Restoring the Json protocol first makes sure the false results below come from the
        // closed socket alone.
        client.closeWebSocket();
        assertFalse(client.tagVideoTrace(7, true));
        assertFalse(client.tagShakeAndVibrate(7, true, LsTagControlEnum.VIBRATE));
    }

    @Test
    public void tagShakeAndVibrateSendsConfRequests() throws Exception {
        connect("localSense-Json", true);
        // The test pins this mapping: true gives "enable" and false gives "disable"; VIBRATE gives
        // "tagshake", BEEP gives "tagvibrate" and VIBRATE_BEEP gives "tagvibrateandshake".
        String request = "{\"localsense_conf_request\":{\"tagid\":\"9\",\"conf_value\":\"%s\",\"conf_type\":\"%s\"}}";
        assertTrue(client.tagShakeAndVibrate(9, true, LsTagControlEnum.VIBRATE));
        assertEquals(String.format(request, "enable", "tagshake"), received());
        assertTrue(client.tagShakeAndVibrate(9, false, LsTagControlEnum.BEEP));
        assertEquals(String.format(request, "disable", "tagvibrate"), received());
        assertTrue(client.tagShakeAndVibrate(9, true, LsTagControlEnum.VIBRATE_BEEP));
        assertEquals(String.format(request, "enable", "tagvibrateandshake"), received());
    }

    /** A frame: header, type, the fields big-endian (String as UTF-16), CRC and tail */
    private static byte[] frame(int header, int type, Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One 8-byte scratch buffer serves every numeric field, so the largest field handled is a
        // long.
        ByteBuffer blob = ByteBuffer.allocate(8);
        // out.write keeps only the low 8 bits, so the header goes out high byte first and the type
        // as one byte.
        out.write(header >> 8);
        out.write(header);
        out.write(type);
        for (Object field : fields) {
            blob.clear();
            if (field instanceof Long) {
                blob.putLong((Long) field);
            } else if (field instanceof Integer) {
                blob.putInt((Integer) field);
            } else if (field instanceof Short) {
                blob.putShort((Short) field);
            } else if (field instanceof Byte) {
                blob.put((Byte) field);
            } else {
                // Strings and byte arrays are written raw, with no length prefix. Callers
                // therefore pass the length as a separate field beforehand; for example, (byte) 4
                // precedes "OK" because UTF-16BE gives 2 bytes per character.
                byte[] bytes = field instanceof String ? ((String) field).getBytes(StandardCharsets.UTF_16BE) : (byte[]) field;
                out.write(bytes, 0, bytes.length);
            }
            // After clear(), the position is 0 for String and byte[] fields, so this writes
            // nothing extra for them.
            out.write(blob.array(), 0, blob.position());
        }
        // CRC (the decoders don't read it) and tail
        out.write(0);
        out.write(0);
        out.write(0xAA);
        out.write(0xBB);
        return out.toByteArray();
    }

    private void push(byte[] frame, String expected) throws InterruptedException {
        // If the frame produced no callback, next() returns null after 5 s and the assertion
        // fails.
        stub.broadcast(frame);
        assertEquals(expected, next());
    }

    @Test
    public void pushedFramesReachTheCallbackDecoded() throws Exception {
        connect("localSense-Json", true);
        byte b1 = 1;
        push(frame(0xCC5F, 0x66, b1, 101, 1600000000000L, (byte) 4, "OK"),
                "IOT LsIOTData{tagNum=1, tagIOTDataList=[TagIOTData{tagId=101, timestamp=1600000000000, message='OK'}]}");
        // This one array is reused for types 0x81, 0xB5 and 0xB4, so the same raw integers show
        // how each type scales coordinates. Under 0x81, the int 1234 prints as x=12.3399999, -5678
        // as y=-56.78 and short 150 as z=1.5.
        Object[] pos = {b1, 101, 1234, -5678, (short) 150, (byte) 2, (byte) 80, (byte) 0x11, 1600000000, (byte) 3, b1, 7L};
        push(frame(0xCC5F, 0x81, pos), "POS [LsTagPosition{tagId=101, x=12.3399999, y=-56.78, z=1.5, mapId=2, batPer=80, "
                + "bSleep=true, bCharge=true, floorNo=3, timestamp=1600000000, indicator=1, geoGraphicCoord=false, globalGraphicCoord=false, activityAreaId=7}]");
        push(frame(0xCC5F, 0x85, b1, 101, (byte) 80, b1), "CAP [LsTagBattery{tagId=101, batteryPercent=80, chargeStatus=1}]");
        push(frame(0xCC5F, 0x87, b1, 11, b1, 100, 200, (short) 300, (byte) 2),
                "BASE [LsBaseStatus{baseId=11, status=1, x=1.0, y=2.0, z=3.0, mapId=2}]");
        // 心率以外的扩展类型，以及帧头错误的帧，不回调
        stub.broadcast(frame(0xCC5F, 0x88, 101, (short) 10, (byte) 0xD6, (byte) 72, 5L));
        stub.broadcast(frame(0xCC5E, 0x85, b1, 101, (byte) 80, b1));
        push(frame(0xCC5F, 0x88, 101, (short) 10, (byte) 0xD5, (byte) 72, 5L),
                "EXTRADATA LsTagHeartRate{tagId=101, value=72, timestamp=5, extendType=213}");
        // The area name occupies a 34-byte field: "Zone A" fills 12 bytes and zeros pad the rest.
        // The output shows 'Zone A', so the decoder drops the padding. The zero arrays fill fields
        // that do not appear in the printed alarm.
        push(frame(0xCC5F, 0x89, (byte) 3, 101, 5L, 21L, 100, 200, new byte[30], Arrays.copyOf("Zone A".getBytes(StandardCharsets.UTF_16BE), 34),
                99L, new byte[19], (short) 2, new byte[10], (byte) 2, (short) 6, "SOS"),
                "ALARM LsExtendAlarm{alarmType=3, tagId=101, timestamp=5, areaId=21, x=1.0, y=2.0, areaName='Zone A', alarmId=99, mapId=2, infoDesc='SOS'}");
        // Fields in wire order: totalFrame and curFrame as shorts, the region count, area 21 as a
        // long, then a length-prefixed "R1" and the tag count. Next come tag 101 as an int,
        // length-prefixed "T1" and "G1", the status, inTime and outTime as longs and duration as
        // an int. The trailing int 0 does not appear in the output.
        push(frame(0xCC5F, 0xA1, (short) 1, (short) 1, b1, 21L, (byte) 4, "R1", (short) 1,
                101, (byte) 4, "T1", (byte) 4, "G1", b1, 10L, 20L, 10, 0),
                "AREASTA LsRegionStatistics{totalFrame=1, curFrame=1, regCount=1, stInfos=[LsRegionSTInfo{areaId=21, areaName='R1', tagCount=1, "
                + "tagInfoList=[LsRegionTagInfo{tagId=101, tagName='T1', groupName='G1', status=1, inTime=10, outTime=20, duration=10}]}]}");
        push(frame(0xCC5F, 0xB1, (short) 1, (short) 1, (short) 5, (short) 2, b1, (short) 2, (byte) 4, "M2", (short) 1, 101, (short) 0),
                "TAGNUM LsTagStatistics{totalFrame=1, curFrame=1, totalTagCount=5, onlineTagCount=2, "
                + "mapTagStatistics=[LsMapTagStatistics{mapId=2, mapName='M2', mapTagCount=1, tagIdList=[101]}]}");
        // Map id 2 travels as a short, and each name is preceded by its byte length.
        push(frame(0xCC5F, 0xB3, 101, (short) 4, "T1", 21L, (short) 4, "R1", (short) 2, (short) 4, "M2", b1, 5L),
                "AREAINOUT LsRegionInOut{tagId=101, tagName='T1', areaId=21, areaName='R1', mapId=2, mapName='M2', status=1, timestamp=5}");
        // Type 0xB5 scales coordinates the same way as 0x81 but sets globalGraphicCoord.
        push(frame(0xCC5F, 0xB5, pos), "POS [LsTagPosition{tagId=101, x=12.3399999, y=-56.78, z=1.5, mapId=2, batPer=80, "
                + "bSleep=true, bCharge=true, floorNo=3, timestamp=1600000000, indicator=1, geoGraphicCoord=false, globalGraphicCoord=true, activityAreaId=7}]");
        // Under 0xB4 the same raw ints are scaled down 10^5 times further than under 0x81 (-5678
        // gives -5.678E-4 instead of -56.78), and geoGraphicCoord is set. The larger x value makes
        // that scale visible in the first field.
        pos[2] = 1161234560;
        push(frame(0xCC5F, 0xB4, pos), "POS [LsTagPosition{tagId=101, x=116.1234559, y=-5.678E-4, z=1.5E-5, mapId=2, batPer=80, "
                + "bSleep=true, bCharge=true, floorNo=3, timestamp=1600000000, indicator=1, geoGraphicCoord=true, globalGraphicCoord=false, activityAreaId=7}]");
    }
}
