/*
 * Converts between a device serial number and its network-interface MAC addresses in both
 * directions, using estSerialInfo.get_serial_info. The upper panel turns a typed serial into four
 * MACs (eth0, eth1, wlan0, wlan1), and the lower panel turns a typed MAC back into a serial. Each
 * direction is recalculated by its Calculate button or by pressing Enter in its input field, and
 * the constructors run the calculations once so the window opens with real results. The text
 * fields are the only state: the public getters read results back from them, and the MAC
 * constructor feeds the lower panel's result into the upper panel's input. A popup menu shared by
 * the text fields, plus double-click selection, supports select all, copy and paste.
 */
package fendeDex;

import com.seltemex.estSerialInfo.estSerialInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/*
		Class for the Serial2Mac form.

*/

public class fendeDex extends javax.swing.JFrame {
    /**
     * One About window is created together with this form and reused; each About click only makes
     * this same instance visible again.
     */
    FormAbout fabout = new FormAbout();

    static Long base_serial = Long.valueOf("13424", 10);
    static Long base_mac = Long.valueOf("00043F000000", 16);
    
    // Sets icon for window
    List<Image> icons; 
    
    public fendeDex() 
    {
    	// Must run first, because it creates every component that the icon setup and the two
    	// calculations below write to; calling s2m_calc before it would reach null fields.
    	initComponents();
        // Prevents loading of form in weird position
        this.setLocationByPlatform(true);
        icons = new ArrayList<>();
        // The image must be on the classpath at this path: getResource returns null otherwise, and
        // the ImageIcon constructor then fails, so the frame could not be built.
        icons.add(new ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        this.setIconImages(icons);
        // Replaces the placeholder texts set in initComponents with real results: the upper panel
        // is computed from the default serial "14000" and the lower panel from the default MAC
        // input, so each panel matches its own input when the window first appears.
        this.s2m_calc();
        this.m2s_calc();
    }   
    
    /**
     * Opens the form for a given MAC. Both result panels are filled through _fendeDex, which
     * also overwrites the default serial input.
     */
    public fendeDex(String mac)
    {
    	initComponents();
        // Prevents loading of form in weird position
        this.setLocationByPlatform(true);
        icons = new ArrayList<>();
        icons.add(new ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        this.setIconImages(icons);
    	// No separate calculation calls are needed here: _fendeDex runs both, and the default
    	// serial "14000" is overwritten before the upper panel is computed.
    	_fendeDex(mac);
    }
    
    /**
     * Order matters: m2s_calc runs first so txt_m2s_serial holds the serial found for the given
     * MAC, then that serial is copied into the upper input and s2m_calc derives all four interface
     * MACs from it. With the steps swapped, the upper panel would be computed from whatever serial
     * was in its input before.
     */
    private void _fendeDex(String mac)
    {
    	this.txt_m2s_mac.setText(mac);
    	this.m2s_calc();
    	this.txt_s2m_serial.setText(this.txt_m2s_serial.getText());
    	this.s2m_calc();
    }
    
    /**
     * Declared void, so this is an ordinary method and not a constructor: it points an already
     * open window at a new MAC without building another frame, by the same two-step path as the
     * MAC constructor.
     */
    public void fendeDex(String mac)
    {
    	this._fendeDex(mac);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created before any is configured, because the setup below
        // cross-references them; for example, pop_txt must exist before the text fields attach it
        // with setComponentPopupMenu.
        pop_txt = new JPopupMenu();
        mni_selectall = new JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        mni_copy = new JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        mni_paste = new JMenuItem();
        pnl_s2m = new JPanel();
        lbl_s2m_serial = new JLabel();
        txt_s2m_serial = new JTextField();
        lbl_s2m_eth0 = new JLabel();
        txt_s2m_eth0 = new JTextField();
        lbl_s2m_eth1 = new JLabel();
        txt_s2m_eth1 = new JTextField();
        lbl_s2m_wlan0 = new JLabel();
        txt_s2m_wlan0 = new JTextField();
        lbl_s2m_wlan1 = new JLabel();
        txt_s2m_wlan1 = new JTextField();
        btn_s2m_calc = new JButton();
        pnl_m2s = new JPanel();
        lbl_m2s_serial = new JLabel();
        txt_m2s_serial = new JTextField();
        lbl_m2s_mac = new JLabel();
        txt_m2s_mac = new JTextField();
        btn_m2s_calc = new JButton();
        mnub_main = new JMenuBar();
        mnu_file = new JMenu();
        mni_exit = new JMenuItem();
        mnu_help = new JMenu();
        mni_about = new JMenuItem();

        // A single popup menu is built here and attached to several text fields; its handlers find
        // the field that opened it through the popup's invoker instead of holding a reference to
        // one particular field.
        mni_selectall.setText("Select All");
        mni_selectall.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mni_selectallActionPerformed(evt);
            }
        });
        pop_txt.add(mni_selectall);
        pop_txt.add(jSeparator1);

        mni_copy.setText("Copy");
        mni_copy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mni_copyActionPerformed(evt);
            }
        });
        pop_txt.add(mni_copy);
        pop_txt.add(jSeparator2);

        mni_paste.setText("Paste");
        mni_paste.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mni_pasteActionPerformed(evt);
            }
        });
        pop_txt.add(mni_paste);

        // Closing this window ends the whole JVM, including any other open window such as the
        // About form.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Serial2Mac");
        setLocationByPlatform(true);
        // Keeps the frame from being shrunk below 228 by 165 pixels; the initial size is set
        // separately at the end of this method.
        setMinimumSize(new java.awt.Dimension(228, 165));
        setName("frm_s2m"); // NOI18N
        // The resize, activation and closing handlers wired here have empty bodies, so closing is
        // governed only by EXIT_ON_CLOSE.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        pnl_s2m.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Serial2Mac"));

        lbl_s2m_serial.setText("Serial#:");

        txt_s2m_serial.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // Placeholder serial: the default constructor computes the upper panel from it, while the
        // MAC constructor overwrites it with the serial found for the given MAC.
        txt_s2m_serial.setText("14000");
        txt_s2m_serial.setComponentPopupMenu(pop_txt);
        txt_s2m_serial.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMouseClicked(evt);
            }
        });
        // Pressing Enter in the serial field recalculates the upper panel, the same as the
        // Calculate button.
        txt_s2m_serial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txt_s2m_serialActionPerformed(evt);
            }
        });

        lbl_s2m_eth0.setText("eth0:");

        // The result fields are read-only but still get the shared popup and double-click
        // selection, so their MACs can be selected and copied.
        txt_s2m_eth0.setEditable(false);
        txt_s2m_eth0.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_s2m_eth0.setText("00:04:3F:00:09:00");
        txt_s2m_eth0.setComponentPopupMenu(pop_txt);
        txt_s2m_eth0.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        txt_s2m_eth0.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMouseClicked(evt);
            }
        });

        lbl_s2m_eth1.setText("eth1:");

        txt_s2m_eth1.setEditable(false);
        txt_s2m_eth1.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_s2m_eth1.setText("00:04:3F:00:09:01");
        txt_s2m_eth1.setComponentPopupMenu(pop_txt);
        txt_s2m_eth1.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        txt_s2m_eth1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMouseClicked(evt);
            }
        });

        lbl_s2m_wlan0.setText("wlan0:");

        txt_s2m_wlan0.setEditable(false);
        // wlan0 is the only result row given a colored background, which sets it apart from the
        // other three.
        txt_s2m_wlan0.setBackground(new java.awt.Color(204, 153, 255));
        txt_s2m_wlan0.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_s2m_wlan0.setText("00:04:3F:00:09:02");
        txt_s2m_wlan0.setComponentPopupMenu(pop_txt);
        txt_s2m_wlan0.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        txt_s2m_wlan0.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMouseClicked(evt);
            }
        });

        lbl_s2m_wlan1.setText("wlan1:");

        txt_s2m_wlan1.setEditable(false);
        txt_s2m_wlan1.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_s2m_wlan1.setText("00:04:3F:00:09:03");
        txt_s2m_wlan1.setComponentPopupMenu(pop_txt);
        txt_s2m_wlan1.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        txt_s2m_wlan1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMouseClicked(evt);
            }
        });

        btn_s2m_calc.setText("Calculate");
        btn_s2m_calc.setBorder(null);
        btn_s2m_calc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_s2m_calcActionPerformed(evt);
            }
        });

        // Upper panel layout: a 50-pixel label column and a 139-pixel field column, with the
        // button under the serial input, and a stretchable zero-size gap so that extra width falls
        // to the right of the fields instead of widening them.
        javax.swing.GroupLayout pnl_s2mLayout = new javax.swing.GroupLayout(pnl_s2m);
        pnl_s2m.setLayout(pnl_s2mLayout);
        pnl_s2mLayout.setHorizontalGroup(
            pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_s2mLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnl_s2mLayout.createSequentialGroup()
                        .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lbl_s2m_eth0, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_s2m_eth1, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_s2m_wlan0, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_s2m_wlan1, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(txt_s2m_eth0, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_s2m_eth1, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_s2m_wlan0, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_s2m_wlan1, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(pnl_s2mLayout.createSequentialGroup()
                        .addComponent(lbl_s2m_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(btn_s2m_calc, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_s2m_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Rows are stacked top to bottom in the order serial, Calculate, eth0, eth1, wlan0, wlan1,
        // each fixed at 25 pixels high.
        pnl_s2mLayout.setVerticalGroup(
            pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_s2mLayout.createSequentialGroup()
                .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_s2m_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_s2m_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_s2m_calc, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_s2m_eth0, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_s2m_eth0, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_s2m_eth1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_s2m_eth1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_s2m_wlan0, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_s2m_wlan0, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnl_s2mLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_s2m_wlan1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_s2m_wlan1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pnl_m2s.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Mac2Serial"));

        lbl_m2s_serial.setText("Serial#:");
        lbl_m2s_serial.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

        // Read-only output of m2s_calc. Unlike the other text fields it gets no popup menu, only
        // double-click selection, so the Select All, Copy and Paste items are never opened on it.
        txt_m2s_serial.setEditable(false);
        txt_m2s_serial.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_m2s_serial.setText("14000");
        txt_m2s_serial.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        txt_m2s_serial.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMouseClicked(evt);
            }
        });

        lbl_m2s_mac.setText("MAC:");
        lbl_m2s_mac.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

        txt_m2s_mac.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // Default MAC input: the default constructor computes the lower panel's serial from it,
        // while the MAC constructor replaces it before calculating.
        txt_m2s_mac.setText("00:04:3F:00:09:00");
        txt_m2s_mac.setComponentPopupMenu(pop_txt);
        txt_m2s_mac.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMouseClicked(evt);
            }
        });
        // Pressing Enter in the MAC field recalculates the lower panel, the same as its Calculate
        // button.
        txt_m2s_mac.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txt_m2s_macActionPerformed(evt);
            }
        });

        btn_m2s_calc.setText("Calculate");
        btn_m2s_calc.setBorder(null);
        btn_m2s_calc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_m2s_calcActionPerformed(evt);
            }
        });

        // Lower panel layout: the MAC field is 138 pixels wide and followed by a stretchable gap,
        // while the serial field and button share a 139-pixel column aligned to its trailing edge.
        javax.swing.GroupLayout pnl_m2sLayout = new javax.swing.GroupLayout(pnl_m2s);
        pnl_m2s.setLayout(pnl_m2sLayout);
        pnl_m2sLayout.setHorizontalGroup(
            pnl_m2sLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_m2sLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnl_m2sLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_m2s_mac, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lbl_m2s_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnl_m2sLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnl_m2sLayout.createSequentialGroup()
                        .addComponent(txt_m2s_mac, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(pnl_m2sLayout.createSequentialGroup()
                        .addGroup(pnl_m2sLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(txt_m2s_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(btn_m2s_calc, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())))
        );
        // The MAC row sits at the top after a 1-pixel gap, followed by the button, an 8-pixel gap,
        // and the serial row, which is baseline-aligned with its label.
        pnl_m2sLayout.setVerticalGroup(
            pnl_m2sLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_m2sLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(pnl_m2sLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_m2s_mac, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_m2s_mac, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_m2s_calc, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8)
                .addGroup(pnl_m2sLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_m2s_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txt_m2s_serial, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        mnu_file.setText("File");

        mni_exit.setText("Exit");
        mni_exit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mni_exitActionPerformed(evt);
            }
        });
        mnu_file.add(mni_exit);

        mnub_main.add(mnu_file);

        mnu_help.setText("Help");

        mni_about.setText("About");
        mni_about.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mni_aboutActionPerformed(evt);
            }
        });
        mnu_help.add(mni_about);

        mnub_main.add(mnu_help);

        setJMenuBar(mnub_main);

        // Content pane: both panels stretch to the frame's width and are stacked at their
        // preferred heights, with Serial2Mac above Mac2Serial and a 2-pixel left margin.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pnl_m2s, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnl_s2m, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnl_s2m, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnl_m2s, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Initial frame size of 263 by 414 pixels; placement is left to the platform through
        // setLocationByPlatform.
        setSize(new java.awt.Dimension(263, 414));
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * Passes the serial text exactly as typed, with null in the MAC argument, so get_serial_info
     * works from the serial; the four MAC strings of the returned object are written unchanged
     * into the read-only fields. No input check is done here, so an empty or non-numeric serial
     * gets whatever get_serial_info returns for it.
     */
    private void s2m_calc()
    {
    	estSerialInfo esi = estSerialInfo.get_serial_info(txt_s2m_serial.getText(), null);
    	txt_s2m_eth0.setText(esi.mac_eth0_text);
    	txt_s2m_eth1.setText(esi.mac_eth1_text);
    	txt_s2m_wlan0.setText(esi.mac_wlan0_text);
    	txt_s2m_wlan1.setText(esi.mac_wlan1_text);
    }
    
    /**
     * This getter and the three below return what the result fields show, meaning the outcome of
     * the last s2m_calc; they do not recompute anything from the current serial input, so an
     * edited but uncalculated serial is not reflected.
     */
    public String geteth0mac()
    {
    	return this.txt_s2m_eth0.getText();
    }
    
    public String geteth1mac()
    {
    	return this.txt_s2m_eth1.getText();
    }
    
    public String getwlan0mac()
    {
    	return this.txt_s2m_wlan0.getText();
    }
    
    public String getwlan1mac()
    {
    	return this.txt_s2m_wlan1.getText();
    }
    
    /**
     * The mirror of s2m_calc: null in the serial argument and the MAC text as typed, and only the
     * returned serial_text is shown. This result reaches the upper panel only through _fendeDex,
     * never through the Calculate button.
     */
    private void m2s_calc()
    {
    	estSerialInfo esi = estSerialInfo.get_serial_info(null, this.txt_m2s_mac.getText());
    	this.txt_m2s_serial.setText(esi.serial_text);
    }
    
    private void btn_s2m_calcActionPerformed(ActionEvent evt) {
    	this.s2m_calc();
    }
    
    private void btn_m2s_calcActionPerformed(ActionEvent evt) {
    	this.m2s_calc();
    }
    
    private void formWindowClosing(WindowEvent evt) {
    }
    
    private void formWindowActivated(WindowEvent evt) {
    }
    
    /**
     * Only an exact double click selects the whole text; a triple click reports a count of 3 and
     * is left to the field's default handling. The cast holds because this listener is attached
     * only to JTextFields.
     */
    private void txtMouseClicked(MouseEvent evt) {
        if(evt.getClickCount() == 2) {
            JTextField t = (JTextField) evt.getSource();
            t.selectAll();
        }
    }
    
    /**
     * Walks from the clicked menu item to its parent popup, then to the component that opened the
     * popup, which is the right-clicked text field. It assumes the item sits directly in a
     * JPopupMenu, so only the pop_txt items use it; items from the menu bar would fail the cast.
     */
    private Container getMenuParent(ActionEvent evt) {
        JMenuItem citem = (JMenuItem) evt.getSource();
        JPopupMenu pop = (JPopupMenu) citem.getParent();
        Component comp = pop.getInvoker();
        return (Container) comp;
    }

    /**
     * Copies the field's current selection to the system clipboard, not its whole text; Select All
     * gives the whole value.
     */
    private void mni_copyActionPerformed(ActionEvent evt) {
        ((JTextField)getMenuParent(evt)).copy();
    }

    /**
     * Selects the full text of the field that opened the popup, as a double click does.
     */
    private void mni_selectallActionPerformed(ActionEvent evt) {
        JTextField source = (JTextField) getMenuParent(evt);
        source.selectAll();
    }

    /**
     * Inserts clipboard text at the caret of the field that opened the popup, replacing any
     * selection.
     */
    private void mni_pasteActionPerformed(ActionEvent evt) {
         ((JTextField)getMenuParent(evt)).paste();
    }

    /**
     * Enter in the serial input; it takes the same path as the upper Calculate button.
     */
    private void txt_s2m_serialActionPerformed(ActionEvent evt) {
    	this.s2m_calc();
    }

    private void txt_m2s_macActionPerformed(ActionEvent evt) {
    	this.m2s_calc();
    }

    /**
     * Ends the JVM with status 0, the same outcome as closing the window.
     */
    private void mni_exitActionPerformed(ActionEvent evt) {
    	System.exit(0);
    }

    /**
     * Shows the single FormAbout instance created with this form, so repeated clicks do not open
     * more windows.
     */
    private void mni_aboutActionPerformed(ActionEvent evt) {
    	this.fabout.setVisible(true);
    }

    private void formComponentResized(ComponentEvent evt) {
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btn_m2s_calc;
    private JButton btn_s2m_calc;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private JLabel lbl_m2s_mac;
    private JLabel lbl_m2s_serial;
    private JLabel lbl_s2m_eth0;
    private JLabel lbl_s2m_eth1;
    private JLabel lbl_s2m_serial;
    private JLabel lbl_s2m_wlan0;
    private JLabel lbl_s2m_wlan1;
    private JMenuItem mni_about;
    private JMenuItem mni_copy;
    private JMenuItem mni_exit;
    private JMenuItem mni_paste;
    private JMenuItem mni_selectall;
    private JMenu mnu_file;
    private JMenu mnu_help;
    private JMenuBar mnub_main;
    private JPanel pnl_m2s;
    private JPanel pnl_s2m;
    /**
     * Shared by every text field except txt_m2s_serial; getMenuParent finds the target field
     * through this popup's invoker.
     */
    private JPopupMenu pop_txt;
    private JTextField txt_m2s_mac;
    private JTextField txt_m2s_serial;
    private JTextField txt_s2m_eth0;
    private JTextField txt_s2m_eth1;
    /**
     * Upper panel input; _fendeDex also writes to it before computing the four MACs.
     */
    private JTextField txt_s2m_serial;
    private JTextField txt_s2m_wlan0;
    private JTextField txt_s2m_wlan1;
    // End of variables declaration//GEN-END:variables
}
