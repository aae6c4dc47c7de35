package fenvinex;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;

public class HorizonModPoll extends javax.swing.JFrame {
    
    wdsMonitor wds_mon;
    Timer timer;
    TimerTask timertask;
    List<Image> icons;

    /**
     * Creates new form HorizonModPoll
     */
    public HorizonModPoll() {
        initComponents();
        //Adds an icon to the windows task bar
        icons = new ArrayList<Image>();
        icons.add(new ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        setIconImages(icons);
        setSize(900, 600);
        this.wds_mon = new wdsMonitor();
        
                this.timertask = new TimerTask() {
            @Override
            public void run() {
                updateReport();
            }
        };
        this.timer = new Timer();
    }
    
    /**
     * Polling starts once the hosts are set, so no report uses the monitor's built-in hosts. Runs
     * happen one at a time on the timer's own thread, each due 2000 ms after the previous one
     * began, so a slow poll pushes later runs back instead of overlapping them.
     */
    public void setHosts(String[] ips) {
        if(this.wds_mon != null)
            this.wds_mon.setHosts(ips);
        this.timer.schedule(this.timertask, 0, 2000);
    }
    
    public void updateReport() {
        // Every exception is dropped here, because an exception escaping a TimerTask would end the
        // timer thread and stop all further polling; the old text simply stays shown.
        try {
            jTextArea1.setText(this.wds_mon.getReport());
        } catch (Exception ex) {}
    }
    
    public void clearReport() {
        try {
            jTextArea1.setText("");
        } catch (Exception ex) {}
    }
    
    @Override
    public void dispose() {
        // Cancel stops further polls before the window is released; a poll already running still
        // completes.
        this.timer.cancel();
        this.timer.purge();
        super.dispose();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("WDS Link Monitor"); // NOI18N

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        jPanel1.add(jPanel3, java.awt.BorderLayout.SOUTH);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(new java.awt.Font("Monospaced", 0, 18)); // NOI18N
        jTextArea1.setRows(5);
        jTextArea1.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        jTextArea1.setDoubleBuffered(true);
        jScrollPane2.setViewportView(jTextArea1);

        jPanel4.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>                        


    // Variables declaration - do not modify                     
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea jTextArea1;
    // End of variables declaration                   
}
