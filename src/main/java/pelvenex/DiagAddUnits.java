/*
 * Lets the user build a list of units to test. Each unit is one line "rep1,rep2,rep3,remote" in a
 * newline-separated string kept in user preferences under "units_to_test". The constructor loads
 * that string, and updateList splits it into the caller's JList and a table of fresh diag_stats
 * objects keyed by the same line. Add Next and Finished both run do_add_units, which validates the
 * form, appends one entry or a whole remote range, saves the string and rebuilds the list. The hop
 * checkboxes form a chain: a later hop can be checked only while the one before it is.
 */
package pelvenex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JOptionPane;

public class DiagAddUnits extends javax.swing.JDialog {

    /**
     * Owner frame; setVisible reads its "ip_addr" setting to label the remote field.
     */
    configFrame parent;
    Preferences prefs;
    FileInputStream fis;
    FileOutputStream fos;

    /**
     * Newline-separated entries, kept equal to the stored preference after every add or clearAll.
     */
    String unit_paths_to_test;
    /**
     * Number of entries: counted from the stored string at start, raised once per appended entry
     * and zeroed by clearAll.
     */
    int unit_count = 0;
    /**
     * Caller's list widget; updateList replaces its model on every rebuild, so the caller sees
     * changes without further calls.
     */
    JList list;
    /**
     * Backing store for the anonymous list model; a new Vector is built on each rebuild.
     */
    Vector v_list;

    /**
     * Maps each entry line to its diag_stats; the whole table is replaced on every rebuild.
     */
    Hashtable diag_stats_h;

    /** Creates new form DiagAddUnits */
    public DiagAddUnits(configFrame parent, JList diag_list,
            boolean modal) {
        super(parent, modal);
        this.parent = parent;

        initComponents();

        // The range end field and its dash start hidden and empty; they appear only when the Range
        // box is checked.
        jLabel12.setVisible(false);
        txt_end.setVisible(false);
        txt_end.setText("");
        cb_range.setSelected(false);

        // Hop fields start hidden and hold "0"; an unchecked hop is written as 0.
        txt_rep1.setVisible(false);
        txt_rep2.setVisible(false);
        txt_rep3.setVisible(false);
        txt_rep1.setText("0");
        txt_rep2.setText("0");
        txt_rep3.setText("0");

        list = diag_list;

        // The node name is the class name with a fixed prefix, so every dialog of this class
        // shares one stored list.
        prefs = Preferences.userRoot().node("est195nb_" + getClass().getName());

        diag_stats_h = new Hashtable();

        unit_paths_to_test =
                prefs.get("units_to_test", "");

        unit_count = 0;

        // Token counting skips empty lines, so an empty stored string gives a count of zero.
        StringTokenizer st = new StringTokenizer(unit_paths_to_test, "\n");
        unit_count = st.countTokens();

        diag_stats_h = new Hashtable();
        updateList();
    }

    /**
     * Empties the list in memory and in preferences, then rebuilds so the widget shows nothing.
     */
    public void clearAll() {
        unit_paths_to_test = "";
        prefs.put("units_to_test", unit_paths_to_test);
        unit_count = 0;
        updateList();

        diag_stats_h = new Hashtable();
    }

    /**
     * Splits unit_paths_to_test on newlines, trims each entry and rebuilds both v_list and
     * diag_stats_h, then installs a new model on the list. Every path gets a fresh diag_stats, so
     * any results gathered before are dropped; clearResults relies on this. If the same line
     * appears twice, the list shows it twice but the table keeps only the later diag_stats.
     */
    private void updateList() {
        StringTokenizer st = new StringTokenizer(unit_paths_to_test, "\n");
        v_list = new Vector();

        diag_stats_h = new Hashtable();

        while (st.hasMoreTokens()) {
            String path = st.nextToken().trim();
            v_list.addElement(path);
            diag_stats_h.put(path, new diag_stats(path));
        }

        // The model reads v_list at call time; since v_list is replaced rather than changed, a new
        // model is installed on each rebuild.
        list.setModel(new javax.swing.AbstractListModel() {

            public int getSize() {
                return v_list.size();
            }

            public Object getElementAt(int i) {
                return v_list.elementAt(i);
            }
        });

        if (list.getMaxSelectionIndex() >=0) {
            list.setSelectedIndex(0);
        }
    }

    /**
     * Looks up the stats for a line exactly as stored after trimming; an unknown line gives null.
     * The null check is needed because Hashtable.get throws on a null key.
     */
    public diag_stats getDiagStats(String path) {
        if (path == null) {
            return null;
        }
        return (diag_stats) diag_stats_h.get(path);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel2 = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        cb_rep1 = new javax.swing.JCheckBox();
        txt_rep1 = new javax.swing.JFormattedTextField();
        jLabel9 = new javax.swing.JLabel();
        cb_rep2 = new javax.swing.JCheckBox();
        txt_rep2 = new javax.swing.JFormattedTextField();
        jLabel10 = new javax.swing.JLabel();
        cb_rep3 = new javax.swing.JCheckBox();
        txt_rep3 = new javax.swing.JFormattedTextField();
        jLabel11 = new javax.swing.JLabel();
        txt_remote_start = new javax.swing.JTextField();
        cb_range = new javax.swing.JCheckBox();
        jLabel12 = new javax.swing.JLabel();
        txt_end = new javax.swing.JTextField();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        add_next = new javax.swing.JButton();
        finished = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add Radio(s) to Test");
        setMinimumSize(new java.awt.Dimension(310, 200));
        // Absolute layout places each control at fixed pixel coordinates; moving one means editing
        // its AbsoluteConstraints.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel8.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel8.setText("Repeater 1:");
        jPanel2.add(jLabel8, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 40, -1, 26));

        cb_rep1.setFont(new java.awt.Font("Dialog", 0, 14));
        cb_rep1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_rep1ActionPerformed(evt);
            }
        });

        jPanel2.add(cb_rep1, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 40, -1, 26));

        txt_rep1.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
                                             new javax.swing.text.NumberFormatter(
                                                     new java.text.DecimalFormat("#0"))));
        // PERSIST keeps the typed text even if it does not parse, so do_add_units reads getText
        // and parses it itself instead of using the formatted value.
        txt_rep1.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
        txt_rep1.setMinimumSize(new java.awt.Dimension(4, 25));
        txt_rep1.setPreferredSize(new java.awt.Dimension(40, 25));
        jPanel2.add(txt_rep1, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 40, -1, 26));

        jLabel9.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel9.setText("Repeater 2:");
        jPanel2.add(jLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 70, -1, 26));

        cb_rep2.setFont(new java.awt.Font("Dialog", 0, 14));
        // Hops 2 and 3 start disabled and are enabled only by checking the hop before them.
        cb_rep2.setEnabled(false);
        cb_rep2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_rep2ActionPerformed(evt);
            }
        });

        jPanel2.add(cb_rep2, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 70, -1, 26));

        txt_rep2.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
                                             new javax.swing.text.NumberFormatter(
                                                     new java.text.DecimalFormat("#0"))));
        txt_rep2.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
        txt_rep2.setMinimumSize(new java.awt.Dimension(4, 25));
        txt_rep2.setPreferredSize(new java.awt.Dimension(40, 25));
        jPanel2.add(txt_rep2, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 70, -1, 26));

        jLabel10.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel10.setText("Repeater 3:");
        jPanel2.add(jLabel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 100, -1, 26));

        cb_rep3.setFont(new java.awt.Font("Dialog", 0, 14));
        cb_rep3.setEnabled(false);
        cb_rep3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_rep3ActionPerformed(evt);
            }
        });

        jPanel2.add(cb_rep3, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 100, -1, 26));

        txt_rep3.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
                                             new javax.swing.text.NumberFormatter(
                                                     new java.text.DecimalFormat("#0"))));
        txt_rep3.setFocusLostBehavior(javax.swing.JFormattedTextField.PERSIST);
        txt_rep3.setMinimumSize(new java.awt.Dimension(4, 25));
        txt_rep3.setPreferredSize(new java.awt.Dimension(40, 25));
        jPanel2.add(txt_rep3, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 100, -1, 26));

        jLabel11.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Placeholder prefix; setVisible replaces it with the first three parts of the configured
        // address.
        jLabel11.setText("255.255.255.");
        jPanel2.add(jLabel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(65, 10, 100, 26));
        jPanel2.add(txt_remote_start, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 10, 40, 26));

        cb_range.setFont(new java.awt.Font("Dialog", 0, 14));
        cb_range.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_rangeActionPerformed(evt);
            }
        });

        jPanel2.add(cb_range, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 40, -1, 26));

        jLabel12.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel12.setText("-");
        jPanel2.add(jLabel12, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 10, 20, 26));

        txt_end.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txt_endActionPerformed(evt);
            }
        });

        jPanel2.add(txt_end, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 10, 40, 26));

        jLabel13.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel13.setText("Range");
        jPanel2.add(jLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, 26));

        jLabel14.setFont(new java.awt.Font("Dialog", 0, 14));
        jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel14.setText("Remote:");
        jPanel2.add(jLabel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 26));

        getContentPane().add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 300, 130));

        add_next.setText("Add Next");
        add_next.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                add_nextActionPerformed(evt);
            }
        });

        getContentPane().add(add_next, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 140, -1, -1));

        finished.setText("Finished");
        finished.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                finishedActionPerformed(evt);
            }
        });

        getContentPane().add(finished, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 140, -1, -1));

        pack();
    }//GEN-END:initComponents

    /**
     * Adds whatever the form holds and closes. Incomplete input is skipped silently, so Finished
     * with an empty form just closes.
     */
    private void finishedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_finishedActionPerformed
        do_add_units();
        dispose();
    }//GEN-LAST:event_finishedActionPerformed

    /**
     * Adds the current entry and keeps the dialog open for the next one.
     */
    private void add_nextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_add_nextActionPerformed
        do_add_units();
    }//GEN-LAST:event_add_nextActionPerformed

    private void cb_rep1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cb_rep1ActionPerformed
        if (cb_rep1.isSelected()) {
            txt_rep1.setVisible(true);
            cb_rep2.setEnabled(true);
            // Selecting the text lets the user overwrite the default "0" by typing.
            txt_rep1.selectAll();
            txt_rep1.requestFocus();
        } else {
            // Unchecking hop 1 also clears and disables hops 2 and 3, keeping the rule that a hop
            // is checked only while every hop before it is.
            txt_rep1.setVisible(false);
            txt_rep2.setVisible(false);
            cb_rep2.setEnabled(false);
            cb_rep2.setSelected(false);

            txt_rep3.setVisible(false);
            cb_rep3.setEnabled(false);
            cb_rep3.setSelected(false);
        }
    }//GEN-LAST:event_cb_rep1ActionPerformed

    private void cb_rep2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cb_rep2ActionPerformed
        if (cb_rep2.isSelected()) {
            txt_rep2.setVisible(true);
            cb_rep3.setEnabled(true);
            txt_rep2.selectAll();
            txt_rep2.requestFocus();
        } else {
            // Same cascade one level down: hop 3 cannot stay checked without hop 2.
            txt_rep2.setVisible(false);
            txt_rep3.setVisible(false);
            cb_rep3.setEnabled(false);
            cb_rep3.setSelected(false);
        }

    }//GEN-LAST:event_cb_rep2ActionPerformed

    private void cb_rep3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cb_rep3ActionPerformed
        if (cb_rep3.isSelected()) {
            txt_rep3.setVisible(true);
            txt_rep3.selectAll();
            txt_rep3.requestFocus();
        } else {
            txt_rep3.setVisible(false);
        }
    }//GEN-LAST:event_cb_rep3ActionPerformed

    private void cb_rangeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cb_rangeActionPerformed
        // The end field is emptied on every toggle, so an old end value never carries into the
        // next add.
        jLabel12.setVisible(cb_range.isSelected());
        txt_end.setVisible(cb_range.isSelected());
        txt_end.setText("");
    }//GEN-LAST:event_cb_rangeActionPerformed

    private void txt_endActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txt_endActionPerformed
    }//GEN-LAST:event_txt_endActionPerformed

    /**
     * Validates the form and appends entries. Missing text in any checked field or in the remote
     * field returns with no message, and so does a checked hop that is 0 or does not parse. Hops
     * or remotes outside 0-255, and remotes that do not parse, show a range error. Example: hop 1
     * checked with 3, remote 17, no range, appends "3,0,0,17". A range from 20 to 5 is swapped and
     * adds 16 lines, for remotes 5 through 20.
     */
    private void do_add_units() {
        int rep1 = 0;
        int rep2 = 0;
        int rep3 = 0;
        String remote = "";

        if (cb_rep1.isSelected() && txt_rep1.getText().trim().length() == 0) {
            return;
        }
        if (cb_rep2.isSelected() && txt_rep2.getText().trim().length() == 0) {
            return;
        }
        if (cb_rep3.isSelected() && txt_rep3.getText().trim().length() == 0) {
            return;
        }
        if (cb_range.isSelected() && txt_end.getText().trim().length() == 0) {
            return;
        }

        if (txt_remote_start.getText().trim().length() == 0) {
            return;
        }

        // An unchecked hop is 0, whatever its hidden field holds. A field that does not parse
        // leaves its hop at 0. The zero checks below then reject it if that hop is checked.
        try {
            rep1 = cb_rep1.isSelected() ? Integer.parseInt(txt_rep1.getText()) : 0;
        } catch (NumberFormatException e) {
        };
        try {
            rep2 = cb_rep2.isSelected() ? Integer.parseInt(txt_rep2.getText()) : 0;
        } catch (NumberFormatException e) {
        };
        try {
            rep3 = cb_rep3.isSelected() ? Integer.parseInt(txt_rep3.getText()) : 0;
        } catch (NumberFormatException e) {
        };

        if (cb_rep1.isSelected() && rep1 == 0) {
            return;
        }
        if (cb_rep2.isSelected() && rep2 == 0) {
            return;
        }
        if (cb_rep3.isSelected() && rep3 == 0) {
            return;
        }


        // Unchecked hops are 0 here, so only checked hops can trip this test.
        boolean range_error = false;

        if (rep1 < 0 || rep1 > 255) {
            range_error = true;
        }
        if (rep2 < 0 || rep2 > 255) {
            range_error = true;
        }
        if (rep3 < 0 || rep3 > 255) {
            range_error = true;
        }

        if (range_error) {
            JOptionPane.showMessageDialog(this,
                    "Range Error:  addresses must be 1-255");
            return;
        }



        // The remote text is taken untrimmed, so surrounding spaces make the parse below fail and
        // show the range error.
        remote = txt_remote_start.getText();

        // Addresses that are not numbers are refused like those out of range.
        try {
            Integer.parseInt(remote);
            if (cb_range.isSelected()) {
                Integer.parseInt(txt_end.getText().trim());
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "Range Error:  addresses must be 1-255");
            return;
        }

        if (cb_range.isSelected()) {
            // Both values already parsed above, so these calls cannot throw.
            int start = Integer.parseInt(remote);
            int end = Integer.parseInt(txt_end.getText().trim());
            // The ends may be given in either order; swapping makes start the lower one.
            if (end < start) {
                int swap = start;
                start = end;
                end = swap;
            }
            // The whole range is checked before any entry is added.
            if (start < 0 || end > 255) {
                JOptionPane.showMessageDialog(this,
                        "Range Error:  addresses must be 1-255");
                return;
            }
            // Start is the lower bound after the swap, so the check above covered every value of
            // i. Each remote is written from the parsed integer, one line per address.
            for (int i = start; i <= end; i++) {
                unit_paths_to_test = unit_paths_to_test.concat(rep1 + "," +
                        rep2 + "," + rep3 + "," + i + "\n");
                unit_count++;
            }
        } else {
            int remote_i = Integer.parseInt(remote);
            if (remote_i < 0 || remote_i > 255) {
                range_error = true;
            }

            if (range_error) {
                JOptionPane.showMessageDialog(this,
                        "Range Error:  addresses must be 1-255");
                return;
            }

            // The remote is appended as typed, so "017" is stored as "017", unlike range entries,
            // which are written from the parsed integer.
            unit_paths_to_test = unit_paths_to_test.concat(rep1 + "," + rep2 +
                    "," + rep3 + "," + remote + "\n");
            unit_count++;

        }



        // Saved only after validation has passed, so a rejected form never changes the stored
        // list.
        prefs.put("units_to_test", unit_paths_to_test);


        // Resets the form for the next entry. Hop text goes back to "0" and hops 2 and 3 are
        // disabled again, so the chain restarts from hop 1.
        cb_rep1.setSelected(false);
        cb_rep2.setSelected(false);
        cb_rep3.setSelected(false);
        cb_rep2.setEnabled(false);
        cb_rep3.setEnabled(false);
        txt_rep1.setVisible(false);
        txt_rep2.setVisible(false);


        txt_rep3.setVisible(false);
        txt_rep1.setText("0");
        txt_rep2.setText("0");
        txt_rep3.setText("0");
        txt_remote_start.setText("");

        jLabel12.setVisible(false);
        txt_end.setVisible(false);
        txt_end.setText("");

        cb_range.setSelected(false);

        // Rebuilding also replaces every diag_stats, so adding an entry clears results for entries
        // already listed.
        updateList();
}

    /**
     * Gives every listed entry a fresh diag_stats, discarding earlier results; the list itself is
     * unchanged.
     */
    public void clearResults() {
        updateList();
}

    /**
     * On show, labels the remote field with the first three dot-separated parts of the configured
     * address, so "a.b.c.d" becomes "a.b.c.". It also resets the hop controls and the remote start
     * field. An empty address leaves the label as it was. Hiding goes straight to the superclass.
     */
    public void setVisible(boolean b) {
        if (b == true) {

            if (!parent.cfg_get("ip_addr").equals("")) {
                StringTokenizer ip = new StringTokenizer(parent.cfg_get("ip_addr"), ".");

                String oct1 = ip.nextToken();
                String oct2 = ip.nextToken();
                String oct3 = ip.nextToken();

                jLabel11.setText(String.format("%s.%s.%s.", oct1, oct2, oct3));
            }

            cb_rep1.setSelected(false);
            cb_rep2.setSelected(false);
            cb_rep3.setSelected(false);
            cb_rep2.setEnabled(false);
            cb_rep3.setEnabled(false);
            txt_rep1.setVisible(false);
            txt_rep2.setVisible(false);
            txt_rep3.setVisible(false);
            txt_rep1.setText("0");
            txt_rep2.setText("0");
            txt_rep3.setText("0");
            txt_remote_start.setText("");

        }
        super.setVisible(b);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton add_next;
    private javax.swing.JCheckBox cb_range;
    private javax.swing.JCheckBox cb_rep1;
    private javax.swing.JCheckBox cb_rep2;
    private javax.swing.JCheckBox cb_rep3;
    private javax.swing.JButton finished;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel2;
    public javax.swing.JTextField txt_end;
    public javax.swing.JTextField txt_remote_start;
    private javax.swing.JFormattedTextField txt_rep1;
    private javax.swing.JFormattedTextField txt_rep2;
    private javax.swing.JFormattedTextField txt_rep3;
    // End of variables declaration//GEN-END:variables
}
