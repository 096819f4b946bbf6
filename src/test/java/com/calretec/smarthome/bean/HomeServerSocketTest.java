package com.calretec.smarthome.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calretec.smarthome.AppTest;
import com.calretec.wifi.ClientPreference;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** HomeServerSocket as the app uses it, against a server socket on 127.0.0.1 that plays the home server. */
public class HomeServerSocketTest extends AppTest {
    static final String MAC = "AABBCCDDEEFF", HEAD = "{\"account\":\"u@x.com\",\"mac\":\"" + MAC + "\",\"type\":6,";
    HomeServerSocket hss;
    ServerSocket server;
    Socket peer;

    /** Signs in as u@x.com with one plug stored in lower case, and takes the app's connection. */
    private String connect() throws IOException {
        hss = HomeServerSocket.getInstance();
        ClientPreference.getInstance(app).setCurrentAccount("u@x.com");
        DeviceInfo plug = new DeviceInfo();
        plug.setMac(MAC.toLowerCase());
        plug.setType(6);
        hss.addDevice(plug);
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(15000);
        hss.setServer("127.0.0.1", server.getLocalPort());
        peer = server.accept();
        peer.setSoTimeout(15000);
        return read();
    }

    private String read() throws IOException {
        byte[] buf = new byte[4096];
        int n = peer.getInputStream().read(buf);
        return new String(buf, 0, n, StandardCharsets.UTF_8).replace("\u0001", "");
    }

    private void send(String text) throws IOException {
        peer.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        peer.getOutputStream().flush();
    }

    @After
    public void closeServer() throws IOException {
        if (server != null) server.close();
    }

    @Test
    public void loginLineAndCommandsAreSentAsTheProtocolSays() throws Exception {
        assertEquals("u@x.com\tu@x.com\t\t" + MAC + "#1#", connect());
        idle(1500); // the send thread starts after the login line
        hss.switchDeviceStatus(MAC);
        assertEquals(MAC + "#2#1#", read());
        hss.syncModule(MAC, 3);
        assertEquals(MAC + "#98#3", read());
        hss.queryDevice(MAC, null);
        assertEquals("#999#" + MAC, read());
    }

    @Test
    public void eachKindOfReplyReachesTheDeviceOrItsCallback() throws Exception {
        connect();
        DeviceInfo plug = hss.getDeviceInfo(MAC);
        // a command result
        send(HEAD + "\"command\":[{\"id\":1,\"result\":1,\"param\":1}]}");
        waitFor("the plug on", plug::isOn);
        // a status query
        send(HEAD + "\"query\":[{\"host\":{\"is_on\":0,\"temperature\":24.5,\"online\":1,\"w220_quantity\":150}}]}");
        waitFor("the plug off", () -> !plug.isOn() && "24.5".equals(plug.getTemperature()));
        // a notify
        send(HEAD + "\"notify\":{\"w220_heartbeat\":[{\"temperature\":21.5,\"ison\":1,\"quantity\":150,\"power\":35,\"voltage\":230,\"power_alarm\":0}]}}");
        waitFor("the heartbeat", () -> plug.isOn() && "21.5".equals(plug.getTemperature()));
        // a sync module reply, split over two reads
        final int[] module = {-1};
        hss.setSyncModuleCallBack(new HomeServerSocket.iSyncModuleCallBack() {
            public void SyncModule(String mac, int nModule) { module[0] = nModule; }
            public void SyncW240Sensors(String mac, String sensors) { }
        });
        send(HEAD + "\"syncmodule\":0,\"queries\":[{\"delay\":{\"is_use\":1,");
        Thread.sleep(200);
        send("\"status\":1,\"on_delay\":30,\"off_delay\":0}}]}");
        waitFor("the delay", () -> module[0] == 0 && plug.getDelay() != null && plug.getDelay().getOn_delay() == 30);
        // a device query
        final String[] queried = new String[1];
        hss.queryDevice(MAC, new HomeServerSocket.IAuthorUiCallBack() {
            public void onQuery(String mac, int roles) { queried[0] = mac + "," + roles; }
            public void onDone() { }
            public void onGetNickname(String email, String nickName) { }
        });
        send(HEAD + "\"query_device\":\"" + MAC + "\",\"device_name\":\"Plug\",\"online\":1}");
        waitFor("the query answer", () -> (MAC + ",1").equals(queried[0]));
    }

    @Test
    public void aResetDeviceIsRemovedAndTheReaderGoesOn() throws Exception {
        connect();
        final String[] cleared = new String[1];
        hss.addClearCb((mac, name) -> cleared[0] = mac);
        DeviceInfo other = new DeviceInfo();
        other.setMac("AABBCCDDEE00");
        other.setType(6);
        hss.addDevice(other);
        send(HEAD + "\"clear_user\":1}");
        waitFor("the reset", () -> MAC.equals(cleared[0]));
        assertNull(hss.getDeviceInfo(MAC));
        send("{\"account\":\"u@x.com\",\"mac\":\"AABBCCDDEE00\",\"type\":6,\"alarms\":[1],\"clocks\":[2]}");  // they do not parse
        send("{\"account\":\"u@x.com\",\"mac\":\"AABBCCDDEE00\",\"type\":6,\"command\":[{\"id\":1,\"result\":1,\"param\":1}]}");
        waitFor("the other plug on", other::isOn);
    }
}
