package standin;

/*
 * Stand-in, for runs and tests on this machine only (127.0.0.1), for the servers the app talks to:
 * the home server (TCP, HomeServer; its second port 6666 only accepts connections), its HTTP API
 * (HttpApi) and a device's access point (AccessPoint).
 * Not the real servers. State lives in memory, seeded from seed.json, and every answer is computed
 * from the request and that state.
 * Start: java -cp <classes>:<gson.jar> standin.StandIn [tcpPort httpPort apPort]  (18080 18081 1998)
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class StandIn {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An account of the store. password is the seed's plain text; md5 is what the app sends. */
    public static class Account {
        public int id;
        public String email, password, md5, nickname = "", phone = "", pushToken;
        public List<JsonObject> licences = new ArrayList<>();  // granted by this account ("shouquan")
        public List<JsonObject> licensed = new ArrayList<>();  // granted to this account ("beishouquan")
    }

    /** A device as the home server knows it. Keys of cfg are the protocol's section names. */
    public static class Device {
        public String mac, name = "", owner, timezone = "";
        public int type, hostId, on, quantity, power, powerStatus, alarmMode, weeklyReport = -1;
        public double temperature;
        public boolean online = true;
        public List<String> users = new ArrayList<>();
        public JsonObject cfg = new JsonObject();
        public TreeMap<Integer, String> clocks = new TreeMap<>(), alarms = new TreeMap<>();
        public TreeMap<Integer, String> sensors = new TreeMap<>();  // index -> "type,sound,name"
        public List<JsonObject> terminals = new ArrayList<>();
        public JsonObject powerMeter;
        public String powerAlarm = "0,0,0";
        public List<String> history = new ArrayList<>();            // "user\t\tnick\t\tcontent\t\ttime"
        public Map<String, String> notice = new HashMap<>();        // account -> push notice "1"/"0"

        public Device() {
        }

        Device(String mac, int type) {
            this.mac = mac;
            this.type = type;
        }
    }

    private static class Seed {
        List<Account> accounts;
        List<Device> devices;
        String apMac;
    }

    // State; change it, or iterate it, inside synchronized (standIn).
    public final Map<String, Account> accounts = new LinkedHashMap<>();  // by e-mail
    public final Map<String, Device> devices = new LinkedHashMap<>();    // by upper-case MAC
    public final Map<String, String> codes = new ConcurrentHashMap<>();  // last code mailed, by e-mail
    public final List<String> commands = new CopyOnWriteArrayList<>();   // TCP lines received
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final List<Map<String, String>> exceptions = new CopyOnWriteArrayList<>();
    public volatile boolean approve = true;  // owners approve apply-to-use requests
    public volatile String apMac, apSsid, apPwd, apServer;
    int nextId = 100;
    private final Random random = new Random();
    HomeServer tcp;
    private HttpApi http;
    private AccessPoint ap;
    private ServerSocket second;  // the home server's second port (6666), which SetIpFragment's server test connects to

    public static void main(String[] args) throws Exception {
        int[] p = {18080, 18081, 1998};
        for (int i = 0; i < args.length && i < 3; i++)
            p[i] = Integer.parseInt(args[i]);
        StandIn s = start(p[0], p[1], p[2]);
        System.out.println("home server on 127.0.0.1:" + s.tcpPort() + ", HTTP API on http://127.0.0.1:"
                + s.httpPort() + "/sh.php, access point on 127.0.0.1:" + s.apPort() + ", port 6666 open");
        System.out.println("accounts " + s.accounts.keySet() + ", devices " + s.devices.keySet());
        Thread.currentThread().join();
    }

    /** Starts the three servers on 127.0.0.1; a port of 0 takes a free one. */
    public static StandIn start(int tcpPort, int httpPort, int apPort) throws IOException {
        StandIn s = new StandIn();
        InputStream in = StandIn.class.getResourceAsStream("seed.json");
        if (in == null)
            in = new FileInputStream(System.getProperty("standin.seed", "stubs/standin/seed.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Seed seed = GSON.fromJson(r, Seed.class);
            for (Account a : seed.accounts) {
                a.md5 = md5(a.password);
                a.id = s.accounts.size() + 1;
                s.accounts.put(a.email, a);
            }
            for (Device d : seed.devices)
                s.devices.put(d.mac, d);
            s.apMac = seed.apMac;
        }
        s.tcp = new HomeServer(s, tcpPort);
        s.http = new HttpApi(s, httpPort);
        s.ap = new AccessPoint(s, apPort);
        s.second = listen(6666, StandIn::close);
        return s;
    }

    public int tcpPort() {
        return tcp.server.getLocalPort();
    }

    public int httpPort() {
        return http.port();
    }

    public int apPort() {
        return ap.server.getLocalPort();
    }

    public void stop() {
        tcp.stop();
        http.stop();
        ap.stop();
        close(second);
    }

    public synchronized List<Device> devicesOf(String email) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values())
            if (d.owner != null && (d.owner.equals(email) || d.users.contains(email)))
                list.add(d);
        return list;
    }

    /** The device was reset by hand: it loses its owner and users, who are told (clear_user). */
    public void resetDevice(String mac) {
        List<HomeServer.Out> out = new ArrayList<>();
        synchronized (this) {
            disown(devices.get(mac), null, out);
        }
        for (HomeServer.Out o : out)
            o.send();
    }

    /** The device was switched at the device itself: its users are told (notify switchor). */
    public void switchDevice(String mac, int on) {
        List<HomeServer.Out> out = new ArrayList<>();
        synchronized (this) {
            Device d = devices.get(mac);
            d.on = on;
            tcp.push(d, obj("switchor", arr(obj("state", on, "event_id", 1))), out);
        }
        for (HomeServer.Out o : out)
            o.send();
    }

    boolean mayUse(String email, Device d) {
        return d.owner == null || d.owner.equals(email) || d.users.contains(email);
    }

    void own(Device d, String email) {
        d.owner = email;
        if (d.hostId == 0)
            d.hostId = nextId++;
    }

    /** Drops owner and users; all but the one who asked get clear_user. */
    void disown(Device d, String asker, List<HomeServer.Out> out) {
        List<String> all = new ArrayList<>(d.users);
        if (d.owner != null)
            all.add(d.owner);
        for (String e : all)
            if (!e.equals(asker))
                tcp.clear(d, e, out);
        d.owner = null;
        d.users.clear();
        d.hostId = 0;
        d.notice.clear();
    }

    Device host(String hostId) {
        for (Device d : devices.values())
            if (d.hostId > 0 && String.valueOf(d.hostId).equals(hostId))
                return d;
        return null;
    }

    void history(Device d, String email, String content) {
        long t = System.currentTimeMillis();
        if (!d.history.isEmpty())
            t = Math.max(t, time(d.history.get(d.history.size() - 1)) + 1);
        Account a = accounts.get(email);
        d.history.add(email + "\t\t" + (a == null ? "" : a.nickname) + "\t\t" + content + "\t\t" + t);
    }

    static long time(String record) {
        return Long.parseLong(record.substring(record.lastIndexOf('\t') + 1));
    }

    /** "Mails" a new code: it is printed here and kept in codes. */
    String mail(String email) {
        String code = code();
        codes.put(email, code);
        System.out.println("MAIL to " + email + ": your code is " + code);
        return code;
    }

    String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from key, value pairs, in that order. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items)
            a.add(GSON.toJsonTree(x));
        return a;
    }

    /** Listens on 127.0.0.1 and serves each connection on its own thread. */
    static ServerSocket listen(int port, Consumer<Socket> serve) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket c = server.accept();
                    daemon(() -> serve.accept(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server;
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void close(AutoCloseable c) {
        try {
            if (c != null)
                c.close();
        } catch (Exception e) {
        }
    }
}
