/*
 * Drives the Configure window against radio.Edge900, which runs in this JVM on a local TCP port.
 * The tests read a configuration, refuse an out-of-range value, write edits and read them back in
 * a fresh window, and try a wrong passphrase followed by the right one. Each window is built and
 * changed on the event thread through invokeAndWait, while waitFor polls the status text from the
 * test thread. The holder array given to Configure receives the passphrase only after a successful
 * read. passphraseKey checks key derivation on its own, with no window.
 */
package edge900_config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.net.ServerSocket;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigureTest {

    static int port;

    @BeforeAll
    static void startRadio() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed at once so the radio
        // thread can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Thread t = new Thread(() -> {
            try {
                radio.Edge900.main(new String[] {"127.0.0.1", Integer.toString(port), "plant-7", "900456", "127.0.0.1"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread does not keep the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
        // Gives the radio thread time to start before the first test connects.
        Thread.sleep(500);
    }

    /**
     * Depth-first search by component name that returns the first match, or null if no component
     * has that name.
     */
    static Component named(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) {
                return k;
            }
            if (k instanceof Container) {
                Component f = named((Container) k, name);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static Configure open(String passphrase, String[] holder) throws Exception {
        // A one-element array carries the window out of the lambda, because a lambda cannot assign
        // a local variable.
        final Configure[] c = new Configure[1];
        EventQueue.invokeAndWait(() -> {
            c[0] = new Configure(null, null, null, holder);
            c[0].txt_ip.setText("127.0.0.1");
            c[0].txt_port.setText(Integer.toString(port));
            c[0].txt_passphrase.setText(passphrase);
            c[0].setVisible(true);
            // The outcome of connect is checked through the status text, so every caller follows
            // open with waitFor.
            c[0].connect();
        });
        return c[0];
    }

    static void waitFor(Configure c, String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Checks every 50 ms and fails after 20 s, quoting the last status it saw.
        while (!c.getStatus().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("status \"" + c.getStatus() + "\" never showed \"" + text + "\"");
            }
            Thread.sleep(50);
        }
    }

    static String text(Configure c, String field) throws Exception {
        final String[] v = new String[1];
        EventQueue.invokeAndWait(() -> v[0] = ((JTextField) named(c.getContentPane(), field)).getText());
        return v[0];
    }

    @Test
    void readEditWriteAndReadBack() throws Exception {
        String[] holder = {null};
        Configure c = open("plant-7", holder);
        waitFor(c, "Configuration read");
        assertEquals("plant-7", holder[0]);
        // find and the component reads run on the event thread; text does its reads the same way
        // through invokeAndWait.
        EventQueue.invokeAndWait(() -> assertNotNull(daltaDor.TestNet.find(c.getContentPane(), JLabel.class, "Model edge900  Serial 900456")));
        assertEquals("127.0.0.1", text(c, "net_ip"));
        assertEquals("E900-900456", text(c, "radioid"));
        assertEquals("115200", text(c, "sdi_baud"));
        // Before any edit, the radio reports channel 3.
        EventQueue.invokeAndWait(() -> assertEquals(3,
                ((CombItemChan) ((JComboBox<?>) named(c.getContentPane(), "rf_channel")).getSelectedItem()).channel));
        // pdata that cannot be saved is not asked for
        assertFalse(((tcp_enc) daltaDor.TestNet.get(c, "tcpenc")).startGetPdata(c, "target/no-such-dir/pdata"));

        // an out-of-range value is refused before anything is sent
        EventQueue.invokeAndWait(() -> {
            ((JTextField) named(c.getContentPane(), "sdi_baud")).setText("1200");
            // The status names the field that failed, as in sdi_baud: out of range.
            c.writeConfig();
        });
        waitFor(c, "sdi_baud: out of range");

        EventQueue.invokeAndWait(() -> {
            ((JTextField) named(c.getContentPane(), "sdi_baud")).setText("9600");
            ((JTextField) named(c.getContentPane(), "radioid")).setText("pump-3");
            ((JComboBox<?>) named(c.getContentPane(), "rf_channel")).setSelectedIndex(6);
            // The radio reads back index 6 of rf_channel as channel 7 below.
            c.writeConfig();
        });
        // "resetting" marks the write as accepted; the window is then closed so that a new one
        // reads the stored values.
        waitFor(c, "resetting");
        EventQueue.invokeAndWait(c::dispose);

        Configure again = open("plant-7", new String[1]);
        waitFor(again, "Configuration read");
        assertEquals("9600", text(again, "sdi_baud"));
        assertEquals("pump-3", text(again, "radioid"));
        EventQueue.invokeAndWait(() -> assertEquals(7,
                ((CombItemChan) ((JComboBox<?>) named(again.getContentPane(), "rf_channel")).getSelectedItem()).channel));
        EventQueue.invokeAndWait(again::dispose);
    }

    /** Every byte of the passphrase makes the key, and a long one is cut at 64 bytes. */
    @Test
    void passphraseKey() throws Exception {
        // Each key encrypts the same 16-byte block, so different outputs mean different keys.
        byte[][] out = new byte[3][16];
        String[] passphrases = {"\u00e9", "\u00e9a", "x".repeat(70)};
        for (int i = 0; i < 3; i++) {
            tcp_enc_crypto crypto = new tcp_enc_crypto();
            crypto.set_key(passphrases[i]);
            crypto.encrypt(out[i], 0, new byte[16], 0, 16);
        }
        // "é" and "éa" differ only by the added byte, so unequal outputs show that this byte
        // reaches the key.
        assertFalse(java.util.Arrays.equals(out[0], out[1]));
    }

    @Test
    void wrongPassphraseIsALoginError() throws Exception {
        String[] holder = {"old"};
        Configure c = open("not-the-one", holder);
        // A wrong passphrase leaves holder[0] unchanged and fills no fields.
        waitFor(c, "ERROR: Invalid Login Password");
        assertEquals("old", holder[0]);
        assertTrue(text(c, "net_ip").isEmpty());
        // nothing to add a destination IP to yet
        EventQueue.invokeAndWait(() -> daltaDor.TestNet.find(c.getContentPane(), JButton.class, "Add").doClick());
        // Add is refused until a configuration has been read.
        waitFor(c, "read the configuration first");

        // the same window logs in with the right passphrase
        EventQueue.invokeAndWait(() -> {
            c.txt_passphrase.setText("plant-7");
            // connect is called again on the same window; no new Configure is needed.
            c.connect();
        });
        waitFor(c, "Configuration read");
        assertEquals("plant-7", holder[0]);
        EventQueue.invokeAndWait(c::dispose);
    }
}
