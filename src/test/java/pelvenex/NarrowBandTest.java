package pelvenex;

import static daltaDor.TestNet.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import daltaDor.TestNet;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 195NB Setup Tool's configuration jobs, through its own workers, against radio.Radio195 at
 * 192.0.2.11 in the test network.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NarrowBandTest {
    /**
     * The address the radio process listens on and the frame opens with; order 6 checks that the
     * IP field still holds it after a remote write, and restores it after the unreachable-unit
     * check.
     */
    static final String IP = "192.0.2.11";
    /**
     * Stays null when the assumption in start() skips the class, which is what stop() tests before
     * cleaning up; order 12 replaces it twice with new processes.
     */
    static Process radio;
    /**
     * The single frame every test drives; its state carries from one ordered test to the next.
     */
    static configFrame cf;

    /**
     * Static, so one directory serves the whole class: the backup in order 4 and the sweep
     * snapshot in order 9 both land here.
     */
    @TempDir
    static Path dir;

    /**
     * Starts the radio first and then builds and shows the frame, both on the event thread, with
     * the same IP and model "195m" the radio is given.
     */
    @BeforeAll
    static void start() throws Exception {
        // Outside the test network this aborts the class before radio is assigned, so stop() finds
        // radio null and does nothing.
        assumeTrue(TestNet.inTestNet(), "runs in the test network (stubs/testnet.sh)");
        // Byte offset of the log at class start, so standinLog() sees only what this class's runs
        // append; File.length() gives 0 when the file does not exist yet.
        logStart = new File("target/standins.log").length();
        radio = TestNet.radio("radio.Radio195", IP, "195m");
        cf = onEdt(() -> new configFrame("config", new String[] {IP, "195m"}, "normal"));
        onEdt(() -> { cf.setVisible(true); return null; });
    }

    @AfterAll
    static void stop() throws Exception {
        // radio and cf are set together in start(), so a null radio also means there is no frame
        // to dispose.
        if (radio != null) {
            TestNet.stop(radio);
            onEdt(() -> { cf.dispose(); return null; });
        }
    }

    /**
     * The frame's status_lb text, read on the event thread; waitStatus and the failure messages
     * rely on it.
     */
    static String status() throws Exception {
        return onEdt(() -> ((JLabel) get(cf, "status_lb")).getText());
    }

    /**
     * Waits until the status contains text; on timeout it rethrows with the current status and,
     * for each visible dialog, its title and first label, so a message box that blocked the job
     * shows in the report.
     */
    static void waitStatus(String text) throws Exception {
        try {
            waitUntil("status " + text, () -> status().contains(text));
        } catch (AssertionError e) {
            StringBuilder w = new StringBuilder();
            for (java.awt.Window x : java.awt.Window.getWindows()) {
                if (x.isVisible() && x instanceof javax.swing.JDialog) {
                    JLabel l = find(x, JLabel.class, null);
                    w.append(" dialog: ").append(((javax.swing.JDialog) x).getTitle()).append(" ").append(l == null ? "" : l.getText());
                }
            }
            throw new AssertionError(e.getMessage() + " (is " + status() + ")" + w);
        }
    }

    /** Sets the status to mark where a job starts. */
    static void mark() throws Exception {
        // "-" contains none of the awaited status strings, so after mark() a waitStatus cannot be
        // satisfied by the text the previous job left.
        onEdt(() -> { cf.setStatus("-"); return null; });
    }

    /** name -> value of the advanced panel's rows. */
    static List<String> rows() throws Exception {
        // Each JPanel child of general_panel is one row with a label and a text field or check
        // box; the result holds "name=value" entries such as "baud=19200" or "telnet=true", with
        // the label trimmed.
        return onEdt(() -> {
            List<String> r = new ArrayList<>();
            for (Component c : ((JPanel) get(cf, "general_panel")).getComponents()) {
                if (c instanceof JPanel) {
                    JLabel l = find((JPanel) c, JLabel.class, null);
                    JTextField t = find((JPanel) c, JTextField.class, null);
                    JCheckBox b = find((JPanel) c, JCheckBox.class, null);
                    r.add(l.getText().trim() + "=" + (t != null ? t.getText() : b != null ? b.isSelected() : ""));
                }
            }
            return r;
        });
    }

    /**
     * Selects a section's radio button and reads it into the advanced panel.
     */
    static void readSection(String button) throws Exception {
        // general_panel is emptied before the read so the rows wait at the end cannot pass on the
        // previous section's rows.
        onEdt(() -> {
            ((JRadioButton) get(cf, button)).setSelected(true);
            ((JPanel) get(cf, "general_panel")).removeAll();
            return null;
        });
        mark();
        call(cf, "read_configActionPerformed");
        waitStatus("general configuration retrieved okay.");
        // The panel is awaited as well as the status, so callers can inspect rows() straight
        // after.
        waitUntil("the rows", () -> !rows().isEmpty());
    }

    /** The advanced panel's field for name; on the event thread. */
    static JTextField field(String name) throws Exception {
        // Matches the trimmed label text exactly and returns the first matching row's text field,
        // or null when no row carries that name.
        for (Component c : ((JPanel) get(cf, "general_panel")).getComponents()) {
            if (c instanceof JPanel && find((JPanel) c, JLabel.class, null).getText().trim().equals(name)) {
                return find((JPanel) c, JTextField.class, null);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------

    @Test
    @Order(1)
    void wizardReadPagesAndWrite() throws Exception {
        // the first read is the tool's own, at start
        waitStatus("general configuration retrieved okay.");
        // The tool's start-up read is complete once the configuration holds the radio's frequency
        // "154.5700".
        waitUntil("the settings", () -> "154.5700".equals(cf.cfg_get("frequency")));
        Thread.sleep(1000);
        // Recorded only for the failure message if the first Next does not reach eConfigSerial.
        String first = cf.wiz_flow.curr().getClass().getSimpleName();
        call(cf, "btn_nextActionPerformed");
        String second = cf.wiz_flow.curr().getClass().getSimpleName();
        // From the first page, one Next reaches eConfigSerial and two more reach eConfigWireless;
        // Back then Next must return to it, so txt_pasp below is taken from that page.
        assertEquals("eConfigSerial", second, first + " -> " + second);
        call(cf, "btn_nextActionPerformed");
        call(cf, "btn_nextActionPerformed");
        assertEquals("eConfigWireless", cf.wiz_flow.curr().getClass().getSimpleName());
        call(cf, "btn_backActionPerformed");
        call(cf, "btn_nextActionPerformed");

        // The passphrase is set on the current wizard page; after the write and the read-back, the
        // frame's configuration must return it under "passp".
        onEdt(() -> { ((JTextField) get(cf.wiz_flow.curr(), "txt_pasp")).setText("plant-key"); return null; });
        mark();
        call(cf, "btn_write_configActionPerformed");
        // No mark() between the two waits: the reboot text must give way to the read-back's status
        // on its own.
        waitStatus("re-boot before verification");
        // the tool reads the unit back after it reboots
        waitUntil("the read-back", () -> status().contains("general configuration retrieved okay."));
        assertEquals("plant-key", cf.cfg_get("passp"));
    }

    @Test
    @Order(2)
    void advancedReadEachSectionEditAndWrite() throws Exception {
        // a section filter keeps its own settings only
        readSection("rb_serial");
        // The serial section shows baud but not frequency.
        assertTrue(rows().stream().anyMatch(r -> r.startsWith("baud=")), rows().toString());
        assertTrue(rows().stream().noneMatch(r -> r.startsWith("frequency=")));
        // field() runs inside onEdt, as its own comment requires.
        onEdt(() -> { field("baud").setText("19200"); return null; });
        mark();
        call(cf, "write_configActionPerformed");
        // An advanced write reports "processed" rather than a read-back status.
        waitStatus("processed");
        // The rb_change section lists baud=19200 after this write, and shows a "No Changes" label
        // after the factory reset in order 3.
        readSection("rb_change");
        assertTrue(rows().contains("baud=19200"), rows().toString());
        // telnet reads back as it was: on
        readSection("rb_system");
        assertTrue(rows().contains("telnet=true"), rows().toString());
    }

    @Test
    @Order(3)
    void resetFactoryAndTables() throws Exception {
        // Unit reset comes first, then the table jobs.
        mark();
        call(cf, "reset_unitActionPerformed");
        waitStatus("reset okay.");

        // route and append tables: write, read back, zero
        call(cf, "read_tablesActionPerformed");
        // read_tables sets its status before parsing, so the parse is awaited separately through
        // do_read_tables turning false.
        waitStatus("Read route/append tables ok.");
        // the status comes before the tables are parsed
        waitUntil("the tables parsed", () -> !(Boolean) get(cf, "do_read_tables"));
        // The frame's own array is edited in place, row 3 columns 0 and 1 set to 21 and 22, and
        // handed to the panel with the wizard view selected before the write.
        int[][] routes = (int[][]) get(cf, "route_table");
        routes[3][0] = 21;
        routes[3][1] = 22;
        onEdt(() -> { ((JRadioButton) get(cf, "rb_route_view_wizzard")).setSelected(true); return null; });
        ((route_append_panel) get(cf, "route_append_panel")).setTables(routes, (int[][]) get(cf, "append_table"));
        mark();
        call(cf, "write_tablesActionPerformed");
        waitStatus("wrote route/append tables ok.");
        // The table write leaves a dialog open that is answered with OK before the next job.
        answer(() -> { }, "OK");
        // Zeroing the in-memory cell means the 21 asserted after the re-read must have come from
        // the unit.
        routes[3][0] = 0;
        mark();
        call(cf, "read_tablesActionPerformed");
        waitStatus("Read route/append tables ok.");
        waitUntil("the tables parsed", () -> !(Boolean) get(cf, "do_read_tables"));
        assertEquals(21, ((int[][]) get(cf, "route_table"))[3][0]);
        mark();
        // The zeroed tables are left on the unit; order 4 writes its own append row afterwards.
        call(cf, "zero_tablesActionPerformed");
        waitStatus("zeroed tables okay.");

        mark();
        // A factory reset ends with the tool's own read, so the status is the read's; the
        // rb_change read after it must show the "No Changes" label.
        call(cf, "factoryActionPerformed");
        waitStatus("general configuration retrieved okay.");
        onEdt(() -> { ((JRadioButton) get(cf, "rb_change")).setSelected(true); return null; });
        mark();
        call(cf, "read_configActionPerformed");
        waitStatus("general configuration retrieved okay.");
        waitUntil("no changes", () -> find((JPanel) get(cf, "general_panel"), JLabel.class, "No Changes") != null);
    }

    @Test
    @Order(4)
    void backupAndRestore() throws Exception {
        // Sets a non-default baud and an append row, backs both up to a file, factory resets,
        // restores, and expects both back from the unit.
        readSection("rb_serial");
        onEdt(() -> { field("baud").setText("38400"); return null; });
        call(cf, "write_configActionPerformed");
        waitStatus("processed");
        // an append entry without a group destination, from the wizard view
        int[][] appends = (int[][]) get(cf, "append_table");
        // Row 0 of the append table is replaced with {1, 30, 45, 0, 0}; its third value, 45, is
        // what the last assertion reads back.
        appends[0] = new int[] {1, 30, 45, 0, 0};
        ((route_append_panel) get(cf, "route_append_panel")).setTables((int[][]) get(cf, "route_table"), appends);
        mark();
        call(cf, "write_tablesActionPerformed");
        waitStatus("wrote route/append tables ok.");
        answer(() -> { }, "OK");
        File backup = dir.resolve("unit.txt").toFile();
        mark();
        // The handler is started through later() so the file chooser it opens can be answered with
        // the backup file.
        choose(later(cf, "backupActionPerformed"), backup);
        waitStatus("Wrote configuration file okay.");
        String text = new String(Files.readAllBytes(backup.toPath()));
        assertTrue(text.contains("baud 38400"), text);
        assertTrue(text.contains("append 1 1 30 45 0 0"), text);

        // The factory reset wipes baud 38400 and the append row, so finding them after the restore
        // shows they came from the file.
        call(cf, "factoryActionPerformed");
        waitStatus("general configuration retrieved okay.");
        choose(later(cf, "restoreActionPerformed"), backup);
        answer(() -> { }, "OK");
        readSection("rb_serial");
        assertTrue(rows().contains("baud=38400"), rows().toString());
        mark();
        call(cf, "read_tablesActionPerformed");
        waitStatus("Read route/append tables ok.");
        assertEquals(45, ((int[][]) get(cf, "append_table"))[0][2]);
    }

    @Test
    @Order(5)
    void compatibility192AndMurs() throws Exception {
        // Turns 192 compatibility on and applies it, then trains toward remote address 45 through
        // the train_192 button.
        onEdt(() -> { ((JRadioButton) get(cf, "compat192_on")).setSelected(true); return null; });
        call(cf, "train_setActionPerformed");
        // after a read, Train To Remote stays enabled while 192comp is on
        readSection("rb_radio");
        onEdt(() -> { ((JTextField) get(cf, "train_address")).setText("45"); return null; });
        onEdt(() -> { ((JButton) get(cf, "train_192")).doClick(); return null; });
        JTextArea log = (JTextArea) get(cf, "jTextArea3");
        try {
            // Training uses a longer wait than the default; on timeout the log area and status are
            // added to the failure.
            waitUntil("the training result", 90, () -> onEdt(log::getText).contains("saved new configuration."));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + onEdt(log::getText) + " / " + status());
        }
        readSection("rb_radio");
        // the radio links between 850 and 4150: training settles near the middle
        int deviation = Integer.parseInt(rows().stream().filter(r -> r.startsWith("deviation=")).findFirst().get().substring(10));
        assertEquals(2500, deviation, 150);
        assertTrue(rows().contains("192comp=true"), rows().toString());

        // The radio button is set and its handler called as a click would, then update_murs writes
        // it; the read-back must give "on".
        onEdt(() -> { ((JRadioButton) get(cf, "murs_mode_on")).setSelected(true); return null; });
        call(cf, "murs_mode_onActionPerformed");
        call(cf, "update_mursActionPerformed");
        waitUntil("the read-back", () -> "on".equals(cf.cfg_get("murs_mode")));
    }

    @Test
    @Order(6)
    void remoteUnitAndCancel() throws Exception {
        onEdt(() -> {
            ((JRadioButton) get(cf, "remote_rb")).setSelected(true);
            ((JTextField) get(cf, "remote_addr")).setText("0,0,0,45");
            return null;
        });
        readSection("rb_networking");
        assertTrue(rows().contains("ip_addr=192.0.2.45"), rows().toString());
        // a wizard write to the remote unit reads it back through the local one
        mark();
        // The wizard read and write go to the remote unit; afterwards ipaddr_tf still holds the
        // local IP and the local unit is selected again.
        call(cf, "btn_read_configActionPerformed");
        waitStatus("general configuration retrieved okay.");
        mark();
        call(cf, "btn_write_configActionPerformed");
        waitStatus("re-boot before verification");
        waitStatus("general configuration retrieved okay.");
        assertEquals(IP, onEdt(() -> ((JTextField) get(cf, "ipaddr_tf")).getText()));
        onEdt(() -> { ((JRadioButton) get(cf, "local_rb")).setSelected(true); return null; });

        // a unit that does not answer: Cancel ends the wait
        onEdt(() -> { ((JTextField) get(cf, "ipaddr_tf")).setText("192.0.2.99"); return null; });
        mark();
        call(cf, "read_configActionPerformed");
        waitStatus("waiting for response");
        // The time is taken before the cancel call; the status must change within 5000 ms of it.
        long t = System.currentTimeMillis();
        call(cf, "cancel_commandActionPerformed");
        waitUntil("the cancelled read ends", () -> !status().contains("waiting for response"));
        assertTrue(System.currentTimeMillis() - t < 5000);
        // The real IP is put back for the tests that follow.
        onEdt(() -> { ((JTextField) get(cf, "ipaddr_tf")).setText(IP); return null; });
    }

    @Test
    @Order(7)
    void diagnostics() throws Exception {
        // diag_unit_jlist holds unit paths such as "0,0,0,45".
        @SuppressWarnings("unchecked")
        javax.swing.JList<String> units = (javax.swing.JList<String>) get(cf, "diag_unit_jlist");
        // a repeater unchecked again adds no hop, whatever its hidden field holds
        DiagAddUnits dau = (DiagAddUnits) get(cf, "dau");
        // Repeater 1 is checked with 3; repeater 2 is checked, given 7, then unchecked; remote
        // start is 45. The added path must be "3,0,0,45", so the 7 left in the unchecked field is
        // ignored.
        onEdt(() -> {
            ((JCheckBox) get(dau, "cb_rep1")).doClick();
            ((JTextField) get(dau, "txt_rep1")).setText("3");
            ((JCheckBox) get(dau, "cb_rep2")).doClick();
            ((JTextField) get(dau, "txt_rep2")).setText("7");
            ((JCheckBox) get(dau, "cb_rep2")).doClick();
            ((JTextField) get(dau, "txt_remote_start")).setText("45");
            ((JButton) get(dau, "add_next")).doClick();
            return null;
        });
        assertEquals("3,0,0,45", onEdt(() -> units.getModel().getElementAt(units.getModel().getSize() - 1)));
        // The list is replaced by a one-entry model so diagnostics run against that path only.
        onEdt(() -> {
            javax.swing.DefaultListModel<String> m = new javax.swing.DefaultListModel<>();
            m.addElement("0,0,0,45");
            units.setModel(m);
            return null;
        });
        // The toggle is set and its handler called, as a click would do; "Acks: " followed by a
        // number from 1 up shows acknowledged packets.
        JToggleButton startStop = (JToggleButton) get(cf, "start_diags");
        onEdt(() -> { startStop.setSelected(true); return null; });
        call(cf, "start_diagsActionPerformed");
        // the results panel shows the acknowledged test packets
        waitUntil("acknowledged test packets", () -> onEdt(() -> ((JLabel) get(cf, "dr_short_acks")).getText()).matches("Acks: [1-9]\\d*"));
        onEdt(() -> { startStop.setSelected(false); return null; });
        call(cf, "start_diagsActionPerformed");
        // The connect status is read straight after stopping and must still say Connected.
        assertEquals("Connect Status: Connected", onEdt(() -> ((JLabel) get(cf, "dr_conn_status")).getText()));
    }

    // ---------------------------------------------------------------------------------------------
    // firmware, console, analyzer and Modbus

    static String progress() throws Exception {
        // Joins the texts of the direct JLabel children of current_progress_panel with spaces; an
        // empty string when there is no panel.
        return onEdt(() -> {
            progressPanel pp = (progressPanel) get(cf, "current_progress_panel");
            JLabel l = pp == null ? null : find(pp, JLabel.class, null);
            StringBuilder sb = new StringBuilder();
            if (pp != null) {
                for (Component c : pp.getComponents()) {
                    if (c instanceof JLabel) {
                        sb.append(((JLabel) c).getText()).append(' ');
                    }
                }
            }
            return sb.toString();
        });
    }

    @Test
    @Order(8)
    void console() throws Exception {
        // Points at the radio again, connects, and waits for the console prompt before typing.
        onEdt(() -> { ((JTextField) get(cf, "ipaddr_tf")).setText(IP); return null; });
        call(cf, "connectActionPerformed");
        JTextArea console = (JTextArea) get(cf, "jTextArea1");
        waitUntil("the console prompt", () -> onEdt(console::getText).contains("console"));
        // The private key handler is called by reflection with KEY_TYPED events, one per character
        // of "ver\n"; the newline ends the command.
        java.lang.reflect.Method typed = configFrame.class.getDeclaredMethod("jTextArea1KeyTyped", java.awt.event.KeyEvent.class);
        typed.setAccessible(true);
        onEdt(() -> {
            for (char c : "ver\n".toCharArray()) {
                typed.invoke(cf, new java.awt.event.KeyEvent(console, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, c));
            }
            return null;
        });
        waitUntil("the console's answer", () -> onEdt(console::getText).contains("ver 195m 202301010000"));
    }

    @Test
    @Order(9)
    void analyzerSweepAndSnapshot() throws Exception {
        // Turns the sweep on and sets centre 155.0 and span 10 through the combo boxes.
        SAnalyzerTCP satcp = (SAnalyzerTCP) get(cf, "satcp");
        onEdt(() -> { ((JToggleButton) get(cf, "enable_sweep")).setSelected(true); return null; });
        call(cf, "enable_sweepActionPerformed");
        // centre and span as the controls set them
        onEdt(() -> {
            ((javax.swing.JComboBox<?>) get(cf, "center_freq_combo")).setSelectedItem("155.0");
            ((javax.swing.JComboBox<?>) get(cf, "span_mhz_combo")).setSelectedItem("10");
            return null;
        });
        AnalyzerPanel ap = satcp.getAPanel();
        // Finds the first index of the highest sweep value; with 700 points spanning centre ±
        // span/2, point i lies at c - sp/2 + sp*i/699. At c=155, sp=10 the carrier 154.57 falls
        // near i=319, which gives 154.564. It must be within two point widths plus 0.01 (0.0386
        // here), and d.length > 600 requires a full sweep.
        waitUntil("a sweep with the carrier", () -> {
            double[] d = (double[]) get(ap, "sweep_data");
            int max = 0;
            for (int i = 0; i < d.length; i++) {
                max = d[i] > d[max] ? i : max;
            }
            float c = (Float) get(satcp, "freq_mhz"), sp = (Float) get(satcp, "span_mhz");
            return d.length > 600 && Math.abs(c - sp / 2 + sp * max / 699.0 - 154.57) < 2 * sp / 700 + 0.01;
        });
        // the marker goes to the carrier, the highest level drawn
        double marker = onEdt(() -> {
            // The panel is painted once into a 700x400 image first, so markerToPeak has drawn data
            // to search.
            ap.paint(new java.awt.image.BufferedImage(700, 400, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics());
            ap.markerToPeak();
            return ap.getMarkerFreq();
        });
        assertEquals(154.57, marker, 0.05);
        // the narrowest span takes the narrowest automatic RBW
        assertEquals(3.5f, cf.getAutoRBW(0.2f));
        File snap = dir.resolve("sweep.jpg").toFile();
        // The snapshot handler runs through later() so its file chooser can be answered; a
        // non-empty file counts as written. The sweep is then turned off.
        choose(later(cf, "sa_snapshotActionPerformed"), snap);
        waitUntil("the snapshot", () -> snap.length() > 0);
        onEdt(() -> { ((JToggleButton) get(cf, "enable_sweep")).setSelected(false); return null; });
        call(cf, "enable_sweepActionPerformed");
    }

    @Test
    @Order(10)
    void modbusMonitoring() throws Exception {
        // Monitoring is turned on with timeout field 2000, awaited until the unit's noise floor
        // line appears, then turned off.
        onEdt(() -> {
            ((JToggleButton) get(cf, "remote_monitoring")).setSelected(true);
            ((JTextField) get(cf, "modbus_timeout_tf2")).setText("2000");
            return null;
        });
        call(cf, "remote_monitoringActionPerformed");
        JTextArea text = (JTextArea) get(cf, "text_area");
        waitUntil("the unit's values", () -> onEdt(text::getText).contains("Noise Floor dBm -110.0"));
        onEdt(() -> { ((JToggleButton) get(cf, "remote_monitoring")).setSelected(false); return null; });
        call(cf, "remote_monitoringActionPerformed");
    }

    @Test
    @Order(11)
    void bootloaderUpdateAndAbort() throws Exception {
        // The bootloader update is confirmed through the log's line for the transfer. Then a
        // firmware update is confirmed with Yes, aborted once a block is being sent, and must end
        // with "done.".
        call(cf, "bootloader_updateActionPerformed");
        waitUntil("the bootloader update", 60, () -> standinLog().contains("bootloads 1024 bytes, CRC b28847c3"));

        call(cf, "firmware_updateActionPerformed");
        answer(() -> { }, "Yes");
        waitUntil("a sector on its way", () -> progress().contains("sending block number"));
        call(cf, "firmware_abortActionPerformed");
        waitUntil("the abort", 30, () -> progress().contains("done."));
    }

    @Test
    @Order(12)
    void firmwareCrcMismatchThenUpdate() throws Exception {
        // The radio is restarted with "--bad-flash", so the update must end in a CRC failure.
        TestNet.stop(radio);
        radio = TestNet.radio("radio.Radio195", IP, "195m", "202301010000", "154.57", "--bad-flash");
        call(cf, "firmware_updateActionPerformed");
        answer(() -> { }, "Yes");
        waitUntil("the CRC check", 60, () -> progress().contains("firmware crc check failed"));

        // A normally started radio then takes the full update, seen in the log, and the frame must
        // stop being displayable.
        TestNet.stop(radio);
        radio = TestNet.radio("radio.Radio195", IP, "195m");
        call(cf, "firmware_updateActionPerformed");
        answer(() -> { }, "Yes");
        waitUntil("the update", 60, () -> standinLog().contains("bootloads 2048 bytes, CRC 483ce2ff"));
        // a good update closes the tool
        waitUntil("the tool closes", () -> !cf.isDisplayable());
    }

    /**
     * Set in start(); standinLog() skips this many bytes.
     */
    static long logStart = 0;

    /** What the stand-ins logged since this class started. */
    static String standinLog() throws Exception {
        // Reads the whole log and decodes only the bytes after logStart.
        byte[] all = Files.readAllBytes(new File("target/standins.log").toPath());
        return new String(all, (int) logStart, all.length - (int) logStart);
    }
}
