/*
 * Stand-in for the LocalSense positioning server, which can't be had here.
 * It accepts the SDK's sub-protocols on 127.0.0.1, prints and keeps what a client sends,
 * and sends each line of its standard input to every client: hex digits as one binary
 * message, a line starting with '{' as one text message. It makes up no data of its own.
 */
package com.talralin.stubs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class LsServerStub extends WebSocketServer {

    // What clients sent: byte[] for binary messages, String for text ones
    public final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
    // Counted down once the port is bound
    public final CountDownLatch started = new CountDownLatch(1);

    public LsServerStub(int port) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(new Draft_6455(
                Collections.emptyList(), Arrays.<IProtocol>asList(new Protocol("localSense-Json"), new Protocol("localSense-Statistics")))));
        setReuseAddr(true);
    }

    /**
     * Serve wss with the key in a JKS keystore
     */
    public void useKeystore(String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        // TLSv1.2, as the client asks: Java-WebSocket 1.3.9's SSL channel can stall in a TLS 1.3 handshake
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
    }

    /**
     * Send one line to every client: a JSON text, or hex digits as binary
     */
    public void sendLine(String line) {
        line = line.trim();
        if (line.startsWith("{")) {
            broadcast(line);
        } else if (!line.isEmpty()) {
            String hex = line.replace(" ", "");
            byte[] bytes = new BigInteger("1" + hex, 16).toByteArray();
            broadcast(Arrays.copyOfRange(bytes, bytes.length - hex.length() / 2, bytes.length));
        }
    }

    @Override
    public void onStart() {
        System.out.println("LsServerStub listening on " + getAddress());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("open " + conn.getRemoteSocketAddress() + " " + handshake.getFieldValue("Sec-WebSocket-Protocol"));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("close " + code + " " + reason);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("text " + message);
        received.add(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        System.out.println("binary " + hex);
        received.add(bytes);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    /**
     * Usage: port [keystore password]
     */
    public static void main(String[] args) throws Exception {
        LsServerStub server = new LsServerStub(Integer.parseInt(args[0]));
        if (args.length > 2) {
            server.useKeystore(args[1], args[2]);
        }
        server.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            server.sendLine(line);
        }
        server.stop();
    }
}
