package pelvenex;

import com.seltemex.estFileChooser.estFileChooser;

import pelvenex.wizForms.eConfig;
import pelvenex.wizForms.eFlowWiz;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class configFrame extends JFrame {

    private final eth_bridge_panel eth_bpanel;
    private final route_append_panel route_append_panel;

    /**
     * These flags only record requests; the handlers here never clear them.
     */
    private boolean do_read_config_back = false;
    private boolean do_easy_read_config = true;
    private boolean do_easy_write_config = false;
    
    private int route_table[][];
    private int append_table[][];

    estFileChooser fc_diag_save_results;

    eFlowWiz wiz_flow = null;

    private void wiz_prev()
    {
        // The current page must commit before leaving. If the commit fails, the page stays and the
        // error is shown.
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
                // The page is sized to the panel before it is added, then loaded with
                // config_acquire before it is shown.
                Rectangle r = pnl_wizard.getBounds();
                curr.setBounds(0,0,r.width, r.height);
                btn_next.setEnabled(wiz_flow.has_next(true));
                pnl_wizard.add(curr);
                curr.config_acquire();
                curr.setVisible(true);
                pnl_wizard.validate();
            }
        }
        // Write stays disabled once the user steps back, even if the commit failed, until Next
        // reaches the last page again.
        btn_write_config.setEnabled(false);
        btn_back.setEnabled(wiz_flow.has_prev());
    }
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
                // Writing is enabled only on the last page of the flow.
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

    private void btn_read_configActionPerformed(ActionEvent evt)
    {
        setStatus("");
        // Only raises the flag; the read itself is not done in this handler.
        do_easy_read_config = true;
    }

    private void btn_write_configActionPerformed(ActionEvent evt) {

        StringBuilder err_msg = new StringBuilder();

        eConfig curr = wiz_flow.curr();
        // The last page is committed before the write is requested. The flags are raised only on
        // success, and no I/O happens here.
        if (curr.config_commit(err_msg) == false) {
            setStatus("ERROR: " + err_msg.toString());
        } else {
            setStatus("");
            do_easy_write_config = true;
            do_read_config_back = true;
        }
    }

    private javax.swing.JScrollPane gp1;
    private javax.swing.JScrollPane gp2;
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
                // Any existing file is replaced, not appended to.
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

    public void update_routing_panels()
    {
        //current panel removed from tabs
        jTabbedPane2.remove(gp1);
        jTabbedPane2.remove(gp2);
        jTabbedPane2.remove(eth_bpanel);
        jTabbedPane2.remove(route_append_panel);

        if(rb_route_view_wizzard.isSelected()) {

            // When cfg_get("sdi") is "5", the Ethernet bridge panel replaces the route/append
            // wizard.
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
     * Lines beginning with "route" or "append" fill the tables, "zerotables" lines are dropped,
     * and every other non-blank line is kept, trimmed and newline-joined into the returned text. A
     * null config returns "" and leaves the tables untouched.
     */
    private String parseConfigRouteAppend(String config)
    {
        String response = "";

        if(config != null) {

            clear_route_append_tables();

            // The added " \n" only yields a blank token, which the length check below discards.
            config += " \n";
            StringTokenizer st = new StringTokenizer(config,"\n");

            while(st.hasMoreTokens()) {

                String st1 = st.nextToken().trim();
                if(st1.startsWith("route") || st1.startsWith("append")) {
                    if(st1.startsWith("append")) {

                        // Commas become spaces so "append 1,2,..." and "append 1 2 ..." tokenize
                        // alike. Missing fields or non-numbers throw here.
                        st1 = st1.replace(","," ");
                        st1 = st1.replace("  "," ");
                        StringTokenizer st2 = new StringTokenizer(st1," ");
                        st2.nextToken(); //append
                        // The append index is 1-based in the text and 0-based in the table, so
                        // "append 1" fills row 0. The route number stored with it is not shifted.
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

                    if(st1.startsWith("route")) {
                        st1 = st1.replace(","," ");
                        st1 = st1.replace("  "," ");
                        StringTokenizer st2 = new StringTokenizer(st1," ");
                        st2.nextToken(); //route
                        // "route 3 a b c" fills row 2. An index of 0 or past the table size
                        // throws.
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

    // Variables declaration - do not modify
    public javax.swing.JButton btn_back;
    public javax.swing.JButton btn_next;
    public javax.swing.JRadioButton rb_route_view_wizzard;
    private javax.swing.JTabbedPane jTabbedPane2;
    private javax.swing.JPanel pnl_wizard;
    public javax.swing.JButton btn_write_config;
    private javax.swing.JLabel dr_avg_rssi;
    private javax.swing.JLabel dr_conn_status;
    private javax.swing.JLabel dr_connect_count1;
    private javax.swing.JLabel dr_crc_errors;
    private javax.swing.JLabel dr_iterations;
    private javax.swing.JLabel dr_short_acks;
    private javax.swing.JLabel dr_short_tx;
    private javax.swing.JLabel dr_unit_id;

    // End of variables declaration
}
