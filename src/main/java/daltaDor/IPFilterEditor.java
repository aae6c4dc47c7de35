/*
 * A window that shows and edits the IP filters a radio reported. On each filter reply, the packet
 * handler calls setData, setMac and setMacBytes and hands the table from getFilterPanel to the
 * filter data before showing the window, so the one editor is refilled for every reply. Send first
 * asks the data for its encoded form and, if that succeeds, passes the data to daltaDor, which
 * calls getData again to build the packet.
 */
package daltaDor;

import com.seltemex.estDiscovery.eIPFilterInfo;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * "Edit IP Filters": shows the IP filters a radio reported and sends the edited set back through
 * daltaDor.updateIPFilterConfig. The radio's confirmation hides it.
 */
public class IPFilterEditor extends javax.swing.JFrame {
    private final daltaDor parent;
    private eIPFilterInfo data;
    private byte[] mac_bytes;

    private final JTable tbl_filters = new JTable(new DefaultTableModel(new Object[] { "IP Address", "Netmask" }, 0));
    private final javax.swing.JLabel lbl_mac = new javax.swing.JLabel();
    private final javax.swing.JButton btn_send = new javax.swing.JButton("Send");
    private final javax.swing.JButton btn_cancel = new javax.swing.JButton("Cancel");

    public IPFilterEditor(daltaDor parent) {
        this.parent = parent;
        setTitle("Edit IP Filters");
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().add(lbl_mac, java.awt.BorderLayout.NORTH);
        getContentPane().add(new javax.swing.JScrollPane(tbl_filters), java.awt.BorderLayout.CENTER);
        javax.swing.JPanel pnl_buttons = new javax.swing.JPanel();
        pnl_buttons.add(btn_send);
        pnl_buttons.add(btn_cancel);
        getContentPane().add(pnl_buttons, java.awt.BorderLayout.SOUTH);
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
        setSize(new java.awt.Dimension(360, 400));
    }

    public void setData(eIPFilterInfo data) {
        this.data = data;
    }

    public JTable getFilterPanel() {
        return tbl_filters;
    }

    public void setMac(String mac) {
        lbl_mac.setText(" Radio " + mac);
    }

    public void setMacBytes(byte[] mac_bytes) {
        this.mac_bytes = mac_bytes;
    }

    private void btn_sendActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The result is discarded here; the call only validates the data. An
            // IllegalArgumentException stops the send and shows its message.
            data.getData();
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Send does not hide the window, so a second click sends the filters again.
        parent.updateIPFilterConfig(data);
    }
}
