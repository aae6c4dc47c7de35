/*
 * A reusable window that asks for one IPv4 address to add to a radio's access list. The daltaDor
 * frame calls showThisFrame with itself and the radio key, and that call must come before Add is
 * pressed, since the handler uses both. Add checks the text and forwards it. Cancel and the close
 * box only hide the window, so the field text is still there the next time it opens.
 */
package daltaDor;

import com.seltemex.estUtils.estUtils;
import javax.swing.JOptionPane;

/**
 * "IP Access List": adds one IP address to a radio's IP access list through
 * daltaDor.send_ip_access_list; the radio's answer shows in the suite's status line.
 */
public class IPAccessListFrame extends javax.swing.JFrame {
    private daltaDor parent;
    private String radio_key;

    private final javax.swing.JTextField txt_ip = new javax.swing.JTextField();
    private final javax.swing.JButton btn_send = new javax.swing.JButton("Add");
    private final javax.swing.JButton btn_cancel = new javax.swing.JButton("Cancel");

    public IPAccessListFrame() {
        setTitle("IP Access List");
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);
        getContentPane().setLayout(null);
        javax.swing.JLabel lbl_ip = new javax.swing.JLabel("IP Address");
        getContentPane().add(lbl_ip);
        lbl_ip.setBounds(10, 10, 90, 25);
        getContentPane().add(txt_ip);
        txt_ip.setBounds(100, 10, 140, 25);
        getContentPane().add(btn_send);
        btn_send.setBounds(30, 50, 95, 25);
        getContentPane().add(btn_cancel);
        btn_cancel.setBounds(135, 50, 95, 25);
        btn_send.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_sendActionPerformed(evt);
            }
        });
        btn_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
            }
        });
        // Pressing Enter in the field triggers Add.
        getRootPane().setDefaultButton(btn_send);
        setSize(new java.awt.Dimension(260, 115));
    }

    public void showThisFrame(daltaDor parent, String radio_key) {
        this.parent = parent;
        this.radio_key = radio_key;
        // The title uses only the text before the first comma, so a key of the form MAC,IP shows
        // just the MAC.
        setTitle("IP Access List " + radio_key.split(",")[0]);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void btn_sendActionPerformed(java.awt.event.ActionEvent evt) {
        String ip = txt_ip.getText().trim();
        if (estUtils.atoip(ip, false) < 0) {
            JOptionPane.showMessageDialog(this, "Error in IP Address", "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        parent.send_ip_access_list(radio_key, ip);
        setVisible(false);
    }
}
