package draleria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import example.GameLauncher;

/** Boots the mod through the example host in a fresh loader and game folder, keeping the log. */
final class Host {
    static String log = "";

    private Host() {
    }

    /** A fresh game folder, with config/miraisitesrpfix.cfg holding {@code cfg} when it is not null. */
    static File game(String cfg) throws Exception {
        File dir = Files.createTempDirectory("game").toFile();
        if (cfg != null) {
            new File(dir, "config").mkdirs();
            Files.write(cfgFile(dir).toPath(), cfg.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    static File cfgFile(File dir) {
        return new File(dir, "config/miraisitesrpfix.cfg");
    }

    static Object run(String cfg, Class<?> scenarioClass, String scenario) throws Exception {
        return run(game(cfg), true, GameLauncher.ALL_MODS, scenarioClass, scenario);
    }

    /** Runs the scenario inside the booted loader; its log lines end up in {@link #log}. */
    static Object run(File dir, boolean client, String mods, Class<?> scenarioClass, String scenario)
            throws Exception {
        final PrintStream err = System.err;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                buf.write(b);
                err.write(b);
            }
        }, true, "UTF-8"));
        try {
            return GameLauncher.run(dir, client, mods, scenarioClass.getName(), scenario);
        } finally {
            System.setErr(err);
            log = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
