package pelvenex;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

/**
 * Most handlers only raise do_* flags rather than doing the work on the event thread. Several also
 * clear do_monitor and untick remote_monitoring so monitoring stops before the action.
 */
public class configFrame extends JFrame {

    private final char[] keydata;
    private int keyindex;
    private boolean do_read_config_back = false;
    private boolean do_easy_read_config = true;
    private boolean is_firmware_abort = false;
    private final modbus_monitor mmon;
    private JComboBox reference_combo;
    private JList diag_unit_jlist;
    private JComboBox span_mhz_combo;
    private int model = 0;
    private SAnalyzerTCP satcp;
    private DiagAddUnits dau;
    private JLabel dr_avg_rssi;
    private JComboBox center_freq_combo;
    private JCheckBox sa_display_line;
    private JCheckBox sa_peakhold;
    private JCheckBox sa_marker;
    private JCheckBox sa_delta_marker;
    private JComboBox sa_extern_atten;

    private boolean do_abort = false;
    private String previous_tabname = "";
    private int tick = 0;

    private boolean first_diag_run = true;
    private JComboBox rbw_combo;
    private diag_stats ds;
    private Thread analyzer_thread;
    private udp_bcmd bcmd;
    private JRadioButton local_rb;
    private radio_tcp rtcp;
    
    // action flags
   
    private boolean do_read_config = false;       // read back config 
    private boolean do_read_tables = false;       // read back tables
    private boolean do_edit_tables = false;       // edit tables after reading them back
    private boolean do_write_tables = false;      // write tables
          
    private boolean do_monitor = false;           // monitor mode
    private boolean do_connect = false;           // connect
    private boolean do_fw_update = false;         // update firmware
    private boolean do_send_reset = false;        // send reset
    private boolean do_write_config = false;
    private boolean do_factory = false;
    private boolean do_diagnostics = false;
    private boolean do_192training = false;
    private boolean do_zerotables = false;
    private boolean do_load_config = false;
    private boolean do_save_config = false;
    
    /**
     * Insertion order is kept, which fixes the order of the lines getCurrentEasyConfig produces.
     */
    Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private String rep1;
    private String rep2;
    private String rep3;        
    private String remote;
    private final JTextArea text_area;
    private JToggleButton remote_monitoring;
    private JRadioButton murs_mode_on;
    private JComboBox murs_channel;
    private JTabbedPane jTabbedPane1;
    private JTextField ipaddr_tf;
    private JPanel general_panel;
    private JRadioButton compat192_on;
    private JTextArea jTextArea1;
    private JComboBox trace_detector;
    private JTextField modbus_timeout_tf2;
    private JRadioButton rb_all;
    private JRadioButton rb_route_view_list;
    private JComboBox trace_avg_combo;
    private JTextField train_address;
    private JLabel train_add_warning;
    private JToggleButton start_diags;

    private void read_configActionPerformed(ActionEvent evt) {
        do_read_config = true;
        do_monitor = false;
        remote_monitoring.setSelected(false);
    }

    private void write_configActionPerformed(ActionEvent evt) {
        do_write_config = true;
        do_monitor = false;
        remote_monitoring.setSelected(false);
    }

    /**
     * The route is refreshed before mmon.init, which receives remote. A non-numeric timeout throws
     * NumberFormatException out of this handler.
     */
    private void remote_monitoringActionPerformed(ActionEvent evt) {
        if (remote_monitoring.isSelected()) {
            do_monitor = true;
            updateRemoteRoute();
            mmon.init(ipaddr_tf.getText(), remote);
            mmon.setTimeout(Integer.valueOf(modbus_timeout_tf2.getText()));
            general_panel.removeAll();
            general_panel.add(text_area);
            general_panel.validate();
        } else {
            do_monitor = false;
        }
    }

    private void reset_unitActionPerformed(ActionEvent evt) {
        do_send_reset = true;
        do_monitor = false;
        remote_monitoring.setSelected(false);
    }

    private void firmware_updateActionPerformed(ActionEvent evt) {
        is_firmware_abort = false;
        do_fw_update = true;
        do_monitor = false;
        remote_monitoring.setSelected(false);
        // Switching tabs runs jTabbedPane1StateChanged, which stops diagnostics. The index is
        // positional, so reordering tabs changes the target.
        jTabbedPane1.setSelectedIndex(4);
    }

    private void factoryActionPerformed(ActionEvent evt) {
        do_factory = true;
    }

    private void connectActionPerformed(ActionEvent evt) {
        rtcp = new radio_tcp(ipaddr_tf.getText(), "23");
        do_connect = true;
    }

    private void write_tablesActionPerformed(ActionEvent evt) {
        do_write_tables = true;
        do_monitor = false;
        remote_monitoring.setSelected(false);
        jTabbedPane1.setSelectedIndex(1);
    }

    /**
     * keydata holds the line typed since the last Enter, kept in step with the characters appended
     * to jTextArea1.
     */
    private void jTextArea1KeyTyped(KeyEvent evt) {
        char c = evt.getKeyChar();
        switch (c) {
            case '\b':
                // Backspace only erases characters typed since the last Enter. With keyindex at 0,
                // earlier text in the area stays.
                if (keyindex > 0) {
                    keyindex--;
                    String str = jTextArea1.getText();
                    if (str.length() > 0) {
                        jTextArea1.setText(str.substring(0, str.length() - 1));
                    }
                }
                break;
            case '\n':
                // Sends the trimmed line with CRLF, e.g. "  ver " becomes "ver\r\n". The buffer is
                // cleared even when not connected, so that line is dropped.
                String str = String.copyValueOf(keydata, 0, keyindex);
                str = str.trim() + "\r\n";
                if (rtcp != null && rtcp.isConnected()) {
                    rtcp.handle_command(str);
                }
                keyindex = 0;
                break;
            default:
                keydata[keyindex++] = c;
                jTextArea1.append(new Character(c).toString());
                break;
        }
    }

    private void use_stored_routeActionPerformed(ActionEvent evt) {
    }

    /**
     * Stopping tests requests a reset of the unit, and tick restarts from 0 either way.
     */
    private void start_diagsActionPerformed(ActionEvent evt) {
        do_diagnostics = start_diags.isSelected();
        tick = 0;
        if (do_diagnostics) {
            start_diags.setText("Stop Tests");
            diag_unit_jlist.setEnabled(false);
            first_diag_run = true;
        } else {
            start_diags.setText("Start Tests");
            diag_unit_jlist.setEnabled(true);
            first_diag_run = false;
            do_send_reset = true;
        }

        if (do_diagnostics) {
            try {
                local_rb.setSelected(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void train_192ActionPerformed(ActionEvent evt) {
        do_abort = false;
        do_192training = true;

    }

    private void train_setActionPerformed(ActionEvent evt) {
        set192compat(compat192_on.isSelected());
    }

    private void jTextArea3KeyTyped(KeyEvent evt) {
    }

    private void read_tablesActionPerformed(ActionEvent evt) {
        do_read_tables = true;
        if (rb_route_view_list.isSelected()) {
            // do_edit_tables is raised only when the route view list is selected, and this handler
            // never clears it.
            do_edit_tables = true;
        }
        do_monitor = false;
        remote_monitoring.setSelected(false);
    }

    private void zero_tablesActionPerformed(ActionEvent evt) {
        do_zerotables = true;
    }

    private void pnl_consoleComponentShown(ComponentEvent evt) {
        rtcp = new radio_tcp(ipaddr_tf.getText(), "23");
        do_connect = true;
    }

    private void loadconfigActionPerformed(ActionEvent evt) {
        do_load_config = true;
    }

    private void saveconfigActionPerformed(ActionEvent evt) {
        do_save_config = true;
        // Saving also requests a read of config and tables, with rb_all selected.
        do_read_config = true;
        do_read_tables = true;
        do_monitor = false;
        rb_all.setSelected(true);
    }

    private void load_config_menuActionPerformed(ActionEvent evt) {
        do_load_config = true;
    }

    private void save_config_menuActionPerformed(ActionEvent evt) {
        do_save_config = true;
        do_read_config = true;
        do_read_tables = true;
        do_monitor = false;
        rb_all.setSelected(true);
    }

    /**
     * Acts as a toggle: the first call starts the analyzer thread and the next one stops it. join
     * waits for the old thread to end before the reference is cleared, so a later start cannot
     * overlap it. A null satcp makes the start branch fail with a caught NullPointerException,
     * leaving analyzer_thread null.
     */
    public void check_enable_sweep() {
        try {
            if (analyzer_thread == null) {
                satcp.init(ipaddr_tf.getText());
                analyzer_thread = new Thread(satcp);
                analyzer_thread.start();                
            } else {
                if(satcp != null){
                    satcp.setRunning(false);
                    analyzer_thread.join();
                }
                analyzer_thread = null;
            }
        } catch (InterruptedException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void enable_sweepActionPerformed(ActionEvent evt) {
        check_enable_sweep();
        update_frequency();
    }

    private void center_freq_comboActionPerformed(ActionEvent evt) {
        update_frequency();
    }

    public void update_frequency() {
        try {
            // A non-numeric selection is caught here, and nothing is sent to the analyzer.
            float freq = Float.parseFloat((String) center_freq_combo.getSelectedItem());
            // apply the analyzer model before tuning
            satcp.setModel(model);
            satcp.setCenterFreq(freq);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * RBW is recomputed here because in auto mode it depends on the span.
     */
    private void span_mhz_comboActionPerformed(ActionEvent evt) {
        float span = Float.parseFloat((String) span_mhz_combo.getSelectedItem());
        satcp.setSpan(span);
        satcp.setRBW(getAutoRBW(span));
    }

    private void reference_comboActionPerformed(ActionEvent evt) {
        // Gain is 1-based, so the first entry sends 1.
        satcp.setGain(reference_combo.getSelectedIndex() + 1);
    }

    private void trace_avg_comboActionPerformed(ActionEvent evt) {
        // The averaging count is a power of two, e.g. index 3 sends 8.
        satcp.setTraceAverage((int) Math.pow(2, (double) trace_avg_combo.getSelectedIndex()));
    }

    private void sa_display_lineActionPerformed(ActionEvent evt) {
        satcp.getAPanel().enableDisplayLine(sa_display_line.isSelected());
    }

    private void sa_peakholdActionPerformed(ActionEvent evt) {
        satcp.getAPanel().enablePeakHold(sa_peakhold.isSelected());
    }

    private void sa_markerActionPerformed(ActionEvent evt) {
        satcp.getAPanel().enableMarker(sa_marker.isSelected());
    }

    private void sa_delta_markerActionPerformed(ActionEvent evt) {
        satcp.getAPanel().enableDMarker(sa_delta_marker.isSelected());
    }

    private void sa_extern_attenActionPerformed(ActionEvent evt) {
        float atten = Float.parseFloat((String) sa_extern_atten.getSelectedItem());
        satcp.setExternAtten(atten);
    }

    /**
     * Index 0 picks RBW from the span using strict thresholds: span 16 gives 83, exactly 15 gives
     * 50, 7.5 gives 25 and 0.2 gives 3.5. Indexes 1..8 are fixed values. Any other index,
     * including -1 with no selection, gives 12.5.
     */
    public float getAutoRBW(float span) {
        int rbw_offset = rbw_combo.getSelectedIndex();
        float rbw = 0.0f;

        switch (rbw_offset) {
            case 0: // auto
                if (span > 15.0f) {
                    return 83.0f;
                } else if (span > 8.0f) {
                    return 50.0f;
                } else if (span > 7.0f) {
                    return 25.0f;
                } else if (span > 2.0f) {
                    return 12.5f;
                } else if (span > 0.2) {
                    return 6.25f;
                } else {
                    return 3.5f;
                }

            case 1:
                rbw = 3.5f;
                break;
            case 2:
                rbw = 6.25f;
                break;
            case 3:
                rbw = 12.5f;
                break;
            case 4:
                rbw = 25.0f;
                break;
            case 5:
                rbw = 50.0f;
                break;
            case 6:
                rbw = 83.0f;
                break;
            case 7:
                rbw = 125.0f;
                break;
            case 8:
                rbw = 250.0f;
                break;
            default:
                rbw = 12.5f;
                break;
        }

        return rbw;
    }

    private void rbw_comboActionPerformed(ActionEvent evt) {
        satcp.setRBW(getAutoRBW(Float.parseFloat((String) span_mhz_combo.getSelectedItem())));
    }

    private void sa_snapshotActionPerformed(ActionEvent evt) {
        saveSnapshot(evt);
    }

    private void trace_detectorActionPerformed(ActionEvent evt) {
        satcp.setDetMode(trace_detector.getSelectedIndex());
    }

    private void marker_to_cfActionPerformed(ActionEvent evt) {
        // Five decimals, e.g. 146.52 becomes "146.52000", so the combo holds text Float.parseFloat
        // can read.
        center_freq_combo.setSelectedItem(String.format("%3.5f", satcp.getAPanel().getMarkerFreq()));
        satcp.getAPanel().markerToCF();
    }

    private void mkr_to_peakActionPerformed(ActionEvent evt) {
    }

    private void diag_clear_resultsActionPerformed(ActionEvent evt) {
        if( dau != null){
            dau.clearResults();
        }
        dr_avg_rssi.setText("");
        // A negative index means nothing is selected, so the first unit is selected before its
        // stats are looked up.
        if (diag_unit_jlist.getSelectedIndex() < 0) {
            diag_unit_jlist.setSelectedIndex(0);
        }
        // With no dau, or a unit that has no stats, an empty diag_stats is shown instead.
        if (dau == null || (ds = dau.getDiagStats((String) diag_unit_jlist.getSelectedValue())) == null) {
            ds = new diag_stats("");
        }
        ds.rssi_count = 0.0f;
        updateDiagStatPanel(ds);
    }

    private void diag_add_unitsActionPerformed(ActionEvent evt) {
        if (dau == null) {
            dau = new DiagAddUnits(this, this.diag_unit_jlist, false);
        }
        dau.setVisible(true);
    }

    private void diag_clear_unitsActionPerformed(ActionEvent evt) {
        if (dau == null) {
            dau = new DiagAddUnits(this, this.diag_unit_jlist, false);
        }
        first_diag_run = true;
        dau.clearAll();
        dr_avg_rssi.setText("");
        if (diag_unit_jlist.getSelectedIndex() < 0) {
            diag_unit_jlist.setSelectedIndex(0);
        }
        if ((ds = dau.getDiagStats((String) diag_unit_jlist.getSelectedValue())) == null) {
            ds = new diag_stats("");
        }
        ds.rssi_count = 0.0f;
        updateDiagStatPanel(ds);
    }

    private void diag_unit_jlistValueChanged(ListSelectionEvent evt) {
        try {
            diag_unit_jlist.ensureIndexIsVisible(diag_unit_jlist.getSelectedIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Acts only once the selection settles. Selecting index 0 here fires this listener
            // again, but by then the index is no longer negative. A null dau throws here and is
            // caught.
            if (!diag_unit_jlist.getValueIsAdjusting()) {
                if (diag_unit_jlist.getSelectedIndex() < 0) {
                    diag_unit_jlist.setSelectedIndex(0);
                }
                if ((ds = dau.getDiagStats((String) diag_unit_jlist.getSelectedValue())) == null) {
                    ds = new diag_stats("");
                }
                updateDiagStatPanel(ds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void backupActionPerformed(ActionEvent evt) {
        do_save_config = true;
        do_read_config = true;
        do_read_tables = true;
        do_monitor = false;
        rb_all.setSelected(true);
    }

    private void restoreActionPerformed(ActionEvent evt) {
        do_load_config = true;
    }

    /**
     * Tabs are matched by exact title text, so renaming a tab changes which of these rules apply.
     */
    private void jTabbedPane1StateChanged(ChangeEvent evt) {
        JTabbedPane sourceTabbedPane = (JTabbedPane) evt.getSource();
        int index = sourceTabbedPane.getSelectedIndex();
        String tabname = sourceTabbedPane.getTitleAt(index);

        System.out.println("Tab changed to: " + tabname);

        if (!tabname.equals("Diagnostics")) {
            // previous_tabname still holds the tab being left, which is why it is updated only at
            // the end. Leaving Diagnostics while tests run requests a reset.
            if (do_diagnostics && previous_tabname.equals("Diagnostics")) {
                do_send_reset = true;
            }
            start_diags.setSelected(false);
            do_diagnostics = false;
            start_diags.setText("Start Tests");
            diag_unit_jlist.setEnabled(true);
            first_diag_run = false;
        }

        // Remote monitoring is only kept alive on the Advanced Configuration tab.
        if (!tabname.equals("Advanced Configuration")) {
            remote_monitoring.setSelected(false);
            do_monitor = false;
        }

        if (tabname.equals("192 Compatibility")) {
            do_read_config = true;
        }

        previous_tabname = tabname;
    }

    private void compat192_onActionPerformed(ActionEvent evt) {
    }

    private void compat192_offActionPerformed(ActionEvent evt) {
    }

    private void diag_bytes_to_sendActionPerformed(ActionEvent evt) {
    }

    private void train_addressKeyTyped(KeyEvent evt) {
    }

    /**
     * Only shows or hides the warning; the parsed address is not stored. Empty text counts as an
     * error, while any int, including a negative one, is accepted.
     */
    private void train_addressKeyReleased(KeyEvent evt) {
        try {
            String unit_to_train = train_address.getText().trim();
            boolean address_error = false;
            int address = 0;
            try {
                address = Integer.parseInt(unit_to_train);
            } catch (NumberFormatException | NullPointerException e) {
                address_error = true;
            }

            if (address_error) {
                train_add_warning.setVisible(true);
                repaint();
            } else {
                train_add_warning.setVisible(false);
                repaint();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 1 when the reply contains "processed", "resetting" or "scheduled", otherwise 0. A
     * null reply or an interrupted sleep also returns 0 through the catch.
     */
    public int write_general_config(String new_config) {
        int ret = 0; // failure

        try {
            if (bcmd == null) {
                bcmd = new udp_bcmd();
            }
            updateRemoteRoute();
            // cmd is positional: target address, three repeater routes, destination unit, payload,
            // then the timeout in seconds.
            String[] cmd = new String[7];
            cmd[0] = ipaddr_tf.getText();
            cmd[1] = rep1;  // route string for first repeater
            cmd[2] = rep2;  // route string for second repeater
            cmd[3] = rep3;  // route string for third repeater
            cmd[4] = remote;// to unit 
            cmd[5] = new_config;  // new config that we wish to send        
            cmd[6] = "6"; // seconds for timeout response

            setStatus("sending new configuration to " + remote);
            String response = bcmd.send_command(cmd);
            System.out.println("wgc response: " + response + ":");
            setStatus(response);
            if (response.contains("processed")) {
                ret = 1;
            }
            if (response.contains("resetting")) {
                ret = 1;
            }
            if (response.contains("scheduled")) {
                ret = 1;

                // Only a "scheduled" reply can trigger verification, and the flag is cleared so it
                // happens once. The address field is first switched to the configured ip_addr so
                // the follow-up read targets the unit's new address. The 7 s sleep blocks this
                // thread while the unit reboots.
                if (do_read_config_back) {
                    do_read_config_back = false;
                    setStatus("waiting for modem to re-boot before verification");
                    ipaddr_tf.setText(cfg_get("ip_addr"));
                    Thread.sleep(7000);
                    do_easy_read_config = true;
                }
            }
        } catch (InterruptedException | NullPointerException e) {
            ret = 0;
        }

        return ret;

    }

    /**
     * Builds the text sent by write_general_config: one "key value" line per config entry, in the
     * map's order. It also writes the current murs widget state back into config as it goes.
     */
    public String getCurrentEasyConfig() {
        String new_config = "";
        Set set = config.entrySet();
        Iterator i = set.iterator();

        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            switch ((String) e.getKey()) {
                // A "murs on" or "murs off" command is emitted first, and the generic "murs_mode
                // on/off" line below is still appended after it. With murs off and channel index 2
                // the output is "murs off\nmch 3\nmurs_mode off\n".
                case "murs_mode":
                    if (murs_mode_on.isSelected()) {
                        e.setValue("on");
                        new_config = new_config.concat("murs on\n");
                    } else {
                        e.setValue("off");
                        new_config = new_config.concat("murs off\n");
                        new_config = new_config.concat(String.format("mch %d\n", (1 + murs_channel.getSelectedIndex())));
                    }
                    break;
                case "murs_chan":
                    // Channel numbers are 1-based, so combo index 0 is stored as "1".
                    e.setValue(String.format("%d", 1 + murs_channel.getSelectedIndex()));
                    break;
                case "blversion":    // these should not be sent back
                case "version":
                case "s/n":
                    // continue skips the append at the bottom of the loop, so these keys never
                    // reach the output.
                    continue;
                default:
                    break;
            };
            new_config = new_config.concat((String) e.getKey() + " " + (String) e.getValue() + "\n");
        }
        return new_config;
    }
}
