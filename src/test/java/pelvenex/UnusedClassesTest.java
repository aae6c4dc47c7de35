package pelvenex;

import static daltaDor.TestNet.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.prefs.Preferences;
import javax.swing.JButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

/** The classes that no window calls, run as their own code says. */
class UnusedClassesTest {

    static Window visible(Class<?> type) throws Exception {
        final Window[] w = new Window[1];
        waitUntil("a " + type.getSimpleName(), () -> {
            for (Window x : Window.getWindows()) {
                if (type.isInstance(x) && x.isVisible()) {
                    w[0] = x;
                    return true;
                }
            }
            return false;
        });
        return w[0];
    }

    /** Opens the dialog through its main, types pass and presses OK; whether it was accepted. */
    static boolean enter(String pass) throws Exception {
        onEdt(() -> { passwordFrame.main(new String[0]); return null; });
        Window w = visible(passwordFrame.class);
        onEdt(() -> {
            ((JTextField) get(w, "pass_tf")).setText(pass);
            ((JButton) get(w, "ok")).doClick();
            return null;
        });
        return ((passwordFrame) w).isOK();
    }

    @Test
    void passwordFrameKeepsTheChoice() throws Exception {
        // the tests' preferences live under target/ (the build's surefire settings)
        Preferences prefs = Preferences.userRoot().node(passwordFrame.class.getName());
        prefs.remove("passphrase");
        assertTrue(enter("field-pass"));
        assertEquals("field-pass", prefs.get("passphrase", ""));
        // once set, a wrong password is refused and the right one accepted
        assertFalse(enter("not-it"));
        assertTrue(enter("field-pass"));
    }

    @Test
    void dataTcpReturnsWhatThePeerAnswers() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    byte[] b = new byte[64];
                    int n = in.read(b);
                    out.write(("got " + new String(b, 0, n).trim() + "\r\n").getBytes());
                    out.flush();
                    Thread.sleep(2000);
                } catch (Exception e) {
                    // the client went away
                }
            });
            peer.start();
            data_tcp d = new data_tcp("127.0.0.1", Integer.toString(server.getLocalPort()));
            d.handle_command("status\r\n");
            StringBuilder got = new StringBuilder();
            long end = System.currentTimeMillis() + 5000;
            while (!got.toString().contains("got status") && System.currentTimeMillis() < end) {
                got.append(d.check_results());
                Thread.sleep(50);
            }
            assertTrue(got.toString().contains("got status"), got.toString());
            d.closeAll();
        }
    }

    @Test
    void standaloneMainsOpenTheirWindows() throws Exception {
        // one at a time: each main sets the look and feel before its window is built
        for (Class<?> c : new Class<?>[] {fendeDex.FormAbout.class, daltaDor.rssiManager.class, daltaDor.statusManager.class,
                daltaDor.transferManager.class, daltaDor.encPutConfigMessage.class}) {
            onEdt(() -> c.getMethod("main", String[].class).invoke(null, (Object) new String[0]));
            Window w = visible(c);
            // hidden, not disposed: encPutConfigMessage's own main ends the program when it closes
            onEdt(() -> { w.setVisible(false); return null; });
        }
    }
}
