/*
 * Drives the discovery suite's window end to end. Private handlers are invoked, private fields are
 * read and written, and Swing state is read on the event thread through TestNet's helpers. One
 * process answering for four radios is started once, and the window and those radios carry over
 * between tests, so the @Order numbers matter. Most tests first rediscover all four radios, and
 * the address change made in order 3 is put back so later tests still find a radio at R216.
 * Outside the test network every test is skipped.
 */
package daltaDor;

import static daltaDor.TestNet.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The discovery suite's table and radio-settings jobs, from its window, against radio.Radios in
 * the test network: an edge900 (analyzer mode), a 195m, a 210 and a 216a.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SuiteTest {
    /**
     * Addresses of the four radios, as shown in model column 3, where row looks them up.
     */
    static final String EDGE = "192.0.2.10", NB = "192.0.2.11", R210 = "192.0.2.12", R216 = "192.0.2.13";
    /**
     * Every process a test starts is added here so stop can end it, including those the last test
     * adds.
     */
    static final List<Process> standins = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // A failed assumption here skips every test in the class.
        assumeTrue(TestNet.inTestNet(), "runs in the test network (stubs/testnet.sh)");
        // One argument per radio in the form model,MAC,address, with an extra mode field for EDGE.
        standins.add(TestNet.radio("radio.Radios", "eth0", "edge900,00:04:3F:00:10:00," + EDGE + ",analyzer",
                "195m,00:04:3F:00:10:04," + NB, "210,00:04:3F:00:10:08," + R210, "216a,00:04:3F:00:10:0C," + R216));
        startSuite();
    }

    @AfterAll
    static void stop() throws Exception {
        standins.forEach(TestNet::stop);
        // suite stays null when start ended before startSuite, so the window is disposed only if
        // it was made.
        if (suite != null) {
            onEdt(() -> { suite.dispose(); return null; });
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Test
    @Order(1)
    void discoverFillsTheTableInEachMode() throws Exception {
        // Raw discovery. cell reads model columns: column 2 holds the MAC given to the radio
        // process, column 6 the mode passed for EDGE, and column 9 the model in upper case.
        discover(false, "255.255.255.255", 4);
        assertEquals("M-14449", cell(NB, 0));
        assertEquals("00:04:3F:00:10:06", cell(NB, 1));
        assertEquals("00:04:3F:00:10:04", cell(NB, 2));
        assertEquals("195M", cell(NB, 9));
        assertEquals("analyzer", cell(EDGE, 6));
        // The same radios must answer UDP broadcast and multicast; a single address must give
        // exactly its one row.
        discover(true, "255.255.255.255", 4);
        discover(true, "239.255.0.1", 4);
        discover(true, R210, 1);
        assertEquals("210", cell(R210, 9));
    }

    @Test
    @Order(2)
    void sortFilterAndInterfaces() throws Exception {
        // Sorting column 3 descending orders the addresses as text, .13 before .12, .11 and .10,
        // so R216 lands in view row 0 and EDGE in row 3.
        discover(true, "255.255.255.255", 4);
        onEdt(() -> { table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(3, SortOrder.DESCENDING))); return null; });
        assertEquals(0, row(R216));
        assertEquals(3, row(EDGE));

        // jMenu3 holds one check box per model; ticking 195M leaves only NB's row in the view.
        JMenu models = (JMenu) get(suite, "jMenu3");
        JCheckBoxMenuItem m195 = onEdt(() -> {
            for (Component c : models.getMenuComponents()) {
                if (c instanceof JCheckBoxMenuItem && ((JCheckBoxMenuItem) c).getText().equals("195M")) {
                    return (JCheckBoxMenuItem) c;
                }
            }
            return null;
        });
        onEdt(() -> { m195.doClick(); return null; });
        assertEquals(1, (int) onEdt(table::getRowCount));
        // Radio Count tells the rows listed
        assertEquals("1", onEdt(() -> ((JLabel) get(suite, "lbl_radio_count")).getText()));
        // jCheckBoxMenuItem1 brings all four rows back.
        onEdt(() -> { ((JCheckBoxMenuItem) get(suite, "jCheckBoxMenuItem1")).doClick(); return null; });
        assertEquals(4, (int) onEdt(table::getRowCount));

        // choosing the one interface clears the list; discovery goes out on it
        JMenu ifaces = (JMenu) get(suite, "jMenu1");
        onEdt(() -> {
            for (Component c : ifaces.getMenuComponents()) {
                if (c instanceof JCheckBoxMenuItem && ((JCheckBoxMenuItem) c).getText().startsWith("eth0")) {
                    ((JCheckBoxMenuItem) c).doClick();
                }
            }
            return null;
        });
        assertEquals(0, (int) onEdt(table::getRowCount));
        // Raw discovery then refills the table, and the count label follows it.
        discover(false, "255.255.255.255", 4);
        assertEquals("4", onEdt(() -> ((JLabel) get(suite, "lbl_radio_count")).getText()));
        // Clearing the sort keys returns the view to model order for the tests that follow.
        onEdt(() -> { table.getRowSorter().setSortKeys(null); return null; });
    }

    @Test
    @Order(3)
    void changeIpAddressAndEditTheTable() throws Exception {
        // Change IP Address: the radio takes the new address and comes back under it
        discover(true, "255.255.255.255", 4);
        select(R216);
        call(suite, "mnu_change_ipActionPerformed");
        // The handler keeps the window it opened in ipconfig_frame, which is then filled and
        // applied on the event thread.
        IPConfigFrame f = (IPConfigFrame) get(suite, "ipconfig_frame");
        onEdt(() -> {
            ((JTextField) get(f, "txt_ip")).setText("192.0.2.23");
            ((javax.swing.JButton) get(f, "btn_apply")).doClick();
            return null;
        });
        // The old row disappears first; rediscover then keeps asking until a radio answers at the
        // new address.
        waitUntil("the radio reboots", () -> row(R216) < 0);
        rediscover("192.0.2.23");

        // edit the IP cell and Apply Changes: back to its first address
        int r = row("192.0.2.23");
        // editCellAt takes view indexes: r already is one, and model column 3 is converted.
        onEdt(() -> table.editCellAt(r, table.convertColumnIndexToView(3)));
        onEdt(() -> {
            ((JTextField) table.getEditorComponent()).setText(R216);
            // stopCellEditing commits the text to the table, which is what turns apply_changes on.
            table.getCellEditor().stopCellEditing();
            return null;
        });
        assertTrue(onEdt(() -> ((javax.swing.JButton) get(suite, "apply_changes")).isEnabled()));
        call(suite, "apply_changesActionPerformed");
        // Both addresses must be gone before rediscovery, so a stale row cannot pass for the
        // restored radio.
        waitUntil("the edited radio reboots", () -> row(R216) < 0 && row("192.0.2.23") < 0);
        rediscover(R216);
        // Once the change is applied, nothing is pending and the button is off again.
        assertFalse(onEdt(() -> ((javax.swing.JButton) get(suite, "apply_changes")).isEnabled()));
    }

    @Test
    @Order(4)
    void restartAndEthernetOnly() throws Exception {
        discover(true, "255.255.255.255", 4);
        select(R210);
        // After the restart the mode column still reads ap.
        call(suite, "mnu_restart_reboot_modemActionPerformed");
        waitUntil("the radio restarts", () -> row(R210) < 0);
        rediscover(R210);
        assertEquals("ap", cell(R210, 6));

        select(R210);
        // This handler waits on a modal dialog, so it is queued with later and answered with OK;
        // call's invokeAndWait would not return.
        answer(later(suite, "mnu_ethonlyActionPerformed"), "OK");
        waitUntil("the radio reboots to ethernet only", () -> row(R210) < 0);
        rediscover(R210);
        assertEquals("etherstation", cell(R210, 6));
    }

    @Test
    @Order(5)
    void statusAndRssiMonitors() throws Exception {
        discover(true, "255.255.255.255", 4);
        select(EDGE);
        // The handler keeps its status window in sm; the test waits for a label containing
        // Connected, then cancels the window.
        call(suite, "adv_mnu_statusActionPerformed");
        statusManager sm = (statusManager) get(suite, "sm");
        waitUntil("a status", () -> find(sm, JLabel.class, "Connected") != null);
        call(sm, "cancel_allActionPerformed");

        rssiManager rm = (rssiManager) get(suite, "rm");
        call(suite, "adv_mnu_rssi_alignmentActionPerformed");
        // An RSSI has arrived once the progress bar text ends in dBm; after cancel_all the bar
        // must be gone from the window.
        waitUntil("an RSSI", () -> {
            JProgressBar bar = find(rm, JProgressBar.class, null);
            return bar != null && bar.getString() != null && bar.getString().endsWith("dBm");
        });
        waitUntil("the LQI", () -> find(rm, JLabel.class, "LQI: ") != null);
        call(rm, "cancel_allActionPerformed");
        assertTrue(onEdt(() -> find(rm, JProgressBar.class, null) == null));
    }

    @Test
    @Order(6)
    void ipAccessListAndFilters() throws Exception {
        discover(true, "255.255.255.255", 4);
        select(EDGE);
        call(suite, "adv_mnu_ip_access_listActionPerformed");
        // The handler keeps its window in ipaccesslist_frame; after Send, the suite's status line
        // names the MAC of EDGE.
        IPAccessListFrame al = (IPAccessListFrame) get(suite, "ipaccesslist_frame");
        onEdt(() -> {
            ((JTextField) get(al, "txt_ip")).setText("192.0.2.50");
            ((javax.swing.JButton) get(al, "btn_send")).doClick();
            return null;
        });
        waitUntil("the access list answer", () -> ((JLabel) get(suite, "status")).getText().contains("ip access to was added to 00:04:3F:00:10:00"));

        select(R210);
        call(suite, "adv_mnu_edit_ipfiltersActionPerformed");
        IPFilterEditor fe = (IPFilterEditor) get(suite, "ipfe");
        // The editor can appear after the handler returns, so its visibility is polled.
        waitUntil("the filter editor", fe::isVisible);
        // One reference is kept: the same table is read again after the editor reopens.
        JTable filters = fe.getFilterPanel();
        onEdt(() -> {
            filters.setValueAt("192.0.2.0", 0, 0);
            filters.setValueAt("255.255.255.0", 0, 1);
            return null;
        });
        // Send raises a dialog that is answered with OK; any further dialog with an OK button is
        // clicked inside the next wait until the editor hides.
        answer(() -> ((javax.swing.JButton) find(fe, javax.swing.JButton.class, "Send")).doClick(), "OK");
        waitUntil("the editor closes", () -> {
            for (Window w : Window.getWindows()) {
                AbstractButton ok = (w instanceof JDialog && w.isVisible()) ? find(w, AbstractButton.class, "OK") : null;
                if (ok != null) {
                    onEdt(() -> { ok.doClick(); return null; });
                }
            }
            return !fe.isVisible();
        });

        // the radio keeps them: a new request shows them again
        call(suite, "adv_mnu_edit_ipfiltersActionPerformed");
        waitUntil("the filter editor again", fe::isVisible);
        // Both values must show in row 0 of the reopened editor.
        waitUntil("the kept filter", () -> "192.0.2.0".equals(filters.getValueAt(0, 0)) && "255.255.255.0".equals(filters.getValueAt(0, 1)));
        onEdt(() -> { fe.setVisible(false); return null; });
    }

    @Test
    @Order(7)
    void exportListAndSettings(@TempDir Path dir) throws Exception {
        discover(true, "255.255.255.255", 4);
        File csv = dir.resolve("radios.csv").toFile();
        // jMenuItem3 opens a file chooser, so it is queued and choose picks the temporary file in
        // it.
        choose(later(suite, "jMenuItem3ActionPerformed"), csv);
        waitUntil("the export", () -> status().endsWith("done."));
        List<String> lines = Files.readAllLines(csv.toPath());
        // Five lines for four radios; NB's line holds its MAC directly followed by its address.
        assertEquals(5, lines.size());
        assertTrue(lines.stream().anyMatch(l -> l.contains("00:04:3F:00:10:04," + NB + ",")));

        // settings are kept across a restart
        onEdt(() -> {
            ((JTextField) get(suite, "txt_udp_port")).setText("14403");
            set(suite, "udp_port", 14403);
            // The text field and the udp_port field are both set before saving; a second window
            // built from the saved settings must then show 14403.
            suite.config_save();
            return null;
        });
        daltaDor second = onEdt(() -> new daltaDor(new String[0]));
        try {
            assertEquals("14403", onEdt(() -> ((JTextField) get(second, "txt_udp_port")).getText()));
        } finally {
            // Restoring 14402 and saving again in finally leaves the stored settings as later runs
            // expect them, even when the check fails.
            onEdt(() -> {
                set(suite, "udp_port", 14402);
                suite.config_save();
                second.dispose();
                return null;
            });
        }
    }

    @Test
    @Order(8)
    void toolsForTheSelectedRadio() throws Exception {
        // Two more processes for EDGE. The passphrase plant-7 and the value 910.5 passed here are
        // what the configuration and analyzer checks below look for, and the passphrase is also
        // set in element 0 of the suite's array field.
        standins.add(TestNet.radio("radio.Edge900", EDGE, "14402", "plant-7", "900456", EDGE));
        standins.add(TestNet.radio("radio.Edge900Analyzer", EDGE, "12000", "910.5", "-45"));
        discover(true, "255.255.255.255", 4);

        // Configure Radio on the edge900: the Edge 900 Setup Tool logs in with the saved passphrase
        suite.edge900_passphrase[0] = "plant-7";
        select(EDGE);
        call(suite, "mnu_configure_radioActionPerformed");
        // The tool window is kept in edge900_config; its status starts with Configuration read
        // once the radio's settings have arrived.
        edge900_config.Configure cfg = (edge900_config.Configure) get(suite, "edge900_config");
        waitUntil("the edge900 configuration", () -> cfg.getStatus().startsWith("Configuration read"));
        onEdt(() -> { cfg.dispose(); return null; });

        // another model goes to the browser
        select(R216);
        try {
            // call wraps the handler's failure in InvocationTargetException; the status line is
            // checked either way.
            call(suite, "mnu_configure_radioActionPerformed");
        } catch (java.lang.reflect.InvocationTargetException e) {
            // no browser on this machine: Desktop.browse refuses
        }
        assertTrue(status().contains("opening configuration for ip_addr " + R216 + " in browser"));

        // 195NB Setup Tool on the 195m
        select(NB);
        call(suite, "mnu_195nb_configActionPerformed");
        waitUntil("the 195NB Setup Tool", () -> frameTitled("195 Narrow Band") != null);
        onEdt(() -> { frameTitled("195 Narrow Band").dispose(); return null; });

        // the analyzer of the edge900 in analyzer mode
        select(EDGE);
        call(suite, "adv_mnu_selvoniaActionPerformed");
        waitUntil("the analyzer", () -> frameTitled("Edge900 Spectrum Analyzer") != null);
        // The analyzer's first text field found depth-first is its address field and must hold
        // EDGE's address.
        selvonia.sanalyzerForm sa = (selvonia.sanalyzerForm) frameTitled("Edge900 Spectrum Analyzer");
        assertEquals(EDGE, onEdt(() -> ((JTextField) find(sa, JTextField.class, null)).getText()));
        onEdt(() -> { ((javax.swing.JToggleButton) find(sa, AbstractButton.class, "Enable Sweep")).doClick(); return null; });
        // Sweeping for 1.5 s before MKR->PEAK gives the marker data to find; the carrier label
        // then contains 910., the value passed to the analyzer process.
        Thread.sleep(1500);
        onEdt(() -> {
            ((javax.swing.JButton) find(sa, AbstractButton.class, "MKR->PEAK")).doClick();
            return null;
        });
        waitUntil("the carrier", () -> find(sa, JLabel.class, "910.") != null);
        // Sweep is switched off before the window is disposed.
        onEdt(() -> {
            ((javax.swing.JToggleButton) find(sa, AbstractButton.class, "Enable Sweep")).doClick();
            sa.dispose();
            return null;
        });

        // Serial2MacCalc for the 195m
        select(NB);
        call(suite, "adv_mnu_serial2macActionPerformed");
        waitUntil("Serial2Mac", () -> frameTitled("Serial2Mac") != null);
        onEdt(() -> { frameTitled("Serial2Mac").dispose(); return null; });

        // Throughput Test against iperf3 at the 216a's address
        standins.add(new ProcessBuilder("ip", "netns", "exec", "est-radio", "iperf3", "-s", "-B", R216).start());
        Thread.sleep(700);
        select(R216);
        call(suite, "adv_mnu_throughputActionPerformed");
        waitUntil("the throughput window", () -> frameTitled("Throughput Test") != null);
        Frame tt = frameTitled("Throughput Test");
        // txt_ip is the first text field in that window's component order, so it must show R216.
        assertEquals(R216, onEdt(() -> ((JTextField) find(tt, JTextField.class, null)).getText()));
        sollerex.ui.SolleRexUI ui = (sollerex.ui.SolleRexUI) tt;
        onEdt(() -> { ((javax.swing.JButton) find(ui, AbstractButton.class, "Start")).doClick(); return null; });
        // bits/sec in the output means iperf3 reported at least one interval.
        waitUntil("iperf3's bitrate", () -> find(ui, JTextArea.class, null).getText().contains("bits/sec"));
        onEdt(() -> { ((javax.swing.JButton) find(ui, AbstractButton.class, "Stop")).doClick(); ui.dispose(); return null; });
    }
}
