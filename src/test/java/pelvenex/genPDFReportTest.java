/*
 * Checks genPDFReport's output file for a small two-unit chart, and LinearFit's results against
 * hand-worked least-squares values.
 */
package pelvenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class genPDFReportTest {

    @Test
    void reportHoldsSerialStatsAndChart(@TempDir Path home) throws Exception {
        // user.home points at the temp directory so the report lands under its Desktop; the
        // finally block restores it.
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            Vector<Integer> units = new Vector<>();
            units.add(101);
            units.add(102);
            // Values go to channels 0 and 2 before bump_sample_count and to channel 0 after, so
            // channel 0's series holds 2 values.
            genCharts gc = new genCharts(units);
            gc.addValue(0, -80);
            gc.addValue(2, -85);
            gc.bump_sample_count();
            gc.addValue(0, -82);
            assertEquals(2, gc.getChannelSeries(0).length);

            new genPDFReport(gc).genReport("14001", "packets sent 100 acked 99");

            // The file name uses today's date in the same yyyy-MM-dd form.
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            File pdf = home.resolve("Desktop").resolve("test_reports_" + day)
                    .resolve("test_report_sn-14001-" + day + ".pdf").toFile();
            assertTrue(pdf.isFile());
            String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(text.startsWith("%PDF"));
            assertTrue(text.contains("Serial#: 14001"));
            assertTrue(text.contains("packets sent 100 acked 99"));
            // Two pages; the size over 20000 bytes shows the chart was embedded.
            assertTrue(text.contains("/Type/Pages/Count 2"));
            // page 2 carries the chart, drawn inline
            assertTrue(pdf.length() > 20000);
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    void linearFitOfItsOwnPoints() {
        // Rows are x, y, σ. Two unit-weight points give slope (75-32)/(76.3-32.3) = 43/44. Δ =
        // 2Σx² - (Σx)² = 44² = 1936, so the slope error is √(2/1936).
        LinearFit lf = new LinearFit(2, new double[][] {{32.3, 32, 1.0}, {76.3, 75.0, 1.0}});
        assertEquals(43.0 / 44.0, lf.slope(), 1e-9);
        assertEquals(32 - 32.3 * 43.0 / 44.0, lf.yintercept(), 1e-9);
        assertEquals(Math.sqrt(2 / 1936.0), lf.errorslope(), 1e-9);
        // unequal errors: the weighted least-squares line
        lf = new LinearFit(3, new double[][] {{0, 0, 1}, {1, 1, 1}, {2, 4, 10}});
        assertEquals(37.0 / 35.0, lf.slope(), 1e-9);
        assertEquals(-2.0 / 105.0, lf.yintercept(), 1e-9);
    }
}
