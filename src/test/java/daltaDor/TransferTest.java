package daltaDor;

import static daltaDor.TestNet.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.seltemex.estTarFile.estTarFile;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import javax.swing.JButton;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The suite's transfers, from its window and from its command line, against radio.Radios: a 195m,
 * a 210 and a 216a. The stand-in drops the 3rd burst block it gets (the first of the 210's
 * firmware, after the two config puts), and corrupts what the 195m is sent.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TransferTest {
    static final String NB = "192.0.2.11", R210 = "192.0.2.12", R216 = "192.0.2.13";
    static final String MAC210 = "00:04:3F:00:10:08", MAC216 = "00:04:3F:00:10:0C";
    static Process radios;
    static transferManager tm;
    static final File log = new File("target/standins.log");

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        assumeTrue(TestNet.inTestNet(), "runs in the test network (stubs/testnet.sh)");
        radios = TestNet.radio("radio.Radios", "eth0", "--drop-block=3", "--corrupt=195m", "195m,00:04:3F:00:10:04," + NB,
                "210," + MAC210 + "," + R210, "216a," + MAC216 + "," + R216);
        startSuite();
        tm = (transferManager) get(suite, "tm");
    }

    @AfterAll
    static void stop() throws Exception {
        if (radios != null) {
            TestNet.stop(radios);
            onEdt(() -> { suite.dispose(); tm.dispose(); return null; });
        }
    }

    /** The status of the newest transfer row. */
    static String lastStatus() throws Exception {
        return onEdt(() -> {
            List<encTransferStatus> rows = new ArrayList<>();
            collect(tm, rows);
            return rows.isEmpty() ? "" : rows.get(rows.size() - 1).getStatus();
        });
    }

    static void collect(java.awt.Container c, List<encTransferStatus> rows) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof encTransferStatus) {
                rows.add((encTransferStatus) k);
            } else if (k instanceof java.awt.Container) {
                collect((java.awt.Container) k, rows);
            }
        }
    }

    static void waitStatus(String text) throws Exception {
        waitUntil("transfer status " + text + " (is " + lastStatus() + ")", () -> lastStatus().contains(text));
    }

    /** A transfer's last status, after which the suite drops the radio from its list. */
    static void waitDone(String text, String ip) throws Exception {
        waitStatus(text);
        waitUntil("the radio leaves the list", () -> row(ip) < 0);
    }

    static String logText() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.US_ASCII);
    }

    /** A firmware image of random bytes. */
    static File image(String name, int size, long seed) throws Exception {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        File f = dir.resolve(name).toFile();
        Files.write(f.toPath(), b);
        return f;
    }

    static String md5(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String config(File tar) throws Exception {
        estTarFile t = new estTarFile();
        t.open(tar.getPath(), true);
        return new String(t.get_data("config"), StandardCharsets.US_ASCII);
    }

    static File tarWith(String name, String build, String config) throws Exception {
        File f = dir.resolve(name).toFile();
        estTarFile t = new estTarFile();
        t.create(f.getPath());
        t.new_entry(t.genEntry(build.getBytes(), "build"), build.getBytes());
        t.new_entry(t.genEntry(config.getBytes(), "config"), config.getBytes());
        t.close();
        return f;
    }

    static void getConfig(String ip, File to) throws Exception {
        rediscover(ip);
        select(ip);
        choose(later(suite, "adv_mnu_get_configActionPerformed"), to);
        waitStatus("Finished getting modem config");
    }

    /** Runs the program's command line, in the PC namespace as this test. */
    static Process cli(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "daltaDor.main", "run=force"));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    static String finish(Process p) throws Exception {
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the command line run ends");
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------------

    @Test
    @Order(1)
    void getAndPutConfig() throws Exception {
        discover(true, "255.255.255.255", 3);
        File got = dir.resolve("216a.tar").toFile();
        getConfig(R216, got);
        String cfg = config(got);
        assertTrue(cfg.contains("IPADDR='" + R216 + "'"));
        assertTrue(cfg.contains("eth0_HWADDR='" + MAC216 + "'"));

        // a file that is no config is not sent: its row, in the Transfer Manager shown, says so
        File text = dir.resolve("notes.txt").toFile();
        Files.write(text.toPath(), "not a config".getBytes());
        onEdt(() -> { tm.setVisible(false); return null; });
        rediscover(R210);
        select(R210);
        choose(later(suite, "adv_mnu_put_configActionPerformed"), text);
        waitStatus("put config failed");
        assertTrue(onEdt(tm::isVisible));
        select(R216);

        // STANDARD blanks the interface MACs; the radio keeps what it was sent
        File edited = tarWith("edited.tar", "1", cfg.replace("net-216a", "plant-net"));
        choose(later(suite, "adv_mnu_put_configActionPerformed"), edited);
        answer(() -> { }, "STANDARD");
        waitDone("put config done.", R216);
        getConfig(R216, got);
        assertTrue(config(got).contains("RF_SSID='plant-net'"));
        assertTrue(config(got).contains("eth0_HWADDR='00:00:00:00:00:00'"));

        // CLONE keeps them
        choose(later(suite, "adv_mnu_put_configActionPerformed"), tarWith("clone.tar", "1", cfg));
        answer(() -> { }, "CLONE");
        waitDone("put config done.", R216);
        getConfig(R216, got);
        assertEquals(cfg, config(got));
    }

    @Test
    @Order(2)
    void firmwareUpdateNormalAndCongestionAware() throws Exception {
        File fw = image("210-firmware.bin", 5000, 7);
        int from = logText().length();
        rediscover(R210);
        select(R210);
        choose(later(suite, "mnu_update_firmwareActionPerformed"), fw);
        waitDone("Transfer done.", R210);
        // the stand-in dropped a block of this image once: it was asked for again
        assertTrue(logText().substring(from).contains("drops burst block"));
        assertTrue(logText().contains("firmware 5000 bytes, MD5 " + md5(fw) + " kept"));

        rediscover(R210);
        select(R210);
        choose(later(suite, "mnu_update_firmware_airActionPerformed"), fw);
        waitDone("Transfer done.", R210);
    }

    @Test
    @Order(3)
    void radioErrorsEndTheTransfer() throws Exception {
        // what the 195m receives is corrupted: the MD5 at the end does not match
        File fw = image("195m-firmware.bin", 3000, 8);
        rediscover(NB);
        select(NB);
        choose(later(suite, "mnu_update_firmwareActionPerformed"), fw);
        waitDone("ERR_CORRUPT_FILE", NB);
    }

    @Test
    @Order(4)
    void crashDumpAndPdata() throws Exception {
        // the dump comes back as the radio was found: raw Ethernet, then UDP
        for (boolean udp : new boolean[] {false, true}) {
            discover(udp, "255.255.255.255", 3);
            select(NB);
            File dump = dir.resolve("crash-" + udp + ".bin").toFile();
            choose(later(suite, "adv_mnu_crashdumpActionPerformed"), dump);
            waitStatus("Get CrashDump Done");
            assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.US_ASCII).contains("195m task"));
        }

        rediscover(R216);
        select(R216);
        File pdata = dir.resolve("pdata.tar").toFile();
        choose(() -> {
            try {
                java.lang.reflect.Method m = daltaDor.class.getDeclaredMethod("adv_mnu_get_configActionPerformed", java.awt.event.ActionEvent.class);
                m.setAccessible(true);
                m.invoke(suite, new java.awt.event.ActionEvent(get(suite, "adv_mnu_get_pdata"), 0, ""));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, pdata);
        waitStatus("Finished getting modem config");
        assertTrue(config(pdata).contains("model=216a"));
    }

    @Test
    @Order(5)
    void transferManagerCancelAndClear() throws Exception {
        File fw = image("216a-large.bin", 3000000, 9);

        // Cancel All stops the transfer and drops its row; the radio refuses what it got
        rediscover(R216);
        select(R216);
        choose(later(suite, "mnu_update_firmwareActionPerformed"), fw);
        waitStatus("bytes left to send");
        int before = logText().split("firmware 3000000 bytes, MD5 \\w+ refused").length;
        call(tm, "cancel_allActionPerformed");
        assertEquals("", lastStatus());
        waitUntil("the refusal", () -> logText().split("firmware 3000000 bytes, MD5 \\w+ refused").length == before + 1);

        // a row's Cancel, then its Remove
        rediscover(R216);
        select(R216);
        choose(later(suite, "mnu_update_firmwareActionPerformed"), fw);
        waitStatus("bytes left to send");
        List<encTransferStatus> rows = new ArrayList<>();
        onEdt(() -> { collect(tm, rows); return null; });
        int refused = logText().split("firmware 3000000 bytes, MD5 \\w+ refused").length;
        onEdt(() -> { ((JButton) get(rows.get(0), "progress_cancel")).doClick(); return null; });
        waitUntil("the second refusal", () -> logText().split("firmware 3000000 bytes, MD5 \\w+ refused").length == refused + 1);
        onEdt(() -> { ((JButton) get(rows.get(0), "progress_remove")).doClick(); return null; });
        assertEquals("", lastStatus());

        // Clear All drops the rows; the transfer goes on to the end
        rediscover(R216);
        select(R216);
        choose(later(suite, "mnu_update_firmwareActionPerformed"), fw);
        waitStatus("bytes left to send");
        call(tm, "clear_allActionPerformed");
        assertEquals("", lastStatus());
        waitUntil("the whole image", () -> logText().contains("firmware 3000000 bytes, MD5 " + md5(fw) + " kept"));
    }

    @Test
    @Order(6)
    void commandLine() throws Exception {
        // -g with the MAC alone: raw Ethernet
        File got = dir.resolve("cli.tar").toFile();
        String out = finish(cli("-i", "eth0", "-g", got.getPath(), "-r", MAC210));
        assertTrue(config(got).contains("IPADDR='" + R210 + "'"), out);

        // an argument error, a missing -r or operation, a file that is no config, or a config that
        // cannot be saved ends the run
        String text = dir.resolve("notes.txt").toString();
        String unsaved = dir.resolve("no-such-dir/cli.tar").toString();
        for (String[] args : new String[][] {{"--bogus"}, {"-g", got.getPath()}, {"-i", "eth0"}, {"-p", text, "-r", MAC210},
                {"-g", unsaved, "-r", MAC210}}) {
            Process p = cli(args);
            String errOut = finish(p);
            assertEquals(1, p.exitValue(), errOut);
        }

        // -p with MAC,IP over UDP, with retries allowed (-R), without waiting (-d)
        Thread.sleep(3500);
        Process put = cli("-p", tarWith("cli-put.tar", "1", config(got).replace("net-210", "cli-net")).getPath(),
                "-r", MAC210 + "," + R210, "-d", "-R", "2");
        assertTrue(put.waitFor(90, TimeUnit.SECONDS));
        String putOut = finish(put);
        assertEquals(0, put.exitValue(), putOut);
        assertFalse(putOut.contains("NullPointerException"), putOut);

        // -s with MAC,IP, in the air (-a); it waits for the radio to come back
        File fw = image("210-cli.bin", 2500, 10);
        Thread.sleep(3500);
        Process sw = cli("-s", fw.getPath(), "-r", MAC210 + "," + R210, "-a");
        assertTrue(sw.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, sw.exitValue(), finish(sw));
        assertTrue(logText().contains("firmware 2500 bytes, MD5 " + md5(fw) + " kept"));

        // a radio error ends the run with its name, after the retries
        int refused = logText().split("config \\d+ bytes, MD5 \\w+ refused").length;
        Process bad = cli("-p", got.getPath(), "-r", "00:04:3F:00:10:04", "-d", "-R", "1");
        String badOut = finish(bad);
        assertEquals(1, bad.exitValue(), badOut);
        assertTrue(badOut.contains("ERR_CORRUPT_FILE"), badOut);
        assertEquals(refused + 2, logText().split("config \\d+ bytes, MD5 \\w+ refused").length);
    }
}
