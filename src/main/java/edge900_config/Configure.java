/*
 * Builds a Swing window that edits an Edge900's configuration over an encrypted session held by
 * tcp_enc. Connecting runs on a worker thread. When tcp_enc reports the exact status "Connected.",
 * the window copies the typed passphrase into passphrase[0] and starts a configuration read. The
 * blob from that read comes back through config_get_done, cfgdb decodes it, and the editors are
 * filled on the event thread. Each editor is an Item bound by reflection to one public cfgdb_cfg
 * field and limited by its cfgdb entry. Write Config stores every Item and both tables back into
 * that same cfgdb_cfg before encoding and sending it, while the field running lets Cancel reach
 * the transfer started last.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estFileChooser.estFileChooser;
import com.seltemex.estUtils.estUtils;

import daltaDor.encTransferIface;
import daltaDor.encTransferStatus;
import daltaDor.transferManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

/**
 * Edge 900 Setup Tool: logs in to an Edge900 over the encrypted TCP protocol (tcp_enc), reads its
 * configuration into editors, writes it back, updates its firmware and saves its pdata. The
 * passphrase that logged in goes back into passphrase[0].
 */
public class Configure extends javax.swing.JFrame implements tcp_enc_status, tcp_enc_get_config_interface, encTransferIface {

    /** TCP port of the radio's encrypted configuration service, unless the user types another. */
    public static final String DEFAULT_PORT = "14402";

    /**
     * Editor kinds. The kind decides which Swing component an Item builds and how load and store
     * convert between that component and the long or String field.
     */
    private static final int IP = 0, NUM = 1, BOOL = 2, STR = 3, CHAN = 4;
    /**
     * The index of each name is the type code given to ip_access_list_t.set. Index 0, "NONE", is
     * never passed to set, because editedConfig only calls set for indexes above 0.
     */
    private static final String[] ACL_TYPES = { "NONE", "SINGLE", "RANGE", "NETMASK" };

    /** One edited config item: its label, cfgdb_cfg field, cfgdb id, kind and editor. */
    private class Item {
        final String field;
        final int id;
        final int kind;
        final JComponent comp;

        /**
         * Building an Item is enough to register it: it adds its label and editor to the panel and
         * appends itself to items, which is why initComponents discards the result of each new
         * Item. It reads db and items from the enclosing frame, and both are set by field
         * initializers before initComponents runs.
         */
        Item(JPanel panel, String label, String field, int id, int kind) {
            this.field = field;
            this.id = id;
            this.kind = kind;
            if (kind == BOOL) {
                comp = new JCheckBox();
            } else if (kind == CHAN) {
                JComboBox<CombItemChan> cb = new JComboBox<CombItemChan>();
                // Gives one entry per whole channel from the entry's min to its max inclusive. For
                // example, min 5 and max 7 give three entries: 5, 6 and 7.
                for (int c = (int) db.entries[id].min; c <= db.entries[id].max; c++) {
                    cb.addItem(new CombItemChan(c));
                }
                comp = cb;
            } else {
                comp = new JTextField();
            }
            comp.setName(field);
            panel.add(new JLabel(label));
            panel.add(comp);
            items.add(this);
        }

        /**
         * The string field must name a public field of cfgdb_cfg exactly. Otherwise getField
         * throws NoSuchFieldException, which showConfig rethrows as IllegalStateException.
         */
        void load(cfgdb_cfg cfg) throws ReflectiveOperationException {
            Field f = cfgdb_cfg.class.getField(field);
            switch (kind) {
                case IP: ((JTextField) comp).setText(long2ip(f.getLong(cfg))); break;
                case NUM: ((JTextField) comp).setText(Long.toString(f.getLong(cfg))); break;
                case BOOL: ((JCheckBox) comp).setSelected(f.getLong(cfg) != 0); break;
                case STR: ((JTextField) comp).setText((String) f.get(cfg)); break;
                // The combo index is the offset from min. With min 5, a stored 7 selects index 2,
                // the third entry.
                case CHAN: ((JComboBox<?>) comp).setSelectedIndex((int) (f.getLong(cfg) - db.entries[id].min)); break;
            }
        }

        /** @return null, or what is wrong with the value */
        String store(cfgdb_cfg cfg) throws ReflectiveOperationException {
            // Writes straight into the given cfg, so on a failure, items stored earlier in the
            // same pass have already changed it.
            Field f = cfgdb_cfg.class.getField(field);
            // Only text editors have text. For checkboxes and combos this stays empty and isn't
            // read.
            String text = (comp instanceof JTextField) ? ((JTextField) comp).getText().trim() : "";
            switch (kind) {
                case IP: {
                    long ip = estUtils.atoip(text, true);
                    // A negative result from atoip marks the text as not accepted as an address.
                    if (ip < 0) {
                        return "bad address " + text;
                    }
                    f.setLong(cfg, ip);
                    break;
                }
                case NUM: {
                    long v;
                    try {
                        v = Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        return "not a number: " + text;
                    }
                    // The range is inclusive at both ends and comes from the cfgdb entry for this
                    // item's id.
                    if (v < db.entries[id].min || v > db.entries[id].max) {
                        return "out of range " + db.entries[id].min + ".." + db.entries[id].max;
                    }
                    f.setLong(cfg, v);
                    break;
                }
                case BOOL: f.setLong(cfg, ((JCheckBox) comp).isSelected() ? 1 : 0); break;
                case STR: {
                    byte[] b = text.getBytes(StandardCharsets.US_ASCII);
                    // The limit leaves one byte of the entry's length unused. For example, len 12
                    // allows at most 11 bytes.
                    if (b.length >= db.entries[id].len || b.length != text.length()) {
                        return "at most " + (db.entries[id].len - 1) + " plain characters";
                    }
                    f.set(cfg, text);
                    // Both the String and its companion field named with "_b", such as radioid_b,
                    // are set. That companion field must exist for every STR item.
                    cfgdb_cfg.class.getField(field + "_b").set(cfg, b);
                    break;
                }
                // Stores the channel of the selected entry rather than its index, undoing the
                // offset from min used in load.
                case CHAN: f.setLong(cfg, ((CombItemChan) ((JComboBox<?>) comp).getSelectedItem()).channel); break;
            }
            return null;
        }
    }

    /**
     * Filled in tab order by the Item constructors. load and store walk it in that same order, so
     * the first error reported is the first bad field on screen.
     */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * Supplies each item's min, max and len by cfgdb id, plus the decode and encode of the whole
     * configuration blob.
     */
    private final cfgdb db = new cfgdb();
    /**
     * Stays null until the first successful read. editedConfig then writes edits into this same
     * object, so any field without an editor keeps the value the radio sent.
     */
    private cfgdb_cfg cfg = null;
    /**
     * Gets this frame as its status sink, so _setStatus receives its messages.
     */
    private final tcp_enc tcpenc = new tcp_enc(this);
    /**
     * Supplied by the caller and only written at slot 0, after a login succeeds.
     */
    private final String[] passphrase;
    /**
     * The passphrase typed for the current connect. It reaches passphrase[0] only when
     * "Connected." arrives, so a failed login leaves the caller's value untouched.
     */
    private String login_passphrase = "";
    /**
     * One progress window shared by every transfer started here. Each transfer adds its own row
     * through progress.
     */
    private final transferManager tm = new transferManager();
    /** the transfer Cancel stops: "get", "put", "sw" or "pdata" */
    private String running = null;

    final JTextField txt_ip = new JTextField(12);
    final JTextField txt_port = new JTextField(DEFAULT_PORT, 5);
    final JPasswordField txt_passphrase = new JPasswordField(12);
    private final JLabel lbl_radio = new JLabel(" ");
    private final JLabel lbl_status = new JLabel(" ");
    /**
     * Cells can't be typed into. Rows change only through the Add, Edit and Remove buttons. Column
     * 1 holds the sdi_dest_ip_t behind each row.
     */
    private final JTable tbl_dest_ips = new JTable(new DefaultTableModel(new Object[] { "Destination IP", "" }, 0)) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /**
     * Unlike the destination table, these cells are edited in place. editedConfig reads the type,
     * start and stop text straight from them.
     */
    private final JTable tbl_acl = new JTable(new DefaultTableModel(new Object[] { "Type", "IP / Start / Network", "Stop / Netmask" }, 0));

    /**
     * When radio_ip is given, the window connects at once. A successful login then reads the
     * configuration on its own, through _setStatus.
     */
    public Configure(java.awt.Frame parent, String radio_ip, String version, String[] passphrase) {
        this.passphrase = passphrase;
        setTitle("Edge 900 Setup Tool");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        List<java.awt.Image> icons = new ArrayList<java.awt.Image>();
        icons.add(new javax.swing.ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        setIconImages(icons);
        initComponents();
        txt_ip.setText(radio_ip == null ? "" : radio_ip);
        txt_passphrase.setText(passphrase != null && passphrase[0] != null ? passphrase[0] : "");
        if (version != null) {
            lbl_radio.setText("Version " + version);
        }
        // Write stays off until showConfig has set cfg, because editedConfig stores into cfg.
        btn_write.setEnabled(false);
        setSize(760, 640);
        setLocationRelativeTo(parent);
        // opened for a radio of the discovery table: log in to it with the saved passphrase
        if (radio_ip != null && !radio_ip.isEmpty()) {
            connect();
        }
    }

    private JButton button(JPanel panel, String text, java.awt.event.ActionListener l) {
        JButton b = new JButton(text);
        b.addActionListener(l);
        panel.add(b);
        return b;
    }

    /** Write Config, enabled once a configuration was read */
    private JButton btn_write;

    private void initComponents() {
        JPanel pnl_login = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnl_login.add(new JLabel("Radio IP"));
        pnl_login.add(txt_ip);
        pnl_login.add(new JLabel("Port"));
        pnl_login.add(txt_port);
        pnl_login.add(new JLabel("Passphrase"));
        pnl_login.add(txt_passphrase);
        button(pnl_login, "Connect", e -> connect());
        button(pnl_login, "Disconnect", e -> disconnect());

        JPanel pnl_actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
        button(pnl_actions, "Read Config", e -> readConfig());
        btn_write = button(pnl_actions, "Write Config", e -> writeConfig());
        button(pnl_actions, "Update Firmware", e -> updateFirmware());
        button(pnl_actions, "Get Pdata", e -> getPdata());
        button(pnl_actions, "Cancel", e -> cancel());
        pnl_actions.add(lbl_radio);

        JPanel pnl_top = new JPanel(new GridLayout(2, 1));
        pnl_top.add(pnl_login);
        pnl_top.add(pnl_actions);

        // Zero rows means any number of rows in two columns. Each Item adds its label and then its
        // editor, so every row pairs a label with its editor.
        JPanel pnl_network = new JPanel(new GridLayout(0, 2, 4, 2));
        new Item(pnl_network, "IP Address", "net_ip", cfgdb.CFGID_NET_IP, IP);
        new Item(pnl_network, "Gateway", "net_gateway", cfgdb.CFGID_NET_GATEWAY, IP);
        new Item(pnl_network, "Netmask", "net_netmask", cfgdb.CFGID_NET_NETMASK, IP);
        new Item(pnl_network, "TCP MSS", "net_tcp_mss", cfgdb.CFGID_NET_TCP_MSS, NUM);
        new Item(pnl_network, "TCP Window", "net_tcp_window", cfgdb.CFGID_NET_TCP_WINDOW, NUM);
        new Item(pnl_network, "ARP Proxy", "net_arpproxy", cfgdb.CFGID_NET_ARPPROXY, BOOL);
        new Item(pnl_network, "Multicast", "net_multicast", cfgdb.CFGID_NET_MULTICAST, BOOL);
        new Item(pnl_network, "NetBIOS", "net_netbios", cfgdb.CFGID_NET_NETBIOS, BOOL);
        new Item(pnl_network, "TCP Keepalive Proxy", "net_tcp_keepalive_proxy", cfgdb.CFGID_NET_TCP_KEEPALIVE_PROXY, BOOL);
        new Item(pnl_network, "IPv6", "net_ipv6", cfgdb.CFGID_NET_IPV6, BOOL);
        new Item(pnl_network, "Discover Only", "discover_only", cfgdb.CFGID_DISCOVER_ONLY, BOOL);
        new Item(pnl_network, "Modbus Little Endian", "modbus_little_endian", cfgdb.CFGID_MODBUS_LITTLE_ENDIAN, BOOL);

        JPanel pnl_radio = new JPanel(new GridLayout(0, 2, 4, 2));
        new Item(pnl_radio, "Radio ID", "radioid", cfgdb.CFGID_RADIOID, STR);
        new Item(pnl_radio, "RF Passphrase", "passphrase", cfgdb.CFGID_PASSPHRASE, STR);
        new Item(pnl_radio, "RF Mode", "rf_mode", cfgdb.CFGID_RF_MODE, NUM);
        new Item(pnl_radio, "Channel (MHz)", "rf_channel", cfgdb.CFGID_RF_CHANNEL, CHAN);
        new Item(pnl_radio, "Hopping", "rf_hopping", cfgdb.CFGID_RF_HOPPING, BOOL);
        new Item(pnl_radio, "Dwell Time", "rf_dwell_time", cfgdb.CFGID_RF_DWELL_TIME, NUM);
        new Item(pnl_radio, "Retries", "rf_retries", cfgdb.CFGID_RF_RETRIES, NUM);
        new Item(pnl_radio, "Fragmentation", "rf_fragmentation", cfgdb.CFGID_RF_FRAGMENTATION, NUM);
        new Item(pnl_radio, "Buffer Count", "rf_buf_count", cfgdb.CFGID_RF_BUF_COUNT, NUM);
        new Item(pnl_radio, "CS Level (dBm)", "rf_cs_level", cfgdb.CFGID_RF_CS_LEVEL, NUM);
        new Item(pnl_radio, "Unicast Mode", "rf_unicast_mode", cfgdb.CFGID_RF_UNICAST_MODE, BOOL);
        new Item(pnl_radio, "Encryption", "rf_crypto", cfgdb.CFGID_RF_CRYPTO, BOOL);
        new Item(pnl_radio, "Slot Time", "rf_slottime", cfgdb.CFGID_RF_SLOTTIME, NUM);
        new Item(pnl_radio, "Backoff", "rf_backoff", cfgdb.CFGID_RF_BACKOFF, NUM);
        new Item(pnl_radio, "Peer Timeout", "rf_peer_timeout", cfgdb.CFGID_RF_PEER_TIMEOUT, NUM);
        new Item(pnl_radio, "Peer Drop", "rf_peer_drop", cfgdb.CFGID_RF_PEER_DROP, NUM);
        new Item(pnl_radio, "Network ID", "rf_network_id", cfgdb.CFGID_RF_NETWORK_ID, NUM);
        new Item(pnl_radio, "Distance", "rf_distance", cfgdb.CFGID_RF_DISTANCE, NUM);
        new Item(pnl_radio, "Alignment Length", "rf_alignment_len", cfgdb.CFGID_RF_ALIGNMENT_LEN, NUM);

        JPanel pnl_sdi_items = new JPanel(new GridLayout(0, 2, 4, 2));
        new Item(pnl_sdi_items, "Enabled", "sdi_enabled", cfgdb.CFGID_SDI_ENABLED, BOOL);
        new Item(pnl_sdi_items, "Baud Rate", "sdi_baud", cfgdb.CFGID_SDI_BAUD, NUM);
        new Item(pnl_sdi_items, "Parity", "sdi_parity", cfgdb.CFGID_SDI_PARITY, NUM);
        new Item(pnl_sdi_items, "Data Bits", "sdi_databits", cfgdb.CFGID_SDI_DATABITS, NUM);
        new Item(pnl_sdi_items, "Stop Bits", "sdi_stopbits", cfgdb.CFGID_SDI_STOPBITS, NUM);
        new Item(pnl_sdi_items, "Termination Timer", "sdi_termtimer", cfgdb.CFGID_SDI_TERMTIMER, NUM);
        new Item(pnl_sdi_items, "UDP Port", "sdi_udp_port", cfgdb.CFGID_SDI_UDP_PORT, NUM);
        new Item(pnl_sdi_items, "UDP Hops", "sdi_hops", cfgdb.CFGID_SDI_HOPS, NUM);
        new Item(pnl_sdi_items, "Max Packet Size", "sdi_max_packet_size", cfgdb.CFGID_SDI_MAX_PACKET_SIZET, NUM);
        // Removes the column from the view only. The model keeps it, which is why getValueAt(row,
        // 1) on the model still returns the sdi_dest_ip_t.
        tbl_dest_ips.getColumnModel().removeColumn(tbl_dest_ips.getColumnModel().getColumn(1));
        JPanel pnl_dest_buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        button(pnl_dest_buttons, "Add", e -> editDestIp(-1));
        // With nothing selected, getSelectedRow gives -1, so Edit behaves like Add.
        button(pnl_dest_buttons, "Edit", e -> editDestIp(tbl_dest_ips.getSelectedRow()));
        button(pnl_dest_buttons, "Remove", e -> {
            if (tbl_dest_ips.getSelectedRow() >= 0) {
                ((DefaultTableModel) tbl_dest_ips.getModel()).removeRow(tbl_dest_ips.getSelectedRow());
            }
        });
        JPanel pnl_dest = new JPanel(new BorderLayout());
        pnl_dest.add(new JScrollPane(tbl_dest_ips), BorderLayout.CENTER);
        pnl_dest.add(pnl_dest_buttons, BorderLayout.SOUTH);
        JPanel pnl_sdi = new JPanel(new GridLayout(1, 2, 8, 0));
        pnl_sdi.add(pnl_sdi_items);
        pnl_sdi.add(pnl_dest);

        JPanel pnl_acl_enable = new JPanel(new GridLayout(0, 2));
        new Item(pnl_acl_enable, "IP Access List Enabled", "net_ip_access_list_enable", cfgdb.CFGID_NET_IP_ACCESS_LIST_ENABLE, BOOL);
        // The type cell gets a drop-down of ACL_TYPES, so its value is normally one of those
        // names.
        tbl_acl.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox<String>(ACL_TYPES)));
        JPanel pnl_acl = new JPanel(new BorderLayout());
        pnl_acl.add(pnl_acl_enable, BorderLayout.NORTH);
        pnl_acl.add(new JScrollPane(tbl_acl), BorderLayout.CENTER);

        JTabbedPane tabs = new JTabbedPane();
        // wrap places the grid in the NORTH area of a BorderLayout, so its rows keep their
        // preferred height instead of stretching over the tab.
        tabs.addTab("Network", wrap(pnl_network));
        tabs.addTab("Radio", wrap(pnl_radio));
        tabs.addTab("Serial / UDP", pnl_sdi);
        tabs.addTab("IP Access List", pnl_acl);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnl_top, BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(lbl_status, BorderLayout.SOUTH);

        // With DISPOSE_ON_CLOSE, closing the window fires windowClosed, which ends the radio
        // session.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                tcpenc.disconnect();
            }
        });
    }

    private static JPanel wrap(JPanel p) {
        JPanel w = new JPanel(new BorderLayout());
        w.add(p, BorderLayout.NORTH);
        return w;
    }


    private static String long2ip(long ip) {
        return String.format("%d.%d.%d.%d", (ip >> 24) & 0xFF, (ip >> 16) & 0xFF, (ip >> 8) & 0xFF, ip & 0xFF);
    }

    // ---------------------------------------------------------------------------------------------
    // status, from any thread

    @Override
    public void _setStatus(String value) {
        // Matches the exact status text. On a successful login it saves the passphrase that worked
        // and starts a read, without waiting for the user.
        if (value.equals("Connected.")) {
            passphrase[0] = login_passphrase;
            readConfig();
        }
        setStatus(value);
    }

    public void setStatus(final String value) {
        // Called from worker threads, so the label change is posted to the event thread.
        SwingUtilities.invokeLater(() -> lbl_status.setText(value));
    }

    /**
     * Returns what the label shows now. A text still queued by setStatus isn't seen yet.
     */
    public String getStatus() {
        return lbl_status.getText();
    }

    // ---------------------------------------------------------------------------------------------
    // connection, configuration and transfers

    void connect() {
        // The fields are read on the calling thread before the worker thread starts. The connect
        // call itself then runs on that worker thread.
        final String ip = txt_ip.getText().trim();
        final String port = txt_port.getText().trim();
        login_passphrase = new String(txt_passphrase.getPassword());
        setStatus("Connecting to " + ip + ":" + port + " ...");
        new Thread(() -> {
            if (!tcpenc.connect(ip, port, login_passphrase)) {
                setStatus("ERROR: cannot connect to " + ip + ":" + port);
            }
        }).start();
    }

    private void disconnect() {
        // Stops any recorded transfer before the session is dropped.
        cancel();
        new Thread(() -> {
            tcpenc.disconnect();
            setStatus("Disconnected.");
        }).start();
    }

    private encTransferStatus progress(String what) {
        // Each progress row is labelled with an all-zero MAC and the typed IP. cancelTransfer
        // ignores both, because this window handles a single radio.
        encTransferStatus pp = new encTransferStatus(tm, "00:00:00:00:00:00," + txt_ip.getText().trim(), what, this, 0);
        tm.addProgressPanel(pp);
        tm.setVisible(true);
        pp.startTimer(new DateTime());
        return pp;
    }

    void readConfig() {
        // A read gets no progress row, unlike write, firmware update and pdata.
        running = "get";
        tcpenc.startGetConfig(this, null, this);
    }

    @Override
    public void config_get_done(byte[] blob) {
        final cfgdb_cfg c = new cfgdb_cfg();
        // Decodes into a fresh object, so a decode error leaves the current cfg and editors as
        // they were.
        int rc = db.decode(blob, blob.length, c);
        if (rc != 0) {
            setStatus("ERROR: the radio's configuration does not decode (" + rc + ")");
            return;
        }
        // Called from outside the event thread, so the editors are filled through invokeLater.
        SwingUtilities.invokeLater(() -> showConfig(c));
    }

    private void showConfig(cfgdb_cfg c) {
        try {
            for (Item it : items) {
                it.load(c);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DefaultTableModel dest = (DefaultTableModel) tbl_dest_ips.getModel();
        dest.setRowCount(0);
        // Only non-zero addresses become rows. editedConfig writes rows back from slot 0 and
        // zero-fills the rest, so a zero slot between addresses disappears after a write.
        for (long ip : c.sdi_dest_ips) {
            if (ip != 0) {
                sdi_dest_ip_t sdi = new sdi_dest_ip_t();
                sdi.dest_ip = ip;
                dest.addRow(new Object[] { long2ip(ip), sdi });
            }
        }
        DefaultTableModel acl = (DefaultTableModel) tbl_acl.getModel();
        acl.setRowCount(0);
        // Adds one row per array slot, including NONE entries, so the table has exactly
        // ip_access_list.length rows. editedConfig relies on this when it reads row i for every
        // slot.
        for (ip_access_list_t a : c.ip_access_list) {
            acl.addRow(new Object[] { a.get_type(), a.get_type().equals("NONE") ? "" : a.get_single_start_network(), a.get_stop_netmask() });
        }
        // cfg is replaced only after every editor has loaded, and only then is Write enabled.
        cfg = c;
        btn_write.setEnabled(true);
        lbl_radio.setText("Model " + tcpenc.model + "  Serial " + tcpenc.serial_number);
        setStatus("Configuration read from " + db.model + " " + tcpenc.serial_number);
    }

    private void editDestIp(int row) {
        DefaultTableModel dest = (DefaultTableModel) tbl_dest_ips.getModel();
        if (cfg == null) {
            setStatus("ERROR: read the configuration first");
            return;
        }
        // row below 0 means Add, which is refused once every slot of sdi_dest_ips (50 of them) has
        // a row.
        if (row < 0 && dest.getRowCount() >= cfg.sdi_dest_ips.length) {
            setStatus("ERROR: at most " + cfg.sdi_dest_ips.length + " destination IPs");
            return;
        }
        sdi_dest_ip_t sdi = (row < 0) ? new sdi_dest_ip_t() : (sdi_dest_ip_t) dest.getValueAt(row, 1);
        new dlgSdiDestIP(this, true, sdi, tbl_dest_ips, row).setVisible(true);
    }

    /** The edited configuration, or null after telling what is wrong. */
    private cfgdb_cfg editedConfig() {
        // Commits a cell still being typed in the access list into the model. Without this, the
        // value being edited wouldn't be read below.
        if (tbl_acl.isEditing()) {
            tbl_acl.getCellEditor().stopCellEditing();
        }
        try {
            for (Item it : items) {
                String err = it.store(cfg);
                if (err != null) {
                    setStatus("ERROR: " + it.field + ": " + err);
                    return null;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DefaultTableModel dest = (DefaultTableModel) tbl_dest_ips.getModel();
        // Starts from a zeroed buffer. Each slot is written as a 4-byte int at offset 4*i, so slot
        // 2 fills bytes 8 to 11. The cast keeps the low 32 bits of the long.
        cfg.sdi_dest_ips_b = new byte[cfg.sdi_dest_ips_b.length];
        for (int i = 0; i < cfg.sdi_dest_ips.length; i++) {
            cfg.sdi_dest_ips[i] = (i < dest.getRowCount()) ? ((sdi_dest_ip_t) dest.getValueAt(i, 1)).dest_ip : 0;
            ePackets.setInt(cfg.sdi_dest_ips_b, 4 * i, (int) cfg.sdi_dest_ips[i]);
        }
        for (int i = 0; i < cfg.ip_access_list.length; i++) {
            ip_access_list_t a = new ip_access_list_t();
            // An unknown or null cell gives -1. Like NONE (0), it fails the test below and leaves
            // a default entry in that slot.
            int type = java.util.Arrays.asList(ACL_TYPES).indexOf(String.valueOf(tbl_acl.getValueAt(i, 0)));
            if (type > 0) {
                int rc = a.set(type, String.valueOf(tbl_acl.getValueAt(i, 1)).trim(), String.valueOf(tbl_acl.getValueAt(i, 2)).trim());
                if (rc != 0) {
                    // Entries are numbered from 1 in the message, so slot 0 is reported as entry
                    // 1.
                    setStatus("ERROR: IP access list entry " + (i + 1) + " (" + rc + ")");
                    return null;
                }
            }
            cfg.ip_access_list[i] = a;
            // Each entry is encoded size() bytes apart, so entry i starts at size()*i in
            // ip_access_list_b.
            a.encode(cfg.ip_access_list_b, ip_access_list_t.size() * i);
        }
        return cfg;
    }

    void writeConfig() {
        cfgdb_cfg c = editedConfig();
        if (c == null) {
            return;
        }
        // A null blob means cfgdb refused to encode. In that case nothing is sent and running is
        // not changed.
        byte[] blob = db.encode(c);
        if (blob == null) {
            setStatus("ERROR: the configuration does not encode");
            return;
        }
        // Recording the transfer before starting it lets Cancel reach it as soon as it runs.
        running = "put";
        tcpenc.startPutConfig(this, null, blob);
        tcpenc.putcfg.setProgressPanel(tcpenc, progress("Write configuration"));
    }

    private void updateFirmware() {
        estFileChooser fc = new estFileChooser();
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        running = "sw";
        // On failure, the transfer is removed and running cleared, so a later Cancel doesn't
        // target a transfer that never started.
        if (!tcpenc.startSwUpdate(this, fc.getSelectedFile().getPath())) {
            running = null;
            tcpenc.swupdate.removeTransfer(tcpenc);
            setStatus("ERROR: cannot update firmware from " + fc.getSelectedFile().getPath());
            return;
        }
        tcpenc.swupdate.setProgressPanel(tcpenc, progress("Firmware update"));
    }

    private void getPdata() {
        estFileChooser fc = new estFileChooser();
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        running = "pdata";
        // Same failure handling as the firmware update, but for the pdata transfer.
        if (!tcpenc.startGetPdata(this, fc.getSelectedFile().getPath())) {
            running = null;
            tcpenc.getpdata.removeTransfer(tcpenc);
            setStatus("ERROR: cannot write pdata to " + fc.getSelectedFile().getPath());
            return;
        }
        tcpenc.getpdata.setProgressPanel(tcpenc, progress("Get pdata"));
    }

    private void cancel() {
        // Does nothing when no transfer is recorded. Clearing running at the end makes a second
        // Cancel harmless too.
        if (running == null) {
            return;
        }
        switch (running) {
            case "get": tcpenc.getcfg.cancelTransfer(tcpenc); break;
            case "put": tcpenc.putcfg.cancelTransfer(tcpenc); break;
            case "sw": tcpenc.swupdate.cancelTransfer(tcpenc); break;
            case "pdata": tcpenc.getpdata.cancelTransfer(tcpenc); break;
        }
        running = null;
    }

    /** A progress row's Cancel or Remove. */
    @Override
    public void cancelTransfer(byte[] mac, byte[] ip) {
        cancel();
    }
}
