/*
 * Shows a small About window with two fixed text labels and the product logo as its window icon.
 * The constructor builds the frame through initComponents, then replaces its exit-on-close setting
 * so closing only hides the window. main selects the Nimbus look and feel when it is installed,
 * then opens the window on the event dispatch thread.
 */
package fendeDex;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The class deals with sub-form about which gives details of the software
 */
public class FormAbout extends JFrame
{
    /**
     * Holds the images passed to setIconImages; the constructor fills it with the single logo.
     */
    List<Image> icons;
    //variables initialization
    private JLabel jLabel1;
    private JLabel jLabel2;

    public FormAbout()
    {
        initComponents();
        // Must run after initComponents, which sets EXIT_ON_CLOSE; without this override, closing
        // the About window would end the whole program.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // Hides the frame instead of disposing it, so the same frame can be shown again
                // with setVisible(true).
                evt.getComponent().setVisible(false);
            }
            
        });

        icons = new ArrayList<>();
        
        //product logo
        icons.add(new ImageIcon(this.getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        setIconImages(icons);
    }

    // Initialize components variables
    private void initComponents()
    {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        // The constructor overrides this once this method returns.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("About");
        setLocationByPlatform(true);
        // Both handlers are empty, so closing behaviour comes only from the listener added in the
        // constructor.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        
        //labels that give product details etc. 
        getContentPane().setLayout(null);
        jLabel1.setText("Northwind Serial2Mac Utility 1.0");
        jLabel1.setPreferredSize(new Dimension(205, 15));
        getContentPane().add(jLabel1);
        // With a null layout these bounds, not the preferred size, place the label: 205 pixels
        // wide from x 60 spans 60 to 265.
        jLabel1.setBounds(60, 10, 205, 15);
        jLabel2.setText("Copyright\u00A9 Northwind Radio Devices 2013");
        jLabel2.setPreferredSize(new Dimension(305, 15));
        jLabel2.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                jLabel2ComponentResized(evt);
            }
        });
        getContentPane().add(jLabel2);
        // Spans x 10 to 315 and y 30 to 45, inside the 325 by 55 content area set below, which
        // leaves a 10 pixel margin on the right and at the bottom.
        jLabel2.setBounds(10, 30, 305, 15);
        // the layout is null: pack() takes the size the labels need from here
        getContentPane().setPreferredSize(new Dimension(325, 55));
        pack();
    }

    private void formWindowClosed(WindowEvent evt)
    {
    }

    private void formWindowClosing(WindowEvent evt)
    {
    }

    private void jLabel2ComponentResized(ComponentEvent evt)
    {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {

        try
        {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                // If Nimbus is not installed the loop ends without a change and the default look
                // and feel stays.
                if ("Nimbus".equals(info.getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException ex)
        {
            // Each failure is only logged, and startup goes on with the current look and feel.
            Logger.getLogger(FormAbout.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InstantiationException ex)
        {
            Logger.getLogger(FormAbout.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex)
        {
            Logger.getLogger(FormAbout.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UnsupportedLookAndFeelException ex)
        {
            Logger.getLogger(FormAbout.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Create and display the form
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                // Runs inside invokeLater so the frame is created and shown on the event dispatch
                // thread.
                new FormAbout().setVisible(true);
            }
        });

    }

}
