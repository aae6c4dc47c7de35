package sollerex.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import org.junit.jupiter.api.Test;

class SolleRexUITest {

    static String waitFor(SolleRexUI ui, String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            final String[] out = new String[1];
            EventQueue.invokeAndWait(() -> out[0] = ui.txt_output.getText());
            if (out[0].contains(text)) {
                return out[0];
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("output never showed \"" + text + "\":\n" + out[0]);
            }
            Thread.sleep(100);
        }
    }

    @Test
    void runsIperf3AgainstTheRadioEnd() throws Exception {
        Process server = new ProcessBuilder("iperf3", "-s", "-1", "-B", "127.0.0.1").start();
        try {
            Thread.sleep(500);
            final SolleRexUI[] u = new SolleRexUI[1];
            EventQueue.invokeAndWait(() -> {
                u[0] = new SolleRexUI("stdbuf -i0 -o0 -e0 iperf3", new String[] {"127.0.0.1", "edge900"});
                u[0].setVisible(true);
                u[0].txt_time.setText("2");
                u[0].start();
            });
            String out = waitFor(u[0], "iperf3 ended");
            assertTrue(out.contains("bits/sec"));
            assertTrue(out.contains("receiver"));
            EventQueue.invokeAndWait(u[0]::dispose);
        } finally {
            server.destroy();
        }
    }

    @Test
    void saysSoWhenIperf3CannotStart() throws Exception {
        final SolleRexUI[] u = new SolleRexUI[1];
        EventQueue.invokeAndWait(() -> {
            u[0] = new SolleRexUI("stdbuf -i0 -o0 -e0 no-such-iperf3", new String[] {"", ""});
            u[0].start();
        });
        waitFor(u[0], "iperf3 cannot be started");
        EventQueue.invokeAndWait(() -> {
            u[0] = new SolleRexUI("no-such-iperf3", new String[] {"", ""});
            u[0].start();
        });
        waitFor(u[0], "iperf3 cannot be started");
    }
}
