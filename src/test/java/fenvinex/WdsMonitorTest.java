package fenvinex;

import static daltaDor.TestNet.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import daltaDor.TestNet;
import java.awt.Frame;
import javax.swing.JTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The WDS Link Monitor from the discovery suite, against radio.Radios: a horizon radio that serves
 * its link table, and a 216a that has no Modbus service.
 */
class WdsMonitorTest {
    static Process radios;

    @BeforeAll
    static void start() throws Exception {
        assumeTrue(TestNet.inTestNet(), "runs in the test network (stubs/testnet.sh)");
        radios = TestNet.radio("radio.Radios", "eth0", "216a,00:04:3F:00:10:08,192.0.2.12", "horizon,00:04:3F:00:10:0C,192.0.2.13");
        startSuite();
    }

    @AfterAll
    static void stop() throws Exception {
        if (radios != null) {
            TestNet.stop(radios);
            onEdt(() -> { suite.dispose(); return null; });
        }
    }

    @Test
    void reportsEachPeerOfTheSelectedRadios() throws Exception {
        discover(true, "255.255.255.255", 2);
        onEdt(() -> { table.setRowSelectionInterval(0, 1); return null; });
        call(suite, "mnu_wds_monitorActionPerformed");
        waitUntil("the monitor", () -> frameTitled("WDS Link Monitor") != null);
        Frame f = frameTitled("WDS Link Monitor");
        JTextArea text = find(f, JTextArea.class, null);
        // the 216a does not answer: it is left out, and the horizon is still reported
        waitUntil("the horizon's peers", () -> onEdt(text::getText).contains("192.0.2.13"));
        String report = onEdt(text::getText);
        assertTrue(report.matches("(?s).*192\\.0\\.2\\.13 +\\S+ +-\\d+ *dBm +\\d+\\.\\d +Mbps +Forwarding\\n +\\S+ +-\\d+ *dBm +\\d+\\.\\d +Mbps +Blocking.*"), report);
        assertFalse(report.contains("192.0.2.12"), report);
        assertFalse(report.contains("172.16"), report);
        onEdt(() -> { f.dispose(); return null; });
    }
}
