package pelvenex;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class configFrame extends javax.swing.JFrame {

    // minimum value per combo parameter, used to offset the selected index
    private final Hashtable minvals_ht;

    /*
        BEGIN Route Table and Append Table
     */
    private int ROUTE_APPEND_MAX = 64;

    private int route_table[][];
    private int append_table[][];

    /**
     * Resets every row and assumes route rows have at least 3 columns and append rows at least 5.
     */
    public void clear_route_append_tables() {

        for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
            route_table[i][0] = 0;
            route_table[i][1] = 0;
            route_table[i][2] = 0;

            append_table[i][0] = 0;
            append_table[i][1] = 0;
            append_table[i][2] = 0;
            // With sdi "5", column 3 is edited as the numeric "3rd Oct" field in getAppendPanel
            // and is cleared to 255. Otherwise it drives a checkbox, where 0 means unchecked.
            if (cfg_get("sdi").equals("5")) {
                append_table[i][3] = 255;
            } else {
                append_table[i][3] = 0;
            }
            append_table[i][4] = 0;
        }
    }

    public void build_route_append_panel(boolean show_all) {

        // Nothing is rebuilt unless the list view is selected, and the panels then keep their
        // previous contents.
        if (rb_route_view_list.isSelected()) {

            pnl_route.removeAll();
            // The grid always has ROUTE_APPEND_MAX rows, so in the filtered view each shown entry
            // keeps a 1/64 row height and the remaining rows stay empty.
            pnl_route.setLayout(new GridLayout(ROUTE_APPEND_MAX, 1));

            pnl_append.removeAll();
            pnl_append.setLayout(new GridLayout(ROUTE_APPEND_MAX, 1));

            // Display All Entries
            if (show_all) {

                for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
                    // Entry numbers are the 1-based table index, so the filtered view keeps each
                    // entry's own number.
                    pnl_route.add(getRoutePanel(i + 1, route_table[i]));
                }
                for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
                    pnl_append.add(getAppendPanel(i + 1, append_table[i]));
                }

            } // else suppress All Entries
            // not being used
            else {
                boolean noshow_route = true;
                boolean noshow_append = true;
                // Display only the entries being used
                for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
                    // A route entry is used when any of its three repeaters is nonzero.
                    if (route_table[i][0] != 0 || route_table[i][1] != 0 || route_table[i][2] != 0) {
                        pnl_route.add(getRoutePanel(i + 1, route_table[i]));
                        noshow_route = false;
                    }
                }

                for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
                    // An append entry counts as used when its route number or group RF destination
                    // is nonzero. The "*" marker in getAppendPanel instead looks at route, start
                    // and end.
                    if (append_table[i][0] != 0 || append_table[i][4] != 0) {
                        pnl_append.add(getAppendPanel(i + 1, append_table[i]));
                        noshow_append = false;
                    }
                }

                if (noshow_route) {
                    pnl_route.add(new JLabel("                    0 Entries to display"));
                }
                if (noshow_append) {
                    pnl_append.add(new JLabel("                    0 Entries to display"));
                }
            }

            // Both scroll panes return to the top after a rebuild.
            JScrollBar vertical = gp1.getVerticalScrollBar();
            vertical.setValue(vertical.getMinimum());
            vertical = gp2.getVerticalScrollBar();
            vertical.setValue(vertical.getMinimum());

            // validate is needed after removeAll and add so the new rows get laid out.
            pnl_route.validate();
            pnl_append.validate();

        }
    }

    public JPanel getRoutePanel(int entry, int values[]) {

        int _rep1 = values[0];
        int _rep2 = values[1];
        int _rep3 = values[2];

        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The "*" marks an entry with at least one nonzero repeater.
        if (_rep1 == 0 && _rep2 == 0 && _rep3 == 0) {
            jp.add(new JLabel(" "));
        } else {
            jp.add(new JLabel("*"));
        }

        String name = String.format("Route Entry %02d ", entry);
        jp.add(new JLabel(name));

        Dimension d = new Dimension(40, 24);

        jp.add(new JLabel("Repeater 1"));
        JTextField txt = new JTextField(_rep1 + "");
        txt.setPreferredSize(d);
        txt.setMinimumSize(d);
        // Selecting all text on focus lets a typed value replace the old one.
        txt.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                ((JTextField) evt.getSource()).selectAll();
            }
        });
        jp.add(txt);

        jp.add(new JLabel("Repeater 2"));
        txt = new JTextField(_rep2 + "");
        txt.setPreferredSize(d);
        txt.setMinimumSize(d);
        txt.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                ((JTextField) evt.getSource()).selectAll();
            }
        });
        jp.add(txt);

        jp.add(new JLabel("Repeater 3"));
        txt = new JTextField(_rep3 + "");
        txt.setPreferredSize(d);
        txt.setMinimumSize(d);
        txt.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                ((JTextField) evt.getSource()).selectAll();
            }
        });
        jp.add(txt);

        return jp;
    }

    public JPanel getAppendPanel(int entry, int values[]) {

        int _route = values[0];
        int _start = values[1];
        int _end = values[2];
        int _group = values[3];
        int _rf_dest = values[4];

        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));

        if (_route == 0 && _start == 0 && _end == 0) {
            jp.add(new JLabel(" "));
        } else {
            jp.add(new JLabel("*"));
        }

        String name = String.format("Append Entry %02d ", entry);
        jp.add(new JLabel(name));

        Dimension d = new Dimension(40, 24);

        jp.add(new JLabel("Route # "));
        JTextField txt = new JTextField(_route + "");
        txt.setPreferredSize(d);
        txt.setMinimumSize(d);
        txt.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                ((JTextField) evt.getSource()).selectAll();
            }
        });
        jp.add(txt);

        jp.add(new JLabel("Start ID"));
        txt = new JTextField(_start + "");
        txt.setPreferredSize(d);
        txt.setMinimumSize(d);
        txt.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                ((JTextField) evt.getSource()).selectAll();
            }
        });
        jp.add(txt);

        jp.add(new JLabel("End ID"));
        txt = new JTextField(_end + "");
        txt.setPreferredSize(d);
        txt.setMinimumSize(d);
        txt.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                ((JTextField) evt.getSource()).selectAll();
            }
        });
        jp.add(txt);

        if (cfg_get("sdi").equals("5")) {
            jp.add(new JLabel("3rd Oct"));
            txt = new JTextField(_group + "");
            txt.setPreferredSize(d);
            txt.setMinimumSize(d);
            txt.addFocusListener(new java.awt.event.FocusAdapter() {
                @Override
                public void focusGained(java.awt.event.FocusEvent evt) {
                    ((JTextField) evt.getSource()).selectAll();
                }
            });
            jp.add(txt);
        } else {
            jp.add(new JLabel("Use Group RF Destination"));
            JCheckBox cb = new JCheckBox();
            jp.add(cb);
            // Any nonzero group value shows as checked.
            if (_group == 0) {
                cb.setSelected(false);
            } else {
                cb.setSelected(true);
            }
        }

        jp.add(new JLabel("Group RF Destination"));
        txt = new JTextField(_rf_dest + "");
        txt.setPreferredSize(d);
        txt.setMinimumSize(d);
        txt.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                ((JTextField) evt.getSource()).selectAll();
            }
        });
        jp.add(txt);

        return jp;
    }

    /*
        END
     */
    /*
        BEGIN Model configuration options
     */
    private int model = 0;
    /*
        END
     */
    private udp_bcmd bcmd;
    private boolean do_read_config = false;
    private boolean do_fw_update = false;
    private boolean do_bootloader_update = false;

    public class ThreadData extends Thread {

        String[] data;

        public ThreadData(String[] data) {
            this.data = data;
        }

        public void run() {

        }
    }

    private void firmware_thread(final String data[], boolean do_bootloader) {

        // The anonymous subclass replaces the empty run of ThreadData.
        final ThreadData t = new ThreadData(data) {

            public void run() {
                // Each pass sets an update flag before waiting on it, so the entries are handled
                // one at a time.
                for (int i = 0; i < data.length; i++) {
                    if (do_bootloader) {
                        do_bootloader_update = true;
                    } else {
                        do_fw_update = true;
                    }
                    ipaddr_tf.setText(data[i]);

                    model = Integer.parseInt(data[i]);
                    // The first matching substring in data[i + 1] wins. A value containing none of
                    // them resets model to 0, which the option lists treat as the unfiltered
                    // default.
                    if (data[i + 1] != null && data[i + 1].contains("195h")) {
                        model = 3;
                    } else if (data[i + 1] != null && data[i + 1].contains("195m")) {
                        model = 2;
                    } else if (data[i + 1] != null && data[i + 1].contains("195c")) {
                        model = 1;
                    } else if (data[i + 1] != null && data[i + 1].contains("195f")) {
                        model = 4;
                    } else if (data[i + 1] != null && data[i + 1].contains("radius+vhf")) {
                        model = 5;
                    } else if (data[i + 1] != null && data[i + 1].contains("radius+uhf")) {
                        model = 6;
                    } else {
                        model = 0;
                    }

                    // wait until the current update has finished
                    while (do_fw_update | do_bootloader_update) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        } catch (NullPointerException e) {
                        }
                    }
                }
            }
        };
        t.start();
    }

    public JPanel getProgressPanel(String name, String status) {
        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));
        int mode = 0;

        progressPanel pp = new progressPanel(name, status, mode);
        // Each call replaces the tracked panel, so only the newest progress panel is kept.
        current_progress_panel = pp;
        pp.setPreferredSize(new Dimension(1024, 35));
        pp.setLayout(new FlowLayout(FlowLayout.LEFT));
        jp.add(pp);

        return jp;
    }

    class updateTask extends TimerTask {

        int diag_test_state = 0;

    }

    public JPanel getTF_Panel(String name, String value, String type, String default_value, int min, int max) {

        JPanel jp = new JPanel();
        jp.setLayout(new AbsoluteLayout());

        JLabel jl = new JLabel(name);
        AbsoluteConstraints jlc = new AbsoluteConstraints(5, 0, 130, 23);
        jp.add(jl, jlc);

        JComponent jc = null;
        switch (type) {
            case "B": {
                    JCheckBox jcb = new JCheckBox();
                    // For telnet and console the checkbox is inverted, and "off" in any case
                    // checks it. For the other flags "off" unchecks it and any other value checks
                    // it.
                    if (name.equals("telnet") || name.equals("console")) {
                        if (value.toLowerCase().equals("off")) {
                            jcb.setSelected(true);
                        } else {
                            jcb.setSelected(false);
                        }
                    } else {
                        if (value.toLowerCase().equals("off")) {
                            jcb.setSelected(false);
                        } else {
                            jcb.setSelected(true);
                        }
                    }
                    jc = jcb;
                }
                break;
            case "COMBO":
                System.out.println("getting combo options for " + name);
                JComboBox jcb = getComboOptions(name, value, min, max);
                if (jcb != null) {
                    jc = jcb;
                } else {
                    // Parameters without an option list fall back to a free text field holding the
                    // raw value.
                    jc = new JTextField(value);
                }
                break;
            default:
                jc = new JTextField(value);
                break;
        }
        // The field starts right of the label at x 135 (5 + 130), is 180 wide and is as tall as
        // the label.
        jp.add(jc, new AbsoluteConstraints(jlc.x + jlc.width, 0, 180, jlc.height));

        System.out.println("Added: " + jl.getText());

        return jp;
    }

    // applies various model-based filters to build narrowly-targeted option lists
    public JComboBox getComboOptions(String parm, String value, int min, int max) {
        JComboBox jcb = null;

        int val = 0;
        try {
            val = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            val = 0;
            setStatus("Error");
        } catch (NullPointerException e) {
            e.printStackTrace();
            val = 0;
            setStatus("Error");
        }
        // The minimum is recorded before the switch, so it is stored even when the parameter has
        // no option list and null is returned.
        minvals_ht.put(parm, min);

        switch (parm.trim()) {
            case "sdi": {
                    String[] str = {
                        "NONE",
                        "RS232 3-Wire (port 4)",
                        "RS232 Full (port 3)",
                        "RS485 (port 1)",
                        "RS422 (port 2)",
                        "Ethernet 10/100 (port 2)"};
                    jcb = new JComboBox(str);
                }
                break;
            case "rfpower": {
                    String[] str = {
                        "0.5 Watts",
                        "1.0 Watts",
                        "1.5 Watts",
                        "2.0 Watts",
                        "2.5 Watts",
                        "3.0 Watts",
                        "3.5 Watts",
                        "4.0 Watts"
                    };
                    // Model 3 offers only two power levels, so a stored index above 1 does not fit
                    // its list.
                    switch (model) {
                        case 3: { // EST195H
                                String[] str2 = {
                                    "1.0 Watts",
                                    "2.0 Watts"
                                };
                                str = str2;
                            }
                            break;
                        default: {
                            }
                            break;
                    }
                    jcb = new JComboBox(str);
                }
                break;
            case "plcproto": {
                    String[] str = {
                        "None",
                        "DF1",
                        "Modbus",
                        "Opto22",
                        "DNP V3"
                    };
                    jcb = new JComboBox(str);
                    // This case returns before the shared offset below, so the parsed value is
                    // used as the index with no minimum subtracted.
                    jcb.setSelectedIndex(val);
                    return jcb;
                }
            case "a_bctrl": {
                    String[] str = {
                        "DF1_FULL_CRC",
                        "DF1_FULL_BCC",
                        "DF1_HALF_CRC",
                        "DF1_HALF_BCC",
                        "DF1_RADIO_MODEM_CRC",
                        "DF1_RADIO_MODEM_BCC"
                    };
                    jcb = new JComboBox(str);
                }
                break;
            case "chspace": {
                    String[] str = {
                        "6.25 KHz",
                        "12.5 KHz",
                        "25 KHz",
                        "50 KHz"};
                    // Models 1 and 2 offer two spacings and model 4 three; model 3 and every other
                    // model get all four.
                    switch (model) {
                        case 3: { // EST195H
                                String[] str2 = {
                                    "6.25 KHz",
                                    "12.5 KHz",
                                    "25 KHz",
                                    "50 KHz"};
                                str = str2;
                            }
                            break;
                        case 1: { // EST195C
                                String str2[] = {
                                    "6.25 KHz",
                                    "12.5 KHz"};
                                str = str2;
                            }
                            break;
                        case 2: { // EST195M
                                String str2[] = {
                                    "6.25 KHz",
                                    "12.5 KHz"};
                                str = str2;
                            }
                            break;
                        case 4: { // EST195F
                                String str2[] = {
                                    "6.25 KHz",
                                    "12.5 KHz",
                                    "25 KHz"
                                };
                                str = str2;
                            }
                            break;
                        default: {
                            }
                            break;
                    }
                    jcb = new JComboBox(str);
                }
                break;
            case "parity": {
                    String[] str = {
                        "NONE",
                        "EVEN",
                        "ODD"};
                    jcb = new JComboBox(str);
                }
                break;
            case "xhflow": {

                    String[] str = {
                        "NONE",
                        "RTS/CTS Handshake"};

                    jcb = new JComboBox(str);
                }
                break;

        }
        if (jcb != null) {
            // The stored value is offset by the parameter's minimum, so value "3" with min 1
            // selects index 2. An unparsable value becomes 0, giving index -min. JComboBox takes
            // -1 as no selection but throws IllegalArgumentException below -1 or past the last
            // item, and that includes indexes beyond a list shortened by model.
            jcb.setSelectedIndex(val - min);
        }
        return jcb;
    }

    private JScrollPane gp1;
    private JScrollPane gp2;
    private JPanel pnl_append;
    private JPanel pnl_route;
    private JRadioButton rb_route_view_list;
    private JTextField chsp_tf;
    private JTextField deviation_tf;
    private JTextField ipaddr_tf;
    private JRadioButton compat192_off;
    private JRadioButton compat192_on;
    private JButton train_192;
    private progressPanel current_progress_panel;

    public void setDisack(boolean b) {
        // Only the runtime setting is sent here; unlike set192compat, no "save" line follows.
        String new_config = "";
        if (b) {
            new_config = new_config.concat("disack on\n");
            setStatus("temporarily configuring disack on");
        } else {
            new_config = new_config.concat("disack off\n");
            setStatus("temporarily configuring disack off");
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // The fourth dot-separated part of the address is sent as the master field, so a.b.c.d
            // gives d. Fewer than four parts throws NoSuchElementException, which the catch below
            // reports as a configuration error.
            StringTokenizer st = new StringTokenizer(ipaddr_tf.getText(), ".");
            st.nextToken();
            st.nextToken();
            st.nextToken();
            String master = st.nextToken();
            String[] cmd = new String[7];
            cmd[0] = ipaddr_tf.getText();
            cmd[1] = "0";
            cmd[2] = "0";
            cmd[3] = "0";
            cmd[4] = master;
            cmd[5] = new_config;
            cmd[6] = "3";

            // The command client is created on first use and reused afterwards.
            if (bcmd == null) {
                bcmd = new udp_bcmd();
            }
            String response = bcmd.send_command(cmd);
            if (response != null) {
                System.out.println(response);
            }
            setStatus("done.");

        } catch (Exception e) {
            setStatus("error: configuring disack temporary setting");
            e.printStackTrace();
        }

        // Reached on success and failure alike, since the catch does not rethrow.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void set192compat(boolean b) {

        String new_config = "";
        if (b) {
            // Each setting is sent twice, once with the "active" prefix and once plain, and "save"
            // follows. On uses delays 10/50/100 and off uses 2/10/20.
            new_config = new_config.concat("active 192comp on\n");
            new_config = new_config.concat("active set_compat\n");
            new_config = new_config.concat("active long_packet_delay 10\n");
            new_config = new_config.concat("active short_packet_delay 50\n");
            new_config = new_config.concat("active tx_delay 100\n");

            new_config = new_config.concat("192comp on\n");
            new_config = new_config.concat("set_compat\n");
            new_config = new_config.concat("long_packet_delay 10\n");
            new_config = new_config.concat("short_packet_delay 50\n");
            new_config = new_config.concat("tx_delay 100\n");

            new_config = new_config.concat("save\n");

        } else {
            new_config = new_config.concat("active 192comp off\n");
            new_config = new_config.concat("active set_compat\n");
            new_config = new_config.concat("active long_packet_delay 2\n");
            new_config = new_config.concat("active short_packet_delay 10\n");
            new_config = new_config.concat("active tx_delay 20\n");

            new_config = new_config.concat("192comp off\n");
            new_config = new_config.concat("set_compat\n");
            new_config = new_config.concat("long_packet_delay 2\n");
            new_config = new_config.concat("short_packet_delay 10\n");
            new_config = new_config.concat("tx_delay 20\n");

            new_config = new_config.concat("save\n");

        }

        setStatus("configuring 192 compatibility mode");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            StringTokenizer st = new StringTokenizer(ipaddr_tf.getText(), ".");
            st.nextToken();
            st.nextToken();
            st.nextToken();
            String master = st.nextToken();
            String[] cmd = new String[7];
            cmd[0] = ipaddr_tf.getText();
            cmd[1] = "0";
            cmd[2] = "0";
            cmd[3] = "0";
            cmd[4] = master;
            cmd[5] = new_config;
            cmd[6] = "3";

            if (bcmd == null) {
                bcmd = new udp_bcmd();
            }
            String response = bcmd.send_command(cmd);
            if (response != null) {
                System.out.println(response);
            }
            setStatus("done configuring 192 compatibility mode");
            // The radio buttons, training button, deviation and spacing fields change only when
            // the send throws nothing; a failure leaves them as they were.
            if (b) {
                compat192_on.setSelected(true);
                train_192.setEnabled(true);
            } else {
                compat192_off.setSelected(true);
                train_192.setEnabled(false);
            }
            if (b) {
                deviation_tf.setText("2500");
                chsp_tf.setText("12.5 KHz");
            } else {
                deviation_tf.setText("2000");
                chsp_tf.setText("12.5 KHz");
            }
        } catch (Exception e) {
            e.printStackTrace();
            setStatus("ERROR: configuring 192 compatibility mode");
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Set even when the send failed, so a configuration read is requested either way.
        do_read_config = true;
    }
}
