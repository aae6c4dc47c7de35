/*
 * Swing panel for editing a 64-entry bridge table held in two int arrays. For each entry, routes
 * holds up to three repeater fourth octets, and appends holds a destination fourth octet, a remote
 * third octet and a remote fourth-octet range. setTables gives the panel the arrays and the local
 * dotted address, whose octets fill the address prefix labels. setTables and redraw_panel copy the
 * entry at table_index into the widgets, and copy_update writes the widgets back before Previous,
 * Next and Save act. Any edit enables the save button; pressing it raises a flag read through
 * isDoSaveRoutes. getRouteAppendTables renders both tables as text lines, and did_save_routes
 * lowers the flag again.
 */
package pelvenex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JPanel;

/**
 * Until tables are given the panel paints gray, and every widget sits at a fixed position in an
 * absolute layout.
 */
public class eth_bridge_panel extends JPanel {
    
    /**
     * Number of entries in each table. Rows are indexed 0 to 63 here but shown and emitted as 1 to
     * 64, and setTables allocates this many rows when given no tables.
     */
    private final int ROUTE_APPEND_MAX = 64;

    /**
     * Zero-based index of the entry shown in the fields; every load, store and copy works on this
     * row. Next stops it at 63, while Previous and rewind stop it at 0.
     */
    private int table_index = 0;
    /**
     * One row per entry with up to three repeater fourth octets, 0 meaning none. setTables keeps a
     * repeater only when every earlier one in its row is non-zero, so {0,5,9} becomes {0,0,0}.
     */
    private int[][] routes;
    /**
     * One row per entry. Column 0 is the 1-based entry number when the entry is complete and 0
     * otherwise; columns 1 and 2 are the start and end of the remote fourth-octet range, 3 the
     * remote third octet and 4 the destination fourth octet.
     */
    private int[][] appends;
    /**
     * Local dotted address. It is set to null when it does not split into four parts, and while it
     * is null the fields are not refreshed from the tables.
     */
    private String ip;
    /**
     * Octets of ip as text, used to build the prefix labels. They are null until setTables splits
     * a four-part address, and blank after setTables runs with any argument missing.
     */
    private String oct1;
    private String oct2;
    private String oct3;
    private String oct4;
    /**
     * Raised by the save button and lowered by did_save_routes.
     */
    private boolean do_save_routes = false;   
    
    /**
     * Builds the widgets only; both tables are still null, so paint grays the panel until
     * setTables runs.
     */
    public eth_bridge_panel() {
        initComponents();
    }
    
    /**
     * Renders the tables as CRLF-terminated text: first a route line for each entry with any
     * non-zero repeater, then an append line for each entry whose range start, range end and
     * destination are all non-zero. Both loops index every row, so the tables must be set first.
     * Example: routes[0]={10,0,0} gives "route 1 10 0 0", and appends[2]={3,20,30,5,7} gives
     * "append 3 3 20 30 5 7".
     */
    public String getRouteAppendTables() {
        String tables = "";
        for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
            if (routes[i][0] != 0  || routes[i][1] != 0 || routes[i][2] != 0) {
                tables += String.format("route %d %d %d %d\r\n", i+1, 
                        routes[i][0], routes[i][1], routes[i][2]);
            }
        }
        for (int i = 0; i < ROUTE_APPEND_MAX; i++) {
            // Columns 0 and 3 are not tested here, so an entry whose remote third octet is 0 is
            // still emitted.
            if (appends[i][1] != 0 && appends[i][2] != 0 && appends[i][4] != 0) {
                tables += String.format("append %d %d %d %d %d %d\r\n", i+1, 
                        appends[i][0], appends[i][1], appends[i][2], appends[i][3],
                        appends[i][4]);
            }
        }                     
        return tables;
    }
    
    /**
     * True from a press of the save button until did_save_routes is called.
     */
    public boolean isDoSaveRoutes() {
        return do_save_routes;
    }

    /**
     * Acknowledges a finished save by lowering the flag and disabling the button, which stays off
     * until a field edit, a checkbox or Clear Fields enables it again.
     */
    public void did_save_routes() {
        do_save_routes = false;
        save_routes.setEnabled(false);
    }
          
    /**
     * Returns to entry 1, shows its repeaters and disables saving.
     */
    public void did_read() {
        save_routes.setEnabled(false);
        table_index = 0;
        // the repeaters shown are those of row 0
        if (routes != null && appends != null && ip != null) {
            setTables(routes, appends, ip);
        }
        // Runs even when the tables or the address are missing, so the label and repeater
        // visibility still reset to entry 1.
        redraw_panel();  
        repaint();      
    }
    
    /**
     * Returns the live array that the panel edits in place, not a copy. The same holds for
     * get_appends.
     */
    public int[][] get_routes() {
        return routes;
    }
    
    public int[][] get_appends() {
        return appends;
    }
    
    public String get_ip() {
        return ip;
    }
    
    /**
     * Stores the arrays by reference, so edits made through the panel land in the caller's arrays.
     * If any argument is null, fresh zeroed tables replace both and the octets are blanked;
     * otherwise the address is split on dots. The method then loads the current entry's repeaters
     * into the checkboxes and fields and leaves the rest to redraw_panel.
     */
    public void setTables(int[][] route_tables, int[][] append_tables, String local_ip) {
        routes = route_tables;
        appends = append_tables;
        ip = local_ip;
                
        if (route_tables != null && append_tables != null && 
            local_ip != null) {
            
            StringTokenizer st = new StringTokenizer(local_ip, ".");        
            if (st.countTokens() == 4) {
                ip = local_ip;
                oct1 = st.nextToken();
                oct2 = st.nextToken();
                oct3 = st.nextToken();
                oct4 = st.nextToken();                
            }
            else {
                // ip becomes null, which makes redraw_panel, the navigation handlers and did_read
                // skip loading fields. The octets keep their earlier values.
                ip = null;
            }            
        }
        else {
            oct1 = "";
            oct2 = "";
            oct3 = "";
            oct4 = "";
            // Zeroed tables keep the row lookups below in range, and getRouteAppendTables then
            // emits no lines.
            routes = new int[64][3];
            appends = new int[64][5];
        }
        
        int rep1 = routes[table_index][0];
        int rep2 = routes[table_index][1];
        int rep3 = routes[table_index][2];
        // All boxes and fields are cleared first, so nothing from the previously shown entry
        // remains.
        cb_rep1.setSelected(false);
        cb_rep2.setSelected(false);
        cb_rep3.setSelected(false);
        rep1_ip_tf.setText("");
        rep2_ip_tf.setText("");
        rep3_ip_tf.setText("");
        // Repeater 2's box is unlocked only when repeater 1 is set.
        if (rep1 != 0) {
            cb_rep1.setSelected(true);
            cb_rep2.setEnabled(true);
            rep1_ip_tf.setText(Integer.toString(rep1));
        }
        else {
            // Without repeater 1 the later two are dropped both locally and in the table row, so
            // {0,5,9} becomes {0,0,0}.
            rep2 = 0;
            rep3 = 0;
            routes[table_index][1] = 0;
            routes[table_index][2] = 0;
            cb_rep1.setSelected(false);
            cb_rep2.setSelected(false);
            cb_rep3.setSelected(false);
        }
        
        if  (rep2 != 0) {
            cb_rep2.setSelected(true);
            cb_rep3.setEnabled(true);
            rep2_ip_tf.setText(Integer.toString(rep2));
        }
        else {
            // The same rule one step down: {4,0,9} becomes {4,0,0}.
            rep3 = 0;
            routes[table_index][2] = 0;
            cb_rep2.setSelected(false);
            cb_rep3.setSelected(false);    
        }
        
        if (rep3 != 0) {
            cb_rep3.setSelected(true);
            rep3_ip_tf.setText(Integer.toString(rep3));
        }
        else {
            routes[table_index][2] = 0;
            cb_rep3.setSelected(false);
        }
        
        // redraw_panel fills the destination and remote fields and hides the repeater fields whose
        // boxes were left unchecked.
        redraw_panel();
    }

    @Override
    public void paint(Graphics g){
        super.paint(g);
        if (table_index > 0){
          copy_from_previous.setEnabled(true);
        }
        else{
          copy_from_previous.setEnabled(false);
        }
        if (routes == null && appends == null){
            g.setColor(Color.gray);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
    }
    
    /**
     * Drops both tables so that paint grays the panel; ip, the octets and the checkbox states are
     * kept. redraw_repeaters only syncs repeater visibility to those boxes.
     */
    public void clear() {
        table_index = 0;
        routes = null;
        appends = null;
        redraw_repeaters();
    }
    
    /**
     * Returns to entry 1 and reloads it when tables and a valid address are present; the label and
     * fields are refreshed either way.
     */
    public void rewind() {
        table_index = 0;
        if (routes != null && appends != null && ip != null) {
            setTables(routes, appends, ip);
        }
        dest_route_index_label.setText(
                String.format("Desination Route %d of %d", table_index+1, 
                        ROUTE_APPEND_MAX));
        redraw_panel();
    }
    
    /**
     * Shows each repeater prefix and field only while its box is checked. A hidden field is
     * blanked, so its old value is not shown when the box is checked again.
     */
    private void redraw_repeaters() {
        if (cb_rep1.isSelected()) {
            rep1_ip_prefix.setVisible(true);
            rep1_ip_tf.setVisible(true);
        }
        else {
            rep1_ip_prefix.setVisible(false);
            rep1_ip_tf.setVisible(false);
            rep1_ip_tf.setText("");
        }
        
        if (cb_rep2.isSelected()) {
            rep2_ip_prefix.setVisible(true);
            rep2_ip_tf.setVisible(true);
        }
        else {
            rep2_ip_prefix.setVisible(false);
            rep2_ip_tf.setVisible(false);
            rep2_ip_tf.setText("");
        }
        
        if (cb_rep3.isSelected()) {
            rep3_ip_prefix.setVisible(true);
            rep3_ip_tf.setVisible(true);
        }
        else {
            rep3_ip_prefix.setVisible(false);
            rep3_ip_tf.setVisible(false);
            rep3_ip_tf.setText("");
        }
        repaint();
    }
    
    /**
     * Puts the current entry's label, destination, remote fields and address prefixes on screen,
     * then syncs repeater visibility.
     */
    public void redraw_panel() {

        dest_route_index_label.setText(
                String.format("Desination Route %d of %d", table_index+1, 
                        ROUTE_APPEND_MAX));
        // Fields are filled only when both tables and a valid address are present; otherwise only
        // the label and repeater visibility change.
        if (routes != null && appends != null && ip != null) {
            String ip2 = oct1  + "." + oct2 + ".";
            String ip3 = oct1  + "." + oct2 + "." + oct3 + ".";
            // The destination and remote third octet show 0 as "0", while the range start and end
            // show 0 as blank.
            rf_dest_ip_tf1.setText(Integer.toString(appends[table_index][4]));
            remote_oct3_tf.setText(Integer.toString(appends[table_index][3]));
            if (appends[table_index][1] == 0) {
                remote_oct4_st.setText("");
            }
            else {
                remote_oct4_st.setText(Integer.toString(appends[table_index][1]));
            }
            if (appends[table_index][2] == 0) {
                remote_oct4_end.setText("");
            }
            else {
                remote_oct4_end.setText(Integer.toString(appends[table_index][2])); 
            }  
            // The remote prefix takes its third octet from the field just set, giving "10.0.7."
            // when column 3 holds 7.
            String remote2 = oct1  + "." + oct2 + "." + remote_oct3_tf.getText() + ".";
            rep1_ip_prefix.setText(ip3);
            rep2_ip_prefix.setText(ip3);
            rep3_ip_prefix.setText(ip3);    
            rf_dest_ip_prefix1.setText(ip3);
            remote1_ip_prefix.setText(ip2);
            remote1_ip_prefix2.setText(remote2);
        }
        redraw_repeaters();
        repaint();
    }
    
    /**
     * Creates the widgets at fixed coordinates and wires their listeners. Each numeric field gets
     * a "#0" number formatter with PERSIST focus-lost behavior, which keeps the typed text when
     * focus leaves. The initial prefix texts are overwritten by redraw_panel once tables and an
     * address are present. The route label text is overwritten on every redraw_panel call.
     */
    private void initComponents(){
      jLabel1 = new javax.swing.JLabel();
      jLabel2 = new javax.swing.JLabel();
      remote1_ip_prefix = new javax.swing.JLabel();
      remote_oct4_st = new javax.swing.JFormattedTextField();
      jLabel3 = new javax.swing.JLabel();
      rep1_ip_prefix = new javax.swing.JLabel();
      rep1_ip_tf = new javax.swing.JFormattedTextField();
      rep2_ip_prefix = new javax.swing.JLabel();
      rep2_ip_tf = new javax.swing.JFormattedTextField();
      rep3_ip_prefix = new javax.swing.JLabel();
      rep3_ip_tf = new javax.swing.JFormattedTextField();
      jLabel4 = new javax.swing.JLabel();
      rf_dest_ip_prefix1 = new javax.swing.JLabel();
      rf_dest_ip_tf1 = new javax.swing.JFormattedTextField();
      remote_oct3_tf = new javax.swing.JFormattedTextField();
      jLabel5 = new javax.swing.JLabel();
      remote1_ip_prefix2 = new javax.swing.JLabel();
      remote_oct4_end = new javax.swing.JFormattedTextField();
      previous = new javax.swing.JButton();
      next = new javax.swing.JButton();
      clear_fields = new javax.swing.JButton();
      dest_route_index_label = new javax.swing.JLabel();
      jLabel6 = new javax.swing.JLabel();
      next_free = new javax.swing.JButton();
      jLabel7 = new javax.swing.JLabel();
      copy_from_previous = new javax.swing.JButton();
      save_routes = new javax.swing.JButton();
      jLabel8 = new javax.swing.JLabel();
      cb_rep1 = new javax.swing.JCheckBox();
      jLabel9 = new javax.swing.JLabel();
      cb_rep2 = new javax.swing.JCheckBox();
      jLabel10 = new javax.swing.JLabel();
      cb_rep3 = new javax.swing.JCheckBox();
      remote1_ip_prefix1 = new javax.swing.JLabel();

      setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      jLabel1.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel1.setText("Ethernet Bridge Configuration");
      add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(400, 10, -1, -1));

      jLabel2.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel2.setText("Repeater Configuration");
      add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(480, 50, 210, 20));

      remote1_ip_prefix.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      remote1_ip_prefix.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      remote1_ip_prefix.setText("255.255.");
      remote1_ip_prefix.setMaximumSize(new java.awt.Dimension(56, 25));
      remote1_ip_prefix.setMinimumSize(new java.awt.Dimension(56, 25));
      remote1_ip_prefix.setPreferredSize(new java.awt.Dimension(56, 25));
      add(remote1_ip_prefix, new org.netbeans.lib.awtextra.AbsoluteConstraints(280, 210, 100, -1));

      remote_oct4_st.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
      remote_oct4_st.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
      remote_oct4_st.setPreferredSize(new java.awt.Dimension(40, 25));
      remote_oct4_st.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              remote_oct4_stActionPerformed(evt);
          }
      });
      // Key releases in this field and in every numeric field except the remote third octet go to
      // rep2_ip_tfKeyReleased, which only enables saving.
      remote_oct4_st.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent evt) {
              rep2_ip_tfKeyReleased(evt);
          }
      });
      add(remote_oct4_st, new org.netbeans.lib.awtextra.AbsoluteConstraints(430, 210, -1, -1));

      jLabel3.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel3.setText("through");
      jLabel3.setMaximumSize(new java.awt.Dimension(57, 25));
      jLabel3.setMinimumSize(new java.awt.Dimension(57, 25));
      jLabel3.setPreferredSize(new java.awt.Dimension(57, 25));
      add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 210, 70, -1));

      rep1_ip_prefix.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      rep1_ip_prefix.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      rep1_ip_prefix.setText("255.255.255.");
      rep1_ip_prefix.setMaximumSize(new java.awt.Dimension(84, 25));
      rep1_ip_prefix.setMinimumSize(new java.awt.Dimension(84, 25));
      rep1_ip_prefix.setPreferredSize(new java.awt.Dimension(84, 25));
      add(rep1_ip_prefix, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 80, 110, -1));

      rep1_ip_tf.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
      rep1_ip_tf.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
      rep1_ip_tf.setMinimumSize(new java.awt.Dimension(4, 25));
      rep1_ip_tf.setPreferredSize(new java.awt.Dimension(40, 25));
      rep1_ip_tf.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              rep1_ip_tfActionPerformed(evt);
          }
      });
      rep1_ip_tf.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent evt) {
              rep2_ip_tfKeyReleased(evt);
          }
      });
      add(rep1_ip_tf, new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 80, -1, -1));

      rep2_ip_prefix.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      rep2_ip_prefix.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      rep2_ip_prefix.setText("255.255.255.");
      rep2_ip_prefix.setMaximumSize(new java.awt.Dimension(84, 25));
      rep2_ip_prefix.setMinimumSize(new java.awt.Dimension(84, 25));
      rep2_ip_prefix.setPreferredSize(new java.awt.Dimension(84, 25));
      add(rep2_ip_prefix, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 110, 110, -1));

      rep2_ip_tf.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
      rep2_ip_tf.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
      rep2_ip_tf.setMinimumSize(new java.awt.Dimension(4, 25));
      rep2_ip_tf.setPreferredSize(new java.awt.Dimension(40, 25));
      rep2_ip_tf.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              rep2_ip_tfActionPerformed(evt);
          }
      });
      rep2_ip_tf.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent evt) {
              rep2_ip_tfKeyReleased(evt);
          }
      });
      add(rep2_ip_tf, new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 110, -1, -1));

      rep3_ip_prefix.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      rep3_ip_prefix.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      rep3_ip_prefix.setText("255.255.255.");
      rep3_ip_prefix.setMaximumSize(new java.awt.Dimension(84, 25));
      rep3_ip_prefix.setMinimumSize(new java.awt.Dimension(84, 25));
      rep3_ip_prefix.setPreferredSize(new java.awt.Dimension(84, 25));
      add(rep3_ip_prefix, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 140, 110, -1));

      rep3_ip_tf.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
      rep3_ip_tf.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
      rep3_ip_tf.setMinimumSize(new java.awt.Dimension(4, 25));
      rep3_ip_tf.setPreferredSize(new java.awt.Dimension(40, 25));
      rep3_ip_tf.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              rep3_ip_tfActionPerformed(evt);
          }
      });
      rep3_ip_tf.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent evt) {
              rep2_ip_tfKeyReleased(evt);
          }
      });
      add(rep3_ip_tf, new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 140, -1, -1));

      jLabel4.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel4.setText("Destination ESTeem IP");
      add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(280, 50, 180, 20));

      rf_dest_ip_prefix1.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      rf_dest_ip_prefix1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      rf_dest_ip_prefix1.setText("255.255.255.");
      rf_dest_ip_prefix1.setMaximumSize(new java.awt.Dimension(84, 25));
      rf_dest_ip_prefix1.setMinimumSize(new java.awt.Dimension(84, 25));
      rf_dest_ip_prefix1.setPreferredSize(new java.awt.Dimension(84, 25));
      add(rf_dest_ip_prefix1, new org.netbeans.lib.awtextra.AbsoluteConstraints(264, 80, 110, -1));

      rf_dest_ip_tf1.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
      rf_dest_ip_tf1.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
      rf_dest_ip_tf1.setMinimumSize(new java.awt.Dimension(4, 25));
      rf_dest_ip_tf1.setPreferredSize(new java.awt.Dimension(40, 25));
      rf_dest_ip_tf1.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              rf_dest_ip_tf1ActionPerformed(evt);
          }
      });
      rf_dest_ip_tf1.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent evt) {
              rep2_ip_tfKeyReleased(evt);
          }
      });
      add(rf_dest_ip_tf1, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 80, -1, -1));

      remote_oct3_tf.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
      remote_oct3_tf.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
      remote_oct3_tf.setPreferredSize(new java.awt.Dimension(40, 25));
      remote_oct3_tf.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              remote_oct3_tfActionPerformed(evt);
          }
      });
      remote_oct3_tf.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent evt) {
              // Only this field updates a prefix label while the user types.
              remote_oct3_tfKeyReleased(evt);
          }
      });
      add(remote_oct3_tf, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 210, -1, -1));

      jLabel5.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel5.setText("Remote Device IP Addresses");
      add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 180, 240, 20));

      remote1_ip_prefix2.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      remote1_ip_prefix2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      remote1_ip_prefix2.setText("255.255.255.");
      remote1_ip_prefix2.setMaximumSize(new java.awt.Dimension(84, 25));
      remote1_ip_prefix2.setMinimumSize(new java.awt.Dimension(84, 25));
      remote1_ip_prefix2.setPreferredSize(new java.awt.Dimension(84, 25));
      add(remote1_ip_prefix2, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 210, 110, -1));

      remote_oct4_end.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
      remote_oct4_end.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
      remote_oct4_end.setPreferredSize(new java.awt.Dimension(40, 25));
      remote_oct4_end.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              remote_oct4_endActionPerformed(evt);
          }
      });
      remote_oct4_end.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent evt) {
              rep2_ip_tfKeyReleased(evt);
          }
      });
      add(remote_oct4_end, new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 210, -1, -1));

      previous.setText("Previous Route");
      previous.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              previousActionPerformed(evt);
          }
      });
      add(previous, new org.netbeans.lib.awtextra.AbsoluteConstraints(400, 300, -1, -1));

      next.setText("Next Route");
      next.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              nextActionPerformed(evt);
          }
      });
      add(next, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 300, -1, -1));

      clear_fields.setText("Clear Fields");
      clear_fields.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              clear_fieldsActionPerformed(evt);
          }
      });
      add(clear_fields, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 300, -1, -1));

      dest_route_index_label.setText("Destination Route 1 of 32");
      add(dest_route_index_label, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 270, -1, -1));

      jLabel6.setFont(new java.awt.Font("Dialog", 1, 10)); // NOI18N
      jLabel6.setForeground(new java.awt.Color(0, 0, 0));
      jLabel6.setText("Match All");
      add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 240, 60, 20));

      next_free.setText("Next Free");
      next_free.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              next_freeActionPerformed(evt);
          }
      });
      add(next_free, new org.netbeans.lib.awtextra.AbsoluteConstraints(640, 300, -1, -1));

      jLabel7.setFont(new java.awt.Font("Dialog", 1, 10)); // NOI18N
      jLabel7.setForeground(new java.awt.Color(0, 0, 0));
      jLabel7.setText("255");
      add(jLabel7, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 230, 30, 20));

      copy_from_previous.setText("Copy From Previous");
      // Starts disabled; paint enables it whenever the current entry is not the first.
      copy_from_previous.setEnabled(false);
      copy_from_previous.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              copy_from_previousActionPerformed(evt);
          }
      });
      add(copy_from_previous, new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 260, -1, -1));

      save_routes.setText("Save Routes To Radio");
      // Starts disabled and is enabled by edits, checkbox changes or Clear Fields.
      save_routes.setEnabled(false);
      save_routes.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              save_routesActionPerformed(evt);
          }
      });
      add(save_routes, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 340, -1, -1));

      jLabel8.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      jLabel8.setText("Repeater 1:");
      add(jLabel8, new org.netbeans.lib.awtextra.AbsoluteConstraints(480, 80, -1, 26));

      cb_rep1.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
      cb_rep1.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              cb_rep1ActionPerformed(evt);
          }
      });
      add(cb_rep1, new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 80, -1, 26));

      jLabel9.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      jLabel9.setText("Repeater 2:");
      add(jLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(480, 110, -1, 26));

      cb_rep2.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
      // The repeater 2 and 3 boxes start disabled; checking the box before each one unlocks it.
      cb_rep2.setEnabled(false);
      cb_rep2.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              cb_rep2ActionPerformed(evt);
          }
      });
      add(cb_rep2, new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 110, -1, 26));

      jLabel10.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      jLabel10.setText("Repeater 3:");
      add(jLabel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(480, 140, -1, 26));

      cb_rep3.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
      cb_rep3.setEnabled(false);
      cb_rep3.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              cb_rep3ActionPerformed(evt);
          }
      });
      add(cb_rep3, new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 140, -1, 26));

      remote1_ip_prefix1.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
      remote1_ip_prefix1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      remote1_ip_prefix1.setText(".");
      remote1_ip_prefix1.setMaximumSize(new java.awt.Dimension(56, 25));
      remote1_ip_prefix1.setMinimumSize(new java.awt.Dimension(56, 25));
      remote1_ip_prefix1.setPreferredSize(new java.awt.Dimension(56, 25));
      add(remote1_ip_prefix1, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 210, 10, -1));

  }

    private void remote_oct4_stActionPerformed(ActionEvent evt) {//GEN-FIRST:event_remote_oct4_stActionPerformed
        // Pressing Enter in a field lands here. Like the other six field action handlers, this
        // only enables saving; the value reaches the tables later through copy_update.
        save_routes.setEnabled(true);
    }//GEN-LAST:event_remote_oct4_stActionPerformed

    private void rep1_ip_tfActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rep1_ip_tfActionPerformed
        save_routes.setEnabled(true);
    }//GEN-LAST:event_rep1_ip_tfActionPerformed

    private void rep2_ip_tfActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rep2_ip_tfActionPerformed
        save_routes.setEnabled(true);
    }//GEN-LAST:event_rep2_ip_tfActionPerformed

    private void rep3_ip_tfActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rep3_ip_tfActionPerformed
        save_routes.setEnabled(true);
    }//GEN-LAST:event_rep3_ip_tfActionPerformed

    private void rf_dest_ip_tf1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rf_dest_ip_tf1ActionPerformed
        save_routes.setEnabled(true);
    }//GEN-LAST:event_rf_dest_ip_tf1ActionPerformed

    private void remote_oct3_tfActionPerformed(ActionEvent evt) {//GEN-FIRST:event_remote_oct3_tfActionPerformed
        save_routes.setEnabled(true);
    }//GEN-LAST:event_remote_oct3_tfActionPerformed

    private void remote_oct4_endActionPerformed(ActionEvent evt) {//GEN-FIRST:event_remote_oct4_endActionPerformed
        save_routes.setEnabled(true);
    }//GEN-LAST:event_remote_oct4_endActionPerformed

    // Stores the values shown in the fields into the current table entry.
    private void copy_update() {
      // The outer catch covers the repeater parses and missing tables. A failing repeater parse
      // ends the method here, leaving later repeaters at 0 and column 0 unchanged. With null
      // tables nothing is stored.
      try {
        // Each append column has its own try, so one blank or non-numeric field keeps that
        // column's old value without stopping the rest. Blank range fields, which stand for 0,
        // therefore leave 0.
        try {
            appends[table_index][4] = Integer.parseInt(rf_dest_ip_tf1.getText());
        }
        catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            appends[table_index][3] = Integer.parseInt(remote_oct3_tf.getText());
        }
        catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            appends[table_index][1] = Integer.parseInt(remote_oct4_st.getText());
        }
        catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            appends[table_index][2] = Integer.parseInt(remote_oct4_end.getText());
        }
        catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        } 
        // Repeaters are zeroed first and re-read only for checked boxes, so an unchecked box
        // stores 0.
        routes[table_index][0] = 0;
        routes[table_index][1] = 0;
        routes[table_index][2] = 0; 
        if (cb_rep1.isSelected()) {
            routes[table_index][0] = Integer.parseInt(rep1_ip_tf.getText());
        }    
        if (cb_rep2.isSelected()) {
            routes[table_index][1] = Integer.parseInt(rep2_ip_tf.getText());
        } 
        if (cb_rep3.isSelected()) {
            routes[table_index][2] = Integer.parseInt(rep3_ip_tf.getText());
        } 
        // Column 0 marks a complete entry with its 1-based number. For example, row 2 with start
        // 20, end 30 and destination 7 gets 3, and if any of those three is 0 the column becomes
        // 0. No range limit is applied to any parsed value.
        if (appends[table_index][1] == 0 || appends[table_index][2] == 0 ||
            appends[table_index][4] == 0) {    
            appends[table_index][0] = 0;
        }
        else {
            appends[table_index][0] = table_index+1;
        }

      }
      catch (NumberFormatException | NullPointerException e) {
        e.printStackTrace();
      }                
    }

    private void previousActionPerformed(ActionEvent evt) {//GEN-FIRST:event_previousActionPerformed
      // The fields are stored into the entry being left before the index moves. At entry 1, rewind
      // reloads entry 1 instead.
      copy_update();
      if (table_index  > 0) { 
        table_index--;
        dest_route_index_label.setText(
                String.format("Desination Route %d of %d", table_index+1, 
                        ROUTE_APPEND_MAX));  
        if (routes != null && appends != null && ip != null) {
          setTables(routes, appends, ip); 
        }  
      }
      else {
        rewind();
      }
      // Also runs when the tables are missing, so the label and repeater visibility stay current.
      redraw_panel();
    }//GEN-LAST:event_previousActionPerformed

    private void nextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nextActionPerformed
        // The fields are stored first. The index then moves forward but stays at entry 64 when
        // already there, and setTables and redraw_panel load the entry now shown.
        copy_update();
        if (table_index < (ROUTE_APPEND_MAX - 1)) {
            table_index++;
        }
        if (routes != null && appends != null && ip != null) {
            String ip2 = oct1  + "." + oct2 + ".";
            String ip3 = oct1  + "." + oct2 + "." + oct3 + ".";
            rf_dest_ip_tf1.setText(Integer.toString(appends[table_index][4]));
            remote_oct3_tf.setText(Integer.toString(appends[table_index][3]));
            remote_oct4_st.setText("");
            remote_oct4_end.setText("");
            String remote2 = oct1  + "." + oct2 + "." + remote_oct3_tf.getText() + ".";
            rep1_ip_prefix.setText(ip3);
            rep2_ip_prefix.setText(ip3);
            rep3_ip_prefix.setText(ip3);    
            rf_dest_ip_prefix1.setText(ip3);
            remote1_ip_prefix.setText(ip2);
            remote1_ip_prefix2.setText(remote2);
        }    
        dest_route_index_label.setText(
                String.format("Desination Route %d of %d", table_index+1, 
                        ROUTE_APPEND_MAX)); 
        if (routes != null && appends != null && ip != null) {
            setTables(routes, appends, ip); 
        }
        redraw_panel();
    }//GEN-LAST:event_nextActionPerformed

    private void clear_fieldsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clear_fieldsActionPerformed
        // Only the destination, third octet and range of the current entry are zeroed in the
        // table. Column 0 and the repeaters are left to the next copy_update, which stores 0 for
        // the now-unchecked repeaters and recomputes column 0.
        if (appends != null && routes != null) {
          appends[table_index][4] = 0;
          appends[table_index][3] = 0;
          appends[table_index][1] = 0;
          appends[table_index][2] = 0;
        }
        rf_dest_ip_tf1.setText("");
        remote_oct3_tf.setText("");
        remote_oct4_st.setText("");
        remote_oct4_end.setText("");
        cb_rep1.setSelected(false);
        cb_rep2.setSelected(false);
        cb_rep3.setSelected(false);
        // Refills the cleared fields from the zeroed table, so the destination and third octet
        // show "0" and the range shows blank.
        redraw_panel();
        save_routes.setEnabled(true);
    }//GEN-LAST:event_clear_fieldsActionPerformed

    private void remote_oct3_tfKeyReleased(KeyEvent evt) {//GEN-FIRST:event_remote_oct3_tfKeyReleased
        // Rebuilds the remote prefix from the first two local octets and whatever text the
        // third-octet field holds, even before it parses as a number.
        save_routes.setEnabled(true);
        // oct1 and oct2 are null until setTables has split an address.
        if (oct1 != null && oct2 != null) {
          String remote2 = oct1  + "." + oct2 + "." + remote_oct3_tf.getText() + ".";
          remote1_ip_prefix2.setText(remote2);
          repaint();
        }
    }//GEN-LAST:event_remote_oct3_tfKeyReleased

    /**
     * Moves to the first entry whose column 0, range start, range end or destination is 0; if
     * every entry is complete the index stays. The scan reads appends directly, so the tables must
     * be set. Field edits are not stored first, so the reload replaces them with table values.
     * Example: rows 0 and 1 complete and row 2 with range end 0 gives index 2, shown as entry 3.
     */
    private void next_freeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_next_freeActionPerformed
      for (int i=0; i < ROUTE_APPEND_MAX; i++ ){
          if (appends[i][0] == 0 || appends[i][1] == 0 || 
              appends[i][2] == 0 || appends[i][4] == 0) {
              table_index = i;
              break;
          }
      }  

      dest_route_index_label.setText(
              String.format("Desination Route %d of %d", table_index+1, 
                      ROUTE_APPEND_MAX));   
      if (routes != null && appends != null && ip != null) {
        setTables(routes, appends, ip); 
      }
      redraw_panel();
    }//GEN-LAST:event_next_freeActionPerformed

    private void copy_from_previousActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copy_from_previousActionPerformed
      // Only acts from entry 2 on. The current range is kept if both ends are set and is otherwise
      // cleared to 0 and 0. The third octet, destination and all three repeaters come from the
      // entry before. Example: entry 3 with range 20 to 0, after entry 2 with third octet 7,
      // destination 5 and repeaters {4,6,0}, ends with range 0 to 0, octets 7 and 5, and repeaters
      // {4,6,0}.
      if (table_index  > 0) { 
        if (appends[table_index][1] == 0 || appends[table_index][2] == 0) {
          appends[table_index][1] = 0;
          appends[table_index][2] = 0;
        }
        appends[table_index][3] = appends[table_index -1][3];
        appends[table_index][4] = appends[table_index -1][4];
        routes[table_index][0] = routes[table_index -1][0];
        routes[table_index][1] = routes[table_index -1][1];
        routes[table_index][2] = routes[table_index -1][2];
        // setTables reapplies the repeater chain rule to the copied row and loads it into the
        // boxes. Column 0 is left for the next copy_update to recompute.
        if (routes != null && appends != null && ip != null) {
          setTables(routes, appends, ip); 
        } 
        redraw_panel();
      }
    }//GEN-LAST:event_copy_from_previousActionPerformed

    private void save_routesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_save_routesActionPerformed
        // Stores the shown entry so the tables are current, then raises the flag. The button stays
        // enabled until did_save_routes.
        copy_update();
        do_save_routes = true; 
    }//GEN-LAST:event_save_routesActionPerformed

    private void rep2_ip_tfKeyReleased(KeyEvent evt) {//GEN-FIRST:event_rep2_ip_tfKeyReleased
        // Shared key handler for six numeric fields: any key release enables saving.
        save_routes.setEnabled(true);
    }//GEN-LAST:event_rep2_ip_tfKeyReleased

    private void cb_rep1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cb_rep1ActionPerformed
        // Checking opens an empty repeater 1 field with focus and unlocks the repeater 2 box.
        if (cb_rep1.isSelected()) {
          rep1_ip_tf.setText("");
          rep1_ip_tf.setVisible(true);
          cb_rep2.setEnabled(true);
          rep1_ip_tf.selectAll();
          rep1_ip_tf.requestFocus();
        }
        else {
          // Unchecking hides, unchecks and locks the boxes below and zeroes repeaters 2 and 3 in
          // the row, which must therefore exist. Repeater 1 becomes 0 at the next copy_update
          // because its box is unchecked.
          rep1_ip_tf.setVisible(false);
          rep2_ip_tf.setVisible(false);
          cb_rep2.setEnabled(false);
          cb_rep2.setSelected(false);
          rep3_ip_tf.setVisible(false);
          cb_rep3.setEnabled(false);
          cb_rep3.setSelected(false);
          routes[table_index][1] = 0;
          routes[table_index][2] = 0;
        }
        save_routes.setEnabled(true);
        // Brings the prefix labels and field texts in line with the new checkbox states.
        redraw_repeaters();
    }//GEN-LAST:event_cb_rep1ActionPerformed

    private void cb_rep2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cb_rep2ActionPerformed
       // Checking opens an empty repeater 2 field with focus and unlocks the repeater 3 box.
       // Unchecking hides and unchecks repeater 3 and zeroes it in the row.
       if (cb_rep2.isSelected()) {
         rep2_ip_tf.setText("");
         rep2_ip_tf.setVisible(true);
         cb_rep3.setEnabled(true);
         rep2_ip_tf.selectAll();
         rep2_ip_tf.requestFocus();
       }
       else {
         rep2_ip_tf.setVisible(false);
         rep3_ip_tf.setVisible(false);
         cb_rep3.setEnabled(false);
         cb_rep3.setSelected(false);
         routes[table_index][2] = 0;
       }
       save_routes.setEnabled(true);
       redraw_repeaters();
    }//GEN-LAST:event_cb_rep2ActionPerformed

    private void cb_rep3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cb_rep3ActionPerformed
        // Checking opens an empty repeater 3 field with focus; unchecking only hides it, and
        // copy_update later stores 0 for it.
        if (cb_rep3.isSelected()) {
          rep3_ip_tf.setText("");
          rep3_ip_tf.setVisible(true);
          rep3_ip_tf.selectAll();
          rep3_ip_tf.requestFocus();
        }
        else {
          rep3_ip_tf.setVisible(false);
        }
        save_routes.setEnabled(true);
        redraw_repeaters();
    }//GEN-LAST:event_cb_rep3ActionPerformed

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JCheckBox cb_rep1;
  private javax.swing.JCheckBox cb_rep2;
  private javax.swing.JCheckBox cb_rep3;
  private javax.swing.JButton clear_fields;
  private javax.swing.JButton copy_from_previous;
  /**
   * Shows the 1-based current entry out of ROUTE_APPEND_MAX.
   */
  private javax.swing.JLabel dest_route_index_label;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel10;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel5;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JLabel jLabel7;
  private javax.swing.JLabel jLabel8;
  private javax.swing.JLabel jLabel9;
  private javax.swing.JButton next;
  private javax.swing.JButton next_free;
  private javax.swing.JButton previous;
  /**
   * Shows the first two local octets in front of the remote third-octet field.
   */
  private javax.swing.JLabel remote1_ip_prefix;
  /**
   * Holds only the dot between the remote third-octet field and the range start.
   */
  private javax.swing.JLabel remote1_ip_prefix1;
  /**
   * Shows the full remote prefix in front of the range end field.
   */
  private javax.swing.JLabel remote1_ip_prefix2;
  /**
   * Remote third octet, stored in appends column 3.
   */
  private javax.swing.JFormattedTextField remote_oct3_tf;
  /**
   * End of the remote fourth-octet range, stored in appends column 2.
   */
  private javax.swing.JFormattedTextField remote_oct4_end;
  /**
   * Start of the remote fourth-octet range, stored in appends column 1.
   */
  private javax.swing.JFormattedTextField remote_oct4_st;
  private javax.swing.JLabel rep1_ip_prefix;
  /**
   * Repeater 1 fourth octet, stored in routes column 0 only while cb_rep1 is checked; the rep2 and
   * rep3 fields map to columns 1 and 2 the same way.
   */
  private javax.swing.JFormattedTextField rep1_ip_tf;
  private javax.swing.JLabel rep2_ip_prefix;
  private javax.swing.JFormattedTextField rep2_ip_tf;
  private javax.swing.JLabel rep3_ip_prefix;
  private javax.swing.JFormattedTextField rep3_ip_tf;
  private javax.swing.JLabel rf_dest_ip_prefix1;
  /**
   * Destination fourth octet, stored in appends column 4.
   */
  private javax.swing.JFormattedTextField rf_dest_ip_tf1;
  private javax.swing.JButton save_routes;
  // End of variables declaration//GEN-END:variables
}
