/*
 * Stand-in for a 195NB radio (a device; not rebuilt): its UDP 8889 text command service, as the
 * 195NB Setup Tool (pelvenex) speaks it. It keeps settings, route/append tables and link state for
 * the local unit and for each remote unit reached through it, and computes every answer.
 *
 *   java -cp target/discovery-suite.jar radio.Radio195 ADDRESS [MODEL [VERSION [CARRIER_MHZ [--bad-flash]]]]
 *
 * --bad-flash spoils a bit of every sector it writes, so that the CRC check after an update fails.
 *
 * Requests: "help all" and "helpd <section>" list the settings ("name = value" and
 * "name = value,TYPE"); "bcmd," + 4 route bytes (repeaters 1-3, unit) + lines of "name value",
 * "active name value", "set_compat", "save", "reset", "factory", "murs on|off", "mch N";
 * "reset", "zerotables", "save", "deviation N", "ext_rt_app_r0064", "ext_rt_app_w0064" + NUL +
 * 512 table bytes, and the link test commands "active setcon", "isconn", "connect", "disconnect",
 * "senddiag N", "getstate". A request prefixed "cmd,<use_route>,r1,r2,r3,unit," goes to that unit.
 * Firmware: "ver", "erase_ext_flash", "wsec" + u32 sector + u32 length + data (little-endian;
 * the first one after an erase opens the transfer), "get_ext_flash_crc" (CRC-32 of what it was
 * sent, as the suite's images carry it), "bootload <crc>".
 * It also serves, at the same address, a console on TCP 23 (echoes typed lines and answers them as
 * commands), spectrum sweeps on TCP 12000 (the 17-byte "sw" request; 1401-byte reply), computed
 * from a noise floor and a carrier at CARRIER_MHZ, and Modbus TCP input registers 1000-1039 on
 * port 502 (20 word-swapped floats: sensors, temperature, RSSI, uptime, counters).
 */
package radio;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Radio195 {
    static final int PORT = 8889;
    static final java.util.List<String> MODELS = java.util.List.of("195c", "195m", "195h", "195f", "radius+vhf", "radius+uhf");
    static final String[] FREQUENCIES = {"460.1250", "154.5700", "218.5000", "415.0000", "154.5700", "460.1250"};

    /** A setting: its value, type as helpd shows it, and section. */
    static class Setting {
        String value;
        final String type;
        final String section;
        final String factory;

        Setting(String value, String type, String section) {
            this.value = value;
            this.type = type;
            this.section = section;
            this.factory = value;
        }
    }

    /** One unit: the local radio, or a remote one reached through it. */
    class Unit {
        final int address;
        final Map<String, Setting> settings = new LinkedHashMap<String, Setting>();
        byte[] tables = new byte[512];
        String setcon = "0,0,0,0";
        boolean connected = false;
        int sent = 0;
        int getstates = 0;
        int retries = 0;

        Unit(int address) {
            this.address = address;
            String ip = "192.0.2." + address;
            // the model as the unit reports it: 1 195c, 2 195m, 3 195h, 4 195f, 5 radius+vhf, 6 radius+uhf
            add("model", Integer.toString(MODELS.indexOf(model) + 1), "U8", "system");
            add("version", version, "U32", "system");
            add("blversion", version, "U32", "system");
            add("s/n", Integer.toString(15000 + address), "U32", "system");
            add("telnet", "on", "B", "system");
            add("console", "off", "B", "system");
            add("ip_addr", ip, "IP", "networking");
            add("netmask", "255.255.255.0", "IP", "networking");
            add("gateway", "192.0.2.1", "IP", "networking");
            add("keepalive_proxy", "off", "B", "networking");
            add("arp_proxy", "on", "B", "networking");
            add("frequency", FREQUENCIES[Math.max(0, MODELS.indexOf(model))], "F", "radio");
            add("address", Integer.toString(address), "U8", "radio");
            add("setcon", "0,0,0,0", "S", "radio");
            add("retry", "6", "U8", "radio");
            add("rf_encrypt", "off", "B", "radio");
            add("passp", "", "S", "radio");
            add("rfpower", "2", "COMBO 1 3", "radio");
            add("chspace", "1", "COMBO 0 2", "radio");
            add("deviation", "2000", "U32", "radio");
            add("192comp", "off", "B", "radio");
            add("long_packet_delay", "2", "U32", "radio");
            add("short_packet_delay", "10", "U32", "radio");
            add("tx_delay", "20", "U32", "radio");
            add("murs_mode", "off", "B", "radio");
            add("murs_chan", "1", "COMBO 1 5", "radio");
            add("sdi", "1", "COMBO 0 5", "serial");
            add("baud", "9600", "U32", "serial");
            add("databits", "8", "U8", "serial");
            add("parity", "0", "COMBO 0 2", "serial");
            add("stopbits", "1", "U8", "serial");
            add("xhflow", "off", "B", "serial");
            add("plcproto", "0", "COMBO 0 5", "plc");
            add("modbus_mode", "0", "COMBO 0 1", "plc");
            add("a_bctrl", "1", "COMBO 1 4", "plc");
            add("sensor_scale", "1.000", "F", "sensor");
            add("sensor_offset", "0.0", "D", "sensor");
        }

        void add(String name, String value, String type, String section) {
            settings.put(name, new Setting(value, type, section));
        }

        String help(boolean typed, String section) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Setting> e : settings.entrySet()) {
                Setting s = e.getValue();
                boolean in = section.equals("all") || section.equals(s.section)
                    || (section.equals("change") && !s.value.equals(s.factory));
                if (in) {
                    sb.append(e.getKey()).append(" = ").append(s.value).append(typed ? "," + s.type : "").append("\r\n");
                }
            }
            return sb.length() == 0 ? "no changes\r\n" : sb.toString();
        }

        /** Takes "name value"; false when there is no such setting or the value does not fit. */
        boolean set(String name, String value) {
            Setting s = settings.get(name);
            if (s == null || name.equals("model") || name.equals("version") || name.equals("blversion") || name.equals("s/n")) {
                return false;
            }
            if (s.type.equals("B")) {
                value = (value.equals("1") || value.equals("on")) ? "on" : (value.equals("0") || value.equals("off")) ? "off" : null;
            } else if (s.type.startsWith("COMBO")) {
                String[] mm = s.type.split(" ");
                try {
                    int v = Integer.parseInt(value);
                    value = (v < Integer.parseInt(mm[1]) || v > Integer.parseInt(mm[2])) ? null : value;
                } catch (NumberFormatException e) {
                    value = null;
                }
            }
            if (value == null) {
                return false;
            }
            s.value = value;
            return true;
        }

        void factory() {
            for (Setting s : settings.values()) {
                s.value = s.factory;
            }
            Arrays.fill(tables, (byte) 0);
        }
    }

    final String model, version;
    // firmware transfer
    java.io.ByteArrayOutputStream flash = null;
    boolean flash_open = false;
    boolean bad_flash = false;
    double carrier_mhz = 154.57;
    final long started = System.currentTimeMillis();
    final int local_address;
    final Unit local;
    final Map<Integer, Unit> remotes = new HashMap<Integer, Unit>();

    Radio195(String address, String model, String version) {
        this.model = model;
        this.version = version;
        String[] o = address.split("\\.");
        local_address = Integer.parseInt(o[3]);
        local = new Unit(local_address);
    }

    Unit unit(int address) {
        if (address == 0 || address == local_address) {
            return local;
        }
        return remotes.computeIfAbsent(address, a -> new Unit(a));
    }

    /** Answers one request; null for no answer. */
    byte[] answer(byte[] req, int len) {
        String text = new String(req, 0, len, StandardCharsets.ISO_8859_1);
        if (text.startsWith("bcmd,") && len >= 9) {
            Unit u = unit(req[8] & 0xFF);
            return bcmd(u, new String(req, 9, len - 9, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        }
        Unit u = local;
        if (text.startsWith("cmd,")) {
            String[] f = text.split(",", 7);
            if (f.length < 7) {
                return null;
            }
            u = unit(Integer.parseInt(f[5].trim()));
            int skip = text.length() - f[6].length();
            req = Arrays.copyOfRange(req, skip, len);
            len -= skip;
            text = f[6];
        }
        if (text.startsWith("wsec") && len >= 12) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(req, 4, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int sector = b.getInt();
            int n = b.getInt();
            if (flash == null) {
                return "wsec error: not erased".getBytes(StandardCharsets.US_ASCII);
            }
            if (!flash_open) {
                // the opening request of a transfer: nothing is written
                flash_open = true;
            } else if (n > 0 && flash.size() == sector * 512 && 12 + n <= len) {
                if (bad_flash) {
                    req[12] ^= 1;
                }
                flash.write(req, 12, n);
                try {
                    // writing a sector of flash takes a while
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return ("wsec," + sector + ",okay").getBytes(StandardCharsets.US_ASCII);
        }
        if (text.startsWith("ext_rt_app_r0064")) {
            byte[] r = new byte[18 + 512];
            System.arraycopy("ext_rt_app_r64_ok".getBytes(StandardCharsets.US_ASCII), 0, r, 0, 17);
            System.arraycopy(u.tables, 0, r, 18, 512);
            return r;
        }
        if (text.startsWith("ext_rt_app_w0064")) {
            if (len < 17 + 512) {
                return "ext_rt_app_w64_error".getBytes(StandardCharsets.US_ASCII);
            }
            u.tables = Arrays.copyOfRange(req, 17, 17 + 512);
            return "ext_rt_app_w64_ok".getBytes(StandardCharsets.US_ASCII);
        }
        String r = command(u, text.trim());
        return (r.endsWith("\n") ? r : r + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    String command(Unit u, String cmd) {
        String[] w = cmd.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "help":
                return u.help(false, "all");
            case "helpd":
                return u.help(true, arg.isEmpty() ? "all" : arg);
            case "reset":
                u.connected = false;
                flash = null;
                return "resetting";
            case "ver":
                return "ver " + model + " " + version;
            case "erase_ext_flash":
                flash = new java.io.ByteArrayOutputStream();
                flash_open = false;
                return "erasing external flash";
            case "get_ext_flash_crc":
                return String.format("ext_app_crc:  %08x", flash == null ? 0 : Edge900.crc(flash.toByteArray(), 0, flash.size()));
            case "bootload":
                System.out.println("radio195: bootloads " + (flash == null ? 0 : flash.size()) + " bytes, CRC " + arg);
                flash = null;
                return "bootloading";
            case "save":
                return "save scheduled";
            case "zerotables":
                Arrays.fill(u.tables, (byte) 0);
                return "tables zeroed";
            case "active":
                return bcmd(u, cmd);
            case "deviation":
                u.set("deviation", arg);
                return "deviation " + u.settings.get("deviation").value;
            case "isconn":
                return u.connected ? "1" : "0";
            case "connect":
                if (!arg.isEmpty()) {
                    u.setcon = arg;
                }
                // a 192-compatible link takes a deviation near the far unit's
                int dev = Integer.parseInt(u.settings.get("deviation").value);
                u.connected = !u.setcon.equals("0,0,0,0") && (u.settings.get("192comp").value.equals("off") || Math.abs(dev - 2500) <= 1650);
                return "connecting";
            case "disconnect":
                u.connected = false;
                return "disconnected";
            case "senddiag":
                u.sent = Integer.parseInt(arg);
                u.getstates = 0;
                return "sending " + u.sent;
            case "getstate":
                // tx while the packet is on air, then acked with retries, link and RSSI
                if (!u.connected) {
                    return "rx";
                }
                if (u.getstates++ == 0) {
                    return "tx " + u.sent;
                }
                u.retries = u.sent > 1000 ? 1 : 0;
                return String.format("acked,%d,1,0,%d,%d", u.retries, -70 - u.sent / 200, -72 - u.sent / 250);
            default:
                return "unknown command " + w[0];
        }
    }

    String bcmd(Unit u, String lines) {
        int processed = 0;
        boolean reset = false;
        for (String line : lines.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1].trim() : "";
            boolean ok = true;
            switch (w[0]) {
                case "save":
                case "set_compat":
                    break;
                case "reset":
                    reset = true;
                    break;
                case "factory":
                    u.factory();
                    break;
                case "active": {
                    String[] a = arg.split("\\s+", 2);
                    if (a[0].equals("set_compat")) {
                        break;
                    } else if (a[0].equals("setcon")) {
                        u.setcon = a.length > 1 ? a[1] : "0,0,0,0";
                        u.connected = false;
                    } else {
                        ok = a.length > 1 && u.set(a[0], a[1]);
                    }
                    break;
                }
                case "murs":
                    ok = u.set("murs_mode", arg);
                    break;
                case "mch":
                    ok = u.set("murs_chan", arg);
                    break;
                default:
                    ok = u.set(w[0], arg);
            }
            if (ok) {
                processed++;
            } else {
                System.out.println("radio195: not taken: " + line);
            }
        }
        if (reset) {
            u.connected = false;
        }
        return "processed " + processed + " commands" + (reset ? ", reset scheduled" : "");
    }

    /** The value of a Modbus input register: 20 floats, low word first, from register 1000. */
    int register(int r) {
        if (r < 1000 || r >= 1040) {
            return -1;
        }
        double t = (System.currentTimeMillis() - started) / 1000.0;
        int k = (r - 1000) / 2;
        // sensors 1-4, temperature F, aux volts, RSSI, uptime, counters..., RSSI, serial
        double[] v = {1.0 + Math.sin(t), 2.0, 3.0, 4.0, 72.5 + Math.sin(t / 10), 12.1, -70 + 3 * Math.sin(t / 2), t,
            1000 + 10 * t, 900 + 9 * t, 40 + t, 2, 38 + t, 0, 0, 1, -110, -71 + 2 * Math.cos(t / 3), 0, 15000 + local_address};
        int bits = Float.floatToIntBits((float) v[k]);
        return ((r - 1000) % 2 == 0) ? bits & 0xFFFF : (bits >>> 16) & 0xFFFF;
    }

    /** One sweep of 700 samples (and a leading byte), from a noise floor and the carrier. */
    byte[] sweep(byte[] req) {
        java.nio.ByteBuffer q = java.nio.ByteBuffer.wrap(req).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int gain = req[2];
        double centre = q.getFloat(4), span = q.getFloat(8);
        // reference level and calibration offset of each gain, as the tool shows them
        double ref = gain == 1 ? -80 : gain == 2 ? -50 : -40;
        double offset = gain == 1 ? -8 : 35;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1401).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        java.util.Random jitter = new java.util.Random();
        for (int i = 0; i < 700; i++) {
            double f = centre - span / 2 + span * (i - 1) / 699.0;
            double d = (f - carrier_mhz) / Math.max(span / 700, 0.0125);
            double level = Math.max(-60 - 3 * d * d, -115 + jitter.nextDouble() * 2);
            b.putShort((short) Math.round((level - ref + 86 - offset) * 100));
        }
        return b.array();
    }

    /** Runs a TCP service at the radio's address; each connection is handled by serve. */
    void tcp(String address, int port, java.util.function.BiConsumer<java.io.InputStream, java.io.OutputStream> serve) {
        Thread t = new Thread(() -> {
            try (java.net.ServerSocket server = new java.net.ServerSocket(port, 5, InetAddress.getByName(address))) {
                while (true) {
                    java.net.Socket c = server.accept();
                    Thread h = new Thread(() -> {
                        try (c) {
                            serve.accept(c.getInputStream(), c.getOutputStream());
                        } catch (java.io.IOException e) {
                            // the client went away
                        }
                    });
                    h.setDaemon(true);
                    h.start();
                }
            } catch (java.io.IOException e) {
                System.out.println("radio195: port " + port + ": " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    void console(java.io.InputStream in, java.io.OutputStream out) {
        try {
            out.write(("195NB " + model + " console\r\n> ").getBytes(StandardCharsets.US_ASCII));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        String r;
                        synchronized (this) {
                            r = command(local, line.toString().trim());
                        }
                        out.write(("\r\n" + r.trim() + "\r\n> ").getBytes(StandardCharsets.US_ASCII));
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                    out.write(c);
                }
                out.flush();
            }
        } catch (java.io.IOException e) {
            // the console was closed
        }
    }

    void analyzer(java.io.InputStream in, java.io.OutputStream out) {
        try {
            java.io.DataInputStream din = new java.io.DataInputStream(in);
            byte[] req = new byte[17];
            while (true) {
                din.readFully(req);
                if (req[0] != 's' || req[1] != 'w') {
                    return;
                }
                out.write(sweep(req));
                out.flush();
                Thread.sleep(50);
            }
        } catch (java.io.IOException | InterruptedException e) {
            // the sweep was stopped
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: radio.Radio195 ADDRESS [MODEL [VERSION [CARRIER_MHZ]]]");
            System.exit(2);
        }
        Radio195 radio = new Radio195(args[0], args.length > 1 ? args[1] : "195m", args.length > 2 ? args[2] : "202301010000");
        if (args.length > 3) {
            radio.carrier_mhz = Double.parseDouble(args[3]);
        }
        radio.bad_flash = args.length > 4 && args[4].equals("--bad-flash");
        radio.tcp(args[0], 23, radio::console);
        radio.tcp(args[0], 12000, radio::analyzer);
        new ModbusSlave(args[0], 502, radio::register).start();
        try (DatagramSocket s = new DatagramSocket(PORT, InetAddress.getByName(args[0]))) {
            System.out.println("radio195: " + radio.model + " listening on " + args[0] + ":" + PORT);
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                byte[] r;
                synchronized (radio) {
                    r = radio.answer(p.getData(), p.getLength());
                }
                if (r != null) {
                    s.send(new DatagramPacket(r, r.length, p.getAddress(), p.getPort()));
                }
            }
        }
    }
}
