package pelvenex;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Configuration frame for a radio unit. Many event handlers here only set do_* request flags
 * instead of doing the work directly.
 */
public class configFrame extends JFrame {
  private boolean do_abort = false;
  // class variables for the snapshot handling
  private BufferedImage ss_bufImage;
  private Graphics ss_g;
  private final eth_bridge_panel eth_bpanel;
  private final route_append_panel route_append_panel;
  /**
   * Must match the 512-byte table buffer in write_route_append_config and the row count of
   * route_table and append_table, which are indexed 0..ROUTE_APPEND_MAX-1.
   */
  private int ROUTE_APPEND_MAX = 64;
  private configFrame parent;
  private int RETRIES = 6;
  private int status_clear_timeout = 0;
  private AnalyzerPanel apanel;
  private SAnalyzerTCP satcp;
  private udp_command ucmd;
  private udp_bcmd bcmd;
  private boolean do_read_config_back = false;
  private boolean do_easy_write_config = false;
  private boolean do_scroll3 = false;
  private boolean do_edit_tables = false;
  private boolean do_monitor = false;
  private boolean do_bootloader_update = false;
  private boolean do_send_reset = false;
  private final Hashtable minvals_ht;
  private boolean is_firmware_abort = false;
  private String rep1;
  private String rep2;
  private String rep3;
  private String remote;
  /**
   * Columns 0 to 2 hold repeaters 1 to 3; the row is the entry number shown in the label minus
   * one.
   */
  private int[][] route_table;
  /**
   * Columns are 0 route, 1 start, 2 end, 3 third octet (or the 255/0 group flag, whichever field
   * comes later), 4 group RF destination.
   */
  private int[][] append_table;
  private JButton cancel_command;
  private JButton firmware_abort;
  private JPanel general_panel;
  private JTextField ipaddr_tf;
  private JTabbedPane jTabbedPane1;
  private JTextArea jTextArea3;
  private JLabel murs_lab1;
  private JLabel murs_lab2;
  private JLabel murs_lab3;
  private JLabel murs_lab4;
  private JPanel pnl_append;
  private JPanel pnl_route;
  public JRadioButton rb_route_view_wizzard;
  private JToggleButton remote_monitoring;
  private JRadioButton remote_rb;
  private JLabel status_lb;
  private JCheckBox use_stored_route;

  /**
   * Builds "name value" lines from label and field pairs. A value seen before any non-empty label
   * is kept and paired with the next one. Any exception ends the scan, and the lines built so far
   * are returned.
   */
  public String getCurrentConfig() {
    String new_config = "";
    try {
      String parm_name = "";
      Component[] comps = general_panel.getComponents();
      String name = null;
      String value = null;

      for (Component comp : comps) {
        // Every child of general_panel is cast to JPanel; any other child throws, which ends the
        // scan.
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
   * Parses the list view fields into route_table and append_table. Within each panel, a label sets
   * a flag and the next text field or checkbox fills the matching cell; every flag is cleared
   * after one use. A non-numeric field stops the whole parse, but rows already filled stay
   * changed.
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
            // Reset for every panel, so each panel must carry its own entry label before its
            // fields, or its values land in row 0.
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
                      // Labels are 1-based, so "Route Entry 1" becomes row 0. An entry number of 0
                      // or above ROUTE_APPEND_MAX gives an out-of-range row, which is not caught.
                      route_number = Integer.valueOf(st.nextToken()).intValue() - 1;
                    }
                  } else {
                    // Tested after "Route Entry" because every route entry header also contains
                    // "Route"; this branch only catches the route field of an append entry.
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
                                  // "Group RF Destination" is also a substring of "Use Group RF
                                  // Destination", so that label must be tested first, or the
                                  // checkbox label would be taken as the destination field.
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
                      // Sent in binary as 255 for true, unlike the 1/0 used in the text form by
                      // getRouteAppendTables.
                      val = 255;
                    }

                    if (do_encr) {
                      do_encr = false;
                      // Shares column 3 with the third octet field; whichever of the two comes
                      // later in the panel wins.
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
   * Text form of the same fields, e.g. "route 3 10 11 12" or "append 2 <route> <start> <end> ...".
   * Entry numbers stay 1-based here, and values are written in the order the components appear. On
   * a parse error, the text built so far is returned.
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

                if (do_repeater) {
                  do_repeater = false;
                  if (repeater_number == 1) {
                    // Repeater 1 opens the line and repeater 3 ends it, so the three fields must
                    // appear in that order.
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
   * Returns 1 only when the unit answers with the ok string, and 0 otherwise, including on failure
   * to send.
   */
  public int write_route_append_config(boolean show_dialogs,
                                       boolean from_file,
                                       boolean reboot) {

    int ret = 0;
    try {
      String command = "ext_rt_app_w0064";
      String cmd_str = "";

      // When loading from a file, the tables are already set, so the view is not read.
      if (!from_file) {
        if (rb_route_view_wizzard.isSelected()) {
          // With sdi 5, the Ethernet bridge panel is the source and the route/append panel is
          // synced from it; otherwise the reverse.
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
        // The byte cast keeps only the low 8 bits, so values above 255 wrap; for example 256 is
        // sent as 0 and 255 as the bits 0xFF.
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

      Thread.sleep(100);

      if (remote_rb.isSelected()) {
        String use_route = "1";
        if (!use_stored_route.isSelected()) {
          use_route = "0";
        }

        // Remote frame: the use-stored-route flag (1/0), three repeaters and the remote unit, then
        // the command, all comma-separated.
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
        // Any exception, including a null ucmd after a cancel, leaves response empty, so the error
        // path below is taken.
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
            // Only sets the request flag; nothing here resets the unit.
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

  public boolean isFirmwareAbort() {
    // Polling this also enables the abort button as a side effect.
    firmware_abort.setEnabled(true);
    return is_firmware_abort;

  }

  public void setStatus(String status) {
    status_lb.setText("Status: " + status);
    // Every status update restarts the clear countdown at 30.
    status_clear_timeout = 30;
  }

  public void LOGTRAINING(String str) {
    jTextArea3.append(str + "\r\n");
    do_scroll3 = true;
  }

  public void LOGDIAG(String str) {
    System.out.println(str);
  }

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
            // A paint failure is only logged, so a blank or partial image can still be written.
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

  private void update_mursActionPerformed(ActionEvent evt) {
    // Both flags only request the work; writing the config also asks for it to be read back.
    do_easy_write_config = true;
    do_read_config_back = true;
  }

  private void firmware_abortActionPerformed(ActionEvent evt) {
    is_firmware_abort = true;
  }

  private void cancel_commandActionPerformed(ActionEvent evt) {
    do_abort = true;

    try {
      ucmd.abort();
      // ucmd stays null until it is assigned again, so sends through it fail until then.
      ucmd = null;
    } catch (Exception e) {

    }
  }

  private void rb_route_view_wizzardActionPerformed(ActionEvent evt) {
    try {
      // Parse errors are ignored so the view still switches, using whatever the tables held.
      getRouteAppendTablesBinary();
    }
    catch (Exception ex) {

    }

    eth_bpanel.setTables(route_table, append_table, ipaddr_tf.getText());
    route_append_panel.setTables(route_table, append_table);
    update_routing_panels();
  }

  /**
   * Collects the tables from the active wizard panel and syncs the other panel, as in
   * write_route_append_config.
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

  private void bootloader_updateActionPerformed(ActionEvent evt) {
    // Cleared so that an abort from an earlier update does not stop this one.
    is_firmware_abort = false;

    do_bootloader_update = true;
    // Monitoring is switched off, along with its toggle, before the bootloader update starts.
    do_monitor = false;
    remote_monitoring.setSelected(false);
    jTabbedPane1.setSelectedIndex(4);
  }
}
