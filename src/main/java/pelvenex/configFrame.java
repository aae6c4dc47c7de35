package pelvenex;

import com.seltemex.estFileChooser.estFileChooser;
import com.seltemex.estModelInfo.estModelInfo;

import pelvenex.wizForms.eConfig;
import pelvenex.wizForms.eFlowWiz;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileNameExtensionFilter;

public class configFrame extends javax.swing.JFrame {
         
    private boolean do_abort=false;
    
    private BufferedImage ss_bufImage;
    private Graphics ss_g;
        
    private final eth_bridge_panel eth_bpanel;
    private final route_append_panel route_append_panel;
    private final String  mode;

    private int ROUTE_APPEND_MAX =64;
    
    private configFrame parent;
    
    private int RETRIES=6;

    private int status_clear_timeout=0;

    private String previous_tabname="";
    
    private int tick = 0;
    
    private int model = 0;
    
    /**
     * Index 0 holds the 8-digit hex field and index 1 the 12-digit field from the image header.
     * Both stay null if the image cannot be read.
     */
    private String[] bootloader_info = new String[2];
    private String[] firmware_info = new String[2];
    private AnalyzerPanel apanel;
    
    private SAnalyzerTCP satcp;
    private DiagAddUnits dau;
    
    private int prev_diag_retries = 0;
    
    private final char[] keydata;
    private int keyindex;
    
    private int sa_model = 0;
    private boolean first_diag_run = true;
    
    private diag_stats ds;
    
    private radio_tcp rtcp;
    private Thread analyzer_thread;
    private String model_name = "";
    private udp_command ucmd;
    private udp_bcmd bcmd;
    
    private boolean do_read_config_back = false;
    
    private boolean do_easy_read_config = true;
    private boolean do_easy_write_config = false;
    
    private boolean do_read_config = false;
    
    private boolean do_scroll = false;
    private boolean do_scroll3 = false;
    
    private boolean do_read_tables = false;
    private boolean do_edit_tables = false;
    private boolean do_write_tables = false;
    
    private boolean do_monitor = false;
    
    private boolean do_connect = false;
    private boolean do_fw_update = false;
    private boolean do_bootloader_update = false;
    private boolean do_send_reset = false;
    private boolean do_write_config = false;
    private boolean do_factory =  false;
    private boolean do_diagnostics = false;
    private boolean do_192training = false;
    private boolean do_zerotables = false;
    
    private boolean do_load_config = false;
    private boolean do_save_config = false;
    
    private final Hashtable minvals_ht;
    
    private boolean have_config = false;
    private boolean have_route = false;
    private boolean have_append = false;
    private boolean is_firmware_abort = false;
    private final modbus_monitor mmon;
    
    private udp_firmware_update fwupdate_195nb;
    private udp_firmware_update bootloader_195nb;
    
    private String rep1,rep2,rep3,remote,route;
    
    private final JTextArea text_area;
    private String current_config;
    
    private int route_table[][];
    private int append_table[][];
    
    private final List<java.awt.Image> icons;
    private progressPanel current_progress_panel;
    estFileChooser fc_diag_save_results;
    FileNameExtensionFilter diag_save_filter;
    /**
     * The entire configuration is kept in this
     */
    Map<String,String> config = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Returns "" rather than null for a missing key. Each call on the synchronized map is locked
     * separately; iterating config needs a synchronized block on the map itself.
     */
    public String cfg_get(String fieldname){
        if (config.containsKey(fieldname)){
            return(config.get(fieldname));
        }
        return("");
    }
    /**
     * A new key is appended to the end of the insertion order. An existing key is updated in place
     * and keeps its position.
     */
    public void cfg_set(String fieldname, String val){
        if (config.containsKey(fieldname)){
            config.replace(fieldname, val);
        }
        else{
            config.put(fieldname, val);
        }
    }
    
    eFlowWiz wiz_flow = null;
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
    private JPanel pnl_wizard;
    private ButtonGroup print_one_all;
    private JRadioButton rb_all;
    private JRadioButton rb_change;
    private JRadioButton rb_networking;
    private JRadioButton rb_plc;
    private JRadioButton rb_radio;
    private JRadioButton rb_route_view_list;
    public JRadioButton rb_route_view_wizzard;
    private JRadioButton rb_sensor;
    private JRadioButton rb_serial;
    private JRadioButton rb_system;
    private JComboBox rbw_combo;
    private JButton read_config;
    private JButton read_tables;
    private JComboBox reference_combo;
    private JLabel release_date_195nb;
    private JTextField remote_addr;
    private JToggleButton remote_monitoring;
    private JRadioButton remote_rb;
    private ButtonGroup remote_rm_bg;
    private JButton reset_unit;
    private JButton restore;
    private JCheckBox sa_delta_marker;
    private JCheckBox sa_display_line;
    private JComboBox sa_extern_atten;
    private JCheckBox sa_marker;
    private JCheckBox sa_peakhold;
    private JButton sa_snapshot;
    private JMenuItem save_config_menu;
    private JMenuItem saveconfig;
    private JComboBox span_mhz_combo;
    private JSplitPane spl_diagnostics;
    private JToggleButton start_diags;
    private JLabel status_lb;
    private ButtonGroup stop_bits_bg;
    private JComboBox trace_avg_combo;
    private JComboBox trace_detector;
    private JButton train_192;
    private JLabel train_add_warning;
    private JTextField train_address;
    private JButton train_set;
    private JButton update_murs;
    private JCheckBox use_stored_route;
    private JButton write_config;
    private JButton write_tables;
    private JButton zero_tables;
  
    public class ThreadData extends Thread{
        String data[];
        
        public ThreadData(String data[]){
            this.data = data;
        }
        @Override
        public void run(){
        }
    }
   
    /**
     * Models 2 and 3 swap in their own centre-frequency lists. Models 1, 4, 5 and 6 keep the list
     * built by initComponents. Any other id, including 0 for unknown, disables firmware_update.
     */
    private void switchmodel(int mid){
        boolean state = true;
        switch(mid){
            case 1://195c
            case 4://195f
            case 5://r+
            case 6://r+u
                break;
            case 2://195m
                center_freq_combo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "151.0", "152.0", "153.0", "154.0", "155.0", "156.0", "157.0", "158.0", "159.0", "160.0", "161.0", "162.0", "163.0", "164.0", "165.0", "166.0", "167.0", "168.0", "169.0", "170.0", "171.0", "172.0", "173.0" }));
                center_freq_combo.setSelectedItem("162.0");
                break;
            case 3://195h
                center_freq_combo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "217.5", "218.0", "218.5", "219.0", "219.5" }));
                // Index 2 selects "218.5", the middle of the five entries.
                center_freq_combo.setSelectedIndex(2);
                break;
            default:
                state = false;
        }
        firmware_update.setEnabled(state);        
    }
    public void wiz_start(){
        wiz_flow.start();
        eConfig ewp = wiz_flow.curr();
        // The previous page is removed first, so pnl_wizard holds only the current page.
        pnl_wizard.removeAll();
        pnl_wizard.add(ewp);
        // Values are acquired before the page is sized and made visible.
        ewp.config_acquire();
        Rectangle r = pnl_wizard.getBounds();
        // The page is placed at the origin with the panel's current size, so it fills pnl_wizard.
        ewp.setBounds(0, 0,r.width,r.height);
        ewp.setVisible(true);
        btn_next.setText("Next");
        btn_next.setEnabled(wiz_flow.has_next(true));
        btn_back.setEnabled(wiz_flow.has_prev());
        // Writing is enabled only when "sdi" is exactly "0". Since cfg_get returns "" for an
        // absent key, a config without "sdi" leaves the button disabled.
        btn_write_config.setEnabled(cfg_get("sdi").equals("0"));
        // Lays out pnl_wizard again after its child was replaced.
        pnl_wizard.validate();
    }
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public configFrame(String cmd, String data[], String mode) {
       
        // initComponents must run first, because every widget used below is created there.
        initComponents();
      
        fc_diag_save_results = new estFileChooser();
        diag_save_filter = new FileNameExtensionFilter("Results", "txt");
        fc_diag_save_results.setFileFilter(diag_save_filter);
        // The wizard shares this same config map, so values it stores are seen by cfg_get and
        // cfg_set.
        wiz_flow = new eFlowWiz(this,config);      
        //get firmware version and date for bootloader and main firmware
        try {
            InputStream is = this.getClass().getResourceAsStream("/pelvenex/195nb_bootloader.img");
            // The buffer is sized from available() and filled by a single read. The header fields
            // come from its first 20 bytes.
            ByteBuffer bb = ByteBuffer.allocate(is.available());
            Channels.newChannel(is).read(bb);
            bb.rewind();
            bb.getInt();
            bb.getInt();
            // Bytes 0-7 of the image are skipped. Bytes 8-11 are read as an int and widened to an
            // unsigned long, so the value always prints as exactly 8 hex digits; for example,
            // 0x0102ABCD gives "0102ABCD".
            bootloader_info[0] = String.format("%08X", 0xffffffffL&bb.getInt());
            // Bytes 12-19 are read as a long and zero-padded to at least 12 hex digits; for
            // example, 0x1234 gives "000000001234". Values above 48 bits print longer.
            bootloader_info[1] = String.format("%012X", bb.getLong());
        } catch (IOException e) {
        }
        // An IOException while reading the bootloader image is swallowed, so bootloader_info keeps
        // its null entries and construction continues.
        try {
            InputStream is = this.getClass().getResourceAsStream("/pelvenex/195nb_main.img");
            ByteBuffer bb = ByteBuffer.allocate(is.available());
            Channels.newChannel(is).read(bb);
            bb.rewind();
            bb.getInt();
            bb.getInt();
            // The main image uses the same header layout as the bootloader image: the third int
            // becomes the 8-digit field.
            firmware_info[0] = String.format("%08X", 0xffffffffL&bb.getInt());
            // This 12-digit field is the one the release-date label shows.
            firmware_info[1] = String.format("%012X", bb.getLong());
        } catch (IOException e) {
        }
        // If reading the main image throws an IOException, firmware_info keeps null entries, and
        // the release label below then reads "FW Release Date 195nb: null".
        this.mode = mode;
        
        apanel = new AnalyzerPanel();
        pnl_analyzer.add(apanel, BorderLayout.CENTER);
        satcp = new SAnalyzerTCP(apanel, model);
        
        // Closing disposes only this frame instead of exiting the application.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        parent = this;
        try{
            
            // data[1] is matched by substring in this order, so a string holding several model
            // tags takes the first match. For example, one containing both "195h" and "195m" gives
            // model 3.
            if (((data.length>1) && (data[1]!=null))){
                if(data[1].contains("195h")){
                    this.model = 3;
                    System.out.println("195h model");
                }
                else if(data[1].contains("195m")){
                    this.model = 2;
                    System.out.println("195m model");
                  
                 
                }
                else if(data[1].contains("195c")){
                    this.model = 1;
                    System.out.println("195c model");
                }
                else if(data[1].contains("195f")){
                    this.model = 4;
                    System.out.println("195f model");
                    
                }
                else if(data[1].contains("radius+vhf")){
                    this.model = 5;
                    do_easy_read_config = false;
                    jTabbedPane1.setSelectedIndex(5);
                    estModelInfo mi  = new estModelInfo(data[1]);
                      
                    this.model_name = mi.model_display_long;
                    System.out.println(model_name);
                }
                else if(data[1].contains("radius+uhf")){
                    this.model = 6;
                    do_easy_read_config = false;
                    jTabbedPane1.setSelectedIndex(5);
                    estModelInfo mi  = new estModelInfo(data[1]);
                      
                    this.model_name = mi.model_display_long;
                    System.out.println(model_name);
                }
                else{
                    this.model = 0;
                }
            }
            else{
                this.model = 0;
            }
            
            // The MURS tab is removed for any data[1] without "195m". When data[1] is missing or
            // null, the tab stays.
            if (((data.length>1) && (data[1]!=null))){         
                if (!data[1].contains("195m")){
                    jTabbedPane1.remove(pnl_murs);
                }
            }
            
            if (((data.length>1) && (data[1]!=null))){
                // Radius models drop the wizard, routing, diagnostics, analyzer, 192 compatibility
                // and MURS tabs.
                if (data[1].contains("radius+vhf") || data[1].contains("radius+uhf")){
                    
                    jTabbedPane1.remove(pnl_wiz);
                    jTabbedPane1.remove(pnl_route_append);
                    jTabbedPane1.remove(spl_diagnostics);
                    jTabbedPane1.remove(pnl_analyzer);
                    jTabbedPane1.remove(pnl_192compat);
                    jTabbedPane1.remove(pnl_murs);
                    
                }
            }            
        }catch(Exception e){
            //fall back to the unknown model
            this.model = 0;
        }
        // This runs after model is settled, including the fallback to 0 when an exception occurs.
        switchmodel(model);
        
        train_192.setEnabled(false);
        ds = new diag_stats("");
        updateDiagStatPanel(ds);
        
        icons = new ArrayList<>();
        icons.add(new javax.swing.ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        setIconImages(icons);

        diag_clear_results.setEnabled(true);
        setTitle("195 Narrow Band Configuration Tool");
     
        
        minvals_ht = new Hashtable();
        keydata = new char[4096];
        keyindex =0;        
        // Shows the 12-digit field read from the main image header.
        release_date_195nb.setText("FW Release Date 195nb: " + firmware_info[1]);

        modbus_timeout_tf2.setText("2500");
        setSize( 1000,765);
        // rtcp takes the address field as it stands at this point, before the field is cleared
        // below and before a "config" command fills it.
        rtcp = new radio_tcp(ipaddr_tf.getText(), "23");
        
        gp.getVerticalScrollBar().setUnitIncrement(7);
        gp1.getVerticalScrollBar().setUnitIncrement(16);
        gp3.getVerticalScrollBar().setUnitIncrement(16);
        
        trace_avg_combo.setSelectedIndex(0);
        span_mhz_combo.setSelectedIndex(0);
        rbw_combo.setSelectedIndex(0);
        fw_upgrade.setLayout(new GridLayout(255,1));
        spl_diagnostics.setDividerLocation(0.25);
        
        Timer utimer = new Timer();
        // java.util.Timer runs updateTask on its own thread, first after 1000 ms and then every
        // 100 ms, not on the Swing event thread.
        utimer.schedule(new updateTask(), 1000, 100);

        
        remote_addr.setText("");
        ipaddr_tf.setText("");
        
        firmware_abort.setEnabled(false);

        use_stored_route.setSelected(true);
        mmon = new modbus_monitor();
        text_area = new JTextArea();
        text_area.setBackground(new Color(0,0,0));
        text_area.setForeground(new Color(255,255,255));
        text_area.setPreferredSize(new Dimension(1024,1024));
        
        text_area.setFont(new Font(Font.MONOSPACED, Font.BOLD, 14));
        
        //MUST initialize arrays
        route_table  = new int[ROUTE_APPEND_MAX][3];
        // The number of rows is fixed at ROUTE_APPEND_MAX (64). Route rows hold 3 ints and append
        // rows hold 5.
        append_table = new int[ROUTE_APPEND_MAX][5];
        clear_route_append_tables();
        
        write_config.setEnabled(false);
        eth_bpanel = new eth_bridge_panel();
        route_append_panel = new route_append_panel();
        update_routing_panels();
        jTabbedPane1.setSelectedIndex(0);

        if(dau == null){
            dau = new DiagAddUnits(this,this.diag_unit_jlist,false);
        }

        // "config" takes the unit address from data[0]. "firmware" and "bootloader" open tab 4 and
        // start the update, with the bootloader flag set to match. "help" and any other command do
        // nothing here.
        switch (cmd){
            case "config":
                ipaddr_tf.setText(data[0]);
            break;
            case "help":
                
            break;
            case "firmware":
                 jTabbedPane1.setSelectedIndex(4);
                 firmware_thread(data,false);
            break;
            case "bootloader":
                 jTabbedPane1.setSelectedIndex(4);
                 firmware_thread(data,true);
            break;
        }

        // Both press and release are checked, because which of them is the popup trigger depends
        // on the platform.
        class PopClickListener extends MouseAdapter {
            @Override
            public void mousePressed(MouseEvent e){
                if (e.isPopupTrigger())
                    doPop(e);
            }
            @Override
            public void mouseReleased(MouseEvent e){
                if (e.isPopupTrigger())
                    doPop(e);
            }
            private void doPop(MouseEvent e){
                jPopupMenu1.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        general_panel.addMouseListener(new PopClickListener());
        // This runs last, after the config map, model, tables and panels are set up.
        wiz_start();
    }//constructor

 }//class
