/*
 * Shows a dialog that checks a typed configuration passphrase against one kept in Java
 * Preferences, stores a new one when none is kept, or replaces it after the old one is matched in
 * reset mode. The constructor loads the stored passphrase and the "don't ask" flag, and may accept
 * and dispose at once without showing anything. okActionPerformed and cancelActionPerformed set
 * the result fields and close the dialog. Callers then read isOK() and userCancel(). For a change
 * of passphrase, call resetPassword() on a dialog built with do_reset_pw true, because that call
 * switches the dialog to modal and shows it.
 */
package pelvenex;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * passwordFrame
 * <p>
 * Used for getting the configuration password or for allowing the creation of a new password.
 * </p>
 */
public class passwordFrame extends javax.swing.JDialog {

    /**
     * Result of the last OK press or of the constructor's shortcut; isOK() returns it and only the
     * OK handler and that shortcut set it true.
     */
    private boolean is_ok = false;

    private java.util.prefs.Preferences prefs;
    /**
     * Trimmed passphrase loaded from or last written to preferences; an empty string means none is
     * set.
     */
    private String pass_str;
    /**
     * True once a non-empty passphrase was loaded or created; it is never cleared, so a passphrase
     * set later keeps the "don't ask" box hidden.
     */
    private boolean have_password = false;
    /**
     * When true, OK checks the old-password field and stores the main field as the new passphrase.
     */
    private boolean reset_pass_mode;
    /**
     * Starts true, so closing the window with its frame button, which runs neither button handler,
     * still reports a cancel.
     */
    private boolean user_cancel = true;

    List<Image> icons;

    /**
     * Creates new form passwordFrame
     *
     * @param do_reset_pw whether the dialog is opened for a password reset
     */
    public passwordFrame(boolean do_reset_pw) {

        initComponents();

        /*
         * Icon images
         */
        icons = new ArrayList<>();

        // Set the company logo as the window icon
        icons.add(new ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        // The icon list is applied only after the image is added; an image path missing from the
        // classpath fails here and stops the constructor.
        setIconImages(icons);

        reset_pass_mode = do_reset_pw;

        // The old-password row is hidden by default and shown only by resetPassword().
        old_pass_label.setVisible(false);
        old_pass.setVisible(false);

        // The per-user node is named after this class, so every instance reads and writes the same
        // "passphrase", "dont_ask" and "dont_use_pw" keys.
        prefs = java.util.prefs.Preferences.userRoot().node(this.getClass().getName());
        pass_str = prefs.get("passphrase", "").trim();
        
        // The hidden box is always selected, so the check below depends only on the reset flag and
        // on whether a passphrase is stored.
        dont_use_password.setSelected(true);
        dont_ask_again.setSelected(prefs.getBoolean("dont_ask", false));
        dont_use_password.setVisible(false);

        if (pass_str.length() > 0) {
            have_password = true;
        }

        if (have_password) {
        }

        if (!do_reset_pw && pass_str.length() == 0 && dont_use_password.isSelected()) {
            // With no passphrase and "don't ask" saved, the dialog accepts and disposes before it
            // is shown; a caller that shows it next gets isOK() true.
            if (dont_ask_again.isSelected()) {
                is_ok = true;
                setModal(false);
                dispose();
            }

            dont_ask_again.setVisible(true);
        }

        // The "don't ask" choice only ever skips the prompt when no passphrase exists, so it is
        // hidden once one does.
        if (have_password) {
            dont_ask_again.setVisible(false);
        }

        // Setting modality must come before setVisible to take effect; resetPassword() later makes
        // the reset dialog modal just before showing it.
        if (do_reset_pw) {
            setModal(false);
        } else {
            setModal(true);
        }

    }

    public void resetPassword() {
        new_pass_label.setText("New Password");
        // Shows the old-password row and switches OK to its change-passphrase branch.
        old_pass_label.setVisible(true);
        old_pass.setVisible(true);
        reset_pass_mode = true;

        new_pass_label.setText("Config Password");

        // setModal before setVisible makes this call block until OK or Cancel disposes the dialog.
        setModal(true);
        setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        cancel = new javax.swing.JButton();
        ok = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        old_pass_label = new javax.swing.JLabel();
        old_pass = new javax.swing.JPasswordField();
        jPanel5 = new javax.swing.JPanel();
        new_pass_label = new javax.swing.JLabel();
        pass_tf = new javax.swing.JPasswordField();
        jPanel6 = new javax.swing.JPanel();
        dont_use_password = new javax.swing.JCheckBox();
        dont_ask_again = new javax.swing.JCheckBox();

        // Closing with the frame button disposes the dialog without touching is_ok or user_cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Please Enter Config Password");

        jPanel1.setLayout(new java.awt.BorderLayout());

        cancel.setText("Cancel");
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });
        jPanel2.add(cancel);

        ok.setText("OK");
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okActionPerformed(evt);
            }
        });
        jPanel2.add(ok);

        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        jPanel3.setLayout(new java.awt.GridLayout(4, 2));

        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        old_pass_label.setText("Old Password");
        jPanel4.add(old_pass_label);

        old_pass.setColumns(16);
        old_pass.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                old_passKeyTyped(evt);
            }
        });
        jPanel4.add(old_pass);

        jPanel3.add(jPanel4);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        new_pass_label.setText("Configuration Password");
        jPanel5.add(new_pass_label);

        pass_tf.setColumns(16);
        pass_tf.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                pass_tfKeyTyped(evt);
            }
        });
        jPanel5.add(pass_tf);

        jPanel3.add(jPanel5);

        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        dont_use_password.setText("I don't want to use a password");
        jPanel6.add(dont_use_password);

        dont_ask_again.setText("Don't ask me again");
        jPanel6.add(dont_ask_again);

        jPanel3.add(jPanel6);

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    // Restore the default labels and return whether the password was accepted
    public boolean isOK(){
        // Puts the old-password row and label back to the normal entry layout before returning the
        // result, in case the same dialog is shown again.
        old_pass_label.setVisible(false);
        old_pass.setVisible(false);
        new_pass_label.setText("Config Password");
        return is_ok;
    }
    
    private void cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
        is_ok = false;
        dispose();
        reset_pass_mode = false;
        user_cancel = true;
    }//GEN-LAST:event_cancelActionPerformed

    public boolean userCancel() {
        return user_cancel;
    }
    
    private void okActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okActionPerformed
 
        user_cancel = false;
        
        if (reset_pass_mode) {
            // Both sides are trimmed, so "abc " and "abc" match; the new text is stored even when
            // empty, which leaves no passphrase for the next dialog.
            if (pass_str.trim().equals(old_pass.getText().trim())) {
                pass_str = pass_tf.getText().trim();
                prefs.put("passphrase", pass_str);                
                // Every accepting branch writes "dont_use_pw" as true and saves the current "don't
                // ask" choice.
                prefs.putBoolean("dont_use_pw", true);                
                prefs.putBoolean("dont_ask", dont_ask_again.isSelected());
                
                is_ok = true;
            } else {
                is_ok = false;
            }
        } else {
            // With none stored, empty input equals the empty stored value and is accepted; typing
            // "abc" instead fails here and falls to the next branch, which stores "abc".
            if (pass_str.trim().equals(pass_tf.getText().trim())) {
                pass_str = pass_tf.getText().trim();
                prefs.put("passphrase", pass_str);
                prefs.putBoolean("dont_use_pw", true);                
                prefs.putBoolean("dont_ask", dont_ask_again.isSelected());
                
                is_ok = true;
            } else if (!have_password) {
                pass_str = pass_tf.getText().trim();

                // Blank input leaves is_ok at its earlier value and writes nothing.
                if (pass_str.length() > 0) {
                    prefs.put("passphrase", pass_str);
                    prefs.putBoolean("dont_use_pw", true);                    
                    prefs.putBoolean("dont_ask", dont_ask_again.isSelected());
                    
                    have_password = true;
                    is_ok = true;
                }

            } else {
                is_ok = false;
            }
        }
        dispose();
        // Clearing the mode after dispose means a later plain OK on the same dialog compares
        // against the main field again.
        reset_pass_mode = false;

    }//GEN-LAST:event_okActionPerformed

    private void pass_tfKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_pass_tfKeyTyped
        if (reset_pass_mode) {
            return;
        }

    }//GEN-LAST:event_pass_tfKeyTyped

    private void old_passKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_old_passKeyTyped

    }//GEN-LAST:event_old_passKeyTyped
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Uses Nimbus only when it is installed; otherwise the default look and feel stays and
            // any failure is just logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(passwordFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(passwordFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(passwordFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(passwordFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The dialog is built on the event dispatch thread, as Swing components need.
                new passwordFrame(false).setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton cancel;
    private javax.swing.JCheckBox dont_ask_again;
    private javax.swing.JCheckBox dont_use_password;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JLabel new_pass_label;
    private javax.swing.JButton ok;
    private javax.swing.JPasswordField old_pass;
    private javax.swing.JLabel old_pass_label;
    private javax.swing.JPasswordField pass_tf;
    // End of variables declaration//GEN-END:variables
}
