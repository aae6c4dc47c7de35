/*
 * Provides a window that stacks rssiPanel rows vertically in a scrolling white panel, with a
 * Cancel All button beneath. Callers add and remove rows through addProgressPanel and
 * removeProgressPanel. Both tick and the button call removeAndCancel on every row currently
 * present. The constructor switches the close operation to dispose, so closing this window does
 * not exit the program. Its own main opens an empty window on its own.
 */
package daltaDor;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class rssiManager extends javax.swing.JFrame 
{
    List<Image> icons;
    
      int color_count = 0;
    public rssiManager() 
    {
        // initComponents sets EXIT_ON_CLOSE, so the DISPOSE_ON_CLOSE call must come after it or
        // closing would end the process.
        initComponents();
        // Fixed size replaces the size that pack gave inside initComponents.
        this.setSize(1049, 250);
        setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
 
        icons = new ArrayList<>();
        icons.add(new ImageIcon(this.getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        this.setIconImages(icons);
    }
    
    /**
     * Rows appear top to bottom in the order they are added, because jPanel1 uses a Y_AXIS
     * BoxLayout.
     */
    public void addProgressPanel(rssiPanel pp)
    {
        jPanel1.add(pp);
        // revalidate and repaint make the BoxLayout re-lay the rows after an add or remove.
        jPanel1.revalidate();
        jPanel1.repaint();
    }

    public void removeProgressPanel(rssiPanel pp)
    {
        jPanel1.remove(pp);
        jPanel1.revalidate();
        jPanel1.repaint();
    }
    
    /**
     * Does the same work as the Cancel All button.
     */
    public void tick()
    {
        // getComponents returns an array, so the loop is unaffected if removeAndCancel changes
        // jPanel1's children. The cast assumes every child is a rssiPanel; any other component
        // throws ClassCastException.
        java.awt.Component[] comps = jPanel1.getComponents();
            for(int i=0;i< comps.length;i++)
                ((rssiPanel)comps[i]).removeAndCancel();
            
        // invalidate only marks the layout stale, unlike the revalidate used after add and remove.
        jPanel1.invalidate();
        jPanel1.repaint();
    }    

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        cancel_all = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("RSSI Manager");

        // Both scroll bars are shown even when the rows fit.
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));
        jScrollPane1.setViewportView(jPanel1);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));

        cancel_all.setText("Cancel All");
        cancel_all.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel_allActionPerformed(evt);
            }
        });
        jPanel2.add(cancel_all);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Same loop and refresh as tick.
     */
    private void cancel_allActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancel_allActionPerformed
        java.awt.Component[] comps = jPanel1.getComponents();
            for(int i=0;i< comps.length;i++)
                ((rssiPanel)comps[i]).removeAndCancel();
            
        jPanel1.invalidate();
        jPanel1.repaint();
    }//GEN-LAST:event_cancel_allActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {     
        try 
        {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(rssiManager.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(rssiManager.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(rssiManager.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(rssiManager.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        java.awt.EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                new rssiManager().setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancel_all;
    /**
     * Container for the rssiPanel rows; the cancel loops rely on it holding nothing else.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
