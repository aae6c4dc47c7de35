package pelvenex;

import com.seltemex.estFileChooser.estFileChooser;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * The frame's periodic updateTask acts on the do_* request flags, clearing each one as it handles
 * it, and keeps the write buttons in step with have_config, have_route and have_append.
 */
public class configFrame extends JFrame
{
  private boolean do_abort = false;
  private final eth_bridge_panel eth_bpanel;
  private final route_append_panel route_append_panel;
  private final String mode;
  /**
   * Sizes both tables and matches the 64-entry table request and its byte layout.
   */
  private int ROUTE_APPEND_MAX = 64;
  private configFrame parent;
  private int RETRIES = 6, tick = 0, model = 0;
  private String bootloader_info[] = new String[2];
  private String firmware_info[] = new String[2];
  private SAnalyzerTCP satcp;
  private int prev_diag_retries = 0;
  private int sa_model = 0;
  private boolean first_diag_run = true;
  private diag_stats ds;
  private radio_tcp rtcp;
  private udp_command ucmd;
  private udp_bcmd bcmd;
  private boolean do_read_config_back = false;
  private boolean do_easy_read_config = true;
  private boolean do_easy_write_config = false;
  private boolean do_read_config = false;
  private boolean do_scroll = false, do_scroll3 = false;
  private boolean do_read_tables = false;
  private boolean do_edit_tables = false;
  private boolean do_write_tables = false;
  private boolean do_monitor = false;
  private boolean do_connect = false;
  private boolean do_fw_update = false, do_bootloader_update = false;
  private boolean do_send_reset = false;
  private boolean do_write_config = false;
  private boolean do_factory = false;
  private boolean do_diagnostics = false;
  private boolean do_192training = false;
  private boolean do_zerotables = false;
  private boolean do_load_config = false;
  private boolean do_save_config = false;
  private boolean have_config = false, have_route = false, have_append = false;
  private final modbus_monitor mmon;
  private udp_firmware_update fwupdate_195nb, bootloader_195nb;
  private String rep1, rep2, rep3, remote, route;
  private final JTextArea text_area;
  private String current_config;
  /**
   * Rows are entries: route has 3 columns (a–c) and append has 5 (a–e).
   */
  private int route_table[][], append_table[][];
  private progressPanel current_progress_panel;
  /**
   * Keeps names in first-seen order; access is synchronized.
   */
  Map<String,String> config = Collections.synchronizedMap(new LinkedHashMap<String,String>());
  private JButton bootloader_update;
  private JButton cancel_command;
  private JComboBox center_freq_combo;
  private JTextField chsp_tf;
  private JRadioButton compat192_off;
  private JRadioButton compat192_on;
  private JTextField deviation_tf;
  private JTextField diag_bytes_to_send;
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
  private JButton firmware_abort;
  private JButton firmware_update;
  private JPanel fw_upgrade;
  private JPanel general_panel;
  private JScrollPane gp;
  private JTextField ipaddr_tf;
  private JScrollPane jScrollPane1;
  private JScrollPane jScrollPane3;
  private JTabbedPane jTabbedPane1;
  private JTextArea jTextArea1;
  private JTextArea jTextArea3;
  private JComboBox murs_channel;
  private JLabel murs_lab1;
  private JLabel murs_lab2;
  private JLabel murs_lab3;
  private JLabel murs_lab4;
  private JRadioButton murs_mode_off;
  private JRadioButton murs_mode_on;
  private JPanel pnl_192compat;
  private JPanel pnl_advanced;
  private JPanel pnl_analyzer;
  private JPanel pnl_console;
  private JPanel pnl_firmware;
  private JPanel pnl_murs;
  private JPanel pnl_route;
  private JPanel pnl_route_append;
  private JPanel pnl_wiz;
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
  private JTextField remote_addr;
  private JToggleButton remote_monitoring;
  private JRadioButton remote_rb;
  private JComboBox span_mhz_combo;
  private JSplitPane spl_diagnostics;
  private JButton train_192;
  private JLabel train_add_warning;
  private JTextField train_address;
  private JCheckBox use_stored_route;
  private JButton write_config;
  private JButton write_tables;
  
  /**
   * Runs on the timer thread. Only the read-configuration path hands its panel work to
   * invokeLater.
   */
  class updateTask extends TimerTask
  {
    /**
     * Diagnostics cycle through the states 0 (route and connect), 1 (first senddiag), 6 (poll for
     * the ack), then back to 0. The value -1 set on link failure becomes 0 through the increment
     * below.
     */
    int diag_test_state = 0;
    @Override
    public void run() 
    {
      try 
      {      
        // The cancel button stays enabled only while a command is in progress.
        if (ucmd == null || ucmd.is_busy() == false)
        {
          cancel_command.setEnabled(false);
        }
        // sdi "5" makes the bridge panel the source of the tables. Otherwise the route/append
        // panel is the source. The tables are copied into the other panel so both views agree
        // before the write is queued.
        if (cfg_get("sdi").equals("5")) //sdi = 5 is bridge.
        {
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
          sa_model = model;
        }
        // If the selected centre frequency lies outside the band for sa_model, it is reset to that
        // band's preset and the first span. For example, under case 2 a centre of 180 becomes
        // 161.0. A non-numeric combo item throws NumberFormatException and ends the tick.
        switch(sa_model)
        {
          case 1:
          {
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
        // Writing tables needs both tables read; writing the configuration needs have_config.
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
        // Scrolling to the end is deferred to the next tick after text is appended.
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
        if (do_192training == true)
        {
          // The flag is cleared before any work, so one request gives one training run even if
          // that run fails.
          do_192training = false;
          //check if address is a valid address.
          String unit_to_train = train_address.getText().trim();
          boolean address_error = false;
          int address = 0;
          try
          {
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
            // Deviation search: start at 800 and step up by 50 until a connect succeeds, giving
            // start_deviation. Then jump to 4490 and step down by 50 until a connect succeeds
            // below 4000, giving stop_deviation. The midpoint is written to the radio. For
            // example, start 1200 and stop 3000 select 2100.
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
                for (;;)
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
              break;
            }
            while (do_abort == false)
            {
              try
              {
                //now set the correct deviation settings for this setting.
                //first we need to set the remote unit to listen to us specifically.
                String new_config = "";

                // Each probe sends the remote unit conn_retry 0 and retry 0 together with the
                // deviation under test.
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
                remote = st.nextToken();
                // Command layout: [0] IP, [1]–[3] high/mid/low destination, [4] local unit
                // address, [5] config lines, [6] a flag that is "0" here and "3" for the other
                // broadcasts.
                String[] cmd = new String[7];
                cmd[0] = ipaddr_tf.getText();     //destination ip
                cmd[1] = unit_to_train;           //dest address high
                cmd[2] = "0";                     //dest address middle
                cmd[3] = "0";                     //dest address low
                cmd[4] = remote;                  //dest address of local unit
                cmd[5] = new_config;              //new config
                cmd[6] = "0";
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
                  response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), cmd_str, 1, 1);
                  Thread.sleep(400); //provide some delay so the connect may happen.
                }
                catch (Exception e){e.printStackTrace();}
                //now query if the radio is connected or not.
                cmd_str = "isconn";
                response = "";
                try
                {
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
        
                // isconn answers "1" when connected. The first success marks the lower edge and is
                // recorded only while start_deviation is still 0.
                if (response.contains("1") && start_deviation == 0)
                {
                  start_deviation = deviation;
                  // The step at the end of this pass still runs, so the first upper probe is at
                  // 4440, not 4490.
                  deviation = 4490;        
                  //disconnect until the radio reports it is no longer connected
                  response = "";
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
                  stop_deviation = deviation;
                  // Integer division rounds down; for example, 1250 and 3025 give 2137.
                  deviation = ((start_deviation + stop_deviation) / 2);
                  deviation_tf.setText(Integer.toString(deviation));
                  LOGTRAINING("\nfound upper deviation(" + stop_deviation + ")... configuring radio. (" + deviation + ")");
                  //now try to write the deviation to the device
                  cancel_command.setEnabled(true);
                  response = ucmd.send_command(ipaddr_tf.getText(), "1", "deviation " + deviation, 1, 1);
                  if (response == null)
                  {
                    response = "";
                  }
                  LOGTRAINING("\nstart = " + start_deviation + " stop = " + stop_deviation + " selected = " + deviation + ".");
                  // The save is sent only if the device echoed "deviation". A save counts as
                  // confirmed only when the reply contains "scheduled".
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
                  // Training ends by returning from run, which skips tick++ and every request
                  // after this point for this tick.
                  setCursor(Cursor.getDefaultCursor());
                  return;
                }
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
              catch (NullPointerException e)
              {
                LOGTRAINING(e.toString());
                e.printStackTrace();
                setCursor(Cursor.getDefaultCursor());
                // continue skips the range check below, so the next pass reuses the current
                // deviation.
                continue;
              }

              // A search that leaves the 800–4490 range without finding both edges ends here, and
              // the fallback below then writes 2000.
              if (deviation < 800 || deviation > 4490) //we failed to find start and end 800 -> 4490
              {
                break;
              }
            }
            // If either edge was not found, deviation 2000 is written and saved in place of a
            // trained value.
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
        // Diagnostics advance one state on each run where tick is a non-negative multiple of 5.
        // tick is raised by one after this check, so setting tick = 1 makes the next state run
        // four ticks later (at tick 5). Setting tick = 5 makes it run five ticks later (at 10),
        // and so does tick = -5 (at 0).
        if (do_diagnostics == true && tick >= 0 && tick % 5 == 0)
        {
          switch(diag_test_state)
            {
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
                  // With no selection the first unit is chosen. After the first run each pass
                  // moves to the next unit and wraps to index 0 at the end of the list.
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
                    // break leaves the switch with the state still 0, so an empty list is retried
                    // on the next diagnostics tick.
                    break;
                  }
                  // Path text lists up to three repeaters and then the unit, with unused repeaters
                  // set to "0". For example, "12,7" sends "active setcon 12,0,0,7". With five or
                  // more parts no field is set, and remote keeps its previous value.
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
                  new_config = new_config.concat("active setcon " + rep1 + "," + rep2 + "," + rep3 + "," + remote + "\n");
                  System.out.println("new_config:" + new_config);
                  StringTokenizer st2 = new StringTokenizer(ipaddr_tf.getText(), ".");
                  st2.nextToken();
                  st2.nextToken();
                  st2.nextToken();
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
                  // The routing broadcast counts as accepted only if the reply contains
                  // "processed"; either way the connect attempt below still runs.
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
                  // This makes up to 10 isconn polls one second apart. "1" moves on to state 1,
                  // "0" sends connect and counts it in connect_count, and any other reply simply
                  // polls again. If all 10 polls fail, the state stays 0.
                  for (int i = 0; i < 10; i++)
                  {
                    try
                    {
                      cancel_command.setEnabled(true);
                      response = ucmd.send_command_shortdelay(ipaddr_tf.getText(), "isconn", 1, 1);
                    }
                    catch (Exception e){}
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
                // The packet length is clamped to 1–1500 and written back to the field. A
                // non-numeric field throws NumberFormatException, which ends this tick without
                // changing the state.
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
                // From state 1 the machine goes straight to 6, so one iteration is connect, a
                // single senddiag, then the ack poll.
                diag_test_state = 6;
                tick = 1;                   //reset tick to make next occur in a short while.
              }
              break;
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
                // This makes up to 60 getstate polls 50 ms apart. "tx…" means the packet is still
                // sending, "rx" exactly means something arrived that is not an ack, and "acked,…"
                // ends the wait.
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
                      if (did_tx == true && i > 1000)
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
                        did_tx = true;
                        //parse out number of retries.
                        StringTokenizer stack = new StringTokenizer(response, ",");
                        int retries;
                        String link_up = "", ack_pending = "";
                        String latest_local_rssi = null, latest_remote_rssi = null;
                        stack.nextToken();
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
                        // Bytes and acks are counted only in state 6, using the clamped field
                        // value as the packet size.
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
                        // A retry is counted only when the reported count differs from the last
                        // one. For example, replies of 0, 2, 2, 3 add 2 to s_retries.
                        // prev_diag_retries is reset to 0 at every state-0 pass.
                        if (retries > 0 && retries != prev_diag_retries)
                        {
                          prev_diag_retries = retries;
                          //we had at least one retry
                          if (ds != null)
                          {
                            ds.s_retries++;
                          }
                        }
                        // Missing or blank RSSI fields read as 0. A field that does not parse
                        // leaves rssi_count and both instantaneous values unchanged.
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
                        // link_up "0" sets -1, which the increment after the loop turns into 0,
                        // restarting from the connect step.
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
                  if (ds != null)
                  {
                    ds.iterations++;
                  }
                  System.out.println("\n\ncompleted iteration");
                  diag_test_state = 0;//last step, so we are done.
                  tick = -5;  //wait a while before starting over
                }
                else
                {
                  diag_test_state++;//first step was successful, so go to next step.
                }
              }
              break;
                        
              case 3:
              {
                int diagpack_len = Integer.parseInt(diag_bytes_to_send.getText());
                // State 3 uses a floor of 80 bytes instead of 1.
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
            if (ds != null)
              updateDiagStatPanel(ds);
        }
        else
        {
          // The state is reset only when diagnostics are off; on non-firing ticks it is kept.
          if (do_diagnostics == false)
          {
            prev_diag_retries = 0;
            diag_test_state = 0;
          }
        }
        // Runs that return early or throw do not reach this increment.
        tick++;
        if (rtcp != null && rtcp.isConnected() == true)
        {
          // Console replies are appended on a new line and scrolled into view on the next tick.
          String ret = rtcp.check_results().trim();
          if (ret != null && ret.length() > 0)
          {
            jTextArea1.append("\n" + ret);
            do_scroll = true;
            jTextArea1.requestFocus();
          }
        }
        // This chain of else-ifs handles at most one request per run, in this priority order. A
        // monitor poll that fires on a tenth tick therefore holds back every request below it
        // until a later tick. Between polls the chain falls through to those requests.
        if (do_monitor == true && tick % 10 == 0)
        {
          //send the modbus requests and handle the returned results..
          setStatus("modbus send request");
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
          rtcp.handle_command("\r\n");
          do_connect = false;
        }
        else if (do_factory == true)
        {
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
            // rep1–rep3 and remote must be refreshed before the command array is built.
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

            // Only the exact text "processed 1 commands" counts as success. On success the
            // configuration is re-read and modbus monitoring is switched off.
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
          do_zerotables = false;
          if (ucmd == null)
          {
            ucmd = new udp_command();
          }
          updateRemoteRoute();
          String cmd_str = "zerotables";
          String response = "";
          // Remote commands take the prefix cmd,<use_route>,rep1,rep2,rep3,remote, where use_route
          // is "1" when the stored route is ticked. For example: "cmd,1,0,0,0,25,zerotables".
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
            response = ucmd.send_command(ipaddr_tf.getText(), "3", cmd_str, RETRIES, 1);
          }
          catch (Exception e){}
          setCursor(Cursor.getDefaultCursor());
          
          if (response.contains("tables zeroed"))
          {
            setStatus("zeroed tables okay.");
          }
          
          // The local tables are replaced with 64 zeroed rows even when "tables zeroed" was not
          // confirmed.
          route_table = new int[ROUTE_APPEND_MAX][3];
          append_table = new int[ROUTE_APPEND_MAX][5];

          eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());//set the tables...
          route_append_panel.setTables(route_table, append_table);
          build_route_append_panel(rb_route_view_list.isSelected());
        }
        else if (do_send_reset == true)
        {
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
          // The bootloader button's state before the update is remembered so it can be restored
          // afterwards.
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
            // model stays 0 until a configuration read has parsed a "model" entry, so updates are
            // skipped before that.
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
                // The route prefix ends with a comma; the local unit gets an empty prefix.
                String cmd_str = "cmd," + use_route + "," + rep1 + "," + rep2 + "," + rep3 + "," + remote + ",";
                int error = fwupdate_195nb.send_firmware(parent, ipaddr_tf.getText(), cmd_str, current_progress_panel, firmware_info[0], firmware_info[1], "/pelvenex/195nb_main.img", mode, false);
                // A result of 0 from the main firmware update closes this frame. The bootloader
                // update result is not checked.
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
            try
            {
              String new_config = getCurrentConfig();
              // save and then reset are appended after the settings. write_general_config
              // returning 0 is reported as an error.
              new_config = new_config.concat("save\n");
              new_config = new_config.concat("reset\n");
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
            String new_config = getCurrentEasyConfig();
            // A null easy configuration sends nothing; the flag is still cleared below.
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
                // The whole file is read into one array sized from its length.
                byte[] b = new byte[(int) len];
                dis.readFully(b);
                config = new String(b);
              }
              int state = 0;

              // The route/append section is separated from the file text first. The tables are
              // written, and the general settings are sent only if that succeeded.
              config = parseConfigRouteAppend(config);
              setStatus("Sending route/append tables...wait");
              if (write_route_append_config(false, true, false) == 1)
              {
                setStatus("sending configuration and tables ok.");
                Thread.sleep(1500);
                state++;
              }
              if (state == 1)
              {
                if (write_general_config(config) == 1)
                {
                  general_panel.removeAll();
                  general_panel.validate();
                  setStatus("Sent configuration file okay, wait for system reset.");
                  // state reaches 3 only when both the tables and the general settings were sent;
                  // only then is success shown.
                  state++;
                  state++;
                  Thread.sleep(1500);
                }
              }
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
          do_save_config = false;
          String new_config = getCurrentConfig();
          //add route entries from wizard panel
          String route_append = "";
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
          // An empty general configuration writes no file and shows no dialog.
          if (new_config.length() > 0)
          {
            // File layout: zerotables, the settings, the route/append lines, save, reset.
            // Replaying the file clears the tables before re-adding them.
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
                try (fos)
                {
                  // getBytes and the loader's new String(byte[]) both use the default charset.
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
          try
          {
            if (ucmd == null)
            {
              ucmd = new udp_command();
            }
            updateRemoteRoute();
            // With no IP address entered, run returns here without counting the tick.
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
            // The reply is wrapped in CRLF so that the first and last lines tokenize like the
            // others. If send_command failed, current_config is null and the concatenation yields
            // "\r\nnull\r\n", which is 8 characters and fails the length check below as a timeout.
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
                // An old-format line keeps only the first value. For example, "version
                // date_bl_fw_gen = 111, 222, 333" becomes "version = 111".
                if (line.contains("version date_bl_fw_gen") == true) //convert from old to new format
                {
                  String[] s = line.split("= ", 2);
                  v = s[1].replace(",","");
                  StringTokenizer tkn = new StringTokenizer(v, " ");
                  line = "version = " + tkn.nextToken().trim();
                }
                if (line.contains("="))
                {
                  // The split is on " = " with limit 2, so a value may itself contain " = ". A
                  // line containing "=" but not " = " becomes a name with an empty value.
                  String[] s = line.split(" = ", 2);
                  n = s[0];
                  v = "";
                  if (s.length > 1)
                    v = s[1];
                  System.out.println(""+ n + " = \"" + v + "\"");
                  // put replaces the value for a repeated name without changing its position in
                  // the map.
                  config.put(n,v);
                }
              }
              //now parse out entries in the map we care about for this program.
              Set<Map.Entry<String,String>> s = config.entrySet();
              Iterator<Map.Entry<String,String>> itr = s.iterator();
              while(itr.hasNext())
              {
                  // Get entry
                  Map.Entry<String,String> ent = itr.next();

                  // Get name
                  String name = ent.getKey();

                  // Get value
                  String value = ent.getValue();
                  // This walks every stored entry, including names kept from earlier reads.
                  switch (name) {
                    case "192compat":
                        //set the radio buttons according to the config.
                        compat192_on.setSelected(value.equals("on"));
                        break;
                    case "murs_chan":
                        //select the channel according to the config.
                        switch(value)
                        {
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
                            // The bootloader button is only ever enabled here, at or above this
                            // version value.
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
          wiz_start();    //initialize wizzard setting peice
          //---------- manage the use of the program based on the version. -----------------------
          long version = Long.parseLong(cfg_get("version"));
          // Below this version only the firmware tab stays reachable, and the user is told to
          // update.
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
            if (result == JOptionPane.OK_OPTION){
              jTabbedPane1.setSelectedComponent(pnl_firmware);
            }
          }
        }
        else if (do_read_config == true)
        {
          try
          {
            // The panel is cleared on the event thread, queued ahead of the rebuild below.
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
            // The section comes from the first selected radio button; with none selected it stays
            // " all".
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
              current_config = ucmd.send_command(ipaddr_tf.getText(), "20", cmd_str, RETRIES, 1);
            }
            catch (Exception e) {}
            setCursor(Cursor.getDefaultCursor());
            
            // A failed request leaves current_config null, which throws NullPointerException here;
            // the catch below then clears have_config.
            System.out.println("config size: " + current_config.length());
            System.out.println(current_config);
            setStatus("general configuration retrieved okay.");
            have_config = true;

            if (have_config == true) 
            {
              // The rebuild reads current_config when it runs on the event thread, not when it is
              // queued.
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
                    // The grid has at least 15 rows; for example, a 40-line reply gives 40 rows.
                    int vert_grid = 15;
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
                      // A type suffix is recognised only at the very end of the line and is
                      // stripped from the value.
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
                        // COMBO layout: "value,COMBO min max". For example, "5,COMBO 1 10" gives
                        // value "5", min 1 and max 10.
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
                          do_load_config = false;
                          do_save_config = false;
                          // This return leaves only the Runnable, so rows already added stay in
                          // the panel.
                          return;
                        }
                      }
                      // version, blversion and s/n are shown read-only. model updates the model
                      // without a field, and every other name gets an editable field.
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
                        // The value field is placed just right of the label: x = 5 + 130 = 135,
                        // 180 wide, 23 high.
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
                      if (name.equals("deviation"))
                      {
                        // The deviation text may be a float, and it is truncated; for example,
                        // "1850.0" shows as "1850".
                        float f = Float.parseFloat(value);
                        value = Integer.toString((int) f);
                        deviation_tf.setText(value);
                      }
                      if (name.equals("chspace"))
                      {
                        //setup the channel spacing text field to human readable.
                        switch(value)
                        {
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
                      if (name.equals("192comp"))
                      {
                        //set the compatibility radio buttons and training button.
                        if (value.equals("off"))
                        {
                          compat192_off.setSelected(true);
                          train_192.setEnabled(true);
                        }
                        if (value.equals("on"))
                        {
                          compat192_on.setSelected(true);
                          train_192.setEnabled(false);
                        }
                      }
                    }
                  }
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
          try
          {
            if (ucmd == null)
            {
              ucmd = new udp_command();
            }
            updateRemoteRoute();
            pnl_route.removeAll();
            // The layout has two rows per table entry: 64 × 2 = 128.
            pnl_route.setLayout(new GridLayout(ROUTE_APPEND_MAX * 2, 1));
            pnl_route.validate();
            // The tables are cleared before the request, so a failed or partial read leaves empty
            // tables rather than stale ones.
            clear_route_append_tables(); //clear the tables before each read, so if there is a fail, it is clear
            // The 64 in this request matches ROUTE_APPEND_MAX. Success is recognised only by
            // "ext_rt_app_r64_ok" appearing in the reply.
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
              table_data = ucmd.send_command_get_bytes(ipaddr_tf.getText(), length, cmd_str, RETRIES, 512);
            }
            catch (Exception e) {}
            setCursor(Cursor.getDefaultCursor());
            if (table_data != null)
            {
              response = new String(table_data);
            }
            if (response.length() > 0 && response.contains("ext_rt_app_r64_ok") == true)
            {
              setStatus("Read route/append tables ok.");              
              have_append = true;
              have_route = true;
              //parse table data here...
              int offset = 18;//header is 18 bytes.
              //route table: columns a, b and c of every entry
              for (int i = 0; i < ROUTE_APPEND_MAX; i++)
              {
                // Bytes are Java-signed, so masking with 0xFF keeps each cell in 0–255.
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
                // Column e is forced to 0 in any append entry whose b and c columns are both 0.
                if (append_table[i][1] == 0 && append_table[i][2] == 0)
                {
                  append_table[i][4] = 0;//zero out fields that are 0
                }
              }
              eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());//set the tables...
              route_append_panel.setTables(route_table, append_table);
              // The panel is built in edit mode only when an edit was requested.
              build_route_append_panel(do_edit_tables);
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
              // This return leaves run early, so tick++ below is skipped for this run.
              return;
            }
            //last thing after else if
            have_append = false;
            have_route = false;
            // A missing reply is replaced by a one-byte array, so the timeout message reports len
            // 1 when nothing arrived.
            if (table_data == null)
            {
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
   * Splits "rep1,rep2,rep3,remote" with the unit always last. For example, "3,9,25" gives rep1 3,
   * rep2 9 and remote 25. Without a remote route the address is the fourth IP part; an IP without
   * four parts leaves remote empty.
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
        // Text made only of commas has no tokens, so the trimmed text itself becomes remote.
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
   * RSSI is shown only once at least one reading has been counted. The retries label is always
   * hidden.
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
    dr_short_retries.setVisible(false);
    dr_connect_count1.setText("Connect Count: " + ds.connect_count);
    if (ds.rssi_count > 0)
    {
      // %3.0f rounds to whole numbers; for example, -72.6 shows as "-73".
      dr_avg_rssi.setText(String.format("Local RSSI: %3.0f  Remote RSSI: %3.0f", ds.rssi_local_inst, ds.rssi_remote_inst));
    }
    dr_crc_errors.setText("RX CRC Errors: " + ds.rx_crc_errors);
  }
}
