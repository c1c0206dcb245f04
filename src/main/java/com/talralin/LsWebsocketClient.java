/*
 * Wraps a Java-WebSocket client that connects to a positioning server, logs in and passes decoded
 * server frames to an LsWebsocketDataService callback. connectToServer opens the socket with the
 * configured sub-protocol. On open, WSClient sends the MD5-salted login and replays every stored
 * subscription. Incoming binary frames are decoded either as protobuf statistics or as
 * header-checked frames dispatched by type byte to Codec. A single background ReconnectThread
 * polls the socket state and calls connectToServer again while reconnecting is enabled.
 * closeWebSocket turns reconnecting off and stops that thread.
 */
package com.talralin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.sun.istack.NotNull;
import com.talralin.decode.Codec;
import com.talralin.enumerate.LsFrameEnum;
import com.talralin.enumerate.LsSubscribeDataEnum;
import com.talralin.enumerate.LsTagControlEnum;
import com.talralin.enumerate.LsWebsocketStateEnum;
import com.talralin.pojo.LsBaseStatus;
import com.talralin.pojo.LsExtendAlarm;
import com.talralin.pojo.LsIOTData;
import com.talralin.pojo.LsRegionInOut;
import com.talralin.pojo.LsRegionStatistics;
import com.talralin.pojo.LsTagBattery;
import com.talralin.pojo.LsTagExtendData;
import com.talralin.pojo.LsTagPosition;
import com.talralin.pojo.LsTagStatistics;
import com.talralin.pojo.LsVideoInfo;
import com.talralin.pojo.init.LsWebsocketParam;
import com.talralin.service.LsWebsocketDataService;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.Protocol;

import proto.TgstatisticspbEnum;
import proto.TgstatisticspbMessageAreaCount;
import proto.TgstatisticspbMessageAreaList;
import proto.TgstatisticspbMessageBuildCount;
import proto.TgstatisticspbMessageBuildList;
import proto.TgstatisticspbMessageGroupCount;
import proto.TgstatisticspbMessageOnlineCount;
import proto.TgstatisticspbMessagePub;
import proto.TgstatisticspbMessageSub;

public class LsWebsocketClient {

    /* -------------- Const Var ---------------- */
    // Inner logger var
    private static Logger logger = Logger.getLogger(LsWebsocketClient.class.getName());
    /* -------------- Const Var ---------------- */


    /* -------------- Public Method---------------- */
    /**
     * Get Sdk version
     * */
    public static String getVersion(){
        // Fixed literal; the reported SDK version changes only by editing this string.
        return "2.3.0";
    }

    /* -------------- Public Method---------------- */

    /* -------------- Var ---------------- */
    // Websocket client
    private WebSocketClient client;
    // Reconnect thread
    private Thread checkerThread = null;
    // Session info object
    private LsWebsocketParam param = null;
    /**
     * Callback object
     * Use this to get json message
     *         parsed LsIOTData ,LsTagPosition ,LsRegionStatistics ,LsTagStatistics
     *         LsRegionInOut, LsBaseStatus, LsTagBattery ,LsExtendAlarm, LsTagExtendData
     */
    private LsWebsocketDataService callback = null;
    // subscribe data
    private ConcurrentMap<LsSubscribeDataEnum, List<String>> subscribeData = new ConcurrentHashMap<LsSubscribeDataEnum, List<String>>();
    /* -------------- Var ---------------- */


    /**
     * Constructor
     * Fill the param ObjectLsWebsocketParam
     * */
    public LsWebsocketClient(@NotNull LsWebsocketDataService callback, @NotNull LsWebsocketParam param) {
        // Only stores the references; nothing connects until connectToServer is called.
        this.param = param;
        this.callback = callback;
    }

    /**
     * Connect to the server with LsWebsocketParam object param passed by
     * Client object
     * */
    public void connectToServer() {
        // Reconnecting is switched on before connecting, so a failed first attempt still starts
        // the checker thread below and is retried.
        param.setReConnect(true);
        String wsType = "";
        // SSLContext.setDefault changes the default context for the whole JVM, not just this
        // client.
        if (param.isWss()) {
            wsType = "wss://";
            try {
                // Use a TLSv1.2 context with the default trust settings
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                SSLContext.setDefault(sslContext);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else{
            wsType = "ws://";
        }

        try {
            /**
             *  Use Draft_6455 with the configured sub-protocol.
             * */
            Draft_6455 draft_6455 = new Draft_6455(Collections.emptyList(),
                    Collections.singletonList(new Protocol(param.getProtocol())));
            client = new WSClient(new URI(wsType + param.getServerIp() + ":" + param.getPort()),
                    draft_6455, new HashMap<String, String>(), 300, param.getProtocol());
            // Blocks until the handshake succeeds or fails, so on success onOpen has already sent
            // the login. Any exception is only logged, so this method never throws and the
            // reconnect thread can retry.
            client.connectBlocking();
        } catch (Exception e) {
            logger.warning("WS connect2server exception " + e.getMessage());
        }
        // Only one checker thread is created: when ReconnectThread itself calls connectToServer,
        // checkerThread is already set and no second thread starts.
        if (param.isReConnect() && checkerThread == null) {
            checkerThread = new Thread(new ReconnectThread());
            checkerThread.start();
        }
    }

    /**
     * Call this method when you want to close the connection to the server
     * explicitly
     * */
    public void closeWebSocket() {
        // Clearing client and the reconnect flag lets ReconnectThread exit on its null check. The
        // interrupt also wakes it if it is sleeping.
        if (client != null) {
            client.close();
            client = null;
            param.setReConnect(false);
            checkerThread.interrupt();
            checkerThread = null;
        }
    }

    /**
     * Subscribe data by different range
     *
     * @param type
     *         Subscribe type
     * @param data
     *         Subscribe target id
     *
     * @return true if the request was sent; otherwise whether reconnecting is enabled.
     * */
    public boolean subInfo(LsSubscribeDataEnum type, List<String> data) {
        // Stored before sending so the subscription is replayed by onOpen after any later
        // (re)connect, even if it cannot be sent now.
        subscribeData.put(type, data);
        if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN) {
            // Sends the list just stored for this type. The return value is true after sending;
            // otherwise it mirrors isReConnect, which stays true from connectToServer until
            // closeWebSocket.
            client.send(Codec.encodeSubscribe(true, type, subscribeData.get(type), param.getServerType()));
            return true;
        }

        /**
         * if there isn't a connect, the subscription is resent when the connection opens.
         * */
        return param.isReConnect();
    }

    /**
     * Unsubscribe data by different range
     *
     * @param type
     *         Subscribe type
     * @param data
     *         Subscribe target id
     *
     * @return true if the request was sent; otherwise whether reconnecting is enabled.
     * */
    public boolean unsubInfo(LsSubscribeDataEnum type, List<String> data) {
        // Removed first so a reconnect will not resubscribe it. The cancel request carries the
        // caller's list, not the stored one.
        subscribeData.remove(type);
        if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN) {
            client.send(Codec.encodeSubscribe(false, type, data, param.getServerType()));
            return true;
        }

        return param.isReConnect();
    }

    /**
     * statistics subscribe
     * */
    public boolean subInfo(TgstatisticspbEnum.MessageType type, long id){
        // Unlike the list-based overload, nothing is recorded here, so onOpen does not resend this
        // statistics subscription after a reconnect.
        if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN){
            TgstatisticspbMessageSub.MessageSubscribe msgSubscribe =
                    TgstatisticspbMessageSub.MessageSubscribe.newBuilder().setDeviceId(id)
                            .setMessageType(type)
                            .setCancel(false).build();
            // The MessageSubscribe protobuf is sent as a raw binary frame, with cancel=false
            // meaning subscribe.
            client.send(msgSubscribe.toByteArray());
            return true;
        }

        return param.isReConnect();
    }

    /**
     * statistics unsubscribe
     * */
    public boolean unsubInfo(TgstatisticspbEnum.MessageType type, long id){
        if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN){
            TgstatisticspbMessageSub.MessageSubscribe msgSubscribe =
                    TgstatisticspbMessageSub.MessageSubscribe.newBuilder().setDeviceId(id)
                            .setMessageType(type)
                            .setCancel(true).build();
            // Same message as the statistics subscribe, with cancel=true.
            client.send(msgSubscribe.toByteArray());
            return true;
        }

        return param.isReConnect();
    }

    /**
     * 追踪视频
     *
     * @param tagid 标签id
     * @param track 是否追踪视频
     *
     * @return 追踪成功true
     * */
    public boolean tagVideoTrace(long tagid, boolean track){
        // Only the "localSense-Json" sub-protocol accepts this JSON command; any other protocol
        // returns false without sending.
        if(!"localSense-Json".equals(param.getProtocol())){
            return false;
        }
       if(client == null || client.getReadyState() != WebSocket.READYSTATE.OPEN){
           return false;
       }
       try {
           // For example, tagid 42 with track true gives
           // {"localsense_video_request":{"tagid":"42","track":"true"}}. Both values are sent as
           // quoted strings. The answer arrives later as a text frame and is handled in
           // onMessage(String).
           String data = String.format("{\"localsense_video_request\":{\"tagid\":\"%d\",\"track\":\"%s\"}}"
                   , tagid, track);
           client.send(data);
           return true;
       } catch (Exception e) {
           return false;
       }
    }

    /**
     * 手表震动和报警
     *
     * @param tagid 标签ID
     * @param switched 开，关开关
     * @param controlType 控制类型，LsTagControlEnum
     *
     * @return 操作成功true
     * */
    public boolean tagShakeAndVibrate(long tagid, boolean switched, LsTagControlEnum controlType){
        if(!"localSense-Json".equals(param.getProtocol())){
            return false;
        }
        if(client == null || client.getReadyState() != WebSocket.READYSTATE.OPEN){
            return false;
        }
        // This default command is used when controlType matches neither case below.
        String cmd = "tagvibrateandshake";
        String sw = switched ? "enable" : "disable";

        // VIBRATE maps to "tagshake" and BEEP to "tagvibrate". For example, tagid 7, switched
        // false, BEEP sends conf_value "disable" with conf_type "tagvibrate".
        switch(controlType){
            case VIBRATE:
                cmd = "tagshake";
                break;
            case BEEP:
                cmd = "tagvibrate";
                break;
        }

        String data = String.format("{\"localsense_conf_request\":{\"tagid\":\"%d\",\"conf_value\":\"%s\",\"conf_type\":\"%s\"}}"
                , tagid, sw, cmd);
        try {
            client.send(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reconnect thread, when ws is breaked will entry this thread and reply again
     * */
    private class ReconnectThread implements Runnable {

        @Override
        public void run() {
            // The loop ends in four ways: an interrupt seen here, an interrupt thrown during
            // sleep, a null client, or any other sleep exception.
            while (true) {
                if (Thread.interrupted()) {
                    break;
                }
                try {
                    // Waits the configured interval before each check, so the first check happens
                    // one interval after the thread starts.
                    Thread.sleep(param.getiReConnectInterval());
                } catch (Exception e) {
                    logger.warning("WS ReconnectThread exception" + e.getMessage());
                    break;
                }
                // If connection is closed explicitly, then return
                if (client == null) {
                    break;
                }
                // When websocket state isn't OPEN, then reconnect
                // And OPEN meaning is that the connection is ready and open for communication
                WebSocket.READYSTATE state = client.getReadyState();
                // Any state but OPEN (connecting, closing, closed) counts as broken.
                // connectToServer runs on this thread and blocks in connectBlocking, so checks
                // never overlap.
                if (!state.equals(WebSocket.READYSTATE.OPEN)) {
                    logger.warning("ws state is not open");
                    // try to close current client instance
                    client.close();
                    // try to reconnect
                    connectToServer();
                }
            }
        }
    }

    /**
     * Inner class to create a WebSocketClient object to handle the connection
     * */
    private class WSClient extends WebSocketClient {

        // 消息协议类型: localSense-json
        private String protocol;

        /**
         * Constructor
         *
         * @param serverUri
         *         Websocket Server address
         * */
        public WSClient(URI serverUri) {
            // Leaves protocol null, so binary frames always take the framed path in
            // onMessage(ByteBuffer).
            super(serverUri);
        }

        public WSClient(URI serverUri, Draft protocolDraft) {
            super(serverUri, protocolDraft);
        }

        /**
         * The only constructor used by connectToServer. The protocol value decides whether binary
         * frames are parsed as protobuf.
         */
        public WSClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout, String protocol) {
            super(serverUri, protocolDraft, httpHeaders, connectTimeout);
            this.protocol = protocol;
        }

        /**
         *  If open a connect ,send user auth info
         * */
        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            // The CONNECTED callback is fired before login, so the callback cannot assume
            // authentication has finished.
            logger.warning("ws connect2server success with param " + param.toString());
            callback.onWebsocketState(LsWebsocketStateEnum.CONNECTED);
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // The password hash is md5hex(md5hex(password) + salt). "%032x" left-pads with
                // zeros, because BigInteger drops leading zero bytes; a digest starting 0x00 would
                // otherwise give fewer than 32 hex characters.
                String pwd = String.format("%032x", new BigInteger(1, md5.digest(param.getPassword().getBytes())));
                pwd = pwd + param.getSalt();
                pwd = String.format("%032x", new BigInteger(1, md5.digest(pwd.getBytes())));
                byte[] data = Codec.encodeUserPwd(param.getUserName(), pwd);
                // Login is sent before the replayed subscriptions, in the same callback, so the
                // server sees credentials first.
                send(data);

                // Resend subscribes, mainly in order to prevent reconnect
                for (LsSubscribeDataEnum type : subscribeData.keySet()) {
                    send(Codec.encodeSubscribe(true, type, subscribeData.get(type), param.getServerType()));
                }
            } catch (Exception e) {
                logger.warning("ws authenticated exception " + e.getMessage());
            }
        }

        /**
         * If revice text message
         * * */
        @Override
        public void onMessage(String message) {
            try {
                // Only text frames holding "localsense_video_response" are used; any other JSON is
                // ignored, and parse errors are just printed.
                JSONObject obj = JSONObject.parseObject(message);
                Object resp = obj.get("localsense_video_response");
                if(resp != null) {
                    String result = resp.toString();
                    // These replacements apply to the whole JSON text, keys and values alike. They
                    // rename the server's keys to the names LsVideoInfo is mapped by.
                    result = result.replaceAll("tagid", "tagId");
                    result = result.replaceAll("streamtype", "streamType");
                    result = result.replaceAll("vidoes", "videos");
                    LsVideoInfo response = JSONObject.toJavaObject(JSON.parseObject(result), LsVideoInfo.class);
                    callback.onTrackTagVideoChanged(response);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Receives binary data from server.
         * The data returned by the server generally conforms to the data structure defined by the protocol.
         *
         * @param blob
         *         Binary data
         * */
        @Override
        public void onMessage(ByteBuffer blob) {
            // In statistics mode the whole backing array is parsed as one protobuf message,
            // bypassing the header and tail checks.
            if("localSense-Statistics".equals(protocol)){
                analysisProtobufMessage(blob.array());
                return;
            }
            // Reads the first two bytes as an unsigned 16-bit value and advances the position by
            // two; for example, bytes CC 5F give 0xCC5F.
            int header = blob.getShort() & 0XFFFF;
            int tail = (blob.get(blob.capacity() - 2) & 0XFF) * 0x00100 + (blob.get(blob.capacity() - 2) & 0XFF);
            // A frame is dropped only when both checks fail; a matching header or a matching tail
            // alone is enough to keep it.
            if (header != 0XCC5F && tail != 0XAABB) {
                return;
            }
            // The byte right after the header selects the decoder. Each Codec decoder then reads
            // from the buffer's current position.
            int frameType = blob.get() & 0XFF;
            switch (frameType) {
                case 0X66:  // IOT
                    LsIOTData iotData = Codec.decodeIOTData(blob, param.getServerType());
                    callback.onDataInfo(iotData, LsFrameEnum.IOT);
                    break;
                case 0X81:  // POS
                    List<LsTagPosition> poses = Codec.decodePos(blob, param.getServerType());
                    callback.onDataInfo(poses, LsFrameEnum.POS);
                    break;
                case 0X85:  // BAT
                    List<LsTagBattery> batteries = Codec.decodeBattery(blob, param.getServerType());
                    callback.onDataInfo(batteries, LsFrameEnum.CAP);
                    break;
                case 0X87:  // STA
                    List<LsBaseStatus> baseStatuses = Codec.decodeBaseStatus(blob);
                    callback.onDataInfo(baseStatuses, LsFrameEnum.BASE);
                    break;
                case 0X88:  // HR
                    LsTagExtendData heartRate = Codec.decodeHeartRate(blob, param.getServerType());
                    // Heart-rate frames whose extend type is not 0XD5 are dropped without any
                    // callback.
                    if (heartRate.getExtendType() != 0XD5) return;
                    callback.onDataInfo(heartRate, LsFrameEnum.EXTRADATA);
                    break;
                case 0X89:  // ALM
                    LsExtendAlarm alarm = Codec.decodeExtendAlarm(blob, param.getServerType());
                    callback.onDataInfo(alarm, LsFrameEnum.ALARM);
                    break;
                case 0XA1:  // TaC
                    LsRegionStatistics regionStatistics = Codec.decodeRegionStatistics(blob, param.getServerType());
                    callback.onDataInfo(regionStatistics, LsFrameEnum.AREASTA);
                    break;
                case 0XB1:  // PaC
                    LsTagStatistics tagStatistics = Codec.decodeTagStatistics(blob, param.getServerType());
                    callback.onDataInfo(tagStatistics, LsFrameEnum.TAGNUM);
                    break;
                case 0XB3:  // TAaLOUT
                    LsRegionInOut regionInOut = Codec.decodeRegionInOut(blob, param.getServerType());
                    callback.onDataInfo(regionInOut, LsFrameEnum.AREAINOUT);
                    break;
                case 0XB4:  // TAGPOS
                    List<LsTagPosition> geoPoses = Codec.decodePos(blob, param.getServerType());
                    for(LsTagPosition tPosInfo : geoPoses){
                        // Raw integers are scaled down by 100000, e.g. a raw x of 12345678 becomes
                        // 123.45678, and the positions are marked as geographic.
                        tPosInfo.setX(tPosInfo.getX() / 100000.0);
                        tPosInfo.setY(tPosInfo.getY() / 100000.0);
                        tPosInfo.setZ(tPosInfo.getZ() / 100000.0);
                        tPosInfo.setGeoGraphicCoord(true);
                    }
                    callback.onDataInfo(geoPoses, LsFrameEnum.POS);
                    break;
                case 0XB5:  // TAGPOS_GPS
                    List<LsTagPosition> gpsPoses = Codec.decodePos(blob, param.getServerType());
                    for(LsTagPosition tPosInfo : gpsPoses){
                        // These positions keep their raw values and only get the global-coordinate
                        // flag. They are reported under the same POS frame type as the other
                        // position frames.
                        tPosInfo.setGlobalGraphicCoord(true);
                    }
                    callback.onDataInfo(gpsPoses, LsFrameEnum.POS);
                    break;
                default:
                    // Unknown frame types are dropped after printing a separator line.
                    System.out.println(" ----------------------------------------------------");
                    break;
            }
        }

        /**
        * @Description:    解析protobuffer消息
        * @Param:  bytes
        * @return:  void
        */
        public void analysisProtobufMessage(byte[] bytes){
            try{
                // The MessagePublish envelope carries the type and a nested data payload. The
                // payload is parsed again with the message class that matches the type.
                TgstatisticspbMessagePub.MessagePublish response = TgstatisticspbMessagePub.MessagePublish.parseFrom(bytes);
                ByteString data = response.getData();
                switch (response.getMessageType()){
                    case ONLINECOUNT:
                        TgstatisticspbMessageOnlineCount.MessageOnlineCount onlineCount = TgstatisticspbMessageOnlineCount.MessageOnlineCount.parseFrom(data);
                        callback.onStatisticsDataInfo(onlineCount, TgstatisticspbEnum.MessageType.ONLINECOUNT);
                        break;
                    case GROUPCOUNT:
                        TgstatisticspbMessageGroupCount.MessageGroupCount groupCount = TgstatisticspbMessageGroupCount.MessageGroupCount.parseFrom(data);
                        callback.onStatisticsDataInfo(groupCount, TgstatisticspbEnum.MessageType.GROUPCOUNT);
                        break;
                    case AREACOUNT:
                        TgstatisticspbMessageAreaCount.MessageAreaCount areaCount = TgstatisticspbMessageAreaCount.MessageAreaCount.parseFrom(data);
                        callback.onStatisticsDataInfo(areaCount, TgstatisticspbEnum.MessageType.AREACOUNT);
                        break;
                    case BUILDCOUNT:
                        TgstatisticspbMessageBuildCount.MessageBuildCount buildCount = TgstatisticspbMessageBuildCount.MessageBuildCount.parseFrom(data);
                        callback.onStatisticsDataInfo(buildCount, TgstatisticspbEnum.MessageType.BUILDCOUNT);
                        break;
                    case AREALIST:
                        TgstatisticspbMessageAreaList.MessageAreaList areaList = TgstatisticspbMessageAreaList.MessageAreaList.parseFrom(data);
                        callback.onStatisticsDataInfo(areaList, TgstatisticspbEnum.MessageType.AREALIST);
                        break;
                    case BUILDLIST:
                        TgstatisticspbMessageBuildList.MessageBuildList buildList = TgstatisticspbMessageBuildList.MessageBuildList.parseFrom(data);
                        callback.onStatisticsDataInfo(buildList, TgstatisticspbEnum.MessageType.BUILDLIST);
                        break;
                    // Message types without a case are silently ignored.
                    default:
                }
            } catch (IOException e) {
                // Parse failures (protobuf parsing throws an IOException subtype) are logged with
                // the stack trace, and the frame is dropped.
                logger.log(Level.WARNING, "error ---- " + e.getMessage(), e);
            }
        }


        /**
         * When websocket connection closed
         *
         * @param code
         *      Close code
         * @param reason
         *      Close reason
         * @param remote
         *      Link initiator
         * */
        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Only reports the state. Reconnection is left to ReconnectThread, which notices the
            // non-OPEN state on its next poll.
            callback.onWebsocketState(LsWebsocketStateEnum.CLOSED);
        }

        /**
         * When connecting to remote websocket error
         *
         * @param e
         *  Exception
         * */
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            logger.warning("error ---- " + e.getMessage());
            // Reports ERROR to the callback after logging. Recovery still relies on the reconnect
            // thread's polling.
            callback.onWebsocketState(LsWebsocketStateEnum.ERROR);
        }
    }

}
