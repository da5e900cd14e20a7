// Stand-in for the hot-fix SDK's update server (not served): answers NetworkHelper.checkUpgrade on 127.0.0.1.
package com.taltevel.qao.hotfix.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Usage (test):
 *   UpdateServer server = UpdateServer.start(2, "2.0");        // 127.0.0.1, a free port
 *   System.setProperty("channel.url.ud", server.getUrl());     // ChannelReader.getUrl("ud")
 *   ... NetworkHelper.checkUpgrade(...) answers versionCode 2, versionName "2.0" ...
 *   server.getLastRequest();                                    // the JSON the app sent
 *   server.stop(); System.clearProperty("channel.url.ud");
 *
 * Protocol (NetworkHelper.postRequest): a POST whose body is the JSON request deflated, Base64
 * encoded, zero-padded to 16-byte blocks and AES-128/ECB encrypted (CryptoUtil, key from the
 * double 323893471.0286); the answer is the UpgradeInfo JSON encoded the same way.
 */
public class UpdateServer {
    private final HttpServer server;
    private final String answer;
    private volatile String lastRequest;

    private UpdateServer(int port, int versionCode, String versionName) throws IOException {
        answer = "{\"versionCode\":" + versionCode + ",\"versionName\":\""
                + versionName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int status = 200;
                try {
                    lastRequest = new String(decode(readAll(exchange.getRequestBody())), StandardCharsets.UTF_8);
                    body = encode(answer.getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    status = 400;
                    body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1 and a free port that offers the given version. */
    public static UpdateServer start(int versionCode, String versionName) throws IOException {
        return new UpdateServer(0, versionCode, versionName);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/update";
    }

    /** The last request's JSON text, null before the first. */
    public String getLastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private static CryptoUtil cipher() {
        CryptoUtil cryptoUtil = new CryptoUtil();
        cryptoUtil.setKey(CryptoUtil.parseKey(Long.toHexString(Double.doubleToLongBits(323893471.0286D))));
        return cryptoUtil;
    }

    private static byte[] encode(byte[] plain) throws IOException {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(deflated);
        out.write(plain);
        out.close();
        return cipher().encrypt(Base64Coder.encode(deflated.toByteArray()));
    }

    private static byte[] decode(byte[] data) throws IOException {
        CryptoUtil cryptoUtil = cipher();
        byte[] plain = new byte[data.length / 16 * 16];
        for (int i = 0; i < plain.length; i += 16) {
            byte[] block = new byte[16];
            System.arraycopy(data, i, block, 0, 16);
            System.arraycopy(cryptoUtil.decryptBlock(block), 0, plain, i, 16);
        }
        byte[] deflated = Base64Coder.decode(CryptoUtil.bytesToString(plain).trim());
        return readAll(new InflaterInputStream(new ByteArrayInputStream(deflated)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
