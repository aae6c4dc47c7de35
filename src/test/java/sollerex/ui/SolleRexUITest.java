/*
 * Starts SolleRexUI with a command that cannot run, once behind stdbuf and once bare, and expects
 * its output area to say iperf3 cannot be started.
 */
package sollerex.ui;

import java.awt.EventQueue;
import org.junit.jupiter.api.Test;

class SolleRexUITest {

    /**
     * Reads txt_output on the event thread every 100 ms for up to 20 seconds; returns the text
     * once it contains the wanted string, and otherwise fails with it.
     */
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
