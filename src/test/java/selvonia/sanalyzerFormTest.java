package selvonia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import org.junit.jupiter.api.Test;

class sanalyzerFormTest {

    @Test
    void sweepShowsTheCarrierWhereItIs() throws Exception {
        Thread standin = new Thread(() -> {
            try {
                radio.Edge900Analyzer.main(new String[] {"127.0.0.1", "12000", "910.5", "-45", "-110"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        standin.setDaemon(true);
        standin.start();
        Thread.sleep(500);

        final sanalyzerForm[] f = new sanalyzerForm[1];
        EventQueue.invokeAndWait(() -> {
            f[0] = new sanalyzerForm("127.0.0.1");
            f[0].setVisible(true);
            f[0].check_enable_sweep();
        });
        sanalyzerForm form = f[0];
        Thread.sleep(1500);
        EventQueue.invokeAndWait(() -> {
            form.apanel.paintImmediately(form.apanel.getBounds());
            form.mkr_to_peakActionPerformed(null);
        });
        // 30 MHz span in 300 samples: the marker lands on the carrier's sample
        assertEquals(910.5, form.apanel.getMarkerFreq(), 0.1);
        assertEquals(-45.0, form.apanel.getMarkerLevel(), 1.0);

        EventQueue.invokeAndWait(() -> form.marker_to_cfActionPerformed(null));
        assertEquals(910.5, Double.parseDouble((String) form.center_freq_combo.getSelectedItem()), 0.1);

        EventQueue.invokeAndWait(() -> {
            form.check_enable_sweep();
            form.dispose();
        });
    }
}
