package pelvenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTabbedPane;
import org.junit.jupiter.api.Test;

class configFrameTest {

    /**
     * Everything runs inside one invokeAndWait, so titles is filled before it returns. That covers
     * building, showing, reading the private jTabbedPane1 by reflection and disposing. Reflection
     * errors are rethrown unchecked because the Runnable cannot throw checked ones.
     */
    private static List<String> tabsOf(final String model) throws Exception {
        final List<String> titles = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            configFrame cf = new configFrame("config", new String[] {"127.0.0.1", model}, "normal");
            cf.setVisible(true);
            try {
                java.lang.reflect.Field f = configFrame.class.getDeclaredField("jTabbedPane1");
                f.setAccessible(true);
                JTabbedPane tp = (JTabbedPane) f.get(cf);
                for (int i = 0; i < tp.getTabCount(); i++) {
                    titles.add(tp.getTitleAt(i));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            cf.dispose();
        });
        return titles;
    }

    @Test
    void eachModelKeepsItsTabs() throws Exception {
        // Model "195m" gets nine tabs in this order; "radius+uhf" gets three.
        assertEquals(List.of("Wizard", "Route/Append", "Advanced Configuration", "Diagnostics", "Firmware",
                "Console", "192 Compatibility", "Analyzer", "MURS"), tabsOf("195m"));
        assertEquals(List.of("Advanced Configuration", "Firmware", "Console"), tabsOf("radius+uhf"));
    }

    @Test
    void closingTheWindowEndsItsTimer() throws Exception {
        // Threads present before the frame are excluded; of the new ones, those named "Timer-",
        // the default names of java.util.Timer threads, must exist and each must end within 5
        // seconds of dispose.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        final configFrame[] cf = new configFrame[1];
        EventQueue.invokeAndWait(() -> {
            cf[0] = new configFrame("config", new String[] {"127.0.0.1", "195m"}, "normal");
            cf[0].setVisible(true);
        });
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertFalse(timers.isEmpty());
        EventQueue.invokeAndWait(cf[0]::dispose);
        for (Thread t : timers) {
            t.join(5000);
            assertFalse(t.isAlive(), t.getName());
        }
    }
}
