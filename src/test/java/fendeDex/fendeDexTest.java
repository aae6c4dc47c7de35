/*
 * Drives the fendeDex converter window on the event thread. A serial number is turned into four
 * MAC addresses, and a MAC is turned back into its serial. fendeDex(String) fills the serial side
 * from a MAC. The tests read the window's private fields through reflection.
 */
package fendeDex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import javax.swing.JButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class fendeDexTest {

    /**
     * Reads a private field declared on the object's own class and casts it to whatever type the
     * caller expects; a field declared on a superclass is not found.
     */
    private static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        T t = (T) f.get(o);
        return t;
    }

    @Test
    void serialToMacsAndBackThroughTheWindow() throws Exception {
        final fendeDex[] w = new fendeDex[1];
        EventQueue.invokeAndWait(() -> { w[0] = new fendeDex(); w[0].setVisible(true); });
        final fendeDex s2m = w[0];
        EventQueue.invokeAndWait(() -> {
            try {
                ((JTextField) field(s2m, "txt_s2m_serial")).setText("14001");
                ((JButton) field(s2m, "btn_s2m_calc")).doClick();
                // Serial 14001 gives eth0, eth1, wlan0 and wlan1 MACs that differ only in the last
                // byte, which counts from 04 to 07.
                assertEquals("00:04:3F:00:09:04", ((JTextField) field(s2m, "txt_s2m_eth0")).getText());
                assertEquals("00:04:3F:00:09:05", ((JTextField) field(s2m, "txt_s2m_eth1")).getText());
                assertEquals("00:04:3F:00:09:06", s2m.getwlan0mac());
                assertEquals("00:04:3F:00:09:07", s2m.getwlan1mac());

                ((JTextField) field(s2m, "txt_m2s_mac")).setText("00:04:3f:00:09:06");
                ((JButton) field(s2m, "btn_m2s_calc")).doClick();
                // The lowercase form of the wlan0 MAC maps back to 14001, so letter case does not
                // matter.
                assertEquals("14001", ((JTextField) field(s2m, "txt_m2s_serial")).getText());

                ((JTextField) field(s2m, "txt_m2s_mac")).setText("not a mac");
                ((JButton) field(s2m, "btn_m2s_calc")).doClick();
                // Text that is not a MAC shows "invalid" in the serial field.
                assertEquals("invalid", ((JTextField) field(s2m, "txt_m2s_serial")).getText());

                s2m.fendeDex("00:04:3F:00:00:01");
                assertEquals("13424", ((JTextField) field(s2m, "txt_s2m_serial")).getText());
                assertEquals("00:04:3F:00:00:02", s2m.getwlan0mac());
            } catch (Exception e) {
                // invokeAndWait takes a Runnable, which cannot throw checked exceptions, so the
                // reflection exceptions are wrapped.
                throw new RuntimeException(e);
            }
            s2m.dispose();
        });
    }
}
