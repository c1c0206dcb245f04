/*
 * Collects the connection settings a client needs: address, port, credentials, subprotocol, server
 * type, TLS flag and reconnect policy. Besides the per-instance fields, it keeps one static server
 * type that the data classes' toString methods read to choose how tag ids print. That static value
 * is shared across the whole process.
 */
package com.talralin.pojo.init;

import com.talralin.enumerate.LsServerEnum;

/**
 * 连接参数
 */
public class LsWebsocketParam {

    // 当前服务器类型，供各数据对象的toString使用
    public static LsServerEnum serverEnum = LsServerEnum.LOCALSENSE;

    private String serverIp;
    private int port;
    private String userName;
    private String password;
    private String salt;
    private String protocol = "localSense-Json";//子协议
    /**
     * Starts equal to the static default, so both agree until setServerType is called.
     */
    private LsServerEnum serverType = LsServerEnum.LOCALSENSE;
    private boolean wss;
    /**
     * Defaults to false, so reconnecting stays off unless it is enabled.
     */
    private boolean reConnect;
    private long iReConnectInterval = 5000;//重连间隔，毫秒

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public LsServerEnum getServerType() {
        return serverType;
    }

    public void setServerType(LsServerEnum serverType) {
        this.serverType = serverType;
        // Passing null stores null here too, and tag ids then print in decimal because the BLUEIOT
        // check fails.
        serverEnum = serverType;
    }

    public boolean isWss() {
        return wss;
    }

    public void setWss(boolean wss) {
        this.wss = wss;
    }

    public boolean isReConnect() {
        return reConnect;
    }

    public void setReConnect(boolean reConnect) {
        this.reConnect = reConnect;
    }

    public long getiReConnectInterval() {
        return iReConnectInterval;
    }

    public void setiReConnectInterval(long iReConnectInterval) {
        this.iReConnectInterval = iReConnectInterval;
    }

    @Override
    public String toString() {

        // password and salt are left out of this text; every other field is included.
        return "LsWebsocketParam{" +
                "serverIp='" + serverIp + '\'' +
                ", port=" + port +
                ", userName='" + userName + '\'' +
                ", protocol='" + protocol + '\'' +
                ", serverType=" + serverType +
                ", wss=" + wss +
                ", reConnect=" + reConnect +
                ", iReConnectInterval=" + iReConnectInterval +
                '}';
    }
}
