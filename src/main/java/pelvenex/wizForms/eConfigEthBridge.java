/*
 * Edits four bridge settings held in the string map shared through eConfig. config_acquire copies
 * map values into the widgets, and config_commit writes the widget states back, as "on"/"off" for
 * the three checkboxes and as raw text for the passphrase. The widgets exist only after the
 * constructor has run initComponents, so both methods depend on construction having finished.
 */
package pelvenex.wizForms;

import pelvenex.configFrame;

import java.util.Map;

/*
 * EthBridge Config Panel
 */
public class eConfigEthBridge extends eConfig {

    /*Constructors*/
    public eConfigEthBridge(configFrame parent,Map<String,String> cfg, String name)
    {
        // The superclass stores the shared map and name first; initComponents then builds every
        // widget that acquire and commit read.
        super(parent,cfg,name);
        initComponents();
    }

    @Override
    public boolean config_commit(StringBuilder sbi)
    {
        // Each write is gated on status, and only a false status appends the error text to a
        // non-null builder.
        boolean status = true;
        String error = "";
        //Get Config Params
        if (status) cfg_set("keepalive_proxy",cb_tcp_keepalive_proxy.isSelected()?"on":"off");
        // A checkbox always maps to one of two strings, so a committed key never holds anything
        // other than "on" or "off".
        if (status) cfg_set("arp_proxy",cb_arp_proxy.isSelected()?"on":"off");
        if (status) cfg_set("rf_encrypt",cb_rf_encrypt.isSelected()?"on":"off");
        // The passphrase is stored exactly as typed, so an empty field writes an empty string
        // rather than removing the key.
        if (status) cfg_set("passp",txt_pasp.getText());

        //Return Feedback 
        if ((sbi!=null)&&(status == false)) sbi.append(error);
        return(status);
    }
    //Overwriting of the interfaces
    @Override
    public void config_acquire()
    {
       // A missing key makes cfg_get return "", which is not "on", so the box starts unchecked;
       // any other value, such as "On" or "yes", also leaves it unchecked.
       cb_tcp_keepalive_proxy.setSelected(cfg_get("keepalive_proxy").equals("on"));
       cb_arp_proxy.setSelected(cfg_get("arp_proxy").equals("on"));
       cb_rf_encrypt.setSelected(cfg_get("rf_encrypt").equals("on")); 
       // A missing passphrase key likewise yields an empty text field.
       txt_pasp.setText(cfg_get("passp"));
    }
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lbl_root_bridge1 = new javax.swing.JLabel();
        cb_tcp_keepalive_proxy = new javax.swing.JCheckBox();
        txt_pasp = new com.seltemex.estUtils.JTextFieldLimit(63);
        jLabel3 = new javax.swing.JLabel();
        lbl_root_bridge2 = new javax.swing.JLabel();
        cb_rf_encrypt = new javax.swing.JCheckBox();
        lbl_root_bridge3 = new javax.swing.JLabel();
        cb_arp_proxy = new javax.swing.JCheckBox();

        // Absolute positioning is used throughout: right-aligned labels sit at x 10 with width
        // 150, controls at x 170, and rows are 30 pixels apart at y 20, 50, 80 and 110.
        setLayout(null);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(null);

        lbl_root_bridge1.setFont(new java.awt.Font("Dialog", 0, 14));
        lbl_root_bridge1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbl_root_bridge1.setText("TCP KeepAlive Proxy:");
        jPanel1.add(lbl_root_bridge1);
        lbl_root_bridge1.setBounds(10, 80, 150, 26);

        cb_tcp_keepalive_proxy.setFont(new java.awt.Font("Dialog", 0, 14));
        cb_tcp_keepalive_proxy.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        cb_tcp_keepalive_proxy.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanel1.add(cb_tcp_keepalive_proxy);
        cb_tcp_keepalive_proxy.setBounds(170, 80, 20, 26);

        jPanel1.add(txt_pasp);
        txt_pasp.setBounds(170, 50, 180, 26);

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3.setText("Encrypt Passphrase:");
        jPanel1.add(jLabel3);
        jLabel3.setBounds(10, 50, 150, 26);

        lbl_root_bridge2.setFont(new java.awt.Font("Dialog", 0, 14));
        lbl_root_bridge2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbl_root_bridge2.setText("Wireless Encryption:");
        jPanel1.add(lbl_root_bridge2);
        lbl_root_bridge2.setBounds(10, 20, 150, 26);

        cb_rf_encrypt.setFont(new java.awt.Font("Dialog", 0, 14));
        cb_rf_encrypt.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        cb_rf_encrypt.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanel1.add(cb_rf_encrypt);
        cb_rf_encrypt.setBounds(170, 20, 20, 26);

        lbl_root_bridge3.setFont(new java.awt.Font("Dialog", 0, 14));
        lbl_root_bridge3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbl_root_bridge3.setText("ARP Proxy:");
        jPanel1.add(lbl_root_bridge3);
        lbl_root_bridge3.setBounds(10, 110, 150, 26);

        cb_arp_proxy.setFont(new java.awt.Font("Dialog", 0, 14));
        cb_arp_proxy.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        cb_arp_proxy.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanel1.add(cb_arp_proxy);
        cb_arp_proxy.setBounds(170, 110, 20, 26);

        add(jPanel1);
        // The bordered inner panel is placed at (240, 10) with size 550x320; since this panel has
        // no layout manager, its container must give it room for that area.
        jPanel1.setBounds(240, 10, 550, 320);
    }

    // Variables declaration - do not modify                     
    private javax.swing.JCheckBox cb_arp_proxy;
    private javax.swing.JCheckBox cb_rf_encrypt;
    private javax.swing.JCheckBox cb_tcp_keepalive_proxy;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lbl_root_bridge1;
    private javax.swing.JLabel lbl_root_bridge2;
    private javax.swing.JLabel lbl_root_bridge3;
    /**
     * Unlike the other widgets, the passphrase field is public and so can be read or changed from
     * outside this class.
     */
    public javax.swing.JTextField txt_pasp;
    // End of variables declaration                   

}
