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
    static final String IP = "192.0.2.11";
    static Process radio;
    static configFrame cf;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        assumeTrue(TestNet.inTestNet(), "runs in the test network (stubs/testnet.sh)");
        radio = TestNet.radio("radio.Radio195", IP, "195m");
        cf = onEdt(() -> new configFrame("config", new String[] {IP, "195m"}, "normal"));
        onEdt(() -> { cf.setVisible(true); return null; });
    }

    @AfterAll
    static void stop() throws Exception {
        if (radio != null) {
            radio.destroy();
            onEdt(() -> { cf.dispose(); return null; });
        }
    }

    static String status() throws Exception {
        return onEdt(() -> ((JLabel) get(cf, "status_lb")).getText());
    }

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
        onEdt(() -> { cf.setStatus("-"); return null; });
    }

    /** name -> value of the advanced panel's rows. */
    static List<String> rows() throws Exception {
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

    static void readSection(String button) throws Exception {
        onEdt(() -> {
            ((JRadioButton) get(cf, button)).setSelected(true);
            ((JPanel) get(cf, "general_panel")).removeAll();
            return null;
        });
        mark();
        call(cf, "read_configActionPerformed");
        waitStatus("general configuration retrieved okay.");
        waitUntil("the rows", () -> !rows().isEmpty());
    }

    /** The advanced panel's field for name; on the event thread. */
    static JTextField field(String name) throws Exception {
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
        waitUntil("the settings", () -> "154.5700".equals(cf.cfg_get("frequency")));
        Thread.sleep(1000);
        String first = cf.wiz_flow.curr().getClass().getSimpleName();
        call(cf, "btn_nextActionPerformed");
        String second = cf.wiz_flow.curr().getClass().getSimpleName();
        assertEquals("eConfigSerial", second, first + " -> " + second);
        call(cf, "btn_nextActionPerformed");
        call(cf, "btn_nextActionPerformed");
        assertEquals("eConfigWireless", cf.wiz_flow.curr().getClass().getSimpleName());
        call(cf, "btn_backActionPerformed");
        call(cf, "btn_nextActionPerformed");

        onEdt(() -> { ((JTextField) get(cf.wiz_flow.curr(), "txt_pasp")).setText("plant-key"); return null; });
        mark();
        call(cf, "btn_write_configActionPerformed");
        waitStatus("re-boot before verification");
        // the tool reads the unit back after it reboots
        waitUntil("the read-back", () -> status().contains("general configuration retrieved okay."));
        assertEquals("plant-key", cf.cfg_get("passp"));
    }

    @Test
    @Order(2)
    void advancedReadEachSectionEditAndWrite() throws Exception {
        String[][] sections = {{"rb_radio", "frequency"}, {"rb_serial", "baud"}, {"rb_plc", "plcproto"},
            {"rb_networking", "ip_addr"}, {"rb_sensor", "sensor_scale"}, {"rb_system", "version"}, {"rb_all", "a_bctrl"}};
        for (String[] s : sections) {
            readSection(s[0]);
            assertTrue(rows().stream().anyMatch(r -> r.startsWith(s[1] + "=")), s[0] + ": " + rows());
        }
        readSection("rb_serial");
        assertTrue(rows().stream().noneMatch(r -> r.startsWith("frequency=")));
        onEdt(() -> { field("baud").setText("19200"); return null; });
        mark();
        call(cf, "write_configActionPerformed");
        waitStatus("processed");
        readSection("rb_change");
        assertTrue(rows().contains("baud=19200"), rows().toString());
        // telnet reads back as it was: on
        readSection("rb_system");
        assertTrue(rows().contains("telnet=true"), rows().toString());
    }

    @Test
    @Order(3)
    void resetFactoryAndTables() throws Exception {
        mark();
        call(cf, "reset_unitActionPerformed");
        waitStatus("reset okay.");

        // route and append tables: write, read back, zero
        call(cf, "read_tablesActionPerformed");
        waitStatus("Read route/append tables ok.");
        int[][] routes = (int[][]) get(cf, "route_table");
        routes[3][0] = 21;
        routes[3][1] = 22;
        onEdt(() -> { ((JRadioButton) get(cf, "rb_route_view_wizzard")).setSelected(true); return null; });
        ((route_append_panel) get(cf, "route_append_panel")).setTables(routes, (int[][]) get(cf, "append_table"));
        mark();
        call(cf, "write_tablesActionPerformed");
        waitStatus("wrote route/append tables ok.");
        answer(() -> { }, "OK");
        routes[3][0] = 0;
        mark();
        call(cf, "read_tablesActionPerformed");
        waitStatus("Read route/append tables ok.");
        assertEquals(21, ((int[][]) get(cf, "route_table"))[3][0]);
        mark();
        call(cf, "zero_tablesActionPerformed");
        waitStatus("zeroed tables okay.");

        mark();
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
        readSection("rb_serial");
        onEdt(() -> { field("baud").setText("38400"); return null; });
        call(cf, "write_configActionPerformed");
        waitStatus("processed");
        File backup = dir.resolve("unit.txt").toFile();
        mark();
        choose(later(cf, "backupActionPerformed"), backup);
        waitStatus("Wrote configuration file okay.");
        String text = new String(Files.readAllBytes(backup.toPath()));
        assertTrue(text.contains("baud 38400"), text);

        call(cf, "factoryActionPerformed");
        waitStatus("general configuration retrieved okay.");
        choose(later(cf, "restoreActionPerformed"), backup);
        answer(() -> { }, "OK");
        readSection("rb_serial");
        assertTrue(rows().contains("baud=38400"), rows().toString());
    }

    @Test
    @Order(5)
    void compatibility192AndMurs() throws Exception {
        onEdt(() -> { ((JRadioButton) get(cf, "compat192_on")).setSelected(true); return null; });
        call(cf, "train_setActionPerformed");
        onEdt(() -> { ((JTextField) get(cf, "train_address")).setText("45"); return null; });
        call(cf, "train_192ActionPerformed");
        JTextArea log = (JTextArea) get(cf, "jTextArea3");
        try {
            waitUntil("the training result", 90, () -> onEdt(log::getText).contains("saved new configuration."));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + onEdt(log::getText) + " / " + status());
        }
        readSection("rb_radio");
        // the radio links between 850 and 4150: training settles near the middle
        int deviation = Integer.parseInt(rows().stream().filter(r -> r.startsWith("deviation=")).findFirst().get().substring(10));
        assertEquals(2500, deviation, 150);
        assertTrue(rows().contains("192comp=true"), rows().toString());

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
        onEdt(() -> { ((JRadioButton) get(cf, "local_rb")).setSelected(true); return null; });

        // a unit that does not answer: Cancel ends the wait
        onEdt(() -> { ((JTextField) get(cf, "ipaddr_tf")).setText("192.0.2.99"); return null; });
        mark();
        call(cf, "read_configActionPerformed");
        waitStatus("waiting for response");
        long t = System.currentTimeMillis();
        call(cf, "cancel_commandActionPerformed");
        waitUntil("the cancelled read ends", () -> !status().contains("waiting for response"));
        assertTrue(System.currentTimeMillis() - t < 5000);
        onEdt(() -> { ((JTextField) get(cf, "ipaddr_tf")).setText(IP); return null; });
    }

    @Test
    @Order(7)
    void diagnostics() throws Exception {
        @SuppressWarnings("unchecked")
        javax.swing.JList<String> units = (javax.swing.JList<String>) get(cf, "diag_unit_jlist");
        onEdt(() -> {
            javax.swing.DefaultListModel<String> m = new javax.swing.DefaultListModel<>();
            m.addElement("0,0,0,45");
            units.setModel(m);
            return null;
        });
        JToggleButton startStop = (JToggleButton) get(cf, "start_diags");
        onEdt(() -> { startStop.setSelected(true); return null; });
        call(cf, "start_diagsActionPerformed");
        diag_stats ds = (diag_stats) get(cf, "ds");
        waitUntil("acknowledged test packets", () -> ((diag_stats) get(cf, "ds")).s_acks > 0);
        onEdt(() -> { startStop.setSelected(false); return null; });
        call(cf, "start_diagsActionPerformed");
        assertTrue(ds != null);
    }
}
