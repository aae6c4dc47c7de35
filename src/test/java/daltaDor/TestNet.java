package daltaDor;

import java.awt.EventQueue;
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
class TestNet {
    static final String PC_IP = "192.0.2.1";

    /** Whether this JVM runs in the test network's PC namespace. */
    static boolean inTestNet() throws Exception {
        NetworkInterface eth0 = NetworkInterface.getByName("eth0");
        if (eth0 == null) {
            return false;
        }
        for (InetAddress a : Collections.list(eth0.getInetAddresses())) {
            if (a instanceof Inet4Address && a.getHostAddress().equals(PC_IP)) {
                return true;
            }
        }
        return false;
    }

    /** Starts a stand-in's main class in the radio namespace; its output goes to target/. */
    static Process radio(String mainClass, String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("ip", "netns", "exec", "est-radio",
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(java.util.List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/standins.log"))).start();
        Thread.sleep(1500);
        return p;
    }

    static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Runs an action handler of o on the event thread, and waits for it. */
    static void call(Object o, String method) throws Exception {
        EventQueue.invokeAndWait(later(o, method));
    }

    /** An action handler of o, to run on the event thread. */
    static Runnable later(Object o, String method) throws Exception {
        Method m = o.getClass().getDeclaredMethod(method, java.awt.event.ActionEvent.class);
        m.setAccessible(true);
        return () -> {
            try {
                m.invoke(o, (Object) null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        };
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        final Object[] r = new Object[1];
        EventQueue.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    static void waitUntil(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never: " + what);
            }
            Thread.sleep(100);
        }
    }
}
