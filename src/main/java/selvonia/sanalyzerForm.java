/*
 * Builds a Swing window that joins a SAnalyzerTCP sweep source to the AnalyzerPanel it was
 * constructed with, laying the panel out beside a two-column grid of controls. Each combo box or
 * field listener parses its text and passes the value to satcp, and initComponents sends the
 * starting values once before any sweep runs. The Enable Sweep button starts or stops a background
 * thread that runs satcp, and closing the window stops a running thread. Check boxes switch panel
 * display options, and the marker buttons move the panel's marker and either show its reading or
 * copy its frequency to the center.
 */
package selvonia;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Edge900 Spectrum Analyzer: sweeps from the radio's analyzer port (SAnalyzerTCP, TCP 12000)
 * drawn by an AnalyzerPanel, with the sweep settings and the panel's display line, markers and
 * channel plan. One sweep reply is TCP_PACKET_LEN bytes holding SWEEP_LEN little-endian samples.
 */
public class sanalyzerForm extends javax.swing.JFrame {

    public static final int SWEEP_LEN = 300;
    /**
     * Two bytes per sample, so 300 samples make a 600-byte reply.
     */
    public static final int TCP_PACKET_LEN = 2 * SWEEP_LEN;

    private static final String[] SPANS = { "30", "20", "10", "5", "2", "1", "0.5" };
    /**
     * Index 0, "Auto", is not a number, so update_span only parses the entry when the index is
     * above 0.
     */
    private static final String[] RBWS = { "Auto", "3.5", "6.25", "12.5", "25", "50", "83", "125", "250" };
    private static final String[] REFERENCES = { "0", "-40", "-50", "-80", "-100" };
    /**
     * The selected index, not the text, goes to setDetMode, so the order of these entries is the
     * mode numbering.
     */
    private static final String[] DETECTORS = { "Average", "Odd Max / Even Min", "Max", "Min" };
    /**
     * The index is turned into 2^index, so "OFF" at index 0 gives 1 and "8" at index 3 gives 8.
     * Each label therefore has to match its power of two.
     */
    private static final String[] AVERAGES = { "OFF", "2", "4", "8", "16", "32", "64" };

    final AnalyzerPanel apanel = new AnalyzerPanel();
    final SAnalyzerTCP satcp = new SAnalyzerTCP(apanel);
    /**
     * Null while no sweep runs. check_enable_sweep uses this as its on/off state.
     */
    private Thread analyzer_thread = null;

    final JTextField ipaddr_tf = new JTextField();
    final JToggleButton enable_sweep = new JToggleButton("Enable Sweep");
    final JComboBox<String> center_freq_combo = new JComboBox<String>(new String[] { "915.0", "904.1", "910.0", "920.0", "926.0" });
    private final JComboBox<String> span_mhz_combo = new JComboBox<String>(SPANS);
    private final JComboBox<String> rbw_combo = new JComboBox<String>(RBWS);
    private final JComboBox<String> reference_combo = new JComboBox<String>(REFERENCES);
    private final JComboBox<String> trace_detector = new JComboBox<String>(DETECTORS);
    private final JComboBox<String> trace_avg_combo = new JComboBox<String>(AVERAGES);
    private final JTextField extern_atten_tf = new JTextField("0");
    private final JTextField offset_tf = new JTextField("-8");
    final JLabel lbl_marker = new JLabel(" ");

    public sanalyzerForm(String radio_ip) {
        setTitle("Edge900 Spectrum Analyzer");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.List<java.awt.Image> icons = new java.util.ArrayList<java.awt.Image>();
        icons.add(new javax.swing.ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        setIconImages(icons);
        // A null IP leaves the field empty rather than failing.
        ipaddr_tf.setText(radio_ip == null ? "" : radio_ip);
        center_freq_combo.setEditable(true);
        initComponents();
        setSize(1100, 600);
    }

    private void row(JPanel p, String label, java.awt.Component c) {
        p.add(new JLabel(label));
        p.add(c);
    }

    private JCheckBox check(JPanel p, String label, java.awt.event.ActionListener l) {
        JCheckBox cb = new JCheckBox(label);
        cb.addActionListener(l);
        p.add(cb);
        return cb;
    }

    private void initComponents() {
        // Zero rows means the grid grows as needed. row fills two cells, but check fills only one,
        // so the six check boxes pair up across three rows and the two buttons share one row.
        JPanel controls = new JPanel(new GridLayout(0, 2, 4, 2));
        row(controls, "Radio IP", ipaddr_tf);
        row(controls, "", enable_sweep);
        row(controls, "Center (MHz)", center_freq_combo);
        row(controls, "Span (MHz)", span_mhz_combo);
        row(controls, "RBW (kHz)", rbw_combo);
        row(controls, "Reference (dBm)", reference_combo);
        row(controls, "Detector", trace_detector);
        row(controls, "Trace Average", trace_avg_combo);
        row(controls, "Ext. Atten. (dB)", extern_atten_tf);
        row(controls, "Offset (dB)", offset_tf);
        check(controls, "Display Line", e -> apanel.enableDisplayLine(((JCheckBox) e.getSource()).isSelected()));
        check(controls, "Peak Hold", e -> apanel.enablePeakHold(((JCheckBox) e.getSource()).isSelected()));
        check(controls, "Marker", e -> apanel.enableMarker(((JCheckBox) e.getSource()).isSelected()));
        check(controls, "Delta Marker", e -> apanel.enableDMarker(((JCheckBox) e.getSource()).isSelected()));
        check(controls, "Channel Markers", e -> apanel.setChannelMarker(((JCheckBox) e.getSource()).isSelected())).setSelected(true);
        check(controls, "Channel Freq.", e -> apanel.setChannelMarkerFreq(((JCheckBox) e.getSource()).isSelected()));
        JButton mkr_to_peak = new JButton("MKR->PEAK");
        mkr_to_peak.addActionListener(e -> mkr_to_peakActionPerformed(e));
        JButton marker_to_cf = new JButton("MKR->CF");
        marker_to_cf.addActionListener(e -> marker_to_cfActionPerformed(e));
        controls.add(mkr_to_peak);
        controls.add(marker_to_cf);
        row(controls, "Marker", lbl_marker);

        // Clicking the toggle flips its state itself, and check_enable_sweep then sets it again to
        // match whether the thread exists.
        enable_sweep.addActionListener(e -> check_enable_sweep());
        center_freq_combo.addActionListener(e -> update_frequency());
        span_mhz_combo.addActionListener(e -> update_span());
        // RBW changes go through update_span because the Auto RBW is worked out from the span.
        rbw_combo.addActionListener(e -> update_span());
        // The reference text is parsed to a float, so "-40" sends -40.0 to setGain.
        reference_combo.addActionListener(e -> satcp.setGain(Float.parseFloat((String) reference_combo.getSelectedItem())));
        trace_detector.addActionListener(e -> satcp.setDetMode(trace_detector.getSelectedIndex()));
        trace_avg_combo.addActionListener(e -> satcp.setTraceAverage((int) Math.pow(2, trace_avg_combo.getSelectedIndex())));
        // A JTextField fires its action on Enter, so typed values apply only when Enter is
        // pressed.
        extern_atten_tf.addActionListener(e -> update_numbers());
        offset_tf.addActionListener(e -> update_numbers());

        JPanel east = new JPanel(new BorderLayout());
        east.add(controls, BorderLayout.NORTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(apanel, BorderLayout.CENTER);
        getContentPane().add(east, BorderLayout.EAST);

        // Sends the current control values to satcp so the first sweep uses them.
        update_frequency();
        update_span();
        update_numbers();
        // DISPOSE_ON_CLOSE leads to windowClosed, which stops a sweep that is still running.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                if (analyzer_thread != null) {
                    check_enable_sweep();
                }
            }
        });
    }

    /**
     * Toggles the sweep: the first call connects and starts the sweep thread, the next stops it
     * and waits for it to end.
     */
    void check_enable_sweep() {
        try {
            if (analyzer_thread == null) {
                // The IP is trimmed before init, and the connection is set up before the thread
                // starts.
                satcp.init(ipaddr_tf.getText().trim());
                analyzer_thread = new Thread(satcp);
                analyzer_thread.start();
                enable_sweep.setSelected(true);
            } else {
                satcp.setRunning(false);
                // Waits at most five seconds. The reference is cleared either way, so the next
                // click starts a new thread.
                analyzer_thread.join(5000);
                analyzer_thread = null;
                enable_sweep.setSelected(false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void update_frequency() {
        try {
            // The combo is editable, so the text may be typed in. If the text does not parse or
            // nothing is selected, the error is printed and satcp keeps its previous center.
            satcp.setCenterFreq(Float.parseFloat(((String) center_freq_combo.getSelectedItem()).trim()));
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /** RBW follows the span while it is on Auto. */
    private void update_span() {
        float span = Float.parseFloat((String) span_mhz_combo.getSelectedItem());
        satcp.setSpan(span);
        if (rbw_combo.getSelectedIndex() > 0) {
            satcp.setRBW(Float.parseFloat((String) rbw_combo.getSelectedItem()));
        } else {
            // Auto picks the RBW from the span. Span 30 or 20 gives 83, 10 gives 50, 5 gives 12.5,
            // and 2, 1 or 0.5 give 6.25, since 2 > 2.0 is false.
            satcp.setRBW(span > 15.0f ? 83.0f : span > 8.0f ? 50.0f : span > 2.0f ? 12.5f : span > 0.2f ? 6.25f : 3.5f);
        }
    }

    private void update_numbers() {
        try {
            // The attenuation is applied before the offset is parsed, so a bad offset still leaves
            // a valid new attenuation in place.
            satcp.setExternAtten(Double.parseDouble(extern_atten_tf.getText().trim()));
            satcp.setOffset(Double.parseDouble(offset_tf.getText().trim()));
        } catch (NumberFormatException e) {
            // The error is shown in the marker label, since the window has no other place for
            // messages.
            lbl_marker.setText("not a number");
        }
    }

    void mkr_to_peakActionPerformed(ActionEvent evt) {
        apanel.markerToPeak();
        // The panel's marker has already moved to the peak, so its reading is formatted here, for
        // example "915.000 MHz -42.5 dB".
        lbl_marker.setText(String.format("%.3f MHz %.1f dB", apanel.getMarkerFreq(), apanel.getMarkerLevel()));
    }

    void marker_to_cfActionPerformed(ActionEvent evt) {
        // Setting the combo fires its action listener, so update_frequency sends the marker
        // frequency, rounded to five decimals, to satcp as the new center before the panel is
        // told.
        center_freq_combo.setSelectedItem(String.format("%.5f", apanel.getMarkerFreq()));
        apanel.markerToCF();
    }
}
