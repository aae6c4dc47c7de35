/*
 * Runs a Swing frame that configures radio units over the network: it reads and writes their
 * settings and their route and append tables, sends firmware and bootloader images, and runs link
 * diagnostics, deviation training, Modbus monitoring, a console and a spectrum display. Many
 * button and menu handlers on the event thread only set do_* request flags. The updateTask timer
 * task, started by the constructor, polls those flags on its own thread, does the network work for
 * at most one request of its else-if chain per run, and clears the flag. Settings read from a unit
 * live in the shared config map, which the wizard pages also hold. route_table and append_table
 * carry the 64-row tables between the list view, the two wizard panels and the 512-byte wire
 * format. updateRemoteRoute turns the remote route field, or the last part of the IP text, into
 * rep1, rep2, rep3 and remote for each request.
 */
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
import java.util.NoSuchElementException;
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
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.util.StringTokenizer;
import java.util.TimerTask;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Set;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.imageio.ImageIO;

/**
 * One frame serves one unit address at a time. Its fields are the state shared by the event thread
 * and the updateTask timer thread; both read and write the same do_* flags, tables and widgets.
 */
public class configFrame extends javax.swing.JFrame {
         
    /**
     * Set by the Cancel button and cleared when training starts; the training loops in updateTask
     * stop as soon as they see it true.
     */
    private boolean do_abort=false;
    
    private BufferedImage ss_bufImage;
    private Graphics ss_g;
        
    /**
     * Route editor used when the unit's sdi setting is "5"; route_append_panel serves every other
     * sdi value. The code copies tables from whichever one is active into the other, so both views
     * agree.
     */
    private final eth_bridge_panel eth_bpanel;
    private final route_append_panel route_append_panel;
    /**
     * Passed unchanged to udp_firmware_update.send_firmware for both firmware and bootloader
     * updates.
     */
    private final String  mode;

    /**
     * Row count of both tables. The read and write commands name 64 entries, and the binary layout
     * is sized from this count at 3 + 4 + 1 bytes per row, 512 bytes for 64 rows, so changing it
     * changes the packet.
     */
    private int ROUTE_APPEND_MAX =64;
    
    private configFrame parent;
    
    /**
     * Retry count handed to each udp_command request that takes one.
     */
    private int RETRIES=6;

    private int status_clear_timeout=0;

    private String previous_tabname="";
    
    /**
     * Counts timer runs. A diagnostics step runs when tick is a non-negative multiple of 5 and
     * Modbus polling when it is a multiple of 10; the diagnostic states move tick forward or back
     * to change the wait before the next step.
     */
    private int tick = 0;
    
    /**
     * Model code: 1 for text containing 195c, 2 for 195m, 3 for 195h, 4 for 195f, 5 for
     * radius+vhf, 6 for radius+uhf, 0 when unknown. A model setting read from the unit overwrites
     * it, and firmware and bootloader transfers run only while it is not 0.
     */
    private int model = 0;
    
    /**
     * Each holds two hex strings taken from the header of the bundled image: [0] is the third
     * 32-bit word as eight digits and [1] the following 64-bit word as at least twelve digits.
     * firmware_info[1] is shown in the release label and compared with the unit's version after a
     * read.
     */
    private String[] bootloader_info = new String[2];
    private String[] firmware_info = new String[2];
    /**
     * apanel draws the trace and satcp fills it. satcp is created once and runs on analyzer_thread
     * only while the sweep is enabled.
     */
    private AnalyzerPanel apanel;
    
    private SAnalyzerTCP satcp;
    private DiagAddUnits dau;
    
    /**
     * Last retry count reported in an acked getstate reply. A retry is counted only when this
     * count changes, so the same packet's retries are not counted again on later polls.
     */
    private int prev_diag_retries = 0;
    
    /**
     * Characters typed in the console since the last Enter, valid up to keyindex; the buffer holds
     * 4096 characters.
     */
    private final char[] keydata;
    private int keyindex;
    
    /**
     * Model the analyzer band check in updateTask uses; it is copied from model on each run while
     * satcp exists.
     */
    private int sa_model = 0;
    /**
     * True until the first diagnostic cycle has run, so that cycle tests the unit already selected
     * instead of moving on to the next one.
     */
    private boolean first_diag_run = true;
    
    private diag_stats ds;
    
    private radio_tcp rtcp;
    private Thread analyzer_thread;
    private String model_name = "";
    private udp_command ucmd;
    private udp_bcmd bcmd;
    
    /**
     * When set, a write that the unit answers with "scheduled" is followed by a wait and a fresh
     * read of the settings from the unit.
     */
    private boolean do_read_config_back = false;
    
    /**
     * Starts true, so the first timer runs read the unit's settings for the wizard; the radius+
     * models clear it in the constructor.
     */
    private boolean do_easy_read_config = true;
    private boolean do_easy_write_config = false;
    
    /**
     * Request for the field-by-field read shown on the Advanced Configuration tab.
     */
    private boolean do_read_config = false;
    
    private boolean do_scroll = false;
    private boolean do_scroll3 = false;
    
    /**
     * do_read_tables requests a binary table read. do_edit_tables makes the list view built after
     * that read show every row instead of only the rows in use.
     */
    private boolean do_read_tables = false;
    private boolean do_edit_tables = false;
    private boolean do_write_tables = false;
    
    /**
     * Modbus polling request. Many other requests clear it, and so do a hidden frame and running
     * diagnostics.
     */
    private boolean do_monitor = false;
    
    /**
     * Request flags handled by updateTask. All but do_diagnostics are cleared there once acted on;
     * do_diagnostics stays set for as long as the tests run.
     */
    private boolean do_connect = false;
    private boolean do_fw_update = false;
    private boolean do_bootloader_update = false;
    private boolean do_send_reset = false;
    private boolean do_write_config = false;
    private boolean do_factory =  false;
    private boolean do_diagnostics = false;
    private boolean do_192training = false;
    private boolean do_zerotables = false;
    
    /**
     * Load and save file requests. The save runs only after the reads it needs have finished.
     */
    private boolean do_load_config = false;
    private boolean do_save_config = false;
    
    /**
     * Maps each combo parameter's name to its minimum value, so getCurrentConfig can turn a combo
     * index back into the value it sends.
     */
    private final Hashtable minvals_ht;
    
    /**
     * Set after a successful read. updateTask enables Write Config only while have_config is set,
     * and Write Routes only while have_route and have_append are both set.
     */
    private boolean have_config = false;
    private boolean have_route = false;
    private boolean have_append = false;
    /**
     * Set by the Abort Update button and cleared when an update starts; read through
     * isFirmwareAbort.
     */
    private boolean is_firmware_abort = false;
    private final modbus_monitor mmon;
    
    /**
     * Created on first use and reused for later updates.
     */
    private udp_firmware_update fwupdate_195nb;
    private udp_firmware_update bootloader_195nb;
    
    /**
     * Route parts for the current request, as filled by updateRemoteRoute or the diagnostic loop:
     * up to three repeater addresses, "0" when unused, then the target unit.
     */
    private String rep1,rep2,rep3,remote,route;
    
    /**
     * Output area that replaces the Advanced Configuration rows while Modbus monitoring is on.
     */
    private final JTextArea text_area;
    /**
     * Last text reply to a settings read. It is a field because the read branch hands it to
     * Runnables that run later on the event thread.
     */
    private String current_config;
    
    /**
     * Each route row holds three repeater addresses. Each append row holds route number, start
     * address, end address, the third octet or group flag, and the group RF destination.
     */
    private int route_table[][];
    private int append_table[][];
    
    private final List<java.awt.Image> icons;
    /**
     * Panel made by the last getProgressPanel call; the next firmware transfer reports its
     * progress into it.
     */
    private progressPanel current_progress_panel;
    /**
     * Chooser for saving diagnostic results, limited to .txt by the filter set in the constructor.
     */
    estFileChooser fc_diag_save_results;
    FileNameExtensionFilter diag_save_filter;
    /**
     * The entire configuration is kept in this
     */
    Map<String,String> config = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Returns the empty string for a missing key, so tests such as cfg_get("sdi").equals("5") are
     * false until a read has stored the setting.
     */
    public String cfg_get(String fieldname){
        if (config.containsKey(fieldname)){
            return(config.get(fieldname));
        }
        return("");
    }
    /**
     * Updates a key in place or appends a new one. The map keeps insertion order, so settings are
     * written back in the order they were first read.
     */
    public void cfg_set(String fieldname, String val){
        if (config.containsKey(fieldname)){
            config.replace(fieldname, val);
        }
        else{
            config.put(fieldname, val);
        }
    }
    
    /**
     * Wizard page sequence. It is given the same config map, so its pages read and change the
     * settings this frame sends.
     */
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
  
    /**
     * Thread that carries a String array. Its own run does nothing; firmware_thread overrides run
     * with the real work.
     */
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
     * Applies model-specific defaults. Codes 2 and 3 get their own centre frequency lists; code 3
     * selects index 2 of its list, 218.5. Update Firmware is enabled for codes 1 to 6 and disabled
     * for any other code.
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
                center_freq_combo.setSelectedIndex(2);
                break;
            default:
                state = false;
        }
        firmware_update.setEnabled(state);        
    }
    /**
     * Restarts the wizard at its first page. pnl_wizard has no layout manager, so the page's
     * bounds are set by hand to fill it, and config_acquire loads the current settings into the
     * page. From here Write is enabled only when sdi is "0".
     */
    public void wiz_start(){
        wiz_flow.start();
        eConfig ewp = wiz_flow.curr();
        pnl_wizard.removeAll();
        pnl_wizard.add(ewp);
        ewp.config_acquire();
        Rectangle r = pnl_wizard.getBounds();
        ewp.setBounds(0, 0,r.width,r.height);
        ewp.setVisible(true);
        btn_next.setText("Next");
        btn_next.setEnabled(wiz_flow.has_next(true));
        btn_back.setEnabled(wiz_flow.has_prev());
        btn_write_config.setEnabled(cfg_get("sdi").equals("0"));
        pnl_wizard.validate();
    }
    /**
     * Builds the frame for one unit. For the config command data[0] is the IP address and data[1]
     * the model text; for the firmware and bootloader commands data holds address and model pairs.
     * The firmware header fields are read first, then the model is detected and the tabs it does
     * not use are removed. After that the tables, panels and timer are set up, and cmd picks the
     * starting action.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public configFrame(String cmd, String data[], String mode) {
       
        // Must run first: every widget used below is created there.
        initComponents();
      
        fc_diag_save_results = new estFileChooser();
        diag_save_filter = new FileNameExtensionFilter("Results", "txt");
        fc_diag_save_results.setFileFilter(diag_save_filter);
        wiz_flow = new eFlowWiz(this,config);      
        //get firmware version and date for bootloader and main firmware
        try {
            // Reads the bundled bootloader image only to take two header fields; an IOException
            // leaves both entries of bootloader_info null.
            InputStream is = this.getClass().getResourceAsStream("/pelvenex/195nb_bootloader.img");
            // The buffer is sized from available(). read fills it from the start, and rewind
            // returns to offset 0 before the header is decoded.
            ByteBuffer bb = ByteBuffer.allocate(is.available());
            Channels.newChannel(is).read(bb);
            bb.rewind();
            // Skips the first two 32-bit words of the header.
            bb.getInt();
            bb.getInt();
            // The word is masked into an unsigned long and then formatted as eight upper-case hex
            // digits.
            bootloader_info[0] = String.format("%08X", 0xffffffffL&bb.getInt());
            // %012X pads to twelve digits but prints more if the long needs them.
            bootloader_info[1] = String.format("%012X", bb.getLong());
        } catch (IOException e) {
        }
        try {
            // Same header read for the main firmware image, giving firmware_info.
            InputStream is = this.getClass().getResourceAsStream("/pelvenex/195nb_main.img");
            ByteBuffer bb = ByteBuffer.allocate(is.available());
            Channels.newChannel(is).read(bb);
            bb.rewind();
            bb.getInt();
            bb.getInt();
            firmware_info[0] = String.format("%08X", 0xffffffffL&bb.getInt());
            firmware_info[1] = String.format("%012X", bb.getLong());
        } catch (IOException e) {
        }
        this.mode = mode;
        
        apanel = new AnalyzerPanel();
        pnl_analyzer.add(apanel, BorderLayout.CENTER);
        // Created while model is still 0; update_frequency passes the detected model before each
        // retune.
        satcp = new SAnalyzerTCP(apanel, model);
        
        // Overrides the EXIT_ON_CLOSE set in initComponents. Closing now disposes only this frame
        // and fires windowClosed, which cancels the timer.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        parent = this;
        try{
            
            // Detects the model from substrings of data[1], tested in this order. Text that
            // matches none, or a missing data[1], leaves model 0, and so does any exception in
            // this block.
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
                    // radius+ models skip the startup settings read.
                    do_easy_read_config = false;
                    jTabbedPane1.setSelectedIndex(5);
                    // estModelInfo supplies the long display name printed for this model.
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
            
            // The MURS tab stays only when the model text contains 195m.
            if (((data.length>1) && (data[1]!=null))){         
                if (!data[1].contains("195m")){
                    jTabbedPane1.remove(pnl_murs);
                }
            }
            
            if (((data.length>1) && (data[1]!=null))){
                // radius+ models lose the wizard, route, diagnostics, analyzer, 192 compatibility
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
        // Applies the combo lists and the firmware button state for the detected model.
        switchmodel(model);
        
        // Training stays disabled until 192 compatibility is read or set on.
        train_192.setEnabled(false);
        ds = new diag_stats("");
        // Fills the diagnostics labels with zeroed statistics.
        updateDiagStatPanel(ds);
        
        icons = new ArrayList<>();
        // The icon is loaded from the classpath. A missing file makes getResource return null and
        // the ImageIcon constructor then fails, so the frame is not built.
        icons.add(new javax.swing.ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        setIconImages(icons);

        diag_clear_results.setEnabled(true);
        setTitle("195 Narrow Band Configuration Tool");
     
        
        // keydata, keyindex and minvals_ht are final, so they are set here once.
        minvals_ht = new Hashtable();
        keydata = new char[4096];
        keyindex =0;        
        // Shows the header field firmware_info[1] of the bundled main image.
        release_date_195nb.setText("FW Release Date 195nb: " + firmware_info[1]);

        // Overrides the 3000 set in initComponents. remote_monitoring reads this text as the
        // Modbus timeout.
        modbus_timeout_tf2.setText("2500");
        setSize( 1000,765);
        // Console connection made from the IP text as it stands here. The Connect button and
        // showing the Console tab replace it with one for the current address.
        rtcp = new radio_tcp(ipaddr_tf.getText(), "23");
        
        // Scroll amount per wheel step for the settings, route and firmware panes.
        gp.getVerticalScrollBar().setUnitIncrement(7);
        gp1.getVerticalScrollBar().setUnitIncrement(16);
        gp3.getVerticalScrollBar().setUnitIncrement(16);
        
        trace_avg_combo.setSelectedIndex(0);
        span_mhz_combo.setSelectedIndex(0);
        rbw_combo.setSelectedIndex(0);
        // Room for up to 255 progress rows, one for each firmware or bootloader update started in
        // this frame.
        fw_upgrade.setLayout(new GridLayout(255,1));
        // Proportional divider position that gives the unit list a quarter of the split.
        spl_diagnostics.setDividerLocation(0.25);
        
        // schedule with a period runs at fixed delay. updateTask first runs after one second and
        // then 100 ms after each run ends, on the timer's own thread, so long network calls there
        // delay later runs but do not block the event thread.
        Timer utimer = new Timer();
        utimer.schedule(new updateTask(), 1000, 100);
        // The timer ends with the window.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                utimer.cancel();
            }
        });

        
        // Clears the placeholder route and IP text set in initComponents; the config command fills
        // the IP below.
        remote_addr.setText("");
        ipaddr_tf.setText("");
        
        firmware_abort.setEnabled(false);

        // Routed requests start out using the route stored in the unit's append table, sent as
        // flag 1 in cmd strings.
        use_stored_route.setSelected(true);
        mmon = new modbus_monitor();
        text_area = new JTextArea();
        text_area.setBackground(new Color(0,0,0));
        text_area.setForeground(new Color(255,255,255));
        // Fixed preferred size for the monitor output shown in general_panel.
        text_area.setPreferredSize(new Dimension(1024,1024));
        
        text_area.setFont(new Font(Font.MONOSPACED, Font.BOLD, 14));
        
        //MUST initialize arrays
        route_table  = new int[ROUTE_APPEND_MAX][3];
        append_table = new int[ROUTE_APPEND_MAX][5];
        // Applies the per-row defaults, including the group value 255 used when sdi is "5".
        clear_route_append_tables();
        
        write_config.setEnabled(false);
        // Both wizard route panels are built, but update_routing_panels shows only the one that
        // matches sdi.
        eth_bpanel = new eth_bridge_panel();
        route_append_panel = new route_append_panel();
        update_routing_panels();
        // Starts on the first tab, which is the wizard when it is present.
        jTabbedPane1.setSelectedIndex(0);

        // Created here so diagnostics can use the unit list before the Add Radio(s) button is
        // pressed.
        if(dau == null){
            dau = new DiagAddUnits(this,this.diag_unit_jlist,false);
        }

        // Starting action. "config" only fills the IP field. "firmware" and "bootloader" select
        // the tab at index 4, Firmware in the order initComponents adds tabs, and start
        // firmware_thread, which hands each address and model pair to the timer. "help" and any
        // other command do nothing more.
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

        // Opens the Load/Save popup on a right click in the settings panel. The trigger is tested
        // on both press and release because platforms report it on different events.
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
        // Loads the first wizard page from the settings known now. The startup easy read calls
        // wiz_start again once the unit's settings arrive.
        wiz_start();
    }//constructor

 


    /**
     * Resets every row of both tables. Column 3 of each append row becomes 255 on sdi "5" units
     * and 0 otherwise, the same value getRouteAppendTablesBinary stores for a checked group box.
     */
    public void clear_route_append_tables() {

        for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
            route_table[i][0] = 0;
            route_table[i][1] = 0;
            route_table[i][2] = 0;

            append_table[i][0] = 0;
            append_table[i][1] = 0;
            append_table[i][2] = 0;
            if (cfg_get("sdi").equals("5")) {
                append_table[i][3] = 255;
            } else {
                append_table[i][3] = 0;
            }
            append_table[i][4] = 0;
        }
    }

    /**
     * Rebuilds the list view rows from route_table and append_table, and does nothing while the
     * wizard view is selected. With show_all false only rows in use are shown, or a single "0
     * Entries" label when a table has none.
     */
    public void build_route_append_panel(boolean show_all) {

        if (rb_route_view_list.isSelected()) {

            pnl_route.removeAll();
            // One grid row per table entry, so the 64 rows share the panel's height.
            pnl_route.setLayout(new GridLayout(ROUTE_APPEND_MAX, 1));

            pnl_append.removeAll();
            pnl_append.setLayout(new GridLayout(ROUTE_APPEND_MAX, 1));

            // Display All Entries
            if (show_all) {

                for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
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
                    // A route row is in use when any of its repeaters is non-zero.
                    if (route_table[i][0] != 0 || route_table[i][1] != 0 || route_table[i][2] != 0) {
                        pnl_route.add(getRoutePanel(i + 1, route_table[i]));
                        noshow_route = false;
                    }
                }

                for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
                    // An append row is in use when its route number or its RF destination is
                    // non-zero; start, end and the group column alone do not count.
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

            // Scrolls both panes back to the top after their rows change.
            JScrollBar vertical = gp1.getVerticalScrollBar();
            vertical.setValue(vertical.getMinimum());
            vertical = gp2.getVerticalScrollBar();
            vertical.setValue(vertical.getMinimum());

            pnl_route.validate();
            pnl_append.validate();

        }
    }

    /**
     * Builds one list row for a route entry. getRouteAppendTablesBinary and getRouteAppendTables
     * parse the texts "Route Entry NN" and "Repeater 1" to "Repeater 3" and take each value from
     * the field after its label, so these texts and the label-then-field order must stay as they
     * are.
     */
    public JPanel getRoutePanel(int entry, int values[]) {

        int _rep1 = values[0];
        int _rep2 = values[1];
        int _rep3 = values[2];

        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));
        // A "*" marks a row with any non-zero repeater. A blank label trims to empty, and the
        // readers skip it.
        if (_rep1 == 0 && _rep2 == 0 && _rep3 == 0) {
            jp.add(new JLabel(" "));
        } else {
            jp.add(new JLabel("*"));
        }

        // Two-digit, 1-based entry number: entry 5 reads "Route Entry 05", which the readers parse
        // as 5.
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

    /**
     * Builds one list row for an append entry with the label-then-field pattern the table readers
     * rely on. The route field is labelled "Route # "; the readers tell it apart from "Route
     * Entry" by testing the longer text first.
     */
    public JPanel getAppendPanel(int entry, int values[]) {

        int _route = values[0];
        int _start = values[1];
        int _end = values[2];
        int _group = values[3];
        int _rf_dest = values[4];

        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The marker ignores the group and RF destination columns.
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

        // sdi "5" units edit column 3 as a number labelled "3rd Oct". Other units show it as a
        // checkbox, checked for any non-zero value.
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
            if (_group == 0) {
                cb.setSelected(false);
            } else {
                cb.setSelected(true);
            }
        }

        // Column 4, the group RF destination, is always a text field. The readers test "Use Group
        // RF Destination" before this shorter label because the longer one contains it.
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

    /**
     * Runs the updates for the address and model pairs in data on a separate thread, so the
     * constructor can return while the timer task does each transfer.
     */
    private void firmware_thread(final String data[], boolean do_bootloader) {

        final ThreadData t = new ThreadData(data) {

            public void run() {
                // data holds pairs of unit address and model text. Each pass sets an update flag
                // before waiting on it, so the entries are handled one at a time.
                for (int i = 0; i + 1 < data.length; i += 2) {
                    if (do_bootloader) {
                        do_bootloader_update = true;
                    } else {
                        do_fw_update = true;
                    }
                    // The timer takes the target address from this field through
                    // updateRemoteRoute.
                    ipaddr_tf.setText(data[i]);

                    // Same substring order as the constructor. model must be non-zero, or the
                    // timer skips the transfer and only clears the flag.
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
        // Nothing waits for this thread; it ends after the last pair.
        t.start();
    }

    /**
     * Wraps a new progressPanel in a row for fw_upgrade and keeps it as current_progress_panel,
     * which the next send_firmware call receives.
     */
    public JPanel getProgressPanel(String name, String status) {
        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));
        int mode = 0;

        progressPanel pp = new progressPanel(name, status, mode);
        current_progress_panel = pp;
        pp.setPreferredSize(new Dimension(1024, 35));
        pp.setLayout(new FlowLayout(FlowLayout.LEFT));
        jp.add(pp);

        return jp;
    }

    /**
     * Builds one settings row: the name label at x 5 and a 180-pixel control beside it. Type "B"
     * gives a checkbox. "COMBO" gives a list from getComboOptions, or a text field when that
     * method has no list for the name. Every other type gives a text field. getCurrentConfig later
     * reads the control that follows each label.
     */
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
                    // "off" in any case unchecks the flag and any other value checks it, as
                    // getCurrentConfig writes a checked flag back as 1.
                    if (value.toLowerCase().equals("off")) {
                        jcb.setSelected(false);
                    } else {
                        jcb.setSelected(true);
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
                    jc = new JTextField(value);
                }
                break;
            default:
                jc = new JTextField(value);
                break;
        }
        // The control starts where the label's 130-pixel box ends, at x 135.
        jp.add(jc, new AbsoluteConstraints(jlc.x + jlc.width, 0, 180, jlc.height));

        System.out.println("Added: " + jl.getText());

        return jp;
    }

    // applies various model-based filters to build narrowly-targeted option lists
    public JComboBox getComboOptions(String parm, String value, int min, int max) {
        // Returns a list for the known parameter names and null for any other. The value is parsed
        // as an int, or 0 when it is not a number, and the selection is value minus min: parity
        // with min 0 and value 2 selects ODD. min is stored in minvals_ht under the untrimmed name
        // for the reverse step in getCurrentConfig.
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
        minvals_ht.put(parm, min);

        // Names are trimmed before matching.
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
                    // Model 3 offers only two power choices.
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
            // Selects by the raw value, without subtracting min, and returns before the shared
            // selection below.
            case "plcproto": {
                    String[] str = {
                        "None",
                        "DF1",
                        "Modbus",
                        "Opto22",
                        "DNP V3"
                    };
                    jcb = new JComboBox(str);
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
                    // The channel spacing choices depend on the model: models 1 and 2 get two,
                    // model 4 gets three, and model 3 and all others get four.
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
            // An index outside the list makes setSelectedIndex throw IllegalArgumentException,
            // which reaches the caller.
            jcb.setSelectedIndex(val - min);
        }
        return jcb;
    }

    /**
     * Sends a disack on or off line to the local unit with a udp_bcmd command and blocks the
     * calling thread until the reply. Unlike set192compat, no save line follows.
     */
    public void setDisack(boolean b) {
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
            // The local unit's address is the fourth dotted part of the IP text. Fewer parts make
            // nextToken throw NoSuchElementException, which the catch reports.
            StringTokenizer st = new StringTokenizer(ipaddr_tf.getText(), ".");
            st.nextToken();
            st.nextToken();
            st.nextToken();
            String master = st.nextToken();
            // Zeros in the three route slots address the local unit directly, and slot 4 names it.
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
            setStatus("done.");

        } catch (Exception e) {
            setStatus("error: configuring disack temporary setting");
            e.printStackTrace();
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Switches 192 compatibility on or off. Each setting is sent twice, with the "active" prefix
     * and without it, followed by save. On pairs with longer delays (10, 50 and 100) than off (2,
     * 10 and 20). The work runs on the calling thread, and a fresh read is requested afterwards.
     */
    public void set192compat(boolean b) {

        String new_config = "";
        if (b) {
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
            // The radio buttons and the Train button follow the requested state only when the
            // request returned without an exception.
            if (b) {
                compat192_on.setSelected(true);
                train_192.setEnabled(true);
            } else {
                compat192_off.setSelected(true);
                train_192.setEnabled(false);
            }
            // Shows the deviation that goes with each state in the read-only fields; the spacing
            // is 12.5 KHz in both cases.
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
        // The read refreshes the deviation, spacing and compatibility controls from the unit.
        do_read_config = true;
    }
  
  /**
   * Timer task that holds the request loop. Each run does, in order: table hand-over from the
   * wizard panels, the analyzer band check, visibility and button upkeep, deviation training, one
   * diagnostics step, console output, and then the first pending request of the else-if chain. All
   * of it runs on the timer thread and blocks that thread until each network call returns.
   */
  class updateTask extends TimerTask
  {
    /**
     * Diagnostics step: 0 connects, 1 sends a packet, 6 polls for its result and ends the cycle. 3
     * and 5 are further send steps and 2 and 4 further poll steps; -1 restarts and any other value
     * falls back to 0.
     */
    int diag_test_state = 0;
    @Override
    public void run() 
    {
      try 
      {      
        // Cancel stays enabled only while a udp_command reports busy; the network steps below
        // enable it again before each call.
        if (ucmd == null || ucmd.is_busy() == false)
        {
          cancel_command.setEnabled(false);
        }
        if (cfg_get("sdi").equals("5")) //sdi = 5 is bridge.
        {
          // When the bridge wizard has saved routes, its tables become the frame's tables, are
          // copied to the other wizard, and a table write is requested.
          if (eth_bpanel != null && eth_bpanel.isDoSaveRoutes() == true)
          {       
            append_table = eth_bpanel.get_appends();    //get the tables...
            route_table = eth_bpanel.get_routes();

            route_append_panel.setTables(route_table, append_table);
            do_write_tables = true;
          }
        }
        else
        {
          // Same hand-over from the non-bridge wizard; the bridge panel also receives the IP text.
          if (route_append_panel != null && route_append_panel.isDoSaveRoutes() == true)
          {
            append_table = route_append_panel.get_appends();//get the tables...
            route_table = route_append_panel.get_routes();
              
            eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());//set the tables...

            do_write_tables = true;
          }
        }
        //-------------- quick check to make sure we are in the proper band ---------------------
        if (satcp != null)
        {
          // sa_model keeps its last value while satcp is missing.
          sa_model = model;
        }
        // Keeps the analyzer centre inside the band of models 1 to 4. A frequency outside the band
        // resets to a default centre, the smallest span and a retune: for model 2, 175.0 is above
        // 174 and becomes 161.0. Other models are not checked.
        switch(sa_model)
        {
          case 1:
          {
            // Typed text that is not a number throws NumberFormatException. The catch at the end
            // of run reports it, and the rest of this run is skipped.
            float freq = Float.parseFloat((String) center_freq_combo.getSelectedItem());
            if (freq < 410 || freq > 470)
            {
              freq = 460.0f;
              center_freq_combo.setSelectedItem("460.0");
              span_mhz_combo.setSelectedIndex(0);
              satcp.setCenterFreq(freq);
            }
          }
          break;
          case 2:
          {
            float freq = Float.parseFloat((String) center_freq_combo.getSelectedItem());
            if (freq < 150 || freq > 174)
            {
              freq = 161.0f;
              center_freq_combo.setSelectedItem("161.0");
              span_mhz_combo.setSelectedIndex(0);
              satcp.setCenterFreq(freq);
            }
          }
          break;
          case 3:
          {
            float freq = Float.parseFloat((String) center_freq_combo.getSelectedItem());
            if (freq < 217 || freq > 220)
            {
              freq = 218.5f;
              center_freq_combo.setSelectedItem("218.5");
              span_mhz_combo.setSelectedIndex(0);
              satcp.setCenterFreq(freq);
            }
          }
          break;
          case 4:
          {
            float freq = Float.parseFloat((String) center_freq_combo.getSelectedItem());
            if (freq < 405 || freq > 430)
            {
              freq = 418.5f;
              center_freq_combo.setSelectedItem("418.5");
              span_mhz_combo.setSelectedIndex(0);
              satcp.setCenterFreq(freq);
            }
          }
          break;
        }
        //------------------------------------------------------------
        if (!isVisible())
        {
          // A hidden frame stops monitoring and diagnostics; if tests were running, a reset of the
          // unit is also requested.
          do_monitor = false; //turn off monitor
          if (do_diagnostics == true)//reset the unit state to known state...
          {
            do_send_reset = true;
          }
          do_diagnostics = false; //turn off diagnostics
        }
        if (do_diagnostics == true)
        {
          do_monitor = false; //no modbus monitoring while diagnostics run
        }
        // Write Routes follows have_route and have_append and Write Config follows have_config;
        // each is changed only when it differs.
        if (have_route == true && have_append == true && write_tables.isEnabled() == false)
        {
          write_tables.setEnabled(true);
        }
        if (have_route == false || have_append == false)
        {
          if (write_tables.isEnabled() == true)
          {
            write_tables.setEnabled(false);
          }
        }
        if (have_config == true)
        {
          if (write_config.isEnabled() == false)
          {
            write_config.setEnabled(true);
          }
        }
        if (have_config == false)
        {
          if (write_config.isEnabled() == true)
          {
            write_config.setEnabled(false);
          }
        }
        // Scroll requests from the console and LOGTRAINING are served here.
        if (do_scroll == true)
        {
          JScrollBar vertical = jScrollPane1.getVerticalScrollBar();
          vertical.setValue(vertical.getMaximum());
          do_scroll = false;
        }
        if (do_scroll3 == true)
        {
          JScrollBar vertical3 = jScrollPane3.getVerticalScrollBar();
          vertical3.setValue( vertical3.getMaximum() );
          do_scroll3 = false;
        }
        // Training looks for the deviation range in which the local unit can connect to the
        // remote. It steps up by 50 from 800 to find the lower edge, then down from the top to
        // find the upper edge, and saves the midpoint. It blocks the timer thread until it ends or
        // Cancel is pressed.
        if (do_192training == true)
        {
          do_192training = false;
          //check if address is a valid address.
          String unit_to_train = train_address.getText().trim();
          boolean address_error = false;
          int address = 0;
          try
          {
            // Only a whole number is accepted; anything else shows the warning and skips training.
            address = Integer.parseInt(unit_to_train);
          }
          catch(NumberFormatException | NullPointerException e_unit)
          {
            address_error = true;
          }
          if (address_error == false) //it is valid so lets try to do something.
          {
            train_add_warning.setVisible(false);
            repaint();
            jTextArea3.setText("");
            LOGTRAINING("\nStarting training to unit: " + unit_to_train);
            // Start of the 800 to 4490 search range.
            int deviation = 800;
            int start_deviation = 0, stop_deviation = 0;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (ucmd == null)
            {
              ucmd = new udp_command();
            }
            String response = "";
            String cmd_str = "isconn";
            //first set the address of the destination for the active unit.
            for (int i = 0; i < 100 && do_abort == false; i++)
            {
              // Points the local unit's active connection at the trainee, disconnects, then asks
              // isconn once a second until the reply contains 0. The outer loop repeats this up to
              // 100 times and stops after the first pass without an exception or when Cancel is
              // pressed.
              try
              {
                cancel_command.setEnabled(true);
                response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), "active setcon " + train_address.getText().trim(), 1, 1);
                Thread.sleep(100);
              }
              catch (InterruptedException | NullPointerException e){}
              //now disconnect.
              response = "";
              try
              {
                cancel_command.setEnabled(true);
                response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), "disconnect", 1, 1);
                Thread.sleep(400); //provide some delay so the disconnect may happen.
              }
              catch (InterruptedException | NullPointerException e){e.printStackTrace();}
              //now query if the radio is connected or not.
              response = "";
              cmd_str = "isconn";
              try
              {
                cancel_command.setEnabled(true);
                // Waits for a reply that contains 0; a null reply or one without 0 leads to a
                // one-second sleep and another query.
                while (do_abort == false)
                {
                  response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), cmd_str, 1, 1);
                  if (response != null && response.contains("0"))
                  {
                    break;
                  }
                  else
                  {
                    try {Thread.sleep(1000);} catch (InterruptedException e){e.printStackTrace();}
                  }
                }
              }
              catch (Exception e)
              {
                e.printStackTrace();
                continue;
              }
              // Reached only when the wait ended normally; an exception above skips it through
              // continue.
              break;
            }
            while (do_abort == false)
            {
              try
              {
                //now set the correct deviation settings for this setting.
                //first we need to set the remote unit to listen to us specifically.
                String new_config = "";

                // Each step turns off connect and packet retries and sets the trial deviation on
                // the active settings.
                new_config = new_config.concat("active conn_retry 0" + "\n");
                new_config = new_config.concat("active retry 0" + "\n");
                new_config = new_config.concat("active deviation " + Integer.toString(deviation) + "\n");
                if (bcmd == null)
                {
                  bcmd = new udp_bcmd();
                }
                StringTokenizer st = new StringTokenizer(ipaddr_tf.getText(), ".");
                st.nextToken();
                st.nextToken();
                st.nextToken();
                // remote holds the local unit's address here, not the trainee's.
                remote = st.nextToken();
                // Command layout: [0] IP, [1]–[3] high/mid/low destination, [4] local unit
                // address, [5] config lines, [6] the reply timeout multiplier, as for the other
                // broadcasts (0 would wait for ever).
                String[] cmd = new String[7];
                cmd[0] = ipaddr_tf.getText();     //destination ip
                cmd[1] = unit_to_train;           //dest address high
                cmd[2] = "0";                     //dest address middle
                cmd[3] = "0";                     //dest address low
                cmd[4] = remote;                  //dest address of local unit
                cmd[5] = new_config;              //new config
                cmd[6] = "3";
                response = "";
                try
                {
                  response = bcmd.send_command(cmd);
                  if (response != null)
                  {
                    setStatus(response);
                  }
                  else
                  {
                    setStatus("error: ");
                  }
                }
                catch (Exception e)
                {
                  response = "";
                  e.printStackTrace();
                  setStatus("error: ");
                }
                //now send an active connect command to the specified destination
                cmd_str = "connect " + unit_to_train;
                response = "";
                try
                {
                  cancel_command.setEnabled(true);
                  // Tries one connect to the trainee at the trial deviation and then queries
                  // isconn. That reply is kept for the decision below, which comes after a
                  // disconnect.
                  response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), cmd_str, 1, 1);
                  Thread.sleep(400); //provide some delay so the connect may happen.
                }
                catch (Exception e){e.printStackTrace();}
                //now query if the radio is connected or not.
                cmd_str = "isconn";
                response = "";
                try
                {
                  // Each probe adds a dot to the training log.
                  jTextArea3.append(".");
                  cancel_command.setEnabled(true);
                  response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), cmd_str, 1, 1);
                  if (response == null)
                  {
                    response = "";
                  }
                }
                catch (Exception e){e.printStackTrace();}

                try
                {
                  cancel_command.setEnabled(true);
                  ucmd.send_command_shortdelay(ipaddr_tf.getText(), "disconnect", 1, 1);
                  Thread.sleep(400); //provide some delay so the disconnect may happen.
                }
                catch (InterruptedException | NullPointerException e){}
        
                // The first success marks the lower edge. start_deviation is set and the search
                // jumps to 4490, then falls by the step below, so the downward pass first tries
                // 4440.
                if (response.contains("1") && start_deviation == 0)
                {
                  start_deviation = deviation;
                  deviation = 4490;        
                  //disconnect until the radio reports it is no longer connected
                  response = "";
                  // Disconnects and queries isconn up to 100 times, until the reply contains 0,
                  // before the downward pass starts.
                  for (int i = 0; i < 100 && do_abort == false; i++)
                  {
                    try
                    {
                      cancel_command.setEnabled(true);
                      response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), "disconnect", 1, 1);
                      Thread.sleep(400);
                    }
                    catch (InterruptedException | NullPointerException e){}

                    cmd_str = "isconn";
                    response = "";
                    try
                    {
                      cancel_command.setEnabled(true);
                      response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), cmd_str, 1, 1);
                      if (response != null && response.contains("0"))
                      {
                        break;
                      }
                    }
                    catch (Exception e){}
                  }

                  cancel_command.setEnabled(true);
                  response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), cmd_str, 1, 1);
                  LOGTRAINING("\nfound lower deviation(" + start_deviation + "). starting upper search...");

                }
                else if (response.contains("1") && start_deviation != 0 && stop_deviation == 0 && deviation < 4000)
                {
                  // A success on the downward pass counts only once the deviation is below 4000.
                  // With start 1200 and stop 3600 the selected value is (1200 + 3600) / 2 = 2400.
                  stop_deviation = deviation;
                  deviation = ((start_deviation + stop_deviation) / 2);
                  deviation_tf.setText(Integer.toString(deviation));
                  LOGTRAINING("\nfound upper deviation(" + stop_deviation + ")... configuring radio. (" + deviation + ")");
                  //now try to write the deviation to the device
                  cancel_command.setEnabled(true);
                  // Writes the chosen deviation and, when the reply echoes deviation, saves it; a
                  // save reply containing scheduled counts as success. Training then returns and
                  // skips the fallback below.
                  response = ucmd.send_command(ipaddr_tf.getText(), "1", "deviation " + deviation, 1, 1);
                  if (response == null)
                  {
                    response = "";
                  }
                  LOGTRAINING("\nstart = " + start_deviation + " stop = " + stop_deviation + " selected = " + deviation + ".");
                  if (response.contains("deviation"))
                  {
                    LOGTRAINING("\nsaving new configuration.");
                    cancel_command.setEnabled(true);
                    String length = "3";
                    response = ucmd.send_command_wait(ipaddr_tf.getText(), "1", "save", Integer.parseInt(length), "scheduled", 1);
                    if (response == null)
                    {
                      response = "";
                    }

                    if (response.contains("scheduled"))
                    {
                      LOGTRAINING("\nsaved new configuration.  Use diagnostics to test link quality.");
                    }
                    else
                    {
                      LOGTRAINING("\nerror saving configuration(1).");
                    }
                  }
                  else
                  {
                    LOGTRAINING("\nerror saving configuration(2).");
                  }
                  setCursor(Cursor.getDefaultCursor());
                  return;
                }
                // Moves up by 50 while the lower edge is unknown and down by 50 after it is found.
                if (start_deviation == 0)
                {
                  deviation += 50;
                }
                else
                {
                  deviation -= 50;
                }
                deviation_tf.setText(Integer.toString(deviation));
              }
              catch (NoSuchElementException e)
              {
                // the local unit's address is taken from the last of four dotted parts
                LOGTRAINING("\ntraining needs a dotted IP address: " + ipaddr_tf.getText());
                setCursor(Cursor.getDefaultCursor());
                return;
              }
              catch (NullPointerException e)
              {
                LOGTRAINING(e.toString());
                e.printStackTrace();
                setCursor(Cursor.getDefaultCursor());
                continue;
              }

              // The search ends once the value passes either bound: an upward pass that never
              // connects stops at 4500, a downward one at 790.
              if (deviation < 800 || deviation > 4490) //we failed to find start and end 800 -> 4490
              {
                break;
              }
            }
            // Without both edges the deviation is set back to 2000 and saved.
            if (start_deviation == 0 || stop_deviation == 0)
            {
              LOGTRAINING("\nTraining failed.  resetting configuration. Please wait");
              deviation = 2000;
              //now try to write the deviation to the device
              cancel_command.setEnabled(true);
              response = ucmd.send_command(ipaddr_tf.getText(), "1", "deviation " + deviation, 1, 1);
              if (response == null)
              {
                response = "";
              }
              if (response.contains("deviation"))
              {
                LOGTRAINING("\nsaving new configuration.");
                cancel_command.setEnabled(true);
                String length = "3";
                response = ucmd.send_command_wait(ipaddr_tf.getText(), "1", "save", Integer.parseInt(length), "scheduled", 1);
                if (response == null)
                {
                  response = "";
                }

                if (response.contains("scheduled"))
                {
                  LOGTRAINING("\nsaved new configuration.");
                  deviation_tf.setText("2000");
                }
                else
                {
                  LOGTRAINING("\nerror saving configuration(3).");
                }
              }
              else
              {
                LOGTRAINING("\nerror saving configuration(4).");
              }
            }            
            setCursor(Cursor.getDefaultCursor());
          }
          else
          {
            //must enter a valid address
            train_add_warning.setVisible(true);
            repaint();
          }
        }
        // One diagnostics step on every fifth run, about twice a second. Negative ticks are
        // excluded by tick >= 0, because in Java -5 % 5 is 0; the end of a cycle uses a negative
        // tick to pause.
        if (do_diagnostics == true && tick >= 0 && tick % 5 == 0)
        {
          switch(diag_test_state)
            {
              // State 0 picks the unit, points the local unit's active connection at its route,
              // and waits up to ten seconds for isconn to report 1, sending connect whenever it
              // reports 0.
              case 0:
              {
                prev_diag_retries = 0;
                String new_config = "";
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try
                {
                  if (bcmd == null)
                  {
                    bcmd = new udp_bcmd();
                  }
                  // Units are tested round robin. With no selection the test starts at row 0;
                  // later cycles move down one row and wrap from the last row to the first, while
                  // the first cycle keeps the current row.
                  int idx = diag_unit_jlist.getSelectedIndex();
                  if (idx == -1) //pick first one by default
                  {
                    diag_unit_jlist.setSelectedIndex(0);
                  }
                  else if (first_diag_run == false)
                  {
                    if (idx < diag_unit_jlist.getModel().getSize() - 1)
                    {
                      diag_unit_jlist.setSelectedIndex(idx + 1);
                    }
                    else
                    {
                      diag_unit_jlist.setSelectedIndex(0);  //start over again.
                    }
                  }
                  first_diag_run = false;
                  String selected_path = (String)diag_unit_jlist.getSelectedValue();
                  if (selected_path == null)
                  {
                    // An empty list leaves the state at 0, so the next step tries again.
                    break;
                  }
                  // A list entry such as "5,7,100" gives rep1 5, rep2 7 and remote 100. A single
                  // value is the remote itself, and missing repeaters stay 0. With more than four
                  // parts remote keeps its previous value.
                  StringTokenizer st = new StringTokenizer(selected_path, ",");
                  rep1 = "0";
                  rep2 = "0";
                  rep3 = "0";
                  switch(st.countTokens())//build the routing for the command
                  {
                    case 1:
                    {
                      remote = st.nextToken();
                    }
                    break;
                              
                    case 2:
                    {
                      rep1 = st.nextToken();
                      remote = st.nextToken();
                    }
                    break;
                              
                    case 3:
                    {
                      rep1 = st.nextToken();
                      rep2 = st.nextToken();
                      remote = st.nextToken();
                    }
                    break;
                    
                    case 4:
                    {
                      rep1 = st.nextToken();
                      rep2 = st.nextToken();
                      rep3 = st.nextToken();
                      remote = st.nextToken();
                    }
                    break;
                  }
                  // For "5,7,100" this sends: active setcon 5,7,0,100.
                  new_config = new_config.concat("active setcon " + rep1 + "," + rep2 + "," + rep3 + "," + remote + "\n");
                  System.out.println("new_config:" + new_config);
                  StringTokenizer st2 = new StringTokenizer(ipaddr_tf.getText(), ".");
                  st2.nextToken();
                  st2.nextToken();
                  st2.nextToken();
                  // The command goes to the local unit, named by the last dotted part of the IP,
                  // with its three route slots set to 0.
                  String master = st2.nextToken();
                  String[] cmd = new String[7];
                  cmd[0] = ipaddr_tf.getText();     //destination ip
                  cmd[1] = "0";                     //dest address high
                  cmd[2] = "0";                     //dest address mid
                  cmd[3] = "0";                     //dest address low
                  cmd[4] = master;
                  cmd[5] = new_config;              //new config
                  cmd[6] = "3";
                  String response = bcmd.send_command(cmd);
                  if (response != null)
                  {
                    System.out.println(response);
                  }
                  if (response == null || response.contains("processed") == false)
                  {
                    setStatus("error: " + response);
                  }
                  else
                  {
                    setStatus("configuring for connectivity test");
                  }
                  //now initiate the connection
                  if (ucmd == null)
                  {
                    ucmd = new udp_command();
                  }
                  response = "";
                  for (int i = 0; i < 10; i++)
                  {
                    try
                    {
                      cancel_command.setEnabled(true);
                      response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), "isconn", 1, 1);
                    }
                    catch (Exception e){}
                    // A reply that starts with 1 means connected. One that starts with 0 triggers
                    // a connect. Anything else is asked again on the next pass.
                    if (response == null || response.length() <= 0 || response.trim().startsWith("1") == false)
                    {
                      if (response == null || response.length() <= 0 || response.trim().startsWith("0") == false)
                      {
                        //no usable answer, ask again on the next pass
                      }
                      else
                      {
                        try
                        {
                          cancel_command.setEnabled(true);
                          response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), "connect\n", 1000, 1);
                          System.out.println(response);
                          if (ds != null)
                          {
                            // Every connect attempt is counted in the statistics.
                            ds.connect_count++;
                            ds.is_connected = false;
                          }
                        }
                        catch (Exception e){}
                      }  
                    }
                    else
                    {
                      System.out.println("connected.");
                      // tick becomes 6 at the end of this run, so the state 1 step falls when it
                      // reaches 10.
                      tick = 5;                   //reset tick to make next occur immediately
                      diag_test_state++;          //increment to next state
                      ds.is_connected = true;
                      prev_diag_retries = 0;
                      break;                      //break out of for loop
                    }
                    try {Thread.sleep(1000);} catch (InterruptedException e){}
                  }
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
                setCursor(Cursor.getDefaultCursor());
              }
              break;

              case 1:
              {
                // State 1 sends one diagnostic packet with the length from the field, clamped to 1
                // to 1500 and written back (2000 becomes 1500), then jumps straight to state 6 to
                // poll for its result. Text that is not a number throws NumberFormatException,
                // which the end of run catches.
                int diagpack_len = Integer.parseInt(diag_bytes_to_send.getText());
                if (diagpack_len < 1)     //adjust range
                  diagpack_len = 1;
                if (diagpack_len > 1500)
                  diagpack_len = 1500;
                diag_bytes_to_send.setText(Integer.toString(diagpack_len)); //show proper range in ui
                try
                {
                  ucmd.send_command_shortdelay(ipaddr_tf.getText(), "senddiag " + diagpack_len, 1, 1);
                }
                catch(NullPointerException e) {}
                diag_test_state = 6;
                // tick becomes 2 at the end of this run, so polling starts when it reaches 5.
                tick = 1;                   //reset tick to make next occur in a short while.
              }
              break;
              // Polling state: up to 60 getstate requests 50 ms apart, about three seconds. tx
              // means still sending. rxerr counts a CRC error and stops polling. acked carries the
              // retries and RSSI and also stops. Other replies are logged and polled again.
              case 2: //these are for checking status for first diag packet
              case 4: //these are for checking status for second diag packet
              case 6: //these are for checking status for subsequent diag packets.
              {
                if (ucmd == null)
                {
                  ucmd = new udp_command();
                }
                String response = "";
                boolean did_tx = false;
                for (int i = 0; i < 60; i++)
                {
                  try
                  {
                    Thread.sleep(50);
                    cancel_command.setEnabled(true);
                    response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), "getstate", 1, 1);
                  }
                  catch (InterruptedException | NullPointerException e){}
                  System.out.println("diag response: \"" + response + "\"");
                  if (response == null || response.length() <= 0 || response.trim().startsWith("tx") == false)
                  {
                    if (response == null || response.length() <= 0 || response.trim().equals("rx") == false)
                    {
                      if (response != null && response.trim().startsWith("rxerr"))
                      {
                        if (response == null || response.length() <= 0 || response.trim().startsWith("rxerr") == false)
                        {
                        }
                        else
                        {
                          System.out.println("rxerr");
                          if (ds != null)
                          {
                            ds.rx_crc_errors++;
                          }
                          break;
                        }
                      }
                      else if (response == null || response.length() <= 0 || response.trim().startsWith("acked") == false)
                      {
                      }
                      else
                      {
                        // Fields of an acked reply, comma separated: the word acked, the retry
                        // count, link up, ack pending, local RSSI and remote RSSI. Only the first
                        // two are required.
                        did_tx = true;
                        //parse out number of retries.
                        StringTokenizer stack = new StringTokenizer(response, ",");
                        int retries;
                        String link_up = "", ack_pending = "";
                        String latest_local_rssi = null, latest_remote_rssi = null;
                        stack.nextToken();
                        // A retry field that is not a number throws NumberFormatException, which
                        // the end of run catches.
                        retries = Integer.parseInt(stack.nextToken());
                        if (stack.hasMoreTokens())
                        {
                          link_up = stack.nextToken();
                        }
                        if (stack.hasMoreTokens())
                        {
                          ack_pending = stack.nextToken();
                        }
                        if (stack.hasMoreTokens())
                        {
                          latest_local_rssi = stack.nextToken();
                        }
                        if (stack.hasMoreTokens())
                        {
                          latest_remote_rssi = stack.nextToken();
                        }
                        
                        System.out.println(">>>>>>>>>>>>>>>>>> acked. " + retries + " retries");
                        // Bytes and acks are counted only in state 6, using the same clamped
                        // length as the send.
                        if (ds != null && diag_test_state == 6)
                        {
                          int diagpack_len = Integer.parseInt(diag_bytes_to_send.getText());
                          if (diagpack_len < 1)     //adjust range
                            diagpack_len = 1;
                          if (diagpack_len > 1500)
                            diagpack_len = 1500;
                          ds.s_tx_bytes += diagpack_len;
                          ds.s_acks++;
                        }
                        // Counts changes of the reported retry count, not its size: replies of 2,
                        // 2 and then 3 add two retries. prev_diag_retries goes back to 0 at the
                        // start of each cycle.
                        if (retries > 0 && retries != prev_diag_retries)
                        {
                          prev_diag_retries = retries;
                          //we had at least one retry
                          if (ds != null)
                          {
                            ds.s_retries++;
                          }
                        }
                        // Missing or empty RSSI fields count as 0. A value that is not a number
                        // leaves the previous readings in place.
                        float rssi_local_f = 0, rssi_remote_f = 0;
                        try
                        {
                          if (latest_local_rssi != null && latest_local_rssi.equals("") == false)
                          {
                            rssi_local_f = Float.parseFloat(latest_local_rssi);
                          }
                          if (latest_remote_rssi != null && latest_remote_rssi.equals("") == false)
                          {
                            rssi_remote_f = Float.parseFloat(latest_remote_rssi);
                          }
                          ds.rssi_count++;
                          ds.rssi_local_inst = rssi_local_f;
                          ds.rssi_remote_inst = rssi_remote_f;
                        }
                        catch (NumberFormatException | NullPointerException ee)
                        {
                        }
                        // A link-up field of 0 sets the state to -1. The increment after the loop
                        // turns that into 0, so the next step reconnects.
                        if (link_up.trim().equals("0"))
                        {
                          System.out.println("complete fail sending message");
                          diag_test_state = -1;//start over
                          break;
                        }
                        break;
                      }
                    }
                    else
                    {
                      System.out.println("received something for us, but not ack");
                    }
                  }
                  else
                  {
                    System.out.println("waiting for tx to complete");
                    did_tx = true;
                  }
                }
                //change to next mode.
                if (diag_test_state == 6)
                {
                  // Reaching the end of state 6 completes an iteration whether an ack, a CRC error
                  // or a timeout ended the polling.
                  if (ds != null)
                  {
                    ds.iterations++;
                  }
                  System.out.println("\n\ncompleted iteration");
                  diag_test_state = 0;//last step, so we are done.
                  // tick becomes -4 at the end of this run, so the next cycle starts when it
                  // reaches 0, five runs later.
                  tick = -5;  //wait a while before starting over
                }
                else
                {
                  // Any other polling state moves on to the next send state.
                  diag_test_state++;//first step was successful, so go to next step.
                }
              }
              break;
                        
              // State 3 sends a packet of at least 80 bytes, so 20 becomes 80, then moves to
              // polling state 4.
              case 3:
              {
                int diagpack_len = Integer.parseInt(diag_bytes_to_send.getText());
                if (diagpack_len < 80)     //adjust range
                  diagpack_len = 80;
                if (diagpack_len > 1500)
                  diagpack_len = 1500;
                diag_bytes_to_send.setText(Integer.toString(diagpack_len)); //show proper range in ui
                try
                {
                  ucmd.send_command_shortdelay(ipaddr_tf.getText(), "senddiag " + diagpack_len, 1, 1);
                }
                catch(NullPointerException e) {}
                diag_test_state++;//first step was successful, so go to next step.
                tick = 1;         //reset tick to make next occur in a short while.
              }
              break;
                        
              // State 5 sends like state 1 but moves on to state 6 by increment.
              case 5:
              {
                int diagpack_len = Integer.parseInt(diag_bytes_to_send.getText());
                if (diagpack_len < 1)     //adjust range
                  diagpack_len = 1;
                if (diagpack_len > 1500)
                  diagpack_len = 1500;
                diag_bytes_to_send.setText(Integer.toString(diagpack_len)); //show proper range in ui
                try
                {
                  ucmd.send_command_shortdelay(ipaddr_tf.getText(), "senddiag " + diagpack_len, 1, 1);
                }
                catch(NullPointerException e) {}
                diag_test_state++;//first step was successful, so go to next step.
                tick = 1;         //reset tick to make next occur in a short while.
              }
              break;
                    
              default:
              {
                diag_test_state = 0;//unknown, something went wrong... go back to state 0, and try again.
              }
            }
            // The labels are refreshed after every step.
            if (ds != null)
              updateDiagStatPanel(ds);
        }
        else
        {
          // Stopping the tests resets the step state, so the next start connects first.
          if (do_diagnostics == false)
          {
            prev_diag_retries = 0;
            diag_test_state = 0;
          }
        }
        tick++;
        // Console output that arrived over the TCP connection is appended here, and the next run
        // scrolls it into view.
        if (rtcp != null && rtcp.isConnected() == true)
        {
          String ret = rtcp.check_results().trim();
          if (ret != null && ret.length() > 0)
          {
            jTextArea1.append("\n" + ret);
            do_scroll = true;
            jTextArea1.requestFocus();
          }
        }
        if (do_monitor == true && tick % 10 == 0)
        {
          //send the modbus requests and handle the returned results..
          setStatus("modbus send request");
          // Modbus polling runs on every tenth run, about once a second; the statistics of each
          // reply replace the monitor text.
          if (mmon.send_request() != null)
          {
            String stats = mmon.get_stats();
            System.out.println(stats);
            text_area.setText(stats);
            setStatus("modbus received reply");
          }
          else
          {
            setStatus("modbus request timed out");
          }
        }
        else if (do_connect == true)
        {
          // Sends a bare line ending over the new console connection.
          rtcp.handle_command("\r\n");
          do_connect = false;
        }
        else if (do_factory == true)
        {
          // Factory reset: sends factory along the current route. A reply containing "processed 1
          // commands" counts as done, stops monitoring and requests a fresh read.
          do_factory = false;
          String new_config = "";
          new_config = new_config.concat("factory");
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try
          {
            if (bcmd == null)
            {
              bcmd = new udp_bcmd();
            }
            updateRemoteRoute();
            String[] cmd = new String[7];
            cmd[0] = ipaddr_tf.getText();     //destination ip
            cmd[1] = rep1;                    //dest address high
            cmd[2] = rep2;                    //dest address middle
            cmd[3] = rep3;                    //dest address low
            cmd[4] = remote;
            cmd[5] = new_config;              //new config
            cmd[6] = "3";
            System.out.println("DC: new_config = " + new_config);
            setStatus("sending new configuration to " + remote);
            String response = bcmd.send_command(cmd);
            System.out.println("response: \"" + response + "\"");

            if (response != null && response.contains("processed 1 commands"))
            {
              setStatus("reset to factory defaults");
              do_read_config = true;        //ask it to read theconfiguration from the radio
              do_monitor = false;           //turn off modbus
              remote_monitoring.setSelected(false);
            }
            else
            {
              setStatus("error: " + response);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          setCursor(Cursor.getDefaultCursor());
        }
        else if (do_zerotables == true)
        {
          // Zeroes the unit's tables. The frame's tables are then replaced by zero-filled arrays
          // and both wizards and the list view are updated, whatever the reply was.
          do_zerotables = false;
          if (ucmd == null)
          {
            ucmd = new udp_command();
          }
          updateRemoteRoute();
          String cmd_str = "zerotables";
          String response = "";
          if (remote_rb.isSelected())
          {
            String use_route = "1";
            if(use_stored_route.isSelected() == false)
            {
              use_route = "0";
            }
            // Routed requests wrap the command with the route: with the stored route in use and
            // route 5,7,100 this reads cmd,1,5,7,0,100,zerotables.
            cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + "," + cmd_str;
            setStatus("sending " + cmd_str + " request to remote unit...waiting for response");           
          }
          else
          {
            setStatus("sending " + cmd_str + " request to local unit...waiting for response");
          }
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try
          {
            cancel_command.setEnabled(true);
            response = ucmd.send_command(ipaddr_tf.getText(), "3", cmd_str, RETRIES, 1);
          }
          catch (Exception e){}
          setCursor(Cursor.getDefaultCursor());
          
          if (response.contains("tables zeroed"))
          {
            setStatus("zeroed tables okay.");
          }
          
          // New zero-filled arrays, so column 3 is 0 here even on sdi "5" units.
          route_table = new int[ROUTE_APPEND_MAX][3];
          append_table = new int[ROUTE_APPEND_MAX][5];

          eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());//set the tables...
          route_append_panel.setTables(route_table, append_table);
          build_route_append_panel(rb_route_view_list.isSelected());
        }
        else if (do_send_reset == true)
        {
          // Sends reset to the local unit or along the route; the reset counts as confirmed only
          // when the reply contains "resetting".
          do_send_reset = false;
          if (ucmd == null)
          {
            ucmd = new udp_command();
          }
          updateRemoteRoute();
          String cmd_str = "reset";
          String response = "";
          if (remote_rb.isSelected())
          {
            String use_route = "1";
            if(use_stored_route.isSelected() == false)
            {
              use_route = "0";
            }
            cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + "," + cmd_str;
            setStatus("sending " + cmd_str + " request to remote unit...waiting for response");           
          }
          else
          {
            setStatus("sending " + cmd_str + " request to local unit...waiting for response");
          }
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try
          {
            cancel_command.setEnabled(true);
            response = ucmd.send_command(ipaddr_tf.getText(), "20", cmd_str, RETRIES, 1);
          }
          catch (Exception e){}
          setCursor(Cursor.getDefaultCursor());
          
          if (response.contains("resetting"))
          {
            setStatus("reset okay.");
          }
          else
          {
            setStatus("did not get confirmation of reset.");
          }
        }
        else if (do_fw_update == true)
        {
          // Firmware update: disables Update Bootloader during the transfer and restores it
          // afterwards, and sends nothing while model is 0. A return of 0 from send_firmware
          // disposes the frame, which also cancels the timer.
          boolean can_bootloader = bootloader_update.isEnabled();
          try
          {
            firmware_abort.setEnabled(false);
            //disable bootloader button while we are busy
            if (can_bootloader == true)
            {
              bootloader_update.setEnabled(false);
            }
            if (fwupdate_195nb == null)
            {
              fwupdate_195nb = new udp_firmware_update();
            }
            if (model != 0)
            {
              updateRemoteRoute();
              fw_upgrade.add(getProgressPanel("Unit: " + remote, "starting 195nb firmware update..."));
              String use_route = "1";
              if (use_stored_route.isSelected() == false)
              {
                use_route = "0";
              }
              if (remote_rb.isSelected())
              { //route was specified
                // Route prefix without a command word, passed to send_firmware for the transfer's
                // own commands.
                String cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + ",";
                int error = fwupdate_195nb.send_firmware(parent, ipaddr_tf.getText(), cmd_str, current_progress_panel, firmware_info[0], firmware_info[1], "/pelvenex/195nb_main.img", mode, false);
                if (error == 0){
                  dispose();
                }
              }
              else
              { // use default route with no reps
                int error = fwupdate_195nb.send_firmware(parent, ipaddr_tf.getText(), "", current_progress_panel, firmware_info[0], firmware_info[1], "/pelvenex/195nb_main.img", mode, false);
                if (error == 0){
                  dispose();
                }
              }
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
          if (can_bootloader == true)
          {
            bootloader_update.setEnabled(true);
          }
          firmware_abort.setEnabled(false);
          do_fw_update = false;
        }
        else if (do_bootloader_update == true)
        {
          try
          {
            // Bootloader update: same flow as the firmware branch with the bootloader image,
            // except that the frame stays open and Update Firmware is enabled again afterwards.
            firmware_abort.setEnabled(false);
            firmware_update.setEnabled(false);
            if (bootloader_195nb == null)
            {
              bootloader_195nb = new udp_firmware_update();
            }
            if (model != 0)
            {
              updateRemoteRoute();
              fw_upgrade.add(getProgressPanel("Unit: " + remote, "starting 195nb bootloader update..."));
              String use_route = "1";
              if (use_stored_route.isSelected() == false)
              {
                use_route = "0";
              }
              if (remote_rb.isSelected())
              { //route was specified
                String cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + ",";
                bootloader_195nb.send_firmware(parent, ipaddr_tf.getText(), cmd_str, current_progress_panel, bootloader_info[0], bootloader_info[1], "/pelvenex/195nb_bootloader.img", mode, true);
              }
              else
              { // use default route with no reps
                bootloader_195nb.send_firmware(parent, ipaddr_tf.getText(), "", current_progress_panel, bootloader_info[0], bootloader_info[1], "/pelvenex/195nb_bootloader.img", mode, true);
              }
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
          firmware_update.setEnabled(true);
          firmware_abort.setEnabled(false);
          do_bootloader_update = false;
        }
        else if (do_write_config == true)
        {
          //get the current settings for all configuration fields
          //and send it to the unit...
          if (have_config == true) 
          {
            // Advanced write, possible only after a read has filled general_panel. The rows become
            // name value lines, followed by save and reset.
            try
            {
              String new_config = getCurrentConfig();
              new_config = new_config.concat("save\n");
              new_config = new_config.concat("reset\n");
              // write_general_config returns 0 on failure.
              if (write_general_config(new_config) == 0)
              {
                setStatus("error sending general configuration");
              }
            }
            catch (Exception e){}
          }
          do_write_config = false;
        }
        else if (do_easy_write_config == true)
        {
          //get the current settings for differennt fields
          //and send it to the unit...
          //using the easyConfigPanel
          try
          {
            // Wizard write: every setting in the config map is sent back, then save and reset.
            // With do_read_config_back set, a scheduled reply leads to a verification read.
            String new_config = getCurrentEasyConfig();
            if (new_config != null)
            {
              new_config = new_config.concat("save\n");
              new_config = new_config.concat("reset\n");
              if (write_general_config(new_config) == 0)
              {
                setStatus("error sending general configuration");
              }
            }
          }
          catch (Exception e){}
          do_easy_write_config = false;
        }
        else if (do_load_config == true)
        {
          // Restore from file. The route and append lines are taken out and written as binary
          // tables first; after 1.5 s the remaining lines are sent as the general settings.
          do_load_config = false;
          String config = "";
          estFileChooser chooser = new estFileChooser();
          int returnVal = chooser.showOpenDialog(general_panel);

          if(returnVal == JFileChooser.APPROVE_OPTION)
          {
            try
            {
              File f = chooser.getSelectedFile();
              FileInputStream fis = new FileInputStream(f);
              try (DataInputStream dis = new DataInputStream(fis))
              {
                long len = f.length();
                // Reads the whole file into memory; its length is cast to int.
                byte[] b = new byte[(int) len];
                dis.readFully(b);
                config = new String(b);
              }
              int state = 0;

              // Fills route_table and append_table from the file's route and append lines and
              // keeps the other lines for the settings write.
              config = parseConfigRouteAppend(config);
              setStatus("Sending route/append tables...wait");
              // With from_file true the tables just parsed are sent as they are, rather than read
              // from the panels, and no reset is requested.
              if (write_route_append_config(false, true, false) == 1)
              {
                setStatus("sending configuration and tables ok.");
                Thread.sleep(1500);
                // state counts progress: 1 after the tables and 3 after the settings. Only 3 shows
                // the success dialog.
                state++;
              }
              if (state == 1)
              {
                if (write_general_config(config) == 1)
                {
                  general_panel.removeAll();
                  general_panel.validate();
                  setStatus("Sent configuration file okay, wait for system reset.");
                  state++;
                  state++;
                  Thread.sleep(1500);
                }
              }
              // Clears both read flags, so no read is started while the unit resets.
              do_read_config_back = false;
              do_easy_read_config = false;
              if (state == 3)
              {
                JOptionPane.showMessageDialog(parent, "Configuration was sent ok",
                      "Update Configuration Confirmation", 
                      JOptionPane.INFORMATION_MESSAGE);
              }
              else
              {
                setStatus("error saving configuration(5).");
                JOptionPane.showMessageDialog(parent, "could not confirm update configuration",
                      "Update Configuration Warning",
                      JOptionPane.WARNING_MESSAGE);
              }
            }
            catch(HeadlessException | IOException | InterruptedException | NullPointerException e)
            {
              setStatus("Error loading configuration file");
              e.printStackTrace();
              do_read_config_back = false;
              do_easy_read_config = false;
            }
            do_read_config_back = false;
            do_easy_read_config = false;
          }
        }
        else if (do_save_config == true && do_read_config == false && do_read_tables == false)//perhaps it may have been retrieved so support this.
        {
          // Backup to file, reached only after the read and table read it requested have cleared
          // their flags, since those branches come later in the chain. The file holds zerotables,
          // the settings, the route and append lines, then save and reset.
          do_save_config = false;
          String new_config = getCurrentConfig();
          //add route entries from wizard panel
          String route_append = "";
          // In wizard view the wizard's tables are taken first, so the file matches what the
          // wizard shows.
          if (cfg_get("sdi").equals("5")) //sdi = 5 is bridge.
          {
            if (rb_route_view_wizzard.isSelected())
            {
              if (eth_bpanel.get_appends() != null && eth_bpanel.get_routes() != null)
              {
                append_table = eth_bpanel.get_appends();    //get the tables...
                route_table = eth_bpanel.get_routes();
                route_append_panel.setTables(route_table, append_table);
                
                build_route_append_panel(false);
              }
            }
          }
          else
          {
            if (rb_route_view_wizzard.isSelected())
            {
              if (route_append_panel.get_appends() != null && route_append_panel.get_routes() != null)
              {
                append_table = route_append_panel.get_appends();//get the tables...
                route_table = route_append_panel.get_routes();

                eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());//set the tables...

                build_route_append_panel(false);
              }
            }
          }
          //-----------------------setup the route and append tables.
          if (rb_route_view_list.isSelected())
          {
            // getRouteAppendTables turns the list view rows into text; the wizard panels produce
            // their own text.
            route_append = getRouteAppendTables(); //get the route and append tables
          }
          else
          {
            if (cfg_get("sdi").equals("5")) //sdi = 5 is bridge.
            {
              route_append = eth_bpanel.getRouteAppendTables(); //get the route and append tables
            }
            else
            {
              route_append = route_append_panel.getRouteAppendTables(); //get the route and append tables
            }
          }
          // An empty settings text writes no file.
          if (new_config.length() > 0)
          {
            new_config = "zerotables\n" + new_config;
            new_config = new_config.concat(route_append);
            new_config = new_config.concat("save\n");
            new_config = new_config.concat("reset\n");
            estFileChooser chooser = new estFileChooser();
            int returnVal = chooser.showSaveDialog(general_panel);
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
              try
              {
                File f = chooser.getSelectedFile();
                FileOutputStream fos = new FileOutputStream(f);
                // try-with-resources on the existing stream closes it after the write.
                try (fos)
                {
                  byte[] b = new_config.getBytes();
                  fos.write(b, 0, b.length);
                  setStatus("Wrote configuration file okay.");
                }
              }
              catch(IOException | NullPointerException e)
              {
                setStatus("Error writing configuration file");
                e.printStackTrace();
              }
            }
          }
        }
        else if (do_easy_read_config == true && do_easy_write_config == false)//wait for this to be off when doing do_easy_write_config
        {
          // Easy read: sends help all and stores each name = value line in the config map. It then
          // updates the MURS, 192 compatibility, model and bootloader controls, restarts the
          // wizard and checks the firmware version.
          try
          {
            if (ucmd == null)
            {
              ucmd = new udp_command();
            }
            updateRemoteRoute();
            // An empty IP field cancels the read.
            if (ipaddr_tf.getText().trim().length() == 0)
            {
              do_easy_read_config = false;
              //problem, no address specified.
              return;
            }
            String cmd_str = "help";
            String section = " all";
            
            cmd_str = cmd_str.concat(section);
            if (remote_rb.isSelected())
            {
              String use_route = "1";
              if(use_stored_route.isSelected() == false)
              {
                use_route = "0";
              }
              cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + "," + cmd_str;
              setStatus("sending " + cmd_str + " request to remote unit...waiting for response");
            }
            else
            {
              setStatus("sending " + cmd_str + " request to local unit...waiting for response");
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
              cancel_command.setEnabled(true); //enable cancel button to get out of loop if necessary.
              current_config = ucmd.send_command(ipaddr_tf.getText(), "20", cmd_str, RETRIES, 512);
            }
            catch (Exception e) {}
            setCursor(Cursor.getDefaultCursor());
            // Wraps the reply in line breaks. A null reply becomes the text "null" here, and a
            // total below 50 characters, as with "\r\nnull\r\n", counts as timed out.
            current_config = "\r\n" + current_config + "\r\n";//for parsing
            System.out.println("config size: " + current_config.length());
            System.out.println(current_config);
            if (current_config == null || current_config.length() < 50)
            {
              do_easy_read_config = false;
              setStatus("request timed out");
              have_config = false;
              return;
            }
            setStatus("general configuration retrieved okay.");
            have_config = true;
            if (have_config == true) 
            {
              StringTokenizer st = new StringTokenizer(current_config, "\r\n");
              String n,v;
              while (st.hasMoreTokens())
              {
                String line = st.nextToken();
                // Old-format version lines become "version = first value": after "= " the commas
                // are removed and the first space-separated word is kept.
                if (line.contains("version date_bl_fw_gen") == true) //convert from old to new format
                {
                  String[] s = line.split("= ", 2);
                  v = s[1].replace(",","");
                  StringTokenizer tkn = new StringTokenizer(v, " ");
                  line = "version = " + tkn.nextToken().trim();
                }
                if (line.contains("="))
                {
                  // A line with = but without " = " keeps the whole line as the name with an empty
                  // value.
                  String[] s = line.split(" = ", 2);
                  n = s[0];
                  v = "";
                  if (s.length > 1)
                    v = s[1];
                  System.out.println(""+ n + " = \"" + v + "\"");
                  // put keeps a key's first position in the ordered map, so repeated reads refresh
                  // values in place.
                  config.put(n,v);
                }
              }
              //now parse out entries in the map we care about for this program.
              Set<Map.Entry<String,String>> s = config.entrySet();
              // Second pass over all stored settings, including any kept from earlier reads.
              Iterator<Map.Entry<String,String>> itr = s.iterator();
              while(itr.hasNext())
              {
                  // Get entry
                  Map.Entry<String,String> ent = itr.next();

                  // Get name
                  String name = ent.getKey();

                  // Get value
                  String value = ent.getValue();
                  switch (name) {
                    case "192comp":
                        //set the radio buttons according to the config.
                        compat192_on.setSelected(value.equals("on"));
                        break;
                    case "murs_chan":
                        //select the channel according to the config.
                        switch(value)
                        {
                            // Channels 1 to 5 select rows 0 to 4; other values leave the selection
                            // as it is.
                            case "1":
                                murs_channel.setSelectedIndex(0);
                                break;
                            case "2":
                                murs_channel.setSelectedIndex(1);
                                break;
                            case "3":
                                murs_channel.setSelectedIndex(2);
                                break;
                            case "4":
                                murs_channel.setSelectedIndex(3);
                                break;
                            case "5":
                                murs_channel.setSelectedIndex(4);
                                break;
                            default:
                                break;
                        }
                        break;
                    case "murs_mode":
                        //set the radio buttons according to the config.
                        if (value.equals("on"))
                        {
                            // Only the first four notes follow MURS mode; the fifth label stays
                            // visible in both modes.
                            murs_mode_on.setSelected(true);
                            murs_lab1.setVisible(true);
                            murs_lab2.setVisible(true);
                            murs_lab3.setVisible(true);
                            murs_lab4.setVisible(true);
                        }
                        else if (value.equals("off"))
                        {
                            murs_mode_off.setSelected(true);
                            murs_lab1.setVisible(false);
                            murs_lab2.setVisible(false);
                            murs_lab3.setVisible(false);
                            murs_lab4.setVisible(false);
                        }
                        break;
                    // A numeric model from the unit replaces the one taken from the command line.
                    case "model":
                        try
                        {
                          model = Integer.parseInt(value);
                          switchmodel(model);
                        }
                        catch (NumberFormatException | NullPointerException e) {e.printStackTrace();}
                        break;
                    case "version":
                        try
                        {
                            long ver = Long.parseLong(value);
                            // A version at or above the fixed threshold enables Update Bootloader;
                            // a version that is not a number is ignored.
                            if (ver >= 202201071036L)
                            {
                              bootloader_update.setEnabled(true);
                            }
                        }
                        catch(Exception e){}
                        break;
                    default:
                        break;
                }
              }
            }
          }
          catch (HeadlessException | NullPointerException e)
          {
            e.printStackTrace();
          }
          do_easy_read_config = false;
          // Rebuilds the wizard page from the settings just read.
          wiz_start();    //initialize wizzard setting peice
          //---------- manage the use of the program based on the version. -----------------------
          long version = Long.parseLong(cfg_get("version"));
          // With no stored version the parse throws NumberFormatException, reported as Error by
          // the catch at the end of run. Below the threshold every tab except Firmware is removed
          // and an update is demanded. Otherwise, a version that differs from firmware_info[1]
          // offers an update.
          if (version < 202202220634L)
          {
            jTabbedPane1.remove(pnl_wiz);
            jTabbedPane1.remove(pnl_route_append);
            jTabbedPane1.remove(pnl_advanced);
            jTabbedPane1.remove(spl_diagnostics);
            jTabbedPane1.remove(pnl_console);
            jTabbedPane1.remove(pnl_192compat);
            jTabbedPane1.remove(pnl_analyzer);
            jTabbedPane1.remove(pnl_murs);
            jTabbedPane1.setSelectedComponent(pnl_firmware);
            String msg = "Update Required.\r\n" + 
                         "The configuration utility will close after the update is done.";
            JOptionPane.showMessageDialog((Component)null, msg, "Update Required", JOptionPane.WARNING_MESSAGE);
          }
          else if (cfg_get("version").equals(firmware_info[1]) == false)
          {
            String warn = "Installed radio firmware is out of date.\r\n" + 
                     "Would you like to update the firmware?\r\n" + 
                     "The configuration utility will close after the update is done.";
            System.out.println(warn);
            int result = JOptionPane.showConfirmDialog((Component) null, warn, 
                  "Warning", JOptionPane.OK_CANCEL_OPTION);
            System.out.println(result);
            // OK only switches to the Firmware tab; the update itself still needs the button.
            if (result == JOptionPane.OK_OPTION){
              jTabbedPane1.setSelectedComponent(pnl_firmware);
            }
          }
        }
        else if (do_read_config == true)
        {
          // Advanced read: clears the rows on the event thread, sends helpd with the section
          // chosen by the radio buttons, and rebuilds one row per reply line on the event thread.
          try
          {
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                general_panel.removeAll();
                general_panel.validate();
              }
            });
            if (ucmd == null)
            {
              ucmd = new udp_command();
            }
            updateRemoteRoute();
            if (ipaddr_tf.getText().trim().length() == 0)
            {
              do_read_config = false;
              //problem, no address specified.
              return;
            }
            String cmd_str = "helpd";
            String section = " all";
            // The section word is all, change, radio, serial, plc, networking, sensor or system;
            // all is the default.
            if (rb_all.isSelected())
            {
              section = " all";
            }
            else if (rb_change.isSelected())
            {
              section = " change";
            }
            else if (rb_radio.isSelected())
            {
              section = " radio";
            }
            else if (rb_serial.isSelected())
            {
              section = " serial";
            }
            else if (rb_plc.isSelected())
            {
              section = " plc";
            }
            else if (rb_networking.isSelected())
            {
              section = " networking";
            }
            else if (rb_sensor.isSelected())
            {
              section = " sensor";
            }
            else if (rb_system.isSelected())
            {
              section = " system";
            }
            cmd_str = cmd_str.concat(section);
            if (remote_rb.isSelected())
            {
              String use_route = "1";
              if(use_stored_route.isSelected() == false)
              {
                use_route = "0";
              }
              cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + "," + cmd_str;
              setStatus("sending " + cmd_str + " request to remote unit...waiting for response");
            }
            else
            {
              setStatus("sending " + cmd_str + " request to local unit...waiting for response");
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
              cancel_command.setEnabled(true); //enable cancel button to get out of loop if necessary.
              // current_config is a field because the Runnable below reads it later on the event
              // thread.
              current_config = ucmd.send_command(ipaddr_tf.getText(), "20", cmd_str, RETRIES, 1);
            }
            catch (Exception e) {}
            setCursor(Cursor.getDefaultCursor());
            
            System.out.println("config size: " + current_config.length());
            System.out.println(current_config);
            setStatus("general configuration retrieved okay.");
            // A null reply has already failed on length() above and gone to the catch, which
            // clears have_config.
            have_config = true;

            if (have_config == true) 
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  System.out.println(current_config);
                  if (current_config.contains("no changes") == true)
                  {
                    general_panel.add(new JLabel("                 No Changes"));
                  }
                  else
                  {
                    StringTokenizer st = new StringTokenizer(current_config, "\r\n");
                    int vert_grid = 15;
                    // At least 15 grid rows, more when the reply has more lines.
                    if (st.countTokens() > 15)
                    {
                        vert_grid = st.countTokens();
                    }
                    general_panel.setLayout(new GridLayout(vert_grid,1));
                    
                    while (st.hasMoreTokens())
                    {
                      String str = st.nextToken();
                      if (str.contains("version date_bl_fw_gen") == true) //convert from old to new format
                      {
                        String[] s = str.split("= ", 2);
                        String v = s[1].replace(",","");
                        StringTokenizer tkn = new StringTokenizer(v, " ");
                        str = "version = " + tkn.nextToken().trim();
                      }
                      // A line may end in a type suffix (F, D, U32, I32, U8, I8, S, B or IP),
                      // which is stripped from the value and passed on as the row type. COMBO
                      // lines carry limits instead.
                      boolean is_float = str.endsWith(",F") ? true : false;
                      boolean is_double = str.endsWith(",D") ? true : false;
                      boolean is_u32 = str.endsWith(",U32") ? true : false;
                      boolean is_i32 = str.endsWith(",I32") ? true : false;
                      boolean is_u8 = str.endsWith(",U8") ? true : false;
                      boolean is_i8 = str.endsWith(",I8") ? true : false;
                      boolean is_string = str.endsWith(",S") ? true : false;
                      boolean is_bool = str.endsWith(",B") ? true : false;
                      boolean is_ip = str.endsWith(",IP") ? true : false;
                      boolean is_comb = str.contains(",COMBO ") ? true : false;
                      
                      String[] s = str.split(" = ", 2);
                      String name = s[0];
                      String value = "";
                      if (s.length > 1)
                        value = s[1];
                      String type = "";
                      int min = 0, max = 0;
                      if (is_float == true)
                      {
                        value = value.replaceFirst(",F$", "");
                        type = "F";
                      }
                      if (is_double == true)
                      {
                        value = value.replaceFirst(",D$", "");
                        type = "D";
                      }
                      if (is_u32 == true)
                      {
                        value = value.replaceFirst(",U32$", "");
                        type = "U32";
                      }
                      if (is_i32 == true)
                      {
                        value = value.replaceFirst(",I32$", "");
                        type = "I32";
                      }
                      if (is_u8 == true)
                      {
                        value = value.replaceFirst(",U8$", "");
                        type = "U8";
                      }
                      if (is_i8 == true)
                      {
                        value = value.replaceFirst(",I8$", "");
                        type = "I8";
                      }
                      if (is_string == true)
                      {
                        value = value.replaceFirst(",S$", "");
                        type = "S";
                      }
                      if (is_bool == true)
                      {
                        value = value.replaceFirst(",B$", "");
                        type = "B";
                      }
                      if (is_ip == true)
                      {
                        value = value.replaceFirst(",IP$", "");
                        type = "IP";
                      }
                      if (is_comb == true)
                      {
                        // A COMBO value looks like "3,COMBO 0 5": the part before the comma is the
                        // value, and the two numbers after the word COMBO are min and max, here 0
                        // and 5.
                        StringTokenizer tkn2 = new StringTokenizer(value, ",");
                        value = tkn2.nextToken().trim();
                        tkn2 = new StringTokenizer(tkn2.nextToken(), " ");
                        tkn2.nextToken();
                        try
                        {
                          min = Integer.parseInt(tkn2.nextToken().trim());
                          max = Integer.parseInt(tkn2.nextToken().trim());
                          System.out.println("min = " + min + " max = " + max);
                          type = "COMBO";
                        }
                        catch (NumberFormatException | NullPointerException e)
                        {
                          e.printStackTrace();
                          setStatus("Error");
                          // Limits that are not numbers stop building the remaining rows and
                          // cancel pending file load and save.
                          do_load_config = false;
                          do_save_config = false;
                          return;
                        }
                      }
                      // version, blversion and s/n rows are read-only text fields. model gets no
                      // row; it is applied through switchmodel.
                      if (name.startsWith("version"))
                      {
                        //read-only field
                        JPanel jp = new JPanel();
                        jp.setLayout(new AbsoluteLayout());
                        AbsoluteConstraints jlc = new AbsoluteConstraints(5,0,130,23);
                        jp.add(new JLabel("version"), jlc);
                        JTextField jtf = new JTextField(value);
                        try
                        {
                            long ver = Long.parseLong(jtf.getText());
                            if (ver >= 202201071036L)
                            {
                              bootloader_update.setEnabled(true);
                            }
                        }
                        catch(Exception e){}
                        jtf.setEditable(false);
                        jp.add(jtf, new AbsoluteConstraints(jlc.x + jlc.width, 0, 180, jlc.height));
                        general_panel.add(jp);
                      }
                      else if (name.startsWith("blversion"))
                      {
                        //read-only field
                        JPanel jp = new JPanel();
                        jp.setLayout(new AbsoluteLayout());
                        AbsoluteConstraints jlc = new AbsoluteConstraints(5,0,130,23);
                        jp.add(new JLabel("blversion"), jlc);
                        JTextField jtf = new JTextField(value);
                        jtf.setEditable(false);
                        jp.add(jtf, new AbsoluteConstraints(jlc.x + jlc.width, 0, 180, jlc.height));
                        general_panel.add(jp);
                      }
                      else if (name.startsWith("s/n"))
                      {
                        JPanel jp = new JPanel();
                        jp.setLayout(new AbsoluteLayout());
                        AbsoluteConstraints jlc = new AbsoluteConstraints(5,0,130,23);
                        jp.add(new JLabel("s/n"), jlc);
                        JTextField jtf = new JTextField(value);
                        jtf.setEditable(false);
                        jp.add(jtf, new AbsoluteConstraints(jlc.x + jlc.width, 0, 180, jlc.height));
                        general_panel.add(jp);
                      }
                      else
                      {
                        if (name.equals("model"))
                        {
                          try
                          {
                            model = Integer.parseInt(value);
                            switchmodel(model);
                          }
                          catch (NumberFormatException | NullPointerException e) {e.printStackTrace();}
                        }
                        else
                        {
                          //add an editable field for the setting
                          general_panel.add(getTF_Panel(name, value, type, "", min, max));
                        }
                      }
                      // Deviation is shown on the 192 tab as a whole number: 2500.0 becomes 2500.
                      if (name.equals("deviation"))
                      {
                        float f = Float.parseFloat(value);
                        value = Integer.toString((int) f);
                        deviation_tf.setText(value);
                      }
                      if (name.equals("chspace"))
                      {
                        //setup the channel spacing text field to human readable.
                        switch(value)
                        {
                          // Spacing codes 1 to 4 stand for 6.25, 12.5, 25 and 50 KHz; other codes
                          // leave the field unchanged.
                          case "1":
                            chsp_tf.setText("6.25 KHz");
                            break;
                          case "2":
                            chsp_tf.setText("12.5 KHz");
                            break;
                          case "3":
                            chsp_tf.setText("25 KHz");
                            break;
                          case "4":
                            chsp_tf.setText("50 KHz");
                            break;
                          default:
                            break;
                        }
                      }
                      // The radio buttons and the Train button follow the unit's 192comp setting.
                      if (name.equals("192comp"))
                      {
                        //set the compatibility radio buttons and training button.
                        if (value.equals("off"))
                        {
                          compat192_off.setSelected(true);
                          train_192.setEnabled(false);
                        }
                        if (value.equals("on"))
                        {
                          compat192_on.setSelected(true);
                          train_192.setEnabled(true);
                        }
                      }
                    }
                  }
                  // Lays out the new rows once all of them have been added.
                  SwingUtilities.invokeLater(new Runnable()
                  {
                    public void run()
                    {
                      general_panel.validate();
                    }
                  });
                }
              });
            }
            // Repaints from the scroll pane's grandparent, so the whole tab is redrawn.
            gp.getParent().getParent().repaint();
          }
          catch (NumberFormatException | NullPointerException e)
          {
            e.printStackTrace();
            setStatus("Error");
            have_config = false;
            do_load_config = false;
            do_save_config = false;
          }
          do_read_config = false;
        }//------------------------------------------------------------
        else if (do_edit_tables == true || do_read_tables == true)
        {
          // Table read: requests the 64-entry tables in binary, parses them into route_table and
          // append_table, hands them to both wizard panels and rebuilds the list view. On failure
          // both tables stay cleared and have_route and have_append are false.
          try
          {
            if (ucmd == null)
            {
              ucmd = new udp_command();
            }
            updateRemoteRoute();
            pnl_route.removeAll();
            pnl_route.setLayout(new GridLayout(ROUTE_APPEND_MAX * 2, 1));
            pnl_route.validate();
            clear_route_append_tables(); //clear the tables before each read, so if there is a fail, it is clear
            String cmd_str = "ext_rt_app_r0064"; //just request what we need. no need to request everything
            byte[] table_data = null;
            Thread.sleep(100);      //delay 100ms between requests
            if (remote_rb.isSelected())
            {
              String use_route = "1";
              if(use_stored_route.isSelected() == false)
              {
                use_route = "0";
              }
              cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + "," + cmd_str;
              setStatus("sending " + cmd_str + " request to remote unit...waiting for response");
            }
            else
            {
              setStatus("sending " + cmd_str + " request to local unit...waiting for response");
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String response = "";
            try
            {
              String length = "6";
              cancel_command.setEnabled(true);
              // The tables come back as bytes. The reply is also turned into text, but only to
              // look for the ok marker.
              table_data = ucmd.send_command_get_bytes(ipaddr_tf.getText(), length, cmd_str, RETRIES, 512);
            }
            catch (Exception e) {}
            setCursor(Cursor.getDefaultCursor());
            if (table_data != null)
            {
              response = new String(table_data);
            }
            // A valid reply holds an 18-byte header and 8 bytes per entry, at least 18 + 64 × 8 =
            // 530 bytes.
            if (response.length() > 0 && response.contains("ext_rt_app_r64_ok") == true && table_data.length >= 18 + ROUTE_APPEND_MAX * 8)
            {
              setStatus("Read route/append tables ok.");              
              have_append = true;
              have_route = true;
              //parse table data here...
              int offset = 18;//header is 18 bytes.
              //route table: columns a, b and c of every entry
              for (int i = 0; i < ROUTE_APPEND_MAX; i++)
              {
                // The bytes are grouped by table: all route rows at three bytes each, then the
                // first four columns of every append row, then every RF destination. & 0xFF turns
                // a byte of -1 back into 255.
                route_table[i][0] = table_data[offset++] & 0xFF;//a's
                route_table[i][1] = table_data[offset++] & 0xFF;//b's
                route_table[i][2] = table_data[offset++] & 0xFF;//c's
              }
              for (int i = 0; i < ROUTE_APPEND_MAX; i++)
              {
                //append table: columns a through d of every entry
                append_table[i][0] = table_data[offset++] & 0xFF;//a's
                append_table[i][1] = table_data[offset++] & 0xFF;//b's
                append_table[i][2] = table_data[offset++] & 0xFF;//c's
                append_table[i][3] = table_data[offset++] & 0xFF;//d's
              }
              for (int i = 0; i < ROUTE_APPEND_MAX; i++)
              {
                //append table: column e of every entry
                append_table[i][4] = table_data[offset++] & 0xFF;//e's
                // An RF destination is dropped when start and end are both 0.
                if (append_table[i][1] == 0 && append_table[i][2] == 0)
                {
                  append_table[i][4] = 0;//zero out fields that are 0
                }
              }
              eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());//set the tables...
              route_append_panel.setTables(route_table, append_table);
              // A read started while List View is selected shows every row; any other read shows
              // only the rows in use.
              build_route_append_panel(do_edit_tables);
              // Only the wizard for the unit's sdi type is told that a read took place.
              if ((cfg_get("sdi").equals("5")) == true) //sdi = 5 is bridge.
              {
                eth_bpanel.did_read();
              }
              else
              {
                route_append_panel.did_read();
              }
              
              do_edit_tables = false;
              do_read_tables = false;
              gp.getParent().getParent().repaint();
              return;
            }
            //last thing after else if
            have_append = false;
            have_route = false;
            if (table_data == null)
            {
              // Gives the status message a length of 1 when no bytes came back.
              table_data = new byte[1];
            }
            setStatus(String.format("couln't retrieve tables. timed out, len: %d", table_data.length));
            pnl_route.removeAll();
            pnl_route.setLayout(new GridLayout(ROUTE_APPEND_MAX * 2, 1));
            pnl_route.add(new JLabel("couldn't retrieve tables"));
            pnl_route.validate();
            do_read_tables = false;
            do_edit_tables = false;
          }
          catch (InterruptedException | NullPointerException e)
          {
            e.printStackTrace();
            do_read_tables = false;
            have_route = false;
            have_append = false;
            do_load_config = false;
            do_save_config = false;
            setStatus("Error");
          }
        }
        else if (do_write_tables == true)//wait for tables to be initiated.
        {
          try
          {
            // Writes the tables taken from the current view and requests a reset; the wizard's
            // save flag is cleared afterwards.
            write_route_append_config(true, false, true);
            //clear the do_save_routes value in eth_bpanel or route_append_panel object
            if ((cfg_get("sdi").equals("5")) == true) //sdi = 5 is bridge.
            {
              if (eth_bpanel != null)  eth_bpanel.did_save_routes();
            }
            else
            {
              if (route_append_panel != null)  route_append_panel.did_save_routes();
            }
          }
          catch(Exception e)
          {
            do_write_tables = false;
            setStatus("error writing tables");
          }
          do_write_tables = false;
        }
      }
      catch (HeadlessException | NumberFormatException | NullPointerException e)
      {
        e.printStackTrace();
        setStatus("Error");
      }
    }//end of run
  }
  
  /**
   * With Remote selected and a non-empty field, the last of up to four comma-separated parts is
   * the target and the others are repeaters in order: "5,7,100" gives 5, 7, 0 and 100. Otherwise
   * remote is the last part of a four-part IP text and the repeaters are 0.
   */
  public void updateRemoteRoute()//copy the data from the route fields to the route broken up variables.
  {
    route = remote_addr.getText();
    rep1 = "0";
    rep2 = "0";
    rep3 = "0";
    remote = "";
    if (remote_addr.getText().length() > 0 && remote_rb.isSelected())
    {
      StringTokenizer st = new StringTokenizer(route, ",");
      switch(st.countTokens()) 
      {
        // No tokens means the text held only commas; it is trimmed and used as the remote address.
        case 0:
          remote = route.trim();
          break;
                    
        case 1:
          remote = st.nextToken().trim();
          break;
                    
        case 2:
          rep1 = st.nextToken().trim();
          remote = st.nextToken().trim();
          break;
              
        case 3:
          rep1 = st.nextToken().trim();
          rep2 = st.nextToken().trim();
          remote = st.nextToken().trim();
          break;

        case 4:
          rep1 = st.nextToken().trim();
          rep2 = st.nextToken().trim();
          rep3 = st.nextToken().trim();
          remote = st.nextToken().trim();
          break;
      }
    }
    else
    {
      StringTokenizer st = new StringTokenizer(ipaddr_tf.getText(), ".");
      // An IP text without four dotted parts leaves remote empty.
      if (st.countTokens() == 4)
      {
        rep1 = "0";
        rep2 = "0";
        rep3 = "0";
        st.nextToken();
        st.nextToken();
        st.nextToken();
        remote = st.nextToken().trim();
      }
    }
    System.out.println(rep1 + " " + rep2 + " " + rep3 + " " + remote);
  }
  /**
   * Copies a statistics object into the diagnostics labels.
   */
  public void updateDiagStatPanel(diag_stats ds)
  {
    dr_iterations.setText("Iterations: " + ds.iterations);
    if (ds.is_connected == true)
      dr_conn_status.setText("Connect Status: Connected");
    else
      dr_conn_status.setText("Connect Status: Not Connected");
    dr_unit_id.setText("Connect Path: " + ds.connect_path);
    dr_short_tx.setText("TX bytes: " + ds.s_tx_bytes);
    dr_short_acks.setText("Acks: " + ds.s_acks);
    // Retries are counted in s_retries, but their label stays hidden.
    dr_short_retries.setVisible(false);
    dr_connect_count1.setText("Connect Count: " + ds.connect_count);
    // The RSSI label changes only after at least one reading.
    if (ds.rssi_count > 0)
    {
      dr_avg_rssi.setText(String.format("Local RSSI: %3.0f  Remote RSSI: %3.0f", ds.rssi_local_inst, ds.rssi_remote_inst));
    }
    dr_crc_errors.setText("RX CRC Errors: " + ds.rx_crc_errors);
  }

    /**
     * Builds the frame's components, lays them out and wires their event listeners.
     */
    @ SuppressWarnings("unchecked")
    private void initComponents()
    {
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

        // Popup entries for general_panel; they set the same load and save flags as the File menu.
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

        // The constructor replaces this with DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel3.setBackground(new java.awt.Color(0, 0, 0));
        jPanel3.setForeground(new java.awt.Color(255, 255, 255));
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        status_lb.setBackground(new java.awt.Color(0, 0, 0));
        status_lb.setFont(new java.awt.Font("Dialog", 1, 14));
        status_lb.setForeground(new java.awt.Color(255, 255, 255));
        status_lb.setText("Status:");
        jPanel3.add(status_lb);

        getContentPane().add(jPanel3, java.awt.BorderLayout.PAGE_END);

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

        buttonGroup1.add(local_rb);
        local_rb.setSelected(true);
        local_rb.setText("Local");
        jPanel4.add(local_rb);

        jLabel1.setText("IP Address");
        jPanel4.add(jLabel1);

        ipaddr_tf.setColumns(15);
        // Placeholder text; the constructor clears it.
        ipaddr_tf.setText("172.18.9.109");
        jPanel4.add(ipaddr_tf);

        buttonGroup1.add(remote_rb);
        remote_rb.setText("Remote");
        jPanel4.add(remote_rb);

        remote_addr.setColumns(12);
        // Placeholder route; the constructor clears it.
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

        jSeparator4.setPreferredSize(new java.awt.Dimension(150, 0));
        jPanel6.add(jSeparator4);

        jPanel2.add(jPanel6);

        getContentPane().add(jPanel2, java.awt.BorderLayout.NORTH);

        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(javax.swing.event.ChangeEvent evt)
                {
                    jTabbedPane1StateChanged(evt);
                }
            });

        pnl_wiz.setName("Wizard"); // NOI18N

        // No layout manager: wizard pages are sized by hand to the panel's bounds.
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

        // Tabs are added in the order Wizard, Route/Append, Advanced Configuration, Diagnostics,
        // Firmware, Console, 192 Compatibility, Analyzer and MURS. setSelectedIndex calls
        // elsewhere count positions in this order, and jTabbedPane1StateChanged matches tab titles
        // by text.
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
        // Stays at 99 rows until build_route_append_panel sets one row per table entry.
        pnl_route.setLayout(new java.awt.GridLayout(99, 1));
        jPanel15.add(pnl_route, java.awt.BorderLayout.CENTER);

        gp1.setViewportView(jPanel15);

        jTabbedPane2.addTab("Route", gp1);

        jPanel32.setLayout(new java.awt.BorderLayout());

        pnl_append.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 4));
        pnl_append.setLayout(new java.awt.GridLayout(99, 1));
        jPanel32.add(pnl_append, java.awt.BorderLayout.CENTER);

        gp2.setViewportView(jPanel32);

        jTabbedPane2.addTab("Append", gp2);

        pnl_route_append.add(jTabbedPane2, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Route/Append", pnl_route_append);

        pnl_advanced.setName("Advanced Configuration");
        pnl_advanced.setLayout(new java.awt.BorderLayout());

        general_panel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 4));
        // Stays at 99 rows until a read sets the row count from the reply.
        general_panel.setLayout(new java.awt.GridLayout(99, 1, 2, 0));
        gp.setViewportView(general_panel);

        pnl_advanced.add(gp, java.awt.BorderLayout.CENTER);

        jPanel11.setLayout(new javax.swing.BoxLayout(jPanel11, javax.swing.BoxLayout.Y_AXIS));

        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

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

        jPanel19.setPreferredSize(new java.awt.Dimension(870, 400));
        jPanel19.setLayout(new AbsoluteLayout());

        jPanel30.setBorder(javax.swing.BorderFactory.createTitledBorder("Connectivity Tests"));
        jPanel30.setLayout(new AbsoluteLayout());

        dr_iterations.setText("Iterations:  001");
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

        // Placeholder list with one entry; DiagAddUnits is given this list and changes it.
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
        // Single selection, because a test cycle targets one unit at a time.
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
        fw_upgrade.setLayout(new java.awt.GridLayout(99, 1));
        gp3.setViewportView(fw_upgrade);

        pnl_firmware.add(gp3, java.awt.BorderLayout.CENTER);

        jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        firmware_update.setText("Update Firmware");
        // switchmodel enables it for known models.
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
        // Enabled once the unit reports a version at or above the threshold.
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
        // Showing the Console tab opens a new connection.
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

        jSeparator1.setPreferredSize(new java.awt.Dimension(500, 0));
        jPanel14.add(jSeparator1);

        pnl_console.add(jPanel14, java.awt.BorderLayout.NORTH);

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
        // Typed keys are buffered, and jTextArea1KeyTyped sends them on Enter.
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

        center_freq_combo.setEditable(true);
        // Default list for models without their own list; index 10 is 460.0.
        center_freq_combo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "450.0", "451.0", "452.0", "453.0", "454.0", "455.0", "456.0", "457.0", "458.0", "459.0", "460.0", "461.0", "462.0", "463.0", "464.0", "465.0", "466.0", "467.0", "468.0", "469.0", "470.0" }));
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

        span_mhz_combo.setEditable(true);
        // Span choices in MHz; getAutoRBW picks a resolution bandwidth from the span.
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
        // Index 1 averages two traces.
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

        // Index 0, AUTO, lets getAutoRBW choose from the span; indexes 1 to 8 give fixed values.
        rbw_combo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "AUTO", "3.5KHZ", "6.25KHZ", "12.5KHZ", "25KHZ", "50KHZ", "83KHZ", "125KHZ", "250KHZ", " " }));
        rbw_combo.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    rbw_comboActionPerformed(evt);
                }
            });
        jPanel29.add(rbw_combo);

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

        // Rows 0 to 4 stand for murs_chan values 1 to 5.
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

        setJMenuBar(jMenuBar1);

        // Sizes the frame to its contents; the constructor later sets 1000 by 765.
        pack();
    }

    /**
     * Requests the advanced read, stops Modbus monitoring and untoggles its button.
     */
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
     * Starting monitoring takes its target from the current route and reads the timeout text,
     * which throws NumberFormatException here when it is not a number. It then replaces the
     * settings rows with the output area.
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

    /**
     * Requests a firmware update and selects the tab at index 4.
     */
    private void firmware_updateActionPerformed(ActionEvent evt) {
        is_firmware_abort = false;
        do_fw_update = true;
        do_monitor = false;
        remote_monitoring.setSelected(false);
        jTabbedPane1.setSelectedIndex(4);
    }

    private void factoryActionPerformed(ActionEvent evt) {
        do_factory = true;
    }

    /**
     * Opens a new console connection for the current IP; the timer then sends a line ending over
     * it.
     */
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
     * Console input. Other keys are echoed and buffered. Backspace drops the last buffered
     * character and the last character of the area, and does nothing while the buffer is empty.
     * Enter sends the trimmed buffer with CR LF when connected, then empties the buffer.
     */
    private void jTextArea1KeyTyped(KeyEvent evt) {
        char c = evt.getKeyChar();
        switch (c) {
            case '\b':
                if (keyindex > 0) {
                    keyindex--;
                    String str = jTextArea1.getText();
                    if (str.length() > 0) {
                        jTextArea1.setText(str.substring(0, str.length() - 1));
                    }
                }
                break;
            case '\n':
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
     * Toggles the diagnostic loop. Starting locks the unit list and selects Local; stopping
     * unlocks it and requests a reset of the unit. tick is set to 0, so the first step runs on the
     * next timer run.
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

    /**
     * Clears any earlier cancel and requests training.
     */
    private void train_192ActionPerformed(ActionEvent evt) {
        do_abort = false;
        do_192training = true;

    }

    /**
     * Applies the radio button's state on the event thread, which waits for the reply.
     */
    private void train_setActionPerformed(ActionEvent evt) {
        set192compat(compat192_on.isSelected());
    }

    private void jTextArea3KeyTyped(KeyEvent evt) {
    }

    /**
     * Requests a table read; in List View the rows are then shown in full.
     */
    private void read_tablesActionPerformed(ActionEvent evt) {
        do_read_tables = true;
        if (rb_route_view_list.isSelected()) {
            do_edit_tables = true;
        }
        do_monitor = false;
        remote_monitoring.setSelected(false);
    }

    private void zero_tablesActionPerformed(ActionEvent evt) {
        do_zerotables = true;
    }

    /**
     * The Console tab opens a new connection each time it is shown.
     */
    private void pnl_consoleComponentShown(ComponentEvent evt) {
        rtcp = new radio_tcp(ipaddr_tf.getText(), "23");
        do_connect = true;
    }

    private void loadconfigActionPerformed(ActionEvent evt) {
        do_load_config = true;
    }

    /**
     * A backup needs fresh settings and tables, so all three flags are set and the save waits for
     * both reads; All is selected so the read covers every section.
     */
    private void saveconfigActionPerformed(ActionEvent evt) {
        do_save_config = true;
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
     * Toggles the analyzer. It either starts satcp on a new thread for the current IP, or stops it
     * and waits for the thread to end.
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

    /**
     * Toggles, then retunes, so a newly started analyzer receives the model and centre frequency.
     */
    private void enable_sweepActionPerformed(ActionEvent evt) {
        check_enable_sweep();
        update_frequency();
    }

    private void center_freq_comboActionPerformed(ActionEvent evt) {
        update_frequency();
    }

    /**
     * Passes the model before the centre frequency. Typed text that is not a number only prints a
     * stack trace.
     */
    public void update_frequency() {
        try {
            float freq = Float.parseFloat((String) center_freq_combo.getSelectedItem());
            // apply the analyzer model before tuning
            satcp.setModel(model);
            satcp.setCenterFreq(freq);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new span also resets the RBW, because AUTO depends on the span.
     */
    private void span_mhz_comboActionPerformed(ActionEvent evt) {
        float span = Float.parseFloat((String) span_mhz_combo.getSelectedItem());
        satcp.setSpan(span);
        satcp.setRBW(getAutoRBW(span));
    }

    /**
     * Gain steps 1 to 3 for the three reference levels.
     */
    private void reference_comboActionPerformed(ActionEvent evt) {
        satcp.setGain(reference_combo.getSelectedIndex() + 1);
    }

    /**
     * Averages 2 to the power of the index: OFF gives 1 and index 3 gives 8.
     */
    private void trace_avg_comboActionPerformed(ActionEvent evt) {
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

    /**
     * Typed values are parsed as floats; text that is not a number throws out of this handler.
     */
    private void sa_extern_attenActionPerformed(ActionEvent evt) {
        float atten = Float.parseFloat((String) sa_extern_atten.getSelectedItem());
        satcp.setExternAtten(atten);
    }

    /**
     * AUTO picks from the span in MHz: above 15 gives 83, above 8 gives 50, above 7 gives 25,
     * above 2 gives 12.5, above 0.2 gives 6.25, and anything else 3.5, so a span of 5 gives 12.5.
     * Indexes 1 to 8 return the value shown in their row, and the blank last row gives 12.5.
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
                } else if (span > 0.2f) {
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

    /**
     * Writes the marker frequency with five decimals into the editable combo, which fires its
     * action handler and so retunes, then moves the marker.
     */
    private void marker_to_cfActionPerformed(ActionEvent evt) {
        center_freq_combo.setSelectedItem(String.format("%3.5f", satcp.getAPanel().getMarkerFreq()));
        satcp.getAPanel().markerToCF();
    }

    private void mkr_to_peakActionPerformed(ActionEvent evt) {
    }

    /**
     * Clears the stored results and shows the selected unit's statistics, or empty statistics when
     * there are none.
     */
    private void diag_clear_resultsActionPerformed(ActionEvent evt) {
        if( dau != null){
            dau.clearResults();
        }
        dr_avg_rssi.setText("");
        if (diag_unit_jlist.getSelectedIndex() < 0) {
            diag_unit_jlist.setSelectedIndex(0);
        }
        if (dau == null || (ds = dau.getDiagStats((String) diag_unit_jlist.getSelectedValue())) == null) {
            ds = new diag_stats("");
        }
        ds.rssi_count = 0.0f;
        updateDiagStatPanel(ds);
    }

    /**
     * Shows the unit dialog, creating it first if needed.
     */
    private void diag_add_unitsActionPerformed(ActionEvent evt) {
        if (dau == null) {
            dau = new DiagAddUnits(this, this.diag_unit_jlist, false);
        }
        dau.setVisible(true);
    }

    /**
     * Empties the unit list, so the next cycle tests the selected row first.
     */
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

    /**
     * Shows the selected unit's statistics once the selection settles; with no selection, row 0 is
     * selected first.
     */
    private void diag_unit_jlistValueChanged(ListSelectionEvent evt) {
        try {
            diag_unit_jlist.ensureIndexIsVisible(diag_unit_jlist.getSelectedIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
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
     * Leaving Diagnostics stops the tests and, if they were running, requests a reset. Leaving
     * Advanced Configuration stops monitoring. Opening 192 Compatibility requests a settings read.
     */
    private void jTabbedPane1StateChanged(ChangeEvent evt) {
        JTabbedPane sourceTabbedPane = (JTabbedPane) evt.getSource();
        int index = sourceTabbedPane.getSelectedIndex();
        String tabname = sourceTabbedPane.getTitleAt(index);

        System.out.println("Tab changed to: " + tabname);

        if (!tabname.equals("Diagnostics")) {
            if (do_diagnostics && previous_tabname.equals("Diagnostics")) {
                do_send_reset = true;
            }
            start_diags.setSelected(false);
            do_diagnostics = false;
            start_diags.setText("Start Tests");
            diag_unit_jlist.setEnabled(true);
            first_diag_run = false;
        }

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
     * Shows the warning while the address is not a whole number.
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
     * Sends a block of setting lines along the current route and blocks until the reply or a
     * timeout. Returns 1 when the reply contains processed, resetting or scheduled, and 0
     * otherwise, including a null reply.
     */
    public int write_general_config(String new_config) {
        int ret = 0; // failure

        try {
            if (bcmd == null) {
                bcmd = new udp_bcmd();
            }
            updateRemoteRoute();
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
                // happens once. For the local unit the address field is first switched to the
                // configured ip_addr so the follow-up read targets the unit's new address; a remote
                // unit is still reached through the local one. The 7 s sleep blocks this thread
                // while the unit reboots.
                if (do_read_config_back) {
                    do_read_config_back = false;
                    setStatus("waiting for modem to re-boot before verification");
                    if (!remote_rb.isSelected()) {
                        ipaddr_tf.setText(cfg_get("ip_addr"));
                    }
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
     * Builds the wizard write text from the config map in its stored order, one "name value" line
     * per setting, skipping version, blversion and s/n. MURS mode and channel are first refreshed
     * from the MURS tab, so the map also keeps the new values.
     */
    public String getCurrentEasyConfig() {
        String new_config = "";
        Set set = config.entrySet();
        Iterator i = set.iterator();

        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            switch ((String) e.getKey()) {
                case "murs_mode":
                    if (murs_mode_on.isSelected()) {
                        // MURS on sends "murs on". Off sends "murs off" and the channel as mch 1
                        // to 5 for rows 0 to 4. The murs_mode line itself still follows.
                        e.setValue("on");
                        new_config = new_config.concat("murs on\n");
                    } else {
                        e.setValue("off");
                        new_config = new_config.concat("murs off\n");
                        new_config = new_config.concat(String.format("mch %d\n", (1 + murs_channel.getSelectedIndex())));
                    }
                    break;
                case "murs_chan":
                    e.setValue(String.format("%d", 1 + murs_channel.getSelectedIndex()));
                    break;
                case "blversion":    // these should not be sent back
                case "version":
                case "s/n":
                    continue;
                default:
                    break;
            };
            new_config = new_config.concat((String) e.getKey() + " " + (String) e.getValue() + "\n");
        }
        return new_config;
    }

  /**
   * Builds the advanced write text from the rows in general_panel. In each row the last non-empty
   * label names the setting, and the next text field, combo or checkbox gives its value: a combo
   * sends min plus its index and a checkbox 1 or 0. Any exception ends the walk and returns what
   * has been built so far.
   */
  public String getCurrentConfig() {
    String new_config = "";
    try {
      String parm_name = "";
      Component[] comps = general_panel.getComponents();
      String name = null;
      String value = null;

      for (Component comp : comps) {
        JPanel jp = (JPanel) comp;
        Component[] kids1 = jp.getComponents();

        for (Component comp2 : kids1) {
          Object item = comp2;

          if (item instanceof JLabel) {
            int len = ( (JLabel) item).getText().trim().length();
            if (len > 0) {
              name = ( (JLabel) item).getText().trim();
            }
            parm_name = ( (JLabel) item).getText().trim();
          } else {
            if (item instanceof JTextField) {
              value = ( (JTextField) item).getText();
            } else {
              if (item instanceof JComboBox) {
                // combo index is relative to the parameter's minimum value
                value = "" + ( ( (Integer) minvals_ht.get(parm_name)).intValue() +
                              ( (JComboBox) item).getSelectedIndex());
              } else {
                if (item instanceof JCheckBox) {
                  boolean b = ( (JCheckBox) item).isSelected();
                  int val = 0;
                  if (b) {
                    val = 1;
                  }
                  value = "" + val;
                }
              }
            }
          }

          if ( (name != null) && (value != null)) {
            new_config = new_config + name + " " + value + "\n";
            System.out.println(name + " " + value);
            name = null;
            value = null;
          }
        }
      }
    }
    catch (Exception e) {
    }
    return new_config;
  }

  /**
   * Reads the list view rows back into route_table and append_table. Each label decides where the
   * next field's number goes: "Route Entry NN" selects route row NN − 1, "Repeater N" its column N
   * − 1, and the append labels select columns 0 to 4 of row NN − 1. Labels are tested longer text
   * first, because "Route" and "Group RF Destination" occur inside other labels.
   */
  public void getRouteAppendTablesBinary() {

    try {
      Component[] comps = new Component[pnl_route.getComponents().length + pnl_append.getComponents().length];
      int i = 0;

      for (Component comp : pnl_route.getComponents()) {
        comps[i++] = comp;
      }
      for (Component comp : pnl_append.getComponents()) {
        comps[i++] = comp;
      }
      if (comps != null) {
        for (Component comp : comps) {

          if (comp instanceof JPanel) {
            JPanel jp = (JPanel) comp;
            Component[] kids1 = jp.getComponents();

            boolean do_repeater = false;
            boolean do_start = false;
            boolean do_end = false;
            boolean do_third = false;
            boolean do_encr = false;
            boolean do_dest = false;
            boolean do_append_routen = false;
            int route_number = 0;
            int append_number = 0;
            int repeater_number = 0;

            for (Component comp2 : kids1) {
              Object item = comp2;

              if (item instanceof JLabel) {
                int len = ( (JLabel) item).getText().trim().length();
                if (len > 0) {
                  String label = ( (JLabel) item).getText().trim();
                  if (label.contains("Route Entry")) {
                    StringTokenizer st = new StringTokenizer(label, " ");
                    if (st.countTokens() >= 3) {
                      st.nextToken();
                      st.nextToken();
                      route_number = Integer.valueOf(st.nextToken()).intValue() - 1;
                    }
                  } else {
                    if (label.contains("Route")) {
                      do_append_routen = true;
                    } else {
                      if (label.contains("Append Entry")) {
                        StringTokenizer st = new StringTokenizer(label, " ");
                        if (st.countTokens() >= 3) {
                          st.nextToken();
                          st.nextToken();
                          append_number = Integer.valueOf(st.nextToken()).intValue() - 1;
                        }
                      } else {
                        if (label.contains("Repeater")) {
                          StringTokenizer st = new StringTokenizer(label, " ");
                          if (st.countTokens() >= 2) {
                            st.nextToken();
                            repeater_number = Integer.valueOf(st.nextToken()).intValue();
                            do_repeater = true;
                          }
                        } else {
                          if (label.contains("Start")) {
                            do_start = true;
                          } else {
                            if (label.contains("End")) {
                              do_end = true;
                            } else {
                              if (label.contains("Use Group RF Destination")) {
                                do_encr = true;
                              } else {
                                if (label.contains("3rd Oct")) {
                                  do_third = true;
                                } else {
                                  if (label.contains("Group RF Destination")) {
                                    do_dest = true;
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }

              } else {
                if (item instanceof JTextField) {

                  String tf = ( (JTextField) item).getText().trim();

                  // For example, "Route Entry 05" followed by "Repeater 2" with the value 7 sets
                  // route_table[4][1] to 7.
                  if (do_repeater) {
                    do_repeater = false;
                    //repeater_number is the pos in route_table
                    //route_number is the row
                    switch (repeater_number) {
                      case 1:
                        route_table[route_number][0] = Integer.valueOf(tf).intValue();
                        break;
                      case 2:
                        route_table[route_number][1] = Integer.valueOf(tf).intValue();
                        break;
                      case 3:
                        route_table[route_number][2] = Integer.valueOf(tf).intValue();
                        break;
                      default:
                    }
                  }

                  if (do_append_routen) {
                    do_append_routen = false;
                    append_table[append_number][0] = Integer.valueOf(tf).intValue();
                  }

                  if (do_start) {
                    do_start = false;
                    append_table[append_number][1] = Integer.valueOf(tf).intValue();
                  }

                  if (do_end) {
                    do_end = false;
                    append_table[append_number][2] = Integer.valueOf(tf).intValue();
                  }

                  if (do_third) {
                    do_third = false;
                    append_table[append_number][3] = Integer.valueOf(tf).intValue();
                  }

                  if (do_dest) {
                    do_dest = false;
                    append_table[append_number][4] = Integer.valueOf(tf).intValue();
                  }

                } else {
                  if (item instanceof JCheckBox) {
                    boolean b = ( (JCheckBox) item).isSelected();
                    int val = 0;
                    if (b) {
                      val = 255;
                    }

                    // A checked group box stores 255 in column 3 and an unchecked one 0.
                    if (do_encr) {
                      do_encr = false;
                      append_table[append_number][3] = val;
                    }

                  }
                }
              }
            }
          }
        }
      }

    } catch (NumberFormatException | NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Turns the list view rows into command text: "route N r1 r2 r3" and "append N route start end
   * group dest" lines, with N 1-based as shown. The group column is written as 1 or 0 from the
   * checkbox, or as the 3rd Oct number on sdi "5" units.
   */
  public String getRouteAppendTables() {
    String new_config = "";
    try {
      Component[] comps = new Component[pnl_route.getComponents().length + pnl_append.getComponents().length];
      int i = 0;

      for (Component comp : pnl_route.getComponents()) {
        comps[i++] = comp;
      }
      for (Component comp : pnl_append.getComponents()) {
        comps[i++] = comp;
      }
      if (comps != null) {
        for (Component comp : comps) {

          JPanel jp = (JPanel) comp;
          Component[] kids1 = jp.getComponents();

          boolean do_repeater = false;
          boolean do_start = false;
          boolean do_end = false;
          boolean do_third = false;
          boolean do_encr = false;
          boolean do_dest = false;
          boolean do_append_routen = false;
          int route_number = 0;
          int append_number = 0;
          int repeater_number = 0;

          for (Component comp2 : kids1) {
            Object item = comp2;

            if (item instanceof JLabel) {
              int len = ( (JLabel) item).getText().trim().length();
              if (len > 0) {
                String label = ( (JLabel) item).getText().trim();
                if (label.contains("Route Entry")) {
                  StringTokenizer st = new StringTokenizer(label, " ");
                  if (st.countTokens() >= 3) {
                    st.nextToken();
                    st.nextToken();
                    route_number = Integer.valueOf(st.nextToken()).intValue();
                  }
                } else {
                  if (label.contains("Route")) {
                    do_append_routen = true;
                  } else {
                    if (label.contains("Append Entry")) {
                      StringTokenizer st = new StringTokenizer(label, " ");
                      if (st.countTokens() >= 3) {
                        st.nextToken();
                        st.nextToken();
                        append_number = Integer.valueOf(st.nextToken()).intValue();
                      }
                    } else {
                      if (label.contains("Repeater")) {
                        StringTokenizer st = new StringTokenizer(label, " ");
                        if (st.countTokens() >= 2) {
                          st.nextToken();
                          repeater_number = Integer.valueOf(st.nextToken()).intValue();
                          do_repeater = true;
                        }
                      } else {
                        if (label.contains("Start")) {
                          do_start = true;
                        } else {
                          if (label.contains("End")) {
                            do_end = true;
                          } else {
                            if (label.contains("Use Group RF Destination")) {
                              do_encr = true;
                            } else {
                              if (label.contains("3rd")) {
                                do_third = true;
                              } else {
                                if (label.contains("Group RF Destination")) {
                                  do_dest = true;
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }

            } else {
              if (item instanceof JTextField) {

                String tf = ( (JTextField) item).getText().trim();

                // Repeater 1 starts a route line and Repeater 3 ends it, which depends on the
                // field order of getRoutePanel.
                if (do_repeater) {
                  do_repeater = false;
                  if (repeater_number == 1) {
                    new_config = new_config.concat("route " + route_number + " " + tf + " ");
                  }
                  if (repeater_number == 2) {
                    new_config = new_config.concat(tf + " ");
                  }
                  if (repeater_number == 3) {
                    new_config = new_config.concat(tf + "\n");
                  }
                }

                if (do_append_routen) {
                  do_append_routen = false;
                  new_config = new_config.concat("append " + append_number + " " + tf + " ");
                }

                if (do_start) {
                  do_start = false;
                  new_config = new_config.concat(tf + " ");
                }

                if (do_end) {
                  do_end = false;
                  new_config = new_config.concat(tf + " ");
                }

                if (do_third) {
                  do_third = false;
                  new_config = new_config.concat(tf + " ");
                }

                if (do_dest) {
                  do_dest = false;
                  new_config = new_config.concat(tf + "\n");
                }

              } else {
                if (item instanceof JCheckBox) {
                  boolean b = ( (JCheckBox) item).isSelected();
                  int val = 0;
                  if (b) {
                    val = 1;
                  }

                  if (do_encr) {
                    do_encr = false;
                    new_config = new_config.concat(val + " ");
                  }

                }
              }
            }
          }
        }
      }

    } catch (NumberFormatException | NullPointerException e) {
      e.printStackTrace();
    }
    return new_config;
  }

  /**
   * Sends both tables in binary to the local or routed unit. Unless from_file is set, the tables
   * are first taken from the selected view, either a wizard panel or the list rows. Returns 1 when
   * the reply contains the ok marker; reboot then requests a reset, and show_dialogs reports the
   * outcome.
   */
  public int write_route_append_config(boolean show_dialogs,
                                       boolean from_file,
                                       boolean reboot) {

    int ret = 0;
    try {
      String command = "ext_rt_app_w0064";
      String cmd_str = "";

      if (!from_file) {
        if (rb_route_view_wizzard.isSelected()) {
          if (cfg_get("sdi").equals("5")) {
            if ( (eth_bpanel.get_appends() != null) &&
                (eth_bpanel.get_routes() != null)) {
              append_table = eth_bpanel.get_appends();
              route_table = eth_bpanel.get_routes();
              route_append_panel.setTables(route_table, append_table);
              build_route_append_panel(false);
            }

          } else {
            if ( (route_append_panel.get_appends() != null) &&
                (route_append_panel.get_routes() != null)) {
              append_table = route_append_panel.get_appends();
              route_table = route_append_panel.get_routes();
              eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());
              build_route_append_panel(false);
            }
          }
        } else {
          getRouteAppendTablesBinary();
        }

        update_routing_panels();
      }

      if (bcmd == null) {
        bcmd = new udp_bcmd();
      }

      updateRemoteRoute();

      // table layout: route entries (3 bytes each), append entries (4 bytes each),
      // then the RF destination of each append entry
      byte[] table_data = new byte[512];
      int offset = 0;
      for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
        table_data[offset++] = (byte) route_table[i][0];
        table_data[offset++] = (byte) route_table[i][1];
        table_data[offset++] = (byte) route_table[i][2];
      }

      for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
        table_data[offset++] = (byte) append_table[i][0];
        table_data[offset++] = (byte) append_table[i][1];
        table_data[offset++] = (byte) append_table[i][2];
        table_data[offset++] = (byte) append_table[i][3];
      }

      for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
        table_data[offset++] = (byte) append_table[i][4];
      }

      // 100 ms pause before the request, as in the table read.
      Thread.sleep(100);

      if (remote_rb.isSelected()) {
        String use_route = "1";
        if (!use_stored_route.isSelected()) {
          use_route = "0";
        }

        cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 +
            "," + remote + "," + command;

        setStatus("sending tables to remote unit...waiting for response");
      } else {
        setStatus("sending tables to local unit...waiting for response");

        cmd_str = command;
      }

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      String response = "";
      try {
        cancel_command.setEnabled(true);
        response = ucmd.send_command_set_bytes(ipaddr_tf.getText(), "12",
                                               cmd_str, RETRIES, 10,
                                               table_data);
      }
      catch (Exception ex) {

      }

      setCursor(Cursor.getDefaultCursor());

      if ( (response != null) && (response.length() > 0)) {

        if (response.contains("ext_rt_app_w64_ok")) { //packet sent
          setStatus("wrote route/append tables ok.");
          ret = 1;
          if (reboot) {
            do_send_reset = true;
          }

          if (show_dialogs) {
            JOptionPane.showMessageDialog(parent,
                                          "Table update was sent ok",
                                          "Update Configuration Confirmation now resetting radio",
                                          JOptionPane.INFORMATION_MESSAGE);
          }

        } else { //cmd status returned
          setStatus("error writing tables");

          if (show_dialogs) {
            JOptionPane.showMessageDialog(parent,
                                          "could not confirm table update",
                                          "Update Configuration Warning",
                                          JOptionPane.WARNING_MESSAGE);
          }
        } //if packet sent

      } else { //if response exists
        setStatus("error writing tables");

        if (show_dialogs) {
          JOptionPane.showMessageDialog(parent,
                                        "could not confirm table update",
                                        "Update Configuration Warning",
                                        JOptionPane.WARNING_MESSAGE);
        }
      } //if response exists

    }
    catch (NullPointerException npe) {
      ret = 0;
    }
    catch (HeadlessException he) {
      ret = 0;
    }
    catch (InterruptedException ie) {
      ret = 0;
    }

    return ret;
  }

  /**
   * Enables Abort Update each time it is asked, and reports whether Abort was pressed.
   */
  public boolean isFirmwareAbort() {
    firmware_abort.setEnabled(true);
    return is_firmware_abort;

  }

  public void setStatus(String status) {
    status_lb.setText("Status: " + status);
    status_clear_timeout = 30;
  }

  /**
   * Appends to the training log and asks the timer to scroll it to the end.
   */
  public void LOGTRAINING(String str) {
    jTextArea3.append(str + "\r\n");
    do_scroll3 = true;
  }

  public void LOGDIAG(String str) {
    System.out.println(str);
  }

  /**
   * Saves the analyzer display as a JPEG: the panel is painted into an RGB image of its current
   * size and written to the chosen file.
   */
  private void saveSnapshot(ActionEvent evt) {
    try {
      JFileChooser fd_save = new JFileChooser();
      int returnval = fd_save.showSaveDialog(this);
      if (returnval == JFileChooser.APPROVE_OPTION) {
        try { //save image
          ss_bufImage = new BufferedImage(apanel.getSize().width, apanel.
                                          getSize().height, BufferedImage.TYPE_INT_RGB);
          ss_g = ss_bufImage.getGraphics();
          try {
            satcp.getAPanel().paint(ss_g);
          }
          catch (Exception e) {
            e.printStackTrace();
          }

          File imageFile = fd_save.getSelectedFile();
          imageFile.createNewFile();
          ImageIO.write(ss_bufImage, "jpeg", imageFile);
        }
        catch (IOException | NullPointerException e) {
          e.printStackTrace();
        }
      }
    }
    catch (HeadlessException | NullPointerException e) {
      e.printStackTrace();
    }
  }

  private void murs_mode_onActionPerformed(ActionEvent evt) {
    murs_lab1.setVisible(true);
    murs_lab2.setVisible(true);
    murs_lab3.setVisible(true);
    murs_lab4.setVisible(true);
  }

  private void murs_mode_offActionPerformed(ActionEvent evt) {
    murs_lab1.setVisible(false);
    murs_lab2.setVisible(false);
    murs_lab3.setVisible(false);
    murs_lab4.setVisible(false);
  }

  /**
   * Writes the wizard settings, including the MURS choices, and requests a read-back to verify
   * them.
   */
  private void update_mursActionPerformed(ActionEvent evt) {
    do_easy_write_config = true;
    do_read_config_back = true;
  }

  private void firmware_abortActionPerformed(ActionEvent evt) {
    is_firmware_abort = true;
  }

  /**
   * Cancel stops the training loops and aborts the current udp_command. Dropping the object makes
   * the next request create a new one.
   */
  private void cancel_commandActionPerformed(ActionEvent evt) {
    do_abort = true;

    try {
      ucmd.abort();
      ucmd = null;
    } catch (Exception e) {

    }
  }

  /**
   * Before the wizard view is shown, the list rows are saved into the tables, so both wizard
   * panels start from them.
   */
  private void rb_route_view_wizzardActionPerformed(ActionEvent evt) {
    try {
      getRouteAppendTablesBinary();
    }
    catch (Exception ex) {

    }

    eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());
    route_append_panel.setTables(route_table, append_table);
    update_routing_panels();
  }

  /**
   * Switching to the list view takes the wizard's tables and shows only the rows in use;
   * do_edit_tables makes the next table read show every row.
   */
  private void rb_route_view_listActionPerformed(ActionEvent evt) {
    do_edit_tables = true;
    if (cfg_get("sdi").equals("5")) {

      if ( (eth_bpanel.get_appends() != null) &&
          (eth_bpanel.get_routes() != null)) {
        append_table = eth_bpanel.get_appends();
        route_table = eth_bpanel.get_routes();
        route_append_panel.setTables(route_table, append_table);
        build_route_append_panel(false);
      }
    } else {
      if ( (route_append_panel.get_appends() != null) &&
          (eth_bpanel.get_routes() != null)) {
        append_table = route_append_panel.get_appends();
        route_table = route_append_panel.get_routes();
        eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());
        build_route_append_panel(false);
      }
    }
    update_routing_panels();
  }

  /**
   * Requests a bootloader update and selects the tab at index 4.
   */
  private void bootloader_updateActionPerformed(ActionEvent evt) {
    is_firmware_abort = false;

    do_bootloader_update = true;
    do_monitor = false;
    remote_monitoring.setSelected(false);
    jTabbedPane1.setSelectedIndex(4);
  }

    /**
     * Commits the current page before moving back. A failed commit keeps the page and shows its
     * error. Write stays disabled on any page before the last.
     */
    private void wiz_prev()
    {
        if(wiz_flow.has_prev() == true) {
            StringBuilder err_msg = new StringBuilder();

            eConfig curr = wiz_flow.curr();
            if (curr.config_commit(err_msg) == false) {
                setStatus("ERROR: " + err_msg.toString());
            } else {
                setStatus("");
                curr.setVisible(false);
                pnl_wizard.removeAll();

                wiz_flow.prev();
                curr = wiz_flow.curr();
                Rectangle r = pnl_wizard.getBounds();
                curr.setBounds(0,0,r.width, r.height);
                btn_next.setEnabled(wiz_flow.has_next(true));
                pnl_wizard.add(curr);
                curr.config_acquire();
                curr.setVisible(true);
                pnl_wizard.validate();
            }
        }
        btn_write_config.setEnabled(false);
        btn_back.setEnabled(wiz_flow.has_prev());
    }
    /**
     * Commits the current page before moving on; Write is enabled once the new page is the last
     * one.
     */
    private void wiz_next()
    {
        if(wiz_flow.has_next(true) == true) {
            StringBuilder err_msg = new StringBuilder();

            eConfig curr = wiz_flow.curr();
            if (curr.config_commit(err_msg) == false) {
                setStatus("ERROR: " + err_msg.toString());
            } else {
                setStatus("");
                curr.setVisible(false);
                pnl_wizard.removeAll();

                wiz_flow.next(true);
                curr = wiz_flow.curr();
                Rectangle r = pnl_wizard.getBounds();
                curr.setBounds(0,0,r.width, r.height);
                btn_next.setEnabled(wiz_flow.has_next(true));
                pnl_wizard.add(curr);
                curr.config_acquire();
                curr.setVisible(true);
                if(wiz_flow.has_next(true) == false) {
                    btn_write_config.setEnabled(true); //last one here, we can write to unit.
                }
                pnl_wizard.validate();
            }
            btn_back.setEnabled(wiz_flow.has_prev());
        }
    }


    private void btn_backActionPerformed(ActionEvent evt)
    {
        wiz_prev();
    }

    private void btn_nextActionPerformed(ActionEvent evt)
    {
        wiz_next();
    }

    /**
     * Requests a fresh easy read, which also restarts the wizard.
     */
    private void btn_read_configActionPerformed(ActionEvent evt)
    {
        setStatus("");
        do_easy_read_config = true;
    }

    /**
     * Commits the current page, then requests the write and the read-back.
     */
    private void btn_write_configActionPerformed(ActionEvent evt) {

        StringBuilder err_msg = new StringBuilder();

        eConfig curr = wiz_flow.curr();
        if (curr.config_commit(err_msg) == false) {
            setStatus("ERROR: " + err_msg.toString());
        } else {
            setStatus("");
            do_easy_write_config = true;
            do_read_config_back = true;
        }
    }
    /**
     * Writes the diagnostics label texts to a chosen file, replacing any existing file.
     */
    private void diag_save_resultsActionPerformed(ActionEvent evt)
    {
        String results = "";
        results = results + dr_iterations.getText() + "\n";
        results = results + dr_conn_status.getText() + "\n";
        results = results + dr_unit_id.getText() + "\n";
        results = results + dr_short_tx.getText() + "\n";
        results = results + dr_short_acks.getText() + "\n";
        results = results + dr_connect_count1.getText() + "\n";
        results = results + dr_avg_rssi.getText() + "\n";
        results = results + dr_crc_errors.getText() + "\n";

        int rc = fc_diag_save_results.showSaveDialog(null);
        if (rc == JFileChooser.APPROVE_OPTION) {
            try{
                File f = fc_diag_save_results.getSelectedFile();
                if(f.exists()) {
                    f.delete();
                }
                f.createNewFile();

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(results.getBytes("UTF-8"));
                fos.close();
            }catch(Exception e) {
                setStatus("Failed to save results");
                return;
            }
            setStatus("Results saved.");
        }
    }

    /**
     * Shows in the inner tabs either the wizard panel for the unit's sdi type, rewound to its
     * start, or the Route and Append lists.
     */
    public void update_routing_panels()
    {
        //current panel removed from tabs
        jTabbedPane2.remove(gp1);
        jTabbedPane2.remove(gp2);
        jTabbedPane2.remove(eth_bpanel);
        jTabbedPane2.remove(route_append_panel);

        if(rb_route_view_wizzard.isSelected()) {

            if(cfg_get("sdi").equals("5")) {
                jTabbedPane2.addTab("Route Wizard", eth_bpanel);
                eth_bpanel.rewind();
            }else{
                jTabbedPane2.addTab("Route Wizard", route_append_panel);
                route_append_panel.rewind();
            }
            repaint();
        }else{
            jTabbedPane2.addTab("Route", gp1);
            jTabbedPane2.addTab("Append", gp2);
            repaint();
        }
    }

    /**
     * Splits a configuration file. It clears the tables, fills them from route and append lines,
     * drops zerotables lines, and returns every other non-empty line trimmed. Commas count as
     * spaces, so "append 3 2,10,20,0,5" fills row 2 with route 2, start 10, end 20, group 0 and
     * destination 5.
     */
    private String parseConfigRouteAppend(String config)
    {
        String response = "";

        if(config != null) {

            clear_route_append_tables();

            config += " \n";
            StringTokenizer st = new StringTokenizer(config,"\n");

            while(st.hasMoreTokens()) {

                String st1 = st.nextToken().trim();
                if(st1.startsWith("route") || st1.startsWith("append")) {
                    if(st1.startsWith("append")) {

                        st1 = st1.replace(","," ");
                        // Double spaces are collapsed once; StringTokenizer skips any further
                        // repeats anyway.
                        st1 = st1.replace("  "," ");
                        StringTokenizer st2 = new StringTokenizer(st1," ");
                        st2.nextToken(); //append
                        int append_number = Integer.valueOf(st2.nextToken()) - 1;
                        int route_number = Integer.valueOf(st2.nextToken());
                        int start = Integer.valueOf(st2.nextToken());
                        int end = Integer.valueOf(st2.nextToken());
                        int use_dest = Integer.valueOf(st2.nextToken());
                        int dest = Integer.valueOf(st2.nextToken());

                        append_table[append_number][0] = route_number;
                        append_table[append_number][1] = start;
                        append_table[append_number][2] = end;
                        append_table[append_number][3] = use_dest;
                        append_table[append_number][4] = dest;
                    }

                    // "route N r1 r2 r3" fills row N − 1.
                    if(st1.startsWith("route")) {
                        st1 = st1.replace(","," ");
                        st1 = st1.replace("  "," ");
                        StringTokenizer st2 = new StringTokenizer(st1," ");
                        st2.nextToken(); //route
                        int route_number = Integer.valueOf(st2.nextToken()) - 1;
                        int r1 = Integer.valueOf(st2.nextToken());
                        int r2 = Integer.valueOf(st2.nextToken());
                        int r3 = Integer.valueOf(st2.nextToken());

                        route_table[route_number][0] = r1;
                        route_table[route_number][1] = r2;
                        route_table[route_number][2] = r3;
                    }

                }else if(st1.startsWith("zerotables")) {
                    // zerotables lines are dropped from the response
                }else if(st1.length() > 0) {
                    response = response.concat(st1 + "\n");
                }
            }
        }
        response = response.trim();
        System.out.print("parsed:" + response + ":");
        return response;
    }
}//class
