package pelvenex;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Main window of the tool. It has three parts: a header with the logo, the local/remote connection
 * choice and the firmware date; a tab pane with nine tabs; and a status line at the bottom. Every
 * listener built in initComponents only forwards its event to a handler method of this class with
 * the same prefix, so behaviour changes belong in those handlers, not in the wiring.
 */
public class configFrame extends JFrame {
    private ButtonGroup allen_bradley_bg;
    private ButtonGroup allen_bradley_crc_bg;
    private JButton backup;
    private JButton bootloader_update;
    public JButton btn_back;
    public JButton btn_next;
    private JButton btn_read_config;
    public JButton btn_write_config;
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private ButtonGroup buttonGroup3;
    private ButtonGroup buttonGroup4;
    private ButtonGroup buttonGroup5;
    private JButton cancel_command;
    private JComboBox center_freq_combo;
    private JTextField chsp_tf;
    private ButtonGroup compat192;
    private JRadioButton compat192_off;
    private JRadioButton compat192_on;
    private ButtonGroup config_omode_bg;
    private JButton connect;
    private ButtonGroup databits_bg;
    private JTextField deviation_tf;
    private JButton diag_add_units;
    private JTextField diag_bytes_to_send;
    private JButton diag_clear_results;
    private JButton diag_clear_units;
    private JPanel diag_panel;
    private JButton diag_save_results;
    private JList diag_unit_jlist;
    private JLabel dr_avg_rssi;
    private JLabel dr_conn_status;
    private JLabel dr_connect_count1;
    private JLabel dr_crc_errors;
    private JLabel dr_iterations;
    private JLabel dr_short_acks;
    private JLabel dr_short_retries;
    private JLabel dr_short_tx;
    private JLabel dr_unit_id;
    private JToggleButton enable_sweep;
    private ButtonGroup ethernet_bg;
    private JButton factory;
    private JButton firmware_abort;
    private JButton firmware_update;
    private JPanel fw_upgrade;
    private JPanel general_panel;
    private JScrollPane gp;
    private JScrollPane gp1;
    private JScrollPane gp2;
    private JScrollPane gp3;
    private JTextField ipaddr_tf;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel24;
    private JPanel jPanel25;
    private JPanel jPanel26;
    private JPanel jPanel27;
    private JPanel jPanel28;
    private JPanel jPanel29;
    private JPanel jPanel3;
    private JPanel jPanel30;
    private JPanel jPanel32;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JPanel jPanel8;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JTabbedPane jTabbedPane1;
    private JTabbedPane jTabbedPane2;
    private JTextArea jTextArea1;
    private JTextArea jTextArea3;
    private JMenuItem load_config_menu;
    private JMenuItem loadconfig;
    private JRadioButton local_rb;
    private JButton marker_to_cf;
    private JButton mkr_to_peak;
    private ButtonGroup modbus_bg;
    private JTextField modbus_timeout_tf2;
    private JComboBox murs_channel;
    private JLabel murs_lab1;
    private JLabel murs_lab2;
    private JLabel murs_lab3;
    private JLabel murs_lab4;
    private JLabel murs_lab5;
    private JRadioButton murs_mode_off;
    private JRadioButton murs_mode_on;
    private ButtonGroup parity_bg;
    private ButtonGroup plc_master_bg;
    private JPanel pnl_192compat;
    private JPanel pnl_advanced;
    private JPanel pnl_analyzer;
    private JPanel pnl_append;
    private JPanel pnl_console;
    private JPanel pnl_firmware;
    private JPanel pnl_murs;
    private JPanel pnl_route;
    private JPanel pnl_route_append;
    private JPanel pnl_wiz;
    private JButton read_config;

    /**
     * Builds the frame's components, lays them out and wires their event listeners.
     */
    @ SuppressWarnings("unchecked")
    private void initComponents()
    {
        // All fields are created before any of them is configured, so every listener and layout
        // below refers to objects that already exist.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jPopupMenu1 = new javax.swing.JPopupMenu();
        loadconfig = new javax.swing.JMenuItem();
        saveconfig = new javax.swing.JMenuItem();
        config_omode_bg = new ButtonGroup();
        parity_bg = new ButtonGroup();
        databits_bg = new ButtonGroup();
        stop_bits_bg = new ButtonGroup();
        ethernet_bg = new ButtonGroup();
        plc_master_bg = new ButtonGroup();
        remote_rm_bg = new ButtonGroup();
        allen_bradley_bg = new ButtonGroup();
        modbus_bg = new ButtonGroup();
        allen_bradley_crc_bg = new ButtonGroup();
        print_one_all = new ButtonGroup();
        compat192 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        buttonGroup4 = new ButtonGroup();
        buttonGroup5 = new ButtonGroup();
        jPanel3 = new javax.swing.JPanel();
        status_lb = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        local_rb = new javax.swing.JRadioButton();
        jLabel1 = new javax.swing.JLabel();
        ipaddr_tf = new javax.swing.JTextField();
        remote_rb = new javax.swing.JRadioButton();
        remote_addr = new javax.swing.JTextField();
        use_stored_route = new javax.swing.JCheckBox();
        cancel_command = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        release_date_195nb = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JSeparator();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        pnl_wiz = new javax.swing.JPanel();
        pnl_wizard = new javax.swing.JPanel();
        btn_back = new javax.swing.JButton();
        btn_next = new javax.swing.JButton();
        btn_read_config = new javax.swing.JButton();
        btn_write_config = new javax.swing.JButton();
        pnl_route_append = new javax.swing.JPanel();
        jPanel16 = new javax.swing.JPanel();
        read_tables = new javax.swing.JButton();
        jSeparator7 = new javax.swing.JSeparator();
        write_tables = new javax.swing.JButton();
        jSeparator6 = new javax.swing.JSeparator();
        rb_route_view_wizzard = new javax.swing.JRadioButton();
        rb_route_view_list = new javax.swing.JRadioButton();
        jSeparator5 = new javax.swing.JSeparator();
        zero_tables = new javax.swing.JButton();
        jTabbedPane2 = new javax.swing.JTabbedPane();
        gp1 = new javax.swing.JScrollPane();
        jPanel15 = new javax.swing.JPanel();
        pnl_route = new javax.swing.JPanel();
        gp2 = new javax.swing.JScrollPane();
        jPanel32 = new javax.swing.JPanel();
        pnl_append = new javax.swing.JPanel();
        pnl_advanced = new javax.swing.JPanel();
        gp = new javax.swing.JScrollPane();
        general_panel = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        rb_all = new javax.swing.JRadioButton();
        rb_change = new javax.swing.JRadioButton();
        rb_radio = new javax.swing.JRadioButton();
        rb_serial = new javax.swing.JRadioButton();
        rb_plc = new javax.swing.JRadioButton();
        rb_networking = new javax.swing.JRadioButton();
        rb_sensor = new javax.swing.JRadioButton();
        rb_system = new javax.swing.JRadioButton();
        jPanel8 = new javax.swing.JPanel();
        read_config = new javax.swing.JButton();
        write_config = new javax.swing.JButton();
        reset_unit = new javax.swing.JButton();
        remote_monitoring = new javax.swing.JToggleButton();
        factory = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        modbus_timeout_tf2 = new javax.swing.JTextField();
        backup = new javax.swing.JButton();
        restore = new javax.swing.JButton();
        spl_diagnostics = new javax.swing.JSplitPane();
        diag_panel = new javax.swing.JPanel();
        jPanel19 = new javax.swing.JPanel();
        jPanel30 = new javax.swing.JPanel();
        dr_iterations = new javax.swing.JLabel();
        dr_conn_status = new javax.swing.JLabel();
        dr_short_tx = new javax.swing.JLabel();
        dr_short_acks = new javax.swing.JLabel();
        dr_unit_id = new javax.swing.JLabel();
        dr_short_retries = new javax.swing.JLabel();
        dr_connect_count1 = new javax.swing.JLabel();
        dr_avg_rssi = new javax.swing.JLabel();
        dr_crc_errors = new javax.swing.JLabel();
        start_diags = new javax.swing.JToggleButton();
        diag_clear_results = new javax.swing.JButton();
        diag_add_units = new javax.swing.JButton();
        diag_clear_units = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        diag_bytes_to_send = new javax.swing.JTextField();
        diag_save_results = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        diag_unit_jlist = new javax.swing.JList<>();
        pnl_firmware = new javax.swing.JPanel();
        gp3 = new javax.swing.JScrollPane();
        fw_upgrade = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        firmware_update = new javax.swing.JButton();
        bootloader_update = new javax.swing.JButton();
        firmware_abort = new javax.swing.JButton();
        pnl_console = new javax.swing.JPanel();
        jPanel14 = new javax.swing.JPanel();
        connect = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        pnl_192compat = new javax.swing.JPanel();
        jPanel24 = new javax.swing.JPanel();
        jPanel25 = new javax.swing.JPanel();
        compat192_on = new javax.swing.JRadioButton();
        compat192_off = new javax.swing.JRadioButton();
        train_set = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        jLabel5 = new javax.swing.JLabel();
        train_address = new javax.swing.JTextField();
        train_192 = new javax.swing.JButton();
        jPanel18 = new javax.swing.JPanel();
        jPanel20 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        deviation_tf = new javax.swing.JTextField();
        jLabel35 = new javax.swing.JLabel();
        chsp_tf = new javax.swing.JTextField();
        jPanel21 = new javax.swing.JPanel();
        train_add_warning = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextArea3 = new javax.swing.JTextArea();
        pnl_analyzer = new javax.swing.JPanel();
        jPanel27 = new javax.swing.JPanel();
        jPanel26 = new javax.swing.JPanel();
        jLabel25 = new javax.swing.JLabel();
        center_freq_combo = new javax.swing.JComboBox<>();
        jLabel26 = new javax.swing.JLabel();
        jLabel27 = new javax.swing.JLabel();
        span_mhz_combo = new javax.swing.JComboBox<>();
        jLabel29 = new javax.swing.JLabel();
        jLabel28 = new javax.swing.JLabel();
        reference_combo = new javax.swing.JComboBox<>();
        jLabel31 = new javax.swing.JLabel();
        sa_extern_atten = new javax.swing.JComboBox<>();
        jPanel28 = new javax.swing.JPanel();
        sa_display_line = new javax.swing.JCheckBox();
        sa_peakhold = new javax.swing.JCheckBox();
        sa_marker = new javax.swing.JCheckBox();
        sa_delta_marker = new javax.swing.JCheckBox();
        jLabel32 = new javax.swing.JLabel();
        mkr_to_peak = new javax.swing.JButton();
        marker_to_cf = new javax.swing.JButton();
        jPanel29 = new javax.swing.JPanel();
        jLabel33 = new javax.swing.JLabel();
        trace_detector = new javax.swing.JComboBox<>();
        jLabel30 = new javax.swing.JLabel();
        trace_avg_combo = new javax.swing.JComboBox<>();
        jLabel34 = new javax.swing.JLabel();
        rbw_combo = new javax.swing.JComboBox<>();
        jSeparator2 = new javax.swing.JSeparator();
        enable_sweep = new javax.swing.JToggleButton();
        sa_snapshot = new javax.swing.JButton();
        pnl_murs = new javax.swing.JPanel();
        jLabel36 = new javax.swing.JLabel();
        murs_mode_on = new javax.swing.JRadioButton();
        murs_mode_off = new javax.swing.JRadioButton();
        jLabel37 = new javax.swing.JLabel();
        murs_channel = new javax.swing.JComboBox<>();
        murs_lab1 = new javax.swing.JLabel();
        update_murs = new javax.swing.JButton();
        murs_lab2 = new javax.swing.JLabel();
        murs_lab3 = new javax.swing.JLabel();
        murs_lab4 = new javax.swing.JLabel();
        murs_lab5 = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        load_config_menu = new javax.swing.JMenuItem();
        save_config_menu = new javax.swing.JMenuItem();

        loadconfig.setText("Load Configuration From File To Selected Modem");
        loadconfig.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    loadconfigActionPerformed(evt);
                }
            });
        jPopupMenu1.add(loadconfig);

        saveconfig.setText("Save Configuration From Selected Modem To File");
        saveconfig.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    saveconfigActionPerformed(evt);
                }
            });
        jPopupMenu1.add(saveconfig);

        // Closing this window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel3.setBackground(new java.awt.Color(0, 0, 0));
        jPanel3.setForeground(new java.awt.Color(255, 255, 255));
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        status_lb.setBackground(new java.awt.Color(0, 0, 0));
        // Font style 1 is Font.BOLD and 0 is Font.PLAIN, so this is bold 14-point Dialog.
        status_lb.setFont(new java.awt.Font("Dialog", 1, 14));
        status_lb.setForeground(new java.awt.Color(255, 255, 255));
        status_lb.setText("Status:");
        jPanel3.add(status_lb);

        // The content pane keeps JFrame's default BorderLayout. The status bar goes to PAGE_END,
        // the header to NORTH, and the tab pane to CENTER, which receives all remaining space.
        getContentPane().add(jPanel3, java.awt.BorderLayout.PAGE_END);

        // Y_AXIS box layout stacks the logo row, the connection row and the firmware-date row top
        // to bottom, in the order they are added.
        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.Y_AXIS));

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 4));
        jPanel1.setForeground(new java.awt.Color(255, 255, 255));
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 4));

        // getResource returns null when logo3.png is not on the classpath under pelvenex,
        // and ImageIcon then throws. The frame cannot be built without that file.
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pelvenex/logo3.png"))); // NOI18N
        jButton1.setBorderPainted(false);
        jButton1.setContentAreaFilled(false);
        jPanel1.add(jButton1);

        jPanel2.add(jPanel1);

        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // Local and Remote are mutually exclusive through buttonGroup1. Local is selected after it
        // joins the group, so the group records it as the current choice and the frame starts in
        // local mode.
        buttonGroup1.add(local_rb);
        local_rb.setSelected(true);
        local_rb.setText("Local");
        jPanel4.add(local_rb);

        jLabel1.setText("IP Address");
        jPanel4.add(jLabel1);

        ipaddr_tf.setColumns(15);
        ipaddr_tf.setText("172.18.9.109");
        jPanel4.add(ipaddr_tf);

        buttonGroup1.add(remote_rb);
        remote_rb.setText("Remote");
        jPanel4.add(remote_rb);

        remote_addr.setColumns(12);
        remote_addr.setText("100,101,102,103");
        jPanel4.add(remote_addr);

        use_stored_route.setText("Use Route From Append Table");
        use_stored_route.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    use_stored_routeActionPerformed(evt);
                }
            });
        jPanel4.add(use_stored_route);

        cancel_command.setFont(new java.awt.Font("Dialog", 1, 10));
        cancel_command.setText("Cancel");
        cancel_command.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    cancel_commandActionPerformed(evt);
                }
            });
        jPanel4.add(cancel_command);

        jPanel2.add(jPanel4);

        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 8, 5));

        release_date_195nb.setFont(new java.awt.Font("Dialog", 0, 10));
        release_date_195nb.setText("FW Release Date: 2013-11-26");
        jPanel6.add(release_date_195nb);

        // A separator with zero height draws no line. In a FlowLayout it only reserves width, here
        // 150 pixels after the release date.
        jSeparator4.setPreferredSize(new java.awt.Dimension(150, 0));
        jPanel6.add(jSeparator4);

        jPanel2.add(jPanel6);

        getContentPane().add(jPanel2, java.awt.BorderLayout.NORTH);

        // This change listener is registered before any tab exists. Adding the first tab to an
        // empty JTabbedPane selects index 0 and fires a change event, so jTabbedPane1StateChanged
        // already runs during construction. At that moment only the Wizard tab is present and the
        // later panels are not yet configured, so the handler has to cope with that early call.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(javax.swing.event.ChangeEvent evt)
                {
                    jTabbedPane1StateChanged(evt);
                }
            });

        // setName gives the panel a component name equal to its tab title. addTab takes its title
        // separately, so changing one does not change the other.
        pnl_wiz.setName("Wizard"); // NOI18N

        // With a null layout, pnl_wizard shows a child only where that child's own setBounds puts
        // it. A child added without bounds has zero size and stays invisible.
        pnl_wizard.setLayout(null);

        btn_back.setText("Back");
        btn_back.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    btn_backActionPerformed(evt);
                }
            });

        btn_next.setText("Next");
        btn_next.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    btn_nextActionPerformed(evt);
                }
            });

        btn_read_config.setText("Read Config");
        btn_read_config.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    btn_read_configActionPerformed(evt);
                }
            });

        btn_write_config.setText("Write Config");
        btn_write_config.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    btn_write_configActionPerformed(evt);
                }
            });

        javax.swing.GroupLayout pnl_wizLayout = new javax.swing.GroupLayout(pnl_wiz);
        pnl_wiz.setLayout(pnl_wizLayout);
        // pnl_wizard stretches to any width (maximum Short.MAX_VALUE). The button row below it
        // uses fixed gaps of 282, 281 and 196 pixels, which alone add 759 pixels to the tab's
        // minimum width before the four buttons are counted.
        pnl_wizLayout.setHorizontalGroup(
            pnl_wizLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnl_wizLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(pnl_wizLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(pnl_wizLayout.createSequentialGroup()
                                            .addComponent(pnl_wizard, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addContainerGap())
                                    .addGroup(pnl_wizLayout.createSequentialGroup()
                                            .addComponent(btn_read_config)
                                            .addGap(282, 282, 282)
                                            .addComponent(btn_back)
                                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(btn_next)
                                            .addGap(281, 281, 281)
                                            .addComponent(btn_write_config)
                                            .addGap(196, 196, 196)))));
        // pnl_wizard prefers 431 pixels of height and takes any extra space. The buttons sit below
        // it, with a fixed 62-pixel gap to the bottom edge. Next and Write Config share one
        // baseline group, and Back and Read Config share another.
        pnl_wizLayout.setVerticalGroup(
            pnl_wizLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnl_wizLayout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(pnl_wizard, javax.swing.GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(pnl_wizLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(pnl_wizLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                            .addComponent(btn_next)
                                            .addComponent(btn_write_config))
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnl_wizLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                            .addComponent(btn_back)
                                            .addComponent(btn_read_config)))
                            .addGap(62, 62, 62)));

        // Tabs are added in this order, which fixes their indexes: 0 Wizard, 1 Route/Append, 2
        // Advanced Configuration, 3 Diagnostics, 4 Firmware, 5 Console, 6 192 Compatibility, 7
        // Analyzer, 8 MURS. Inserting, removing or moving a tab shifts every later index, so code
        // that selects or tests tabs by index must change with it.
        jTabbedPane1.addTab("Wizard", pnl_wiz);

        pnl_route_append.setName("Route/Append"); // NOI18N
        pnl_route_append.setLayout(new java.awt.BorderLayout());

        jPanel16.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        read_tables.setText("Read Routes");
        read_tables.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    read_tablesActionPerformed(evt);
                }
            });
        jPanel16.add(read_tables);

        // These 10 by 2 separators act as small dividers between the route buttons in the flow
        // row.
        jSeparator7.setPreferredSize(new java.awt.Dimension(10, 2));
        jPanel16.add(jSeparator7);

        write_tables.setText("Write Routes");
        write_tables.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    write_tablesActionPerformed(evt);
                }
            });
        jPanel16.add(write_tables);

        jSeparator6.setPreferredSize(new java.awt.Dimension(10, 2));
        jPanel16.add(jSeparator6);

        // Wizard View and List View are exclusive through buttonGroup4, and Wizard View is the
        // starting choice.
        buttonGroup4.add(rb_route_view_wizzard);
        rb_route_view_wizzard.setSelected(true);
        rb_route_view_wizzard.setText("Wizard View");
        rb_route_view_wizzard.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    rb_route_view_wizzardActionPerformed(evt);
                }
            });
        jPanel16.add(rb_route_view_wizzard);

        buttonGroup4.add(rb_route_view_list);
        rb_route_view_list.setText("List View");
        rb_route_view_list.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    rb_route_view_listActionPerformed(evt);
                }
            });
        jPanel16.add(rb_route_view_list);

        jSeparator5.setPreferredSize(new java.awt.Dimension(10, 2));
        jPanel16.add(jSeparator5);

        zero_tables.setText("Zero Routes");
        zero_tables.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    zero_tablesActionPerformed(evt);
                }
            });
        jPanel16.add(zero_tables);

        pnl_route_append.add(jPanel16, java.awt.BorderLayout.NORTH);

        jPanel15.setLayout(new java.awt.BorderLayout());

        pnl_route.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 4));
        // With a non-zero row count GridLayout keeps all 99 rows and derives the columns as
        // (components + 98) / 99. Fewer than 99 entries each get only one ninety-ninth of the
        // panel height, starting at the top. A 100th entry adds a second column; for example, 120
        // entries give 2 columns.
        pnl_route.setLayout(new java.awt.GridLayout(99, 1));
        jPanel15.add(pnl_route, java.awt.BorderLayout.CENTER);

        gp1.setViewportView(jPanel15);

        jTabbedPane2.addTab("Route", gp1);

        jPanel32.setLayout(new java.awt.BorderLayout());

        pnl_append.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 4));
        // Same 99-row grid as the route panel: up to 99 append entries stack in one column, and
        // more spill into further columns.
        pnl_append.setLayout(new java.awt.GridLayout(99, 1));
        jPanel32.add(pnl_append, java.awt.BorderLayout.CENTER);

        gp2.setViewportView(jPanel32);

        jTabbedPane2.addTab("Append", gp2);

        pnl_route_append.add(jTabbedPane2, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Route/Append", pnl_route_append);

        pnl_advanced.setName("Advanced Configuration");
        pnl_advanced.setLayout(new java.awt.BorderLayout());

        general_panel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 4));
        // 99 rows with a 2-pixel horizontal gap; the column rule is the same as for the route
        // panel, and the scroll pane gp shows whatever height the grid takes.
        general_panel.setLayout(new java.awt.GridLayout(99, 1, 2, 0));
        gp.setViewportView(general_panel);

        pnl_advanced.add(gp, java.awt.BorderLayout.CENTER);

        jPanel11.setLayout(new javax.swing.BoxLayout(jPanel11, javax.swing.BoxLayout.Y_AXIS));

        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The eight filter buttons share buttonGroup2, so exactly one of them is selected at any
        // time once All is set here. Choosing another clears All.
        buttonGroup2.add(rb_all);
        rb_all.setSelected(true);
        rb_all.setText("All");
        jPanel12.add(rb_all);

        buttonGroup2.add(rb_change);
        rb_change.setText("Change");
        jPanel12.add(rb_change);

        buttonGroup2.add(rb_radio);
        rb_radio.setText("Radio");
        jPanel12.add(rb_radio);

        buttonGroup2.add(rb_serial);
        rb_serial.setText("Serial");
        jPanel12.add(rb_serial);

        buttonGroup2.add(rb_plc);
        rb_plc.setText("PLC");
        jPanel12.add(rb_plc);

        buttonGroup2.add(rb_networking);
        rb_networking.setText("Networking");
        jPanel12.add(rb_networking);

        buttonGroup2.add(rb_sensor);
        rb_sensor.setText("Sensor");
        jPanel12.add(rb_sensor);

        buttonGroup2.add(rb_system);
        rb_system.setText("System");
        jPanel12.add(rb_system);

        jPanel11.add(jPanel12);

        jPanel8.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        read_config.setText("Read Config");
        read_config.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    read_configActionPerformed(evt);
                }
            });
        jPanel8.add(read_config);

        write_config.setText("Write Config");
        write_config.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    write_configActionPerformed(evt);
                }
            });
        jPanel8.add(write_config);

        reset_unit.setText("Reset Unit");
        reset_unit.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    reset_unitActionPerformed(evt);
                }
            });
        jPanel8.add(reset_unit);

        remote_monitoring.setText("Modbus Monitoring");
        remote_monitoring.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    remote_monitoringActionPerformed(evt);
                }
            });
        jPanel8.add(remote_monitoring);

        factory.setText("Factory Defaults");
        factory.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    factoryActionPerformed(evt);
                }
            });
        jPanel8.add(factory);

        jLabel6.setText("Modbus Timeout (ms)");
        jPanel8.add(jLabel6);

        modbus_timeout_tf2.setColumns(4);
        // Holds the text "3000", meaning 3000 ms according to the label; nothing here checks that
        // it is numeric.
        modbus_timeout_tf2.setText("3000");
        jPanel8.add(modbus_timeout_tf2);

        backup.setText("Backup");
        backup.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    backupActionPerformed(evt);
                }
            });
        jPanel8.add(backup);

        restore.setText("Restore");
        restore.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    restoreActionPerformed(evt);
                }
            });
        jPanel8.add(restore);

        jPanel11.add(jPanel8);

        pnl_advanced.add(jPanel11, java.awt.BorderLayout.NORTH);

        jTabbedPane1.addTab("Advanced Configuration", pnl_advanced);

        spl_diagnostics.setName("Diagnostics");

        diag_panel.setLayout(new java.awt.BorderLayout());

        // The preferred size is fixed because the absolute layout places every child by
        // coordinates. 870 by 400 must cover the lowest children, which sit at y 320.
        jPanel19.setPreferredSize(new java.awt.Dimension(870, 400));
        jPanel19.setLayout(new AbsoluteLayout());

        jPanel30.setBorder(javax.swing.BorderFactory.createTitledBorder("Connectivity Tests"));
        jPanel30.setLayout(new AbsoluteLayout());

        dr_iterations.setText("Iterations:  001");
        // An AbsoluteConstraints width and height of -1 give the label its preferred size, so
        // longer text at run time widens the label instead of clipping it. The two columns start
        // at x 20 and x 280, so a left label wider than 260 pixels runs into the right one.
        jPanel30.add(dr_iterations, new AbsoluteConstraints(20, 30, -1, -1));

        dr_conn_status.setText("Connect Status:  Connected");
        jPanel30.add(dr_conn_status, new AbsoluteConstraints(20, 60, -1, -1));

        dr_short_tx.setText("TX bytes : ");
        jPanel30.add(dr_short_tx, new AbsoluteConstraints(20, 90, -1, -1));

        dr_short_acks.setText("Acks:");
        jPanel30.add(dr_short_acks, new AbsoluteConstraints(280, 90, -1, -1));

        dr_unit_id.setText("Connect Path: 1,2,3,100");
        jPanel30.add(dr_unit_id, new AbsoluteConstraints(280, 30, -1, -1));

        dr_short_retries.setText("Retries :");
        jPanel30.add(dr_short_retries, new AbsoluteConstraints(20, 120, -1, -1));

        dr_connect_count1.setText("Connect Count:");
        jPanel30.add(dr_connect_count1, new AbsoluteConstraints(280, 120, -1, -1));

        dr_avg_rssi.setText("RSSI:");
        jPanel30.add(dr_avg_rssi, new AbsoluteConstraints(280, 180, -1, -1));

        dr_crc_errors.setText("RX CRC Errors:");
        jPanel30.add(dr_crc_errors, new AbsoluteConstraints(280, 150, -1, -1));

        // The results box sits at (20, 80) with a fixed size of 550 by 220, inside jPanel19's 870
        // by 400.
        jPanel19.add(jPanel30, new AbsoluteConstraints(20, 80, 550, 220));

        start_diags.setText("Start Tests");
        start_diags.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    start_diagsActionPerformed(evt);
                }
            });
        jPanel19.add(start_diags, new AbsoluteConstraints(290, 30, 150, 40));

        diag_clear_results.setText("Clear Results");
        // Clear Results starts disabled, and nothing in this method enables it.
        diag_clear_results.setEnabled(false);
        diag_clear_results.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    diag_clear_resultsActionPerformed(evt);
                }
            });
        jPanel19.add(diag_clear_results, new AbsoluteConstraints(30, 320, -1, -1));

        diag_add_units.setText("Add Radio(s) To Test");
        diag_add_units.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    diag_add_unitsActionPerformed(evt);
                }
            });
        jPanel19.add(diag_add_units, new AbsoluteConstraints(30, 10, 180, -1));

        diag_clear_units.setText("Clear All Radios");
        diag_clear_units.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    diag_clear_unitsActionPerformed(evt);
                }
            });
        jPanel19.add(diag_clear_units, new AbsoluteConstraints(30, 40, 180, -1));

        jLabel4.setText("Number of bytes per packets on send");
        jPanel19.add(jLabel4, new AbsoluteConstraints(280, 320, -1, 21));

        diag_bytes_to_send.setColumns(5);
        // An action event on a text field fires only when Enter is pressed. A value typed and then
        // left without Enter raises no event. The field holds the text "128", and nothing here
        // checks that it is numeric.
        diag_bytes_to_send.setText("128");
        diag_bytes_to_send.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    diag_bytes_to_sendActionPerformed(evt);
                }
            });
        jPanel19.add(diag_bytes_to_send, new AbsoluteConstraints(550, 320, -1, -1));

        diag_save_results.setText("Save Results");
        diag_save_results.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    diag_save_resultsActionPerformed(evt);
                }
            });
        jPanel19.add(diag_save_results, new AbsoluteConstraints(150, 320, -1, -1));

        diag_panel.add(jPanel19, java.awt.BorderLayout.CENTER);

        spl_diagnostics.setRightComponent(diag_panel);

        jScrollPane2.setPreferredSize(new java.awt.Dimension(168, 500));

        // The model is an anonymous class over a fixed array holding the single entry "1". Nothing
        // in it adds entries or fires list events, so showing a different set of units means
        // passing a new model to setModel rather than changing this one.
        diag_unit_jlist.setModel(new javax.swing.AbstractListModel()
        {
            String[] strings = { "1" };

            public int getSize()
            {
                return strings.length;
            }

            public Object getElementAt(int i)
            {
                return strings[i];
            }
        });
        // With single selection, valueChanged reports at most one selected unit. The event also
        // fires while the selection is still adjusting, such as during a mouse drag, so
        // diag_unit_jlistValueChanged can run more than once per click.
        diag_unit_jlist.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        diag_unit_jlist.setDoubleBuffered(true);
        diag_unit_jlist.setMaximumSize(new java.awt.Dimension(99999999, 99999999));
        diag_unit_jlist.setPreferredSize(new java.awt.Dimension(150, 5000));
        diag_unit_jlist.setVisibleRowCount(32);
        diag_unit_jlist.addListSelectionListener(new javax.swing.event.ListSelectionListener()
            {
                public void valueChanged(javax.swing.event.ListSelectionEvent evt)
                {
                    diag_unit_jlistValueChanged(evt);
                }
            });
        jScrollPane2.setViewportView(diag_unit_jlist);

        spl_diagnostics.setLeftComponent(jScrollPane2);

        jTabbedPane1.addTab("Diagnostics", spl_diagnostics);

        pnl_firmware.setName("Firmware");
        pnl_firmware.setLayout(new java.awt.BorderLayout());

        fw_upgrade.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 4));
        // Same 99-row grid as the route and append panels, here for the firmware entries.
        fw_upgrade.setLayout(new java.awt.GridLayout(99, 1));
        gp3.setViewportView(fw_upgrade);

        pnl_firmware.add(gp3, java.awt.BorderLayout.CENTER);

        jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        firmware_update.setText("Update Firmware");
        // Update Firmware starts disabled, and so does Update Bootloader below it; Abort Update
        // starts enabled. Nothing in this method changes those states.
        firmware_update.setEnabled(false);
        firmware_update.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    firmware_updateActionPerformed(evt);
                }
            });
        jPanel10.add(firmware_update);

        bootloader_update.setText("Update Bootloader");
        bootloader_update.setEnabled(false);
        bootloader_update.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    bootloader_updateActionPerformed(evt);
                }
            });
        jPanel10.add(bootloader_update);

        firmware_abort.setText("Abort Update");
        firmware_abort.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    firmware_abortActionPerformed(evt);
                }
            });
        jPanel10.add(firmware_abort);

        pnl_firmware.add(jPanel10, java.awt.BorderLayout.NORTH);

        jTabbedPane1.addTab("Firmware", pnl_firmware);

        pnl_console.setName("Console"); // NOI18N
        // JTabbedPane shows only the selected tab's component. componentShown therefore fires each
        // time the Console tab becomes the selected tab, not just once.
        pnl_console.addComponentListener(new java.awt.event.ComponentAdapter()
            {
                public void componentShown(java.awt.event.ComponentEvent evt)
                {
                    pnl_consoleComponentShown(evt);
                }
            });
        pnl_console.setLayout(new java.awt.BorderLayout());

        jPanel14.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        connect.setText("Connect");
        connect.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    connectActionPerformed(evt);
                }
            });
        jPanel14.add(connect);

        // Zero-height spacer that keeps 500 pixels free to the right of Connect.
        jSeparator1.setPreferredSize(new java.awt.Dimension(500, 0));
        jPanel14.add(jSeparator1);

        pnl_console.add(jPanel14, java.awt.BorderLayout.NORTH);

        // The horizontal scroll bar is switched off, and line wrapping on the text area below
        // makes long lines wrap instead. Turning wrapping off while keeping this policy would
        // leave the ends of long lines unreachable.
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setHorizontalScrollBar(null);

        jTextArea1.setEditable(false);
        jTextArea1.setBackground(new java.awt.Color(0, 0, 0));
        jTextArea1.setFont(new java.awt.Font("Monospaced", 1, 14));
        jTextArea1.setForeground(new java.awt.Color(255, 255, 255));
        jTextArea1.setLineWrap(true);
        jTextArea1.setTabSize(2);
        jTextArea1.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // The console area is not editable but can still take focus, so typed keys still arrive at
        // jTextArea1KeyTyped. The handler, not the document, decides what a keystroke does.
        jTextArea1.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyTyped(java.awt.event.KeyEvent evt)
                {
                    jTextArea1KeyTyped(evt);
                }
            });
        jScrollPane1.setViewportView(jTextArea1);

        pnl_console.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Console", pnl_console);

        pnl_192compat.setName("192 Compatibility"); // NOI18N
        pnl_192compat.setLayout(new java.awt.BorderLayout());

        jPanel24.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jPanel25.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "192 Compatibility", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 18)));

        // On and Off are exclusive through compat192, and Off is the starting state.
        compat192.add(compat192_on);
        compat192_on.setText("On");
        compat192_on.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    compat192_onActionPerformed(evt);
                }
            });
        jPanel25.add(compat192_on);

        compat192.add(compat192_off);
        compat192_off.setSelected(true);
        compat192_off.setText("Off");
        compat192_off.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    compat192_offActionPerformed(evt);
                }
            });
        jPanel25.add(compat192_off);

        train_set.setText("Set");
        train_set.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    train_setActionPerformed(evt);
                }
            });
        jPanel25.add(train_set);

        jSeparator3.setPreferredSize(new java.awt.Dimension(150, 1));
        jPanel25.add(jSeparator3);

        jLabel5.setText("Remote Address");
        jPanel25.add(jLabel5);

        train_address.setColumns(4);
        // keyTyped fires before the typed character reaches the field's document, and keyReleased
        // fires after it. Only train_addressKeyReleased therefore sees the updated text through
        // getText; a check placed in keyTyped would lag one keystroke behind.
        train_address.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyTyped(java.awt.event.KeyEvent evt)
                {
                    train_addressKeyTyped(evt);
                }

                public void keyReleased(java.awt.event.KeyEvent evt)
                {
                    train_addressKeyReleased(evt);
                }
            });
        jPanel25.add(train_address);

        train_192.setText("Train To Remote");
        train_192.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    train_192ActionPerformed(evt);
                }
            });
        jPanel25.add(train_192);

        jPanel24.add(jPanel25);

        jPanel18.setLayout(new javax.swing.BoxLayout(jPanel18, javax.swing.BoxLayout.Y_AXIS));

        jPanel20.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel2.setText("Deviation +/-");
        jPanel20.add(jLabel2);

        // Deviation and channel spacing are read-only and greyed; the user cannot change them
        // here.
        deviation_tf.setEditable(false);
        deviation_tf.setBackground(new java.awt.Color(204, 204, 204));
        deviation_tf.setColumns(5);
        deviation_tf.setText("2000");
        jPanel20.add(deviation_tf);

        jLabel35.setText("Channel Spacing");
        jPanel20.add(jLabel35);

        chsp_tf.setEditable(false);
        chsp_tf.setBackground(new java.awt.Color(204, 204, 204));
        chsp_tf.setText("12.5khz");
        jPanel20.add(chsp_tf);

        jPanel18.add(jPanel20);

        jPanel21.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The warning text and red colour are set from the start because train_address starts
        // empty.
        train_add_warning.setForeground(new java.awt.Color(255, 0, 51));
        train_add_warning.setText("Warning: No Remote Address Entered");
        jPanel21.add(train_add_warning);

        jPanel18.add(jPanel21);

        jPanel24.add(jPanel18);

        pnl_192compat.add(jPanel24, java.awt.BorderLayout.NORTH);

        jScrollPane3.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane3.setHorizontalScrollBar(null);

        jTextArea3.setEditable(false);
        jTextArea3.setBackground(new java.awt.Color(0, 0, 0));
        jTextArea3.setFont(new java.awt.Font("Monospaced", 1, 14));
        jTextArea3.setForeground(new java.awt.Color(255, 255, 255));
        jTextArea3.setLineWrap(true);
        jTextArea3.setTabSize(2);
        jTextArea3.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Same arrangement as the console: the area is read-only for the document, yet typed keys
        // still reach jTextArea3KeyTyped.
        jTextArea3.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyTyped(java.awt.event.KeyEvent evt)
                {
                    jTextArea3KeyTyped(evt);
                }
            });
        jScrollPane3.setViewportView(jTextArea3);

        pnl_192compat.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("192 Compatibility", pnl_192compat);

        pnl_analyzer.setName("Analyzer"); // NOI18N
        pnl_analyzer.setLayout(new java.awt.BorderLayout());

        jPanel27.setLayout(new javax.swing.BoxLayout(jPanel27, javax.swing.BoxLayout.Y_AXIS));

        jPanel26.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel25.setText("Center Frequency ");
        jPanel26.add(jLabel25);

        // Because the combo is editable, a user can type a value outside the list, for example
        // "461.5". center_freq_comboActionPerformed then receives that text as the selected item.
        center_freq_combo.setEditable(true);
        center_freq_combo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "450.0", "451.0", "452.0", "453.0", "454.0", "455.0", "456.0", "457.0", "458.0", "459.0", "460.0", "461.0", "462.0", "463.0", "464.0", "465.0", "466.0", "467.0", "468.0", "469.0", "470.0" }));
        // Index 10 of the 21 entries is "460.0", the middle of the 450.0 to 470.0 list. The
        // selection is made before the action listener is attached, so this default does not call
        // center_freq_comboActionPerformed. Moving this line below addActionListener would make
        // the handler run during construction.
        center_freq_combo.setSelectedIndex(10);
        center_freq_combo.setPreferredSize(new java.awt.Dimension(100, 24));
        center_freq_combo.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    center_freq_comboActionPerformed(evt);
                }
            });
        jPanel26.add(center_freq_combo);

        jLabel26.setText("MHz");
        jPanel26.add(jLabel26);

        jLabel27.setText("           Span");
        jPanel26.add(jLabel27);

        // Editable like the centre frequency, so the span handler can receive typed values that
        // are not among the eight listed.
        span_mhz_combo.setEditable(true);
        span_mhz_combo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "0.1", "0.25", "0.5", "1", "2", "5", "10", "20" }));
        span_mhz_combo.setMinimumSize(new java.awt.Dimension(75, 24));
        span_mhz_combo.setPreferredSize(new java.awt.Dimension(75, 24));
        span_mhz_combo.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    span_mhz_comboActionPerformed(evt);
                }
            });
        jPanel26.add(span_mhz_combo);

        jLabel29.setText("MHz");
        jPanel26.add(jLabel29);

        jLabel28.setText("      Reference Level");
        jPanel26.add(jLabel28);

        // Not editable, so the reference level is always one of the three listed strings.
        reference_combo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "-80dBm", "-50dBm", "-40dBm" }));
        reference_combo.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    reference_comboActionPerformed(evt);
                }
            });
        jPanel26.add(reference_combo);

        jLabel31.setText(" Ext Atten");
        jPanel26.add(jLabel31);

        // Editable, so values other than the listed attenuations can reach
        // sa_extern_attenActionPerformed.
        sa_extern_atten.setEditable(true);
        sa_extern_atten.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "0", "3", "6", "10", "20", "30", "40", "50", "60" }));
        sa_extern_atten.setPreferredSize(new java.awt.Dimension(50, 24));
        sa_extern_atten.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    sa_extern_attenActionPerformed(evt);
                }
            });
        jPanel26.add(sa_extern_atten);

        jPanel27.add(jPanel26);

        jPanel28.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        sa_display_line.setText("Display Line");
        sa_display_line.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    sa_display_lineActionPerformed(evt);
                }
            });
        jPanel28.add(sa_display_line);

        sa_peakhold.setText("Peak Hold");
        sa_peakhold.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    sa_peakholdActionPerformed(evt);
                }
            });
        jPanel28.add(sa_peakhold);

        sa_marker.setText("Marker");
        sa_marker.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    sa_markerActionPerformed(evt);
                }
            });
        jPanel28.add(sa_marker);

        sa_delta_marker.setText("Marker Delta");
        sa_delta_marker.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    sa_delta_markerActionPerformed(evt);
                }
            });
        jPanel28.add(sa_delta_marker);

        jLabel32.setText("dB");
        jPanel28.add(jLabel32);

        mkr_to_peak.setText("MKR->PEAK");
        // MKR->PEAK starts disabled while MKR->CF is enabled; nothing here switches either one.
        mkr_to_peak.setEnabled(false);
        mkr_to_peak.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    mkr_to_peakActionPerformed(evt);
                }
            });
        jPanel28.add(mkr_to_peak);

        marker_to_cf.setText("MKR->CF");
        marker_to_cf.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    marker_to_cfActionPerformed(evt);
                }
            });
        jPanel28.add(marker_to_cf);

        jPanel27.add(jPanel28);

        jPanel29.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel33.setText("Trace Det");
        jPanel29.add(jLabel33);

        trace_detector.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Average", "Odd Max/Even Min", "Max", "Min" }));
        trace_detector.setMinimumSize(new java.awt.Dimension(75, 24));
        trace_detector.setPreferredSize(new java.awt.Dimension(100, 24));
        trace_detector.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    trace_detectorActionPerformed(evt);
                }
            });
        jPanel29.add(trace_detector);

        jLabel30.setText("Trace Avg");
        jPanel29.add(jLabel30);

        trace_avg_combo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "OFF", "2", "4", "8", "16", "32", "64" }));
        // Index 1 is "2"; index 0 would be "OFF". The listener is attached afterwards, so this
        // preset does not fire trace_avg_comboActionPerformed.
        trace_avg_combo.setSelectedIndex(1);
        trace_avg_combo.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    trace_avg_comboActionPerformed(evt);
                }
            });
        jPanel29.add(trace_avg_combo);

        jLabel34.setText("RBW");
        jPanel29.add(jLabel34);

        rbw_combo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "AUTO", "3.5KHZ", "6.25KHZ", "12.5KHZ", "25KHZ", "50KHZ", "83KHZ", "125KHZ", "250KHZ", " " }));
        rbw_combo.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    rbw_comboActionPerformed(evt);
                }
            });
        jPanel29.add(rbw_combo);

        // Zero-height spacer that pushes Enable Sweep and Save Snapshot 200 pixels to the right of
        // the RBW box.
        jSeparator2.setPreferredSize(new java.awt.Dimension(200, 0));
        jPanel29.add(jSeparator2);

        enable_sweep.setText("Enable Sweep");
        enable_sweep.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    enable_sweepActionPerformed(evt);
                }
            });
        jPanel29.add(enable_sweep);

        sa_snapshot.setText("Save Snapshot");
        sa_snapshot.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    sa_snapshotActionPerformed(evt);
                }
            });
        jPanel29.add(sa_snapshot);

        jPanel27.add(jPanel29);

        pnl_analyzer.add(jPanel27, java.awt.BorderLayout.SOUTH);

        jTabbedPane1.addTab("Analyzer", pnl_analyzer);

        pnl_murs.setName("MURS");
        pnl_murs.setLayout(new AbsoluteLayout());

        jLabel36.setText("MURS Channel");
        pnl_murs.add(jLabel36, new AbsoluteConstraints(250, 130, 140, 40));

        // ON and OFF are exclusive through buttonGroup3, and OFF is the starting state.
        buttonGroup3.add(murs_mode_on);
        murs_mode_on.setText("ON");
        murs_mode_on.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    murs_mode_onActionPerformed(evt);
                }
            });
        pnl_murs.add(murs_mode_on, new AbsoluteConstraints(400, 100, -1, -1));

        buttonGroup3.add(murs_mode_off);
        murs_mode_off.setSelected(true);
        murs_mode_off.setText("OFF");
        murs_mode_off.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    murs_mode_offActionPerformed(evt);
                }
            });
        pnl_murs.add(murs_mode_off, new AbsoluteConstraints(450, 100, -1, -1));

        jLabel37.setText("MURS Mode");
        pnl_murs.add(jLabel37, new AbsoluteConstraints(250, 90, 140, 40));

        murs_channel.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "CH 1 - 151.820 MHz", "CH 2 - 151.880 MHz", "CH 3 - 151.940 MHz", "CH 4 - 154.570 MHz", "CH 5 - 154.600 MHz" }));
        pnl_murs.add(murs_channel, new AbsoluteConstraints(400, 140, -1, -1));

        murs_lab1.setText("Note: The highest point of any MURS antenna must no be more than 18.3 meters (60 feet) above the ground");
        pnl_murs.add(murs_lab1, new AbsoluteConstraints(250, 200, -1, -1));

        update_murs.setText("Update Configuration");
        update_murs.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    update_mursActionPerformed(evt);
                }
            });
        pnl_murs.add(update_murs, new AbsoluteConstraints(410, 350, -1, -1));

        murs_lab2.setText("RF output power is limited to 2 Watts");
        pnl_murs.add(murs_lab2, new AbsoluteConstraints(290, 250, -1, -1));

        murs_lab3.setText("Repeater operation is not allowed");
        pnl_murs.add(murs_lab3, new AbsoluteConstraints(290, 280, -1, -1));

        murs_lab4.setText(" or 6.10 meters (20 feet) above the highest point of the structure on which it is mounted. ");
        pnl_murs.add(murs_lab4, new AbsoluteConstraints(290, 220, -1, -1));

        murs_lab5.setText("No FCC License For Operation Is Required");
        pnl_murs.add(murs_lab5, new AbsoluteConstraints(290, 310, -1, -1));

        jTabbedPane1.addTab("MURS", pnl_murs);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        jMenu1.setText("File");

        load_config_menu.setText("Load Configuration From File To Selected Modem");
        load_config_menu.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    load_config_menuActionPerformed(evt);
                }
            });
        jMenu1.add(load_config_menu);

        save_config_menu.setText("Save Configuration To File From Selected Modem");
        save_config_menu.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    save_config_menuActionPerformed(evt);
                }
            });
        jMenu1.add(save_config_menu);

        jMenuBar1.add(jMenu1);

        // The File menu items repeat the actions of the two popup items, with their own handlers.
        setJMenuBar(jMenuBar1);

        // pack sizes the frame from the preferred sizes of everything added above. It has to stay
        // after the last component and the menu bar are in place, or the frame comes out sized for
        // an incomplete layout.
        pack();
    }


}
