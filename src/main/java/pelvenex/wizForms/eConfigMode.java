/*
 * Swing page of a configuration wizard that edits the data interface, address, frequency,
 * repeaters and remote entries held in the string map given to the eConfig base class.
 * config_acquire loads setcon, frequency, sdi and ip_addr from that map into the widgets, and
 * set_ui_address then decides which widgets show for the chosen interface. config_commit checks
 * the widgets in a fixed order, stops checking at the first failure, writes values that pass back
 * through cfg_set, and appends the first error message to the caller's StringBuilder. The combo
 * and checkbox listeners keep the repeater widgets' visibility and enabled state in step with what
 * the user picks.
 */
package pelvenex.wizForms;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;

/**
 * Index 5 of comb_sdi switches the whole page between full-address mode and last-octet mode, and
 * config_commit, set_ui_address and the listeners all branch on that index.
 */
public class eConfigMode extends eConfig {
    private JCheckBox cb_rep1;
    private JCheckBox cb_rep2;
    private JCheckBox cb_rep3;
    /**
     * The combo order differs from the stored sdi codes: indexes 0 to 5 map to sdi 0, 3, 4, 2, 1,
     * 5, and config_commit, config_acquire and comb_sdiActionPerformed all use this same mapping.
     */
    public javax.swing.JComboBox<String> comb_sdi;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lbl_address_desc;
    private javax.swing.JLabel lbl_remote;
    private javax.swing.JLabel lbl_remote_desc;
    private javax.swing.JLabel lbl_repeater1;
    private javax.swing.JLabel lbl_repeater2;
    private javax.swing.JLabel lbl_repeater3;
    /**
     * Holds the whole dotted address when comb_sdi is at index 5 and only the last octet
     * otherwise, and config_commit parses it according to that same index.
     */
    public javax.swing.JTextField txt_address;
    public javax.swing.JTextField txt_frequency;
    public javax.swing.JTextField txt_remote;
    /**
     * A repeater field is read only while its checkbox is selected; otherwise config_commit uses
     * "0" for that slot, whatever the field holds.
     */
    private javax.swing.JFormattedTextField txt_rep1;
    private javax.swing.JFormattedTextField txt_rep2;
    private javax.swing.JFormattedTextField txt_rep3;

    /**
     * The base constructor runs before the widgets are built, so the widgets keep their built
     * defaults until config_acquire fills them from the map.
     */
    public eConfigMode(pelvenex.configFrame parent, Map<String,String> cfg, String name) {
        super(parent, cfg, name);
        initComponents();

        // repeater fields stay hidden until their checkbox is selected
        txt_rep1.setVisible(false);
        txt_rep2.setVisible(false);
        txt_rep3.setVisible(false);
    }

    /**
     * Checks model, address, frequency, repeaters with remote, then sdi, and guards each step with
     * status, so only the first failing check sets error. Values that pass are written at once
     * with cfg_set, so ip_addr and frequency may already be updated in cfg when a later check
     * fails. Returns true only if every check passed, and appends the message to sbi only on
     * failure and only when sbi is not null.
     */
    @Override
    public boolean config_commit(java.lang.StringBuilder sbi){
        boolean status = true;
        String error = "";
        // Selects the frequency range below; it stays 0 when the model check fails, and the
        // frequency step is then skipped because status is false.
        int model = 0;

        // model
        if (status) {
            try {
                // model is read from cfg, not from a widget, and must parse to 1 through 4; for
                // example "3" passes, "5" gives "Model is invalid" and "x" gives "Failed to parse
                // model".
                if (!cfg.containsKey("model")) {
                    status = false;
                    error = "Could not find model";
                }
                else {
                    String s = cfg.get("model");
                    model = Integer.parseInt(s);
                    if (model < 1 || model > 4) {
                        status = false;
                        error = "Model is invalid";
                    }
                }
            } catch (NumberFormatException e) {
                status = false;
                error = "Failed to parse model";
            }
        }

        // ip address
        if (comb_sdi.getSelectedIndex() == 5) {
            String s = txt_address.getText().trim();
            StringTokenizer st = new StringTokenizer(s, ".");
            // missing octets become empty and fail to parse below
            String oct1 = st.hasMoreTokens() ? st.nextToken().trim() : "";
            String oct2 = st.hasMoreTokens() ? st.nextToken().trim() : "";
            String oct3 = st.hasMoreTokens() ? st.nextToken().trim() : "";
            String oct4 = st.hasMoreTokens() ? st.nextToken().trim() : "";

            if (status) {
                try {
                    int value = Integer.parseInt(oct1);
                    if (
                        (value < 0) || (value > 255)
                    ) {
                        status = false;
                        error = "IP Address is invalid: " + s;
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = "Failed to parse IP Address:" + s;
                }
            }
            if (status) {
                try {
                    int value = Integer.parseInt(oct2);
                    if (
                        (value < 0) || (value > 255)
                    ) {
                        status = false;
                        error = "IP Address is invalid: " + s;
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = "Failed to parse IP Address:" + s;
                }
            }
            if (status) {
                try {
                    int value = Integer.parseInt(oct3);
                    if (
                        (value < 0) || (value > 255)
                    ) {
                        status = false;
                        error = "IP Address is invalid: " + s;
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = "Failed to parse IP Address:" + s;
                }
            }
            if (status) {
                try {
                    int value = Integer.parseInt(oct4);
                    if (
                        (value < 1) || (value > 254)
                    ) {
                        status = false;
                        error = "IP Address is invalid: " + s;
                    } else {
                        String new_ip_addr = oct1 + "." + oct2 + "." + oct3 + "." + oct4;
                        cfg_set("ip_addr", new_ip_addr);
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = "Failed to parse IP Address:" + s;
                }
            }
        }
        else {
            // only the last octet of the stored ip address is edited here

            if (status) {
                String s = txt_address.getText().trim();

                try {
                    int value = Integer.parseInt(s);
                    if ((value >= 0) && (value <= 255)) {
                        // The stored ip_addr must already hold at least three dot-separated parts,
                        // or nextToken throws NoSuchElementException, which fails like a bad number.
                        // The parsed int is written back, so "007" is stored as "7".
                        StringTokenizer st = new StringTokenizer(cfg_get("ip_addr"), ".");
                        String oct1 = st.nextToken();
                        String oct2 = st.nextToken();
                        String oct3 = st.nextToken();
                        cfg_set("ip_addr", oct1 + "." + oct2 + "." + oct3 + "." + value);
                    }
                    else {
                        status = false;
                        error = "Address is invalid";
                    }
                } catch (NumberFormatException | NoSuchElementException e) {
                    status = false;
                    error = "Failed to parse address";
                }
            }
        }

        // frequency
        if(status) {
            // frequency is stored as the trimmed text, not the parsed double. For example, model 2
            // accepts 150.0 through 174.0 inclusive, so "151.50" is stored as "151.50" and "175"
            // fails with "Invalid frequency(2): 175".
            String s = txt_frequency.getText().trim();

            try {
                double freq = Double.parseDouble(s);
                switch (model) {
                    case 1:
                        if (freq >= 410.0 && freq <= 480.0) {
                            cfg_set("frequency", s);
                        } else {
                            status = false;
                            error = String.format("Invalid frequency(1): %s", s);
                        }
                        break;

                    case 2:
                        if (freq >= 150.0 && freq <= 174.0) {
                            cfg_set("frequency", s);
                        } else {
                            status = false;
                            error = String.format("Invalid frequency(2): %s", s);
                        }
                        break;

                    case 3:
                        if (freq >= 217.0 && freq <= 220.0) {
                            cfg_set("frequency", s);
                        } else {
                            status = false;
                            error = String.format("Invalid frequency(3): %s", s);
                        }
                        break;

                    case 4:
                        if (freq >= 405.0 && freq <= 430.0) {
                            cfg_set("frequency", s);
                        } else {
                            status = false;
                            error = String.format("Invalid frequency(4): %s", s);
                        }
                        break;

                    // Cannot be reached while status is true, because the model check only lets 1
                    // through 4 through.
                    default:
                        break;
                }
            }catch (NumberFormatException e) {
                status = false;
                error = String.format("Failed to parse frequency: %s", s);
            }
        }

        // These defaults stand for unused slots: a repeater whose checkbox is clear keeps "0", and
        // the uniqueness checks below skip it.
        String rep1 = "0";
        String rep2 = "0";
        String rep3 = "0";
        String remote = "0";

        // repeaters
        if (status) {
            if (cb_rep1.isSelected()) {
                rep1 = txt_rep1.getText();
            }
            if (cb_rep2.isSelected()) {
                rep2 = txt_rep2.getText();
            }
            if (cb_rep3.isSelected()) {
                rep3 = txt_rep3.getText();
            }

            // remote ("0" is allowed)
            remote = txt_remote.getText();

            // verify repeaters are in range and are unique
            if (status) {
                // Each of the four values must be an integer from 0 through 255. They are checked
                // in the order rep1, rep2, rep3, remote, and checking stops at the first failure.
                try {
                    int value = Integer.parseInt(rep1);
                    if (
                        (value < 0) || (value > 255)
                    ) {
                        status = false;
                        error = String.format("rep1 is invalid: %s", rep1);
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = String.format("Could not parse rep1: %s", rep1);
                }
            }

            if (status) {
                try {
                    int value = Integer.parseInt(rep2);
                    if (
                        (value < 0) || (value > 255)
                    ) {
                        status = false;
                        error = String.format("rep2 is invalid: %s", rep2);
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = String.format("Could not parse rep2: %s", rep2);
                }
            }

            if (status) {
                try {
                    int value = Integer.parseInt(rep3);
                    if (
                        (value < 0) || (value > 255)
                    ) {
                        status = false;
                        error = String.format("rep3 is invalid: %s", rep3);
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = String.format("Could not parse rep3: %s", rep3);
                }
            }

            if (status) {
                try {
                    int value = Integer.parseInt(remote);
                    if (
                        (value < 0) || (value > 255)
                    ) {
                        status = false;
                        error = String.format("remote is invalid: %s", remote);
                    }
                } catch (NumberFormatException e) {
                    status = false;
                    error = String.format("Could not parse remote: %s", remote);
                }
            }

            // check used repeaters differ from each other and from the remote
            if (status && !rep1.equals("0")) {
                // The comparison is on the text, and a repeater holding "0" is never checked, so
                // two unused slots never clash; for example rep1 "12", rep2 "0", rep3 "12" fails
                // with the repeater 1 and 3 message.
                if (rep1.equals(rep2)) {
                    status = false;
                    error = String.format("Repeater 1 and 2 cannot be the same: rep1 = %s : rep2 = %s", rep1, rep2);
                } else if (rep1.equals(rep3)) {
                    status = false;
                    error = String.format("Repeater 1 and 3 cannot be the same: rep1 = %s : rep3 = %s", rep1, rep3);
                } else if (rep1.equals(remote)) {
                    status = false;
                    error = String.format("Repeater 1 and remote cannot be the same: rep1 = %s : remote = %s", rep1, remote);
                }
            }
            if (status && !rep2.equals("0")) {
                if (rep2.equals(rep3)) {
                    status = false;
                    error = String.format("Repeater 2 and 3 cannot be the same: rep2 = %s : rep3 = %s", rep2, rep3);
                } else if (rep2.equals(remote)) {
                    status = false;
                    error = String.format("Repeater 2 and remote cannot be the same: rep2 = %s : remote = %s", rep2, remote);
                }
            }
            if (status && !rep3.equals("0")) {
                if (rep3.equals(remote)) {
                    status = false;
                    error = String.format("Repeater 3 and remote cannot be the same: rep3 = %s : remote = %s", rep3, remote);
                }
            }

            if (status) {
                // Always four comma-separated values with the remote last, for example
                // "12,0,0,255", which is the layout config_acquire reads back.
                cfg_set("setcon", rep1 + "," + rep2 + "," + rep3 + "," + remote);
            }
        }

        // sdi
        if (status) {
            // Index 0 and index 5 also set plcproto to "0"; the serial choices leave whatever
            // plcproto already holds in cfg.
            switch (comb_sdi.getSelectedIndex()) {
                case 0:
                    cfg_set("sdi", "0");
                    cfg_set("plcproto", "0");
                    break;
                case 1:
                    cfg_set("sdi", "3");
                    break;
                case 2:
                    cfg_set("sdi", "4");
                    break;
                case 3:
                    cfg_set("sdi", "2");
                    break;
                case 4:
                    cfg_set("sdi", "1");
                    break;
                case 5:
                    cfg_set("sdi", "5");
                    cfg_set("plcproto", "0");
                    break;
            }

            // refresh the routing panels
            parent.update_routing_panels();
        }

        // return any error messages back to the caller
        if (sbi != null && !status) {
            sbi.append(error);
        }

        return status;
    }

    /**
     * Fills txt_address from ip_addr and shows or hides the repeater and remote widgets according
     * to comb_sdi; both config_acquire and the combo listener call it. In Ethernet mode it also
     * clears the repeater checkboxes, sets each repeater field to "0" and the remote to "255", so
     * the next commit writes setcon as "0,0,0,255".
     */
    private void set_ui_address() {
        // determine which items in the ui should be shown
        // based on the data interface
        boolean show_rep_and_others = true;

        if (comb_sdi.getSelectedIndex() == 5) {
            // using ethernet-only, so display the ip address
            // and only the ip address
            txt_address.setText(cfg_get("ip_addr"));
            show_rep_and_others = false;
        }
        else {
            txt_address.setText(cfg_get("ip_addr"));

            if (!cfg_get("ip_addr").equals("")) {
                StringTokenizer ip = new StringTokenizer(cfg_get("ip_addr"), ".");
                String oct1 = ip.nextToken();
                String oct2 = ip.nextToken();
                String oct3 = ip.nextToken();
                String oct4 = ip.nextToken();
                txt_address.setText(oct4);
                lbl_address_desc.setText(String.format("IP: %s.%s.%s.(%s)", oct1, oct2, oct3, oct4));
            }
        }

        lbl_repeater1.setVisible(show_rep_and_others);
        lbl_repeater2.setVisible(show_rep_and_others);
        lbl_repeater3.setVisible(show_rep_and_others);
        lbl_remote.setVisible(show_rep_and_others);
        lbl_remote_desc.setVisible(show_rep_and_others);
        cb_rep1.setVisible(show_rep_and_others);
        cb_rep2.setVisible(show_rep_and_others);
        cb_rep3.setVisible(show_rep_and_others);

        if (!show_rep_and_others) {
            cb_rep1.setSelected(false);
            cb_rep2.setSelected(false);
            cb_rep3.setSelected(false);
            txt_rep1.setText("0");
            txt_rep2.setText("0");
            txt_rep3.setText("0");
            txt_remote.setText("255");
            txt_rep1.setVisible(false);
            txt_rep2.setVisible(false);
            txt_rep3.setVisible(false);
        }

        // A repeater field comes back only if its checkbox is still selected, so after a pass
        // through Ethernet mode no repeater field shows until a checkbox is ticked again.
        if (cb_rep1.isSelected()) {
            txt_rep1.setVisible(show_rep_and_others);
        }
        if (cb_rep2.isSelected()) {
            txt_rep2.setVisible(show_rep_and_others);
        }
        if (cb_rep3.isSelected()) {
            txt_rep3.setVisible(show_rep_and_others);
        }

        txt_remote.setVisible(show_rep_and_others);

        lbl_address_desc.setVisible(show_rep_and_others);
    }

    /**
     * Resets every repeater widget to the unused state, then fills them from setcon, sets the
     * frequency and the combo from cfg, and lets set_ui_address settle the address field and
     * visibility.
     */
    @Override
    public void config_acquire() {

        // repeaters
        StringTokenizer st = new StringTokenizer(cfg_get("setcon"), ",");

        // cb_rep2 and cb_rep3 start disabled, and each is enabled below only when the repeater
        // before it holds something other than "0", the same in-order rule the checkbox listeners
        // keep.
        cb_rep2.setEnabled(false);
        cb_rep3.setEnabled(false);

        cb_rep1.setSelected(false);
        cb_rep2.setSelected(false);
        cb_rep3.setSelected(false);
        txt_rep1.setVisible(false);
        txt_rep2.setVisible(false);
        txt_rep3.setVisible(false);
        txt_rep1.setText("0");
        txt_rep2.setText("0");
        txt_rep3.setText("0");
        txt_remote.setText("0");

        // The last token is always the remote, and the tokens before it fill rep1 onward; for
        // example "12,34,255" sets rep1 to 12, rep2 to 34 and the remote to 255. With zero tokens
        // or more than four, every field stays at "0".
        switch (st.countTokens()) {
            case 1:
                txt_remote.setText(st.nextToken().trim());
                break;

            case 2:
                txt_rep1.setText(st.nextToken().trim());
                txt_remote.setText(st.nextToken().trim());
                break;

            case 3:
                txt_rep1.setText(st.nextToken().trim());
                txt_rep2.setText(st.nextToken().trim());
                txt_remote.setText(st.nextToken().trim());
                break;

            case 4:
                txt_rep1.setText(st.nextToken().trim());
                txt_rep2.setText(st.nextToken().trim());
                txt_rep3.setText(st.nextToken().trim());
                txt_remote.setText(st.nextToken().trim());
                break;
        }

        // Any value other than "0" counts as an active repeater, so its checkbox is ticked and its
        // text field is shown.
        if (!txt_rep1.getText().equals("0")) {
            cb_rep1.setSelected(true);
            cb_rep2.setEnabled(true);
            txt_rep1.setVisible(true);
        }
        if (!txt_rep2.getText().equals("0")) {
            cb_rep2.setSelected(true);
            cb_rep3.setEnabled(true);
            txt_rep2.setVisible(true);
        }
        if (!txt_rep3.getText().equals("0")) {
            cb_rep3.setSelected(true);
            txt_rep3.setVisible(true);
        }

        txt_frequency.setText(cfg_get("frequency"));

        // Reverses the index-to-sdi mapping used in config_commit; an sdi value outside "0" to "5"
        // leaves the combo on its current item. setSelectedIndex also fires the combo's action
        // event, so comb_sdiActionPerformed runs here too and writes sdi and sets the parent's
        // buttons.
        switch (cfg_get("sdi")) {
            case "0":
                comb_sdi.setSelectedIndex(0);
                break;
            case "1":
                comb_sdi.setSelectedIndex(4);
                break;
            case "2":
                comb_sdi.setSelectedIndex(3);
                break;
            case "3":
                comb_sdi.setSelectedIndex(1);
                break;
            case "4":
                comb_sdi.setSelectedIndex(2);
                break;
            case "5":
                comb_sdi.setSelectedIndex(5);
                break;
        }

        // Must come after the combo is set, because set_ui_address branches on the selected index.
        set_ui_address();

        // refresh the routing panels
        parent.update_routing_panels();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every widget with null layouts and fixed pixel bounds inside one bordered panel,
        // which is itself placed at fixed bounds on this page.
        jPanel1 = new javax.swing.JPanel();
        comb_sdi = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        txt_address = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txt_frequency = new javax.swing.JTextField();
        lbl_repeater3 = new javax.swing.JLabel();
        txt_remote = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        lbl_remote_desc = new javax.swing.JLabel();
        cb_rep1 = new javax.swing.JCheckBox();
        cb_rep2 = new javax.swing.JCheckBox();
        cb_rep3 = new javax.swing.JCheckBox();
        txt_rep1 = new javax.swing.JFormattedTextField();
        txt_rep2 = new javax.swing.JFormattedTextField();
        txt_rep3 = new javax.swing.JFormattedTextField();
        lbl_remote = new javax.swing.JLabel();
        lbl_repeater1 = new javax.swing.JLabel();
        lbl_repeater2 = new javax.swing.JLabel();
        lbl_address_desc = new javax.swing.JLabel();

        setLayout(null);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(null);

        comb_sdi.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        // The item order matters, because indexes, not the item strings, are mapped to sdi codes,
        // and index 5 is the Ethernet item that switches how the address is handled.
        comb_sdi.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "None", "RS-485 DATA (Port 1)", "RS-422 DATA (Port 2)", "RS-232 DATA (Port 3)", "RS-232 3-Wire (Port 4)", "Ethernet 10/100 (Port 2)" }));
        comb_sdi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comb_sdiActionPerformed(evt);
            }
        });
        jPanel1.add(comb_sdi);
        comb_sdi.setBounds(170, 20, 240, 26);

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel5.setText("Data Interface:");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(50, 20, 110, 26);

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setText("Address:");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(50, 50, 110, 26);
        jPanel1.add(txt_address);
        txt_address.setBounds(170, 50, 110, 26);

        jLabel2.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("Frequency:");
        jPanel1.add(jLabel2);
        jLabel2.setBounds(50, 80, 110, 26);
        jPanel1.add(txt_frequency);
        txt_frequency.setBounds(170, 80, 110, 26);

        lbl_repeater3.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        lbl_repeater3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbl_repeater3.setText("Repeater 3:");
        jPanel1.add(lbl_repeater3);
        lbl_repeater3.setBounds(50, 170, 110, 26);
        jPanel1.add(txt_remote);
        txt_remote.setBounds(200, 200, 80, 26);

        jLabel4.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
        jLabel4.setText("MHz");
        jPanel1.add(jLabel4);
        jLabel4.setBounds(290, 80, 100, 26);

        lbl_remote_desc.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
        lbl_remote_desc.setText("Broadcast addresses (255 or 0)");
        jPanel1.add(lbl_remote_desc);
        lbl_remote_desc.setBounds(280, 200, 260, 26);

        cb_rep1.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        cb_rep1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_rep1ActionPerformed(evt);
            }
        });
        jPanel1.add(cb_rep1);
        cb_rep1.setBounds(170, 110, 20, 26);

        cb_rep2.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        // Starts disabled so repeater 2 can be ticked only after repeater 1; cb_rep3 below follows
        // the same rule one step later.
        cb_rep2.setEnabled(false);
        cb_rep2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_rep2ActionPerformed(evt);
            }
        });
        jPanel1.add(cb_rep2);
        cb_rep2.setBounds(170, 140, 20, 26);

        cb_rep3.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        cb_rep3.setEnabled(false);
        cb_rep3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_rep3ActionPerformed(evt);
            }
        });
        jPanel1.add(cb_rep3);
        cb_rep3.setBounds(170, 170, 20, 26);

        // PERSIST leaves the typed text as it is when focus leaves, so config_commit parses and
        // range-checks the raw text itself.
        txt_rep1.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        txt_rep1.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
        txt_rep1.setMinimumSize(new java.awt.Dimension(4, 25));
        txt_rep1.setPreferredSize(new java.awt.Dimension(40, 25));
        jPanel1.add(txt_rep1);
        txt_rep1.setBounds(200, 110, 80, 26);

        txt_rep2.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        txt_rep2.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
        txt_rep2.setMinimumSize(new java.awt.Dimension(4, 25));
        txt_rep2.setPreferredSize(new java.awt.Dimension(40, 25));
        jPanel1.add(txt_rep2);
        txt_rep2.setBounds(200, 140, 80, 26);

        txt_rep3.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        txt_rep3.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
        txt_rep3.setMinimumSize(new java.awt.Dimension(4, 25));
        txt_rep3.setPreferredSize(new java.awt.Dimension(40, 25));
        jPanel1.add(txt_rep3);
        txt_rep3.setBounds(200, 170, 80, 26);

        lbl_remote.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        lbl_remote.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbl_remote.setText("Remote:");
        jPanel1.add(lbl_remote);
        lbl_remote.setBounds(50, 200, 110, 26);

        lbl_repeater1.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        lbl_repeater1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbl_repeater1.setText("Repeater 1:");
        jPanel1.add(lbl_repeater1);
        lbl_repeater1.setBounds(50, 110, 110, 26);

        lbl_repeater2.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        lbl_repeater2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbl_repeater2.setText("Repeater 2:");
        jPanel1.add(lbl_repeater2);
        lbl_repeater2.setBounds(50, 140, 110, 26);

        lbl_address_desc.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
        lbl_address_desc.setText("IP:");
        jPanel1.add(lbl_address_desc);
        lbl_address_desc.setBounds(290, 50, 260, 26);

        add(jPanel1);
        jPanel1.setBounds(240, 10, 550, 320);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes sdi to cfg as soon as the selection changes, before any commit, but leaves plcproto
     * for config_commit to set. Index 0 disables the parent's btn_next and enables
     * btn_write_config, and every other index does the reverse. Focus then moves to the address
     * field with its text selected.
     */
    private void comb_sdiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_comb_sdiActionPerformed

        switch (comb_sdi.getSelectedIndex()) {
            case 0:
                cfg_set("sdi", "0");
                break;
            case 1:
                cfg_set("sdi", "3");
                break;
            case 2:
                cfg_set("sdi", "4");
                break;
            case 3:
                cfg_set("sdi", "2");
                break;
            case 4:
                cfg_set("sdi", "1");
                break;
            case 5:
                cfg_set("sdi", "5");
                break;
        }

        // Runs after sdi is written and before the focus move, so the address field already shows
        // the form for the new mode when it gets focus.
        set_ui_address();

        if (comb_sdi.getSelectedIndex() == 0) {
            parent.btn_next.setEnabled(false);
            parent.btn_write_config.setEnabled(true);
        }
        else {
            parent.btn_next.setEnabled(true);
            parent.btn_write_config.setEnabled(false);
        }

        txt_address.selectAll();
        txt_address.requestFocus();

    }//GEN-LAST:event_comb_sdiActionPerformed

    /**
     * Ticking shows repeater 1's field and enables repeater 2. Clearing it also hides and unticks
     * repeaters 2 and 3, so clearing an earlier repeater clears the later ones; their text stays,
     * but config_commit ignores it while the checkbox is clear.
     */
    private void cb_rep1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cb_rep1ActionPerformed

        if (cb_rep1.isSelected()) {
            txt_rep1.setVisible(true);
            cb_rep2.setEnabled(true);
            txt_rep1.selectAll();
            txt_rep1.requestFocus();
        }
        else {
            txt_rep1.setVisible(false);
            txt_rep2.setVisible(false);
            cb_rep2.setEnabled(false);
            cb_rep2.setSelected(false);
            txt_rep3.setVisible(false);
            cb_rep3.setEnabled(false);
            cb_rep3.setSelected(false);
        }

    }//GEN-LAST:event_cb_rep1ActionPerformed

    /**
     * The same cascade one step down: ticking enables repeater 3, and clearing hides and unticks
     * it.
     */
    private void cb_rep2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cb_rep2ActionPerformed

        if (cb_rep2.isSelected()) {
            txt_rep2.setVisible(true);
            cb_rep3.setEnabled(true);
            txt_rep2.selectAll();
            txt_rep2.requestFocus();
        }
        else {
            txt_rep2.setVisible(false);
            txt_rep3.setVisible(false);
            cb_rep3.setEnabled(false);
            cb_rep3.setSelected(false);
        }

    }//GEN-LAST:event_cb_rep2ActionPerformed

    /**
     * Last in the chain, so it only shows or hides its own field.
     */
    private void cb_rep3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cb_rep3ActionPerformed

        if (cb_rep3.isSelected()) {
            txt_rep3.setVisible(true);
            txt_rep3.selectAll();
            txt_rep3.requestFocus();
        }
        else {
            txt_rep3.setVisible(false);
        }

    }//GEN-LAST:event_cb_rep3ActionPerformed
}
