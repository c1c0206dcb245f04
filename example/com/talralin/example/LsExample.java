/*
 * Runs a console client that connects to a positioning server, optionally subscribes to tags and
 * prints every callback until input arrives. main builds an LsWebsocketParam from positional
 * arguments and passes it, with a new LsExample as the callback sink, to LsWebsocketClient. It
 * then connects, subscribes, blocks on stdin and closes.
 */
package com.talralin.example;

import com.talralin.LsWebsocketClient;
import com.talralin.enumerate.LsFrameEnum;
import com.talralin.enumerate.LsServerEnum;
import com.talralin.enumerate.LsSubscribeDataEnum;
import com.talralin.enumerate.LsWebsocketStateEnum;
import com.talralin.pojo.LsVideoInfo;
import com.talralin.pojo.init.LsWebsocketParam;
import com.talralin.service.LsWebsocketDataService;

import java.util.Arrays;

import proto.TgstatisticspbEnum;

/**
 * 示例：连接服务器，订阅标签，打印收到的数据，输入一行后断开
 * 参数：serverIp port protocol LOCALSENSE|BLUEIOT ws|wss userName password salt [tagId ...]
 */
public class LsExample implements LsWebsocketDataService {

    @Override
    public void onWebsocketState(LsWebsocketStateEnum state) {
        System.out.println("state: " + state);
    }

    @Override
    public void onDataInfo(Object data, LsFrameEnum frameType) {
        System.out.println(frameType + ": " + data);
    }

    @Override
    public void onStatisticsDataInfo(Object data, TgstatisticspbEnum.MessageType messageType) {
        System.out.println(messageType + ": " + data);
    }

    @Override
    public void onTrackTagVideoChanged(LsVideoInfo videoInfo) {
        System.out.println("video: " + videoInfo);
    }

    public static void main(String[] args) throws Exception {
        LsWebsocketParam param = new LsWebsocketParam();
        // Arguments are read by fixed index, so fewer than eight throw
        // ArrayIndexOutOfBoundsException, and a non-numeric port makes parseInt throw
        // NumberFormatException.
        param.setServerIp(args[0]);
        param.setPort(Integer.parseInt(args[1]));
        param.setProtocol(args[2]);
        // valueOf needs the exact constant name, so "blueiot" throws IllegalArgumentException;
        // this setter also changes the static type that decides how tag ids print.
        param.setServerType(LsServerEnum.valueOf(args[3]));
        param.setWss("wss".equals(args[4]));
        param.setUserName(args[5]);
        param.setPassword(args[6]);
        param.setSalt(args[7]);

        LsWebsocketClient client = new LsWebsocketClient(new LsExample(), param);
        client.connectToServer();
        if (args.length > 8) {
            // Every argument from the ninth on is passed as a tag id, so "a b" there subscribes
            // two tags.
            client.subInfo(LsSubscribeDataEnum.TAG, Arrays.asList(args).subList(8, args.length));
        }
        System.in.read();
        client.closeWebSocket();
    }
}
