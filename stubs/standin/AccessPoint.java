package standin;

/*
 * Stand-in for a new device's own access point (TCP, port 1998), as the add-device screens use it:
 * "+CONFIG:<ssid>,<pwd>,\r\n" answers "OK\r\n<MAC>\r\n" (the device then joins the network: it is online),
 * "+SERVER:<ip>;" answers "OK\r\n<ip>;\r\n". The MAC is StandIn.apMac, a device of the seed with no owner.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class AccessPoint {
    private final StandIn st;
    final ServerSocket server;

    AccessPoint(StandIn st, int port) throws IOException {
        this.st = st;
        server = StandIn.listen(port, this::serve);
    }

    void stop() {
        StandIn.close(server);
    }

    private void serve(Socket c) {
        try (c) {
            OutputStream os = c.getOutputStream();
            StringBuilder b = new StringBuilder();
            byte[] buf = new byte[1024];
            for (int n; (n = c.getInputStream().read(buf)) > 0; ) {
                b.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                for (String reply; (reply = next(b)) != null; ) {
                    os.write(reply.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }
            }
        } catch (IOException e) {
        }
    }

    /** The reply to the first whole command in b (which it removes), or null. */
    private String next(StringBuilder b) {
        int end;
        if (b.indexOf("+CONFIG:") == 0 && (end = b.indexOf("\r\n")) > 0) {
            String body = b.substring(8, end).replaceAll(",$", "");
            b.delete(0, end + 2);
            int comma = body.indexOf(',');
            System.out.println("ap < +CONFIG " + body);
            synchronized (st) {
                st.apSsid = comma < 0 ? body : body.substring(0, comma);
                st.apPwd = comma < 0 ? "" : body.substring(comma + 1);
                if (st.devices.containsKey(st.apMac))
                    st.devices.get(st.apMac).online = true;
            }
            return "OK\r\n" + st.apMac + "\r\n";
        }
        if (b.indexOf("+SERVER:") == 0 && (end = b.indexOf(";")) > 0) {
            st.apServer = b.substring(8, end);
            b.delete(0, end + 1);
            System.out.println("ap < +SERVER " + st.apServer);
            return "OK\r\n" + st.apServer + ";\r\n";
        }
        if (b.length() > 0 && (b.charAt(0) != '+' || b.length() >= 8 && b.indexOf("+CONFIG:") != 0 && b.indexOf("+SERVER:") != 0))
            b.setLength(0);  // not a command
        return null;
    }
}
