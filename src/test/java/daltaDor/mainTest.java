/*
 * Checks the launcher: a plain start opens one window with a fixed menu bar, a second plain start
 * leaves the shared main.app as it was, and a run=force start with a branding argument makes a
 * separate window whose title carries that branding.
 */
package daltaDor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuBar;
import org.junit.jupiter.api.Test;

class mainTest {

    /**
     * Polls every 100 ms for up to 20 s, because main.main returns before the window is shown; the
     * final assert fails the test if time ran out.
     */
    static void waitVisible(daltaDor d) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!d.isVisible() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(d.isVisible());
    }

    @Test
    void startsTheDiscoveryWindowOnce() throws Exception {
        main.main(new String[0]);
        daltaDor first = main.app;
        waitVisible(first);
        final List<String> menus = new ArrayList<>();
        // The menu texts are read on the event thread into a list that the test thread compares
        // afterwards.
        EventQueue.invokeAndWait(() -> {
            JMenuBar bar = first.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.add(bar.getMenu(i).getText());
            }
        });
        assertEquals(List.of("Tools", "Interface", "Model Filter", "About"), menus);

        // a second plain launch hands over to the first and ends
        main.main(new String[0]);
        assertSame(first, main.app);

        // run=force runs alongside, here with the molex branding
        try {
            main.main(new String[] {"run=force", "branding=molex"});
            assertNotSame(first, main.app);
            waitVisible(main.app);
            assertTrue(main.app.getTitle().toLowerCase().contains("molex"), main.app.getTitle());
        } finally {
            // branding is static, so it is cleared even when an assert fails, which keeps it out
            // of later launches.
            daltaDor.branding = null;
        }
        EventQueue.invokeAndWait(() -> {
            main.app.dispose();
            first.dispose();
        });
    }
}
