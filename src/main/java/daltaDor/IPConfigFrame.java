/*
 * A reusable window that edits one radio's IP address and netmask. showThisFrame records the
 * caller and the radio key and fills both fields with the radio's current values; it must come
 * before Apply is pressed. Apply checks both values and hands them on. Cancel and the close box
 * only hide the window.
 */
package daltaDor;

import com.seltemex.estUtils.estUtils;
import javax.swing.JOptionPane;

/**
 * "Change IP Address": edits one radio's IP address and netmask and hands them to
 * daltaDor.update_ip_and_netmask.
 */
public class IPConfigFrame extends javax.swing.JFrame {
    private daltaDor parent;
    private String radio_key;

    private final javax.swing.JTextField txt_ip = new javax.swing.JTextField();
    private final javax.swing.JTextField txt_netmask = new javax.swing.JTextField();
    private final javax.swing.JButton btn_apply = new javax.swing.JButton("Apply");
    private final javax.swing.JButton btn_cancel = new javax.swing.JButton("Cancel");

    public IPConfigFrame() {
        setTitle("Change IP Address");
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);
        getContentPane().setLayout(null);
        javax.swing.JLabel lbl_ip = new javax.swing.JLabel("IP Address");
        javax.swing.JLabel lbl_netmask = new javax.swing.JLabel("Netmask");
        getContentPane().add(lbl_ip);
        lbl_ip.setBounds(10, 10, 90, 25);
        getContentPane().add(txt_ip);
        txt_ip.setBounds(100, 10, 140, 25);
        getContentPane().add(lbl_netmask);
        lbl_netmask.setBounds(10, 45, 90, 25);
        getContentPane().add(txt_netmask);
        txt_netmask.setBounds(100, 45, 140, 25);
        getContentPane().add(btn_apply);
        btn_apply.setBounds(30, 85, 95, 25);
        getContentPane().add(btn_cancel);
        btn_cancel.setBounds(135, 85, 95, 25);
        btn_apply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_applyActionPerformed(evt);
            }
        });
        btn_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
            }
        });
        // Pressing Enter in either field triggers Apply.
        getRootPane().setDefaultButton(btn_apply);
        setSize(new java.awt.Dimension(260, 150));
    }

    public void showThisFrame(daltaDor parent, String radio_key, String ip, String netmask) {
        this.parent = parent;
        this.radio_key = radio_key;
        // The title uses only the text before the first comma, so a key of the form MAC,IP shows
        // just the MAC.
        setTitle("Change IP Address " + radio_key.split(",")[0]);
        // Each call overwrites both fields, so edits left over from an earlier radio are
        // discarded.
        txt_ip.setText(ip);
        txt_netmask.setText(netmask);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void btn_applyActionPerformed(java.awt.event.ActionEvent evt) {
        String ip = txt_ip.getText().trim();
        String netmask = txt_netmask.getText().trim();
        if (estUtils.atoip(ip, false) < 0 || estUtils.atoip(netmask, false) < 0) {
            JOptionPane.showMessageDialog(this, "Error in IP Address or Netmask", "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        parent.update_ip_and_netmask(radio_key, ip, netmask);
        // The window hides right after sending; the radio's reply is handled by the packet code,
        // not here.
        setVisible(false);
    }
}
