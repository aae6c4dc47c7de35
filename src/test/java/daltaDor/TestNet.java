/*
 * Static helpers that SuiteTest imports. They check whether the JVM sits in the test network,
 * launch Java processes in the radio namespace, reach private fields and action handlers by
 * reflection, run code on the event thread and poll for conditions. The suite-window helpers share
 * the static suite and table fields, so startSuite must run before discover, row, cell, select or
 * status.
 */
package daltaDor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The test network of stubs/testnet.sh: tests run in its PC namespace (eth0 192.0.2.1) and start
 * their radio stand-ins in its radio namespace.
 */
public class TestNet {
    /**
     * The PC namespace's address on eth0; inTestNet looks for exactly this IPv4 address.
     */
    public static final String PC_IP = "192.0.2.1";

    /** Whether this JVM runs in the test network's PC namespace. */
    public static boolean inTestNet() throws Exception {
        // No eth0 at all means another network, so the answer is false.
        NetworkInterface eth0 = NetworkInterface.getByName("eth0");
        if (eth0 == null) {
            return false;
        }
        // Only an IPv4 address equal to PC_IP counts; IPv6 addresses on eth0 are ignored.
        for (InetAddress a : Collections.list(eth0.getInetAddresses())) {
            if (a instanceof Inet4Address && a.getHostAddress().equals(PC_IP)) {
                return true;
            }
        }
        return false;
    }

    /** Starts a stand-in's main class in the radio namespace; its output goes to target/. */
    public static Process radio(String mainClass, String... args) throws Exception {
        // Runs the same JVM with the same class path inside the radio namespace, so the test
        // classes named by mainClass are found there.
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("ip", "netns", "exec", "est-radio",
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(java.util.List.of(args));
        // All processes append to one log file, so output from every process and earlier runs is
        // kept together.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/standins.log"))).start();
        // A fixed pause before returning, to let the process bind its ports.
        Thread.sleep(1500);
        return p;
    }

    /** Ends a stand-in and waits until it is gone, so the next one can take its ports. */
    public static void stop(Process p) {
        p.destroy();
        try {
            // Waits at most 10 s; the result of waitFor is not checked.
            p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException.
     */
    public static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * For a primitive field, Field.set unwraps the boxed value, so set(suite, "udp_port", 14403)
     * stores an int.
     */
    public static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Runs an action handler of o on the event thread, and waits for it. */
    public static void call(Object o, String method) throws Exception {
        // invokeAndWait blocks until the handler returns, so a handler that opens a modal dialog
        // must go through later with answer or choose instead.
        EventQueue.invokeAndWait(later(o, method));
    }

    /** An action handler of o, to run on the event thread. */
    public static Runnable later(Object o, String method) throws Exception {
        // The handler must declare exactly one ActionEvent parameter; the event passed carries the
        // method name as its command.
        Method m = o.getClass().getDeclaredMethod(method, java.awt.event.ActionEvent.class);
        m.setAccessible(true);
        return () -> {
            try {
                m.invoke(o, new java.awt.event.ActionEvent(o, java.awt.event.ActionEvent.ACTION_PERFORMED, method));
            } catch (ReflectiveOperationException e) {
                // Wrapped so it fits Runnable; through invokeAndWait it reaches the caller inside
                // an InvocationTargetException.
                throw new RuntimeException(e);
            }
        };
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        final Object[] r = new Object[1];
        EventQueue.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Unchecked: a wrong type shows up as ClassCastException at the caller's assignment.
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    public static void waitUntil(String what, Callable<Boolean> c) throws Exception {
        waitUntil(what, 20, c);
    }

    /**
     * Polls every 100 ms on the calling thread, not the event thread, and checks the condition
     * before any sleep, so a condition that already holds returns at once. With 20 s that is about
     * 200 checks before the AssertionError.
     */
    public static void waitUntil(String what, int seconds, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never: " + what);
            }
            Thread.sleep(100);
        }
    }
    // ---------------------------------------------------------------------------------------------
    // the suite's window

    public static daltaDor suite;
    /**
     * Set by startSuite from the window's tbl_radios field.
     */
    public static javax.swing.JTable table;

    public static void startSuite() throws Exception {
        // The window is built and shown on the event thread, as Swing requires.
        suite = onEdt(() -> new daltaDor(new String[0]));
        onEdt(() -> { suite.setVisible(true); return null; });
        table = (javax.swing.JTable) get(suite, "tbl_radios");
    }

    public static void discover(boolean udp, String ip, int rows) throws Exception {
        // The list is cleared before each discovery, so only rows that answer this time are
        // counted.
        call(suite, "clearlistActionPerformed");
        onEdt(() -> {
            ((JCheckBox) get(suite, "cb_use_udp")).setSelected(udp);
            ((JTextField) get(suite, "txt_udp_ip")).setText(ip);
            return null;
        });
        // asked again each second: a rebooting radio answers a later request
        long end = System.currentTimeMillis() + 20000;
        // Loops until the count equals rows exactly; more rows keep it asking until the 20 s
        // assertion fails.
        while (table.getRowCount() != rows) {
            assertTrue(System.currentTimeMillis() < end, rows + " rows after discovery " + (udp ? ip : "raw") + ", not " + table.getRowCount());
            call(suite, "discoverActionPerformed");
            Thread.sleep(1000);
        }
    }

    /** Discovers until a radio answers at ip (a rebooting radio is silent for a while). */
    public static void rediscover(String ip) throws Exception {
        // Unlike discover, the list is not cleared, and it asks every 700 ms for at most 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (row(ip) < 0) {
            assertTrue(System.currentTimeMillis() < end, "radio never came back at " + ip);
            call(suite, "discoverActionPerformed");
            Thread.sleep(700);
        }
    }

    /** The view row showing ip, or -1. */
    public static int row(String ip) throws Exception {
        // Compares model column 3 through its view index and returns a view row, which changes
        // with sorting and filtering.
        return onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                if (ip.equals(table.getValueAt(i, table.convertColumnIndexToView(3)))) {
                    return i;
                }
            }
            return -1;
        });
    }

    public static String cell(String ip, int column) throws Exception {
        int r = row(ip);
        // The view row is converted back to a model row, and column is a model index read from the
        // model directly.
        return onEdt(() -> (String) table.getModel().getValueAt(table.convertRowIndexToModel(r), column));
    }

    public static void select(String ip) throws Exception {
        int r = row(ip);
        assertTrue(r >= 0, "no row for " + ip);
        onEdt(() -> { table.setRowSelectionInterval(r, r); return null; });
    }

    /**
     * Depth-first; returns the first match. With text null, any instance of type matches;
     * otherwise buttons must match the text exactly, labels need only contain it, and no other
     * component type can match.
     */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
                    || (k instanceof JLabel && ((JLabel) k).getText() != null && ((JLabel) k).getText().contains(text)))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T f = find((Container) k, type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Runs a handler that opens a modal dialog, then presses the dialog's button. */
    public static void answer(Runnable opensDialog, String button) throws Exception {
        // invokeLater keeps the dialog's modal loop off the test thread; the wait then searches
        // every visible JDialog for the button and clicks it on the event thread.
        javax.swing.SwingUtilities.invokeLater(opensDialog);
        waitUntil("a dialog with " + button, () -> {
            for (Window w : Window.getWindows()) {
                AbstractButton b = (w instanceof JDialog && w.isVisible()) ? find(w, AbstractButton.class, button) : null;
                if (b != null) {
                    onEdt(() -> { b.doClick(); return null; });
                    return true;
                }
            }
            return false;
        });
    }

    public static String status() throws Exception {
        return onEdt(() -> ((JLabel) get(suite, "status")).getText());
    }

    /**
     * First visible frame whose title starts with start, so "Throughput Test" also matches a title
     * that ends in a model and IP.
     */
    public static Frame frameTitled(String start) {
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible() && f.getTitle().startsWith(start)) {
                return f;
            }
        }
        return null;
    }


    /** Runs a handler that opens a file dialog, and chooses f in it. */
    public static void choose(Runnable opensDialog, File f) throws Exception {
        // Same pattern as answer, but it looks for a JFileChooser inside a visible JDialog.
        javax.swing.SwingUtilities.invokeLater(opensDialog);
        waitUntil("a file dialog", () -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                javax.swing.JFileChooser fc = (w instanceof javax.swing.JDialog && w.isVisible()) ? find(w, javax.swing.JFileChooser.class, null) : null;
                if (fc != null) {
                    // approveSelection accepts the chosen file as if the user had confirmed it,
                    // which closes the dialog.
                    onEdt(() -> { fc.setSelectedFile(f); fc.approveSelection(); return null; });
                    return true;
                }
            }
            return false;
        });
    }
}
