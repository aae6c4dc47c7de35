/*
 * Modal Swing dialog that asks how an upload should be restored, with the outcome kept in the
 * public rc field. STANDARD, CLONE and Cancel each set rc and hide the dialog, so a caller blocked
 * in setVisible(true) on a modal instance regains control and reads rc. Closing the window counts
 * as canceled, and rc starts as CANCELED so every exit has a defined result.
 */
package daltaDor;

import com.seltemex.estUtils.estUtils;

public class encPutConfigMessage extends javax.swing.JDialog {
    /**
     * Holds CANCELED, STANDARD or CLONED; meaningful once the dialog has been hidden.
     */
    public int rc; // return code

    // Variables declaration - do not modify
    private javax.swing.JButton btn_cancel;
    private javax.swing.JButton btn_clone;
    private javax.swing.JButton btn_standard;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration
    
    
    public static final int CANCELED = 0;
    /**
     * These three codes are the only values rc is ever given.
     */
    public static final int STANDARD = 1;
    public static final int CLONED = 2;
    
    /**
     * Creates new form encPutConfigMessage
     */
    public encPutConfigMessage(java.awt.Frame parent, boolean modal) {
        // rc is set before the components are built, so a dialog closed at any point reports a
        // cancel. The window is then placed through estUtils.showOnScreenOfMouse.
        super(parent, modal);
        rc = CANCELED; // cancel if window closed
        initComponents();    
        estUtils.showOnScreenOfMouse(this, true);
    }
   
    /**
     * Only passes through to JDialog. For a modal dialog, setVisible(true) blocks until one of the
     * handlers below hides it.
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btn_clone = new javax.swing.JButton();
        btn_cancel = new javax.swing.JButton();
        btn_standard = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();

        // Uses absolute layout at a fixed 350 by 134 size that cannot be resized, so the button
        // bounds below are plain pixel positions.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Restore - File Upload");
        setMinimumSize(new java.awt.Dimension(350, 134));
        setPreferredSize(new java.awt.Dimension(350, 134));
        setResizable(false);
        setSize(new java.awt.Dimension(350, 134));
        // A title-bar close runs formWindowClosing, which sets CANCELED, and DISPOSE_ON_CLOSE then
        // disposes the window.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(null);

        btn_clone.setText("CLONE");
        btn_clone.setToolTipText("");
        btn_clone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_cloneActionPerformed(evt);
            }
        });
        getContentPane().add(btn_clone);
        btn_clone.setBounds(120, 70, 100, 25);

        btn_cancel.setText("Cancel");
        btn_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_cancelActionPerformed(evt);
            }
        });
        getContentPane().add(btn_cancel);
        btn_cancel.setBounds(230, 70, 100, 25);

        btn_standard.setText("STANDARD");
        btn_standard.setToolTipText("");
        btn_standard.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_standardActionPerformed(evt);
            }
        });
        getContentPane().add(btn_standard);
        btn_standard.setBounds(10, 70, 100, 25);

        jLabel1.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel1.setText("Restore file upload.");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(90, 30, 160, 26);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each handler hides the dialog instead of disposing it, so the caller can still read rc
     * afterwards.
     */
    private void btn_cloneActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_cloneActionPerformed
        rc = CLONED;
        setVisible(false);
    }//GEN-LAST:event_btn_cloneActionPerformed

    private void btn_cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_cancelActionPerformed
        rc = CANCELED;
        setVisible(false);
    }//GEN-LAST:event_btn_cancelActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        rc = CANCELED;
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    private void btn_standardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_standardActionPerformed
        rc = STANDARD;
        setVisible(false);
    }//GEN-LAST:event_btn_standardActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Picks Nimbus when it is installed; otherwise the default look and feel stays in
            // place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(encPutConfigMessage.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // When run standalone, shows the dialog on a new frame and exits the JVM when its
                // window closes.
                encPutConfigMessage dialog = new encPutConfigMessage(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
}
