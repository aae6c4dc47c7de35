/*
 * Draws one progress entry: a bold title label, a bar and a bold status label placed left to right
 * by the panel's default flow layout. Callers set the two texts once through the three-argument
 * constructor, then push updates with setStatus and setPercentDone.
 */
package pelvenex;

import java.awt.Color;
import java.awt.Dimension;

public class progressPanel extends javax.swing.JPanel {

    /**
     * Creates new form progressPanel
     */
    public progressPanel() {
        initComponents();
        
        // The bar exists only after initComponents, so its 512x20 preferred size has to be set
        // afterwards.
        this.progress_bar.setPreferredSize(new Dimension(512,20));
    }
    
    public progressPanel(String ident, String status, int do_dark){
     
        initComponents();
        
        this.progress_bar.setPreferredSize(new Dimension(512, 20));
        
        this.progress_label.setText(ident);
        this.progress_status.setText(status);
        
        // Only the value 1 swaps the white background set in initComponents for light grey; any
        // other value keeps it white.
        if(do_dark == 1){
            this.setBackground(new Color(240, 240, 240));
        }
    }
    
    public void setStatus(String status){
        this.progress_status.setText(status);
    }
    
    public void setPercentDone(double val){
        // The fraction is cut, not rounded, so 42.9 shows as 42; the bar keeps its default range
        // unless set elsewhere.
        this.progress_bar.setValue((int)val);
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        progress_label = new javax.swing.JLabel();
        progress_bar = new javax.swing.JProgressBar();
        progress_status = new javax.swing.JLabel();
        progress_cancel = new javax.swing.JButton();
        progress_remove = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));

        progress_label.setFont(new java.awt.Font("Arial", 1, 18));
        progress_label.setText("xx:xx:xx:xx:xx:xx Progress");
        add(progress_label);

        add(progress_bar);

        progress_status.setFont(new java.awt.Font("Arial", 1, 18));
        progress_status.setText("Status: uploading                     ");
        add(progress_status);

    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JProgressBar progress_bar;
    private javax.swing.JButton progress_cancel;
    private javax.swing.JLabel progress_label;
    private javax.swing.JButton progress_remove;
    private javax.swing.JLabel progress_status;
    // End of variables declaration//GEN-END:variables
}
