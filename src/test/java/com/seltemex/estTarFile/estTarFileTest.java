package com.seltemex.estTarFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class estTarFileTest {

    @Test
    void getConfigTarIsReadByPutConfigAndByTar(@TempDir Path dir) throws Exception {
        String path = dir.resolve("radio.tar").toString();
        byte[] build = "201412101455".getBytes(StandardCharsets.UTF_8);
        byte[] config = "eth0_HWADDR='00:04:3F:00:09:00'\nIPADDR='192.0.2.10'\n".getBytes(StandardCharsets.UTF_8);

        // as encGetConfig writes it
        estTarFile out = new estTarFile();
        out.create(path);
        out.new_entry(out.genEntry(build, "build"), build);
        out.new_entry(out.genEntry(config, "config"), config);
        out.close();

        // as encPutConfig reads it
        estTarFile in = new estTarFile();
        in.open(path, true);
        assertArrayEquals(config, in.get_data("config"));
        assertArrayEquals(build, in.get_data("build"));
        assertThrows(IOException.class, () -> in.get_data("missing"));
        in.close();

        // and it is a tar that the system's tar lists
        Process p = new ProcessBuilder("tar", "-tf", new File(path).getPath()).start();
        String listing = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertEquals("build\nconfig\n", listing);
    }
}
