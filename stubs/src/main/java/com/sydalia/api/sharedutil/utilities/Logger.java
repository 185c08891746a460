package com.sydalia.api.sharedutil.utilities;

import com.sydalia.api.sharedutil.configuration.Conf;

import java.io.File;
import java.util.Arrays;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Replacement (stubs/) for the maker's shared logger, handing on to java.util.logging. init takes a
 * conf holding (or being, or under "logging") a "logger-imp" tag with "log-file" and "level"
 * (a java.util.logging level name), and an optional "instance-name" put before each line.
 * Messages given by id are logged as their id and parameters.
 */
public final class Logger {

    public static final Level FINE = Level.FINE;
    public static final Level CONFIG = Level.CONFIG;
    public static final Level INFO = Level.INFO;
    public static final Level WARNING = Level.WARNING;

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("com.sydalia.ifweb");
    private static String prefix = "";

    static {
        LOG.setUseParentHandlers(false);
        LOG.setLevel(INFO);
    }

    private Logger() {
    }

    public static synchronized void init(Conf conf) throws Exception {
        Conf imp = conf;
        if (!"logger-imp".equals(conf.getHeader())) {
            imp = ("logging".equals(conf.getHeader()) ? conf : conf.getConf("logging")).getConf("logger-imp");
        }
        Level level = Level.parse(imp.getConf("level").getValue().trim());
        File file = new File(imp.getConf("log-file").getValue().trim()).getAbsoluteFile();
        try {
            prefix = "[" + imp.getConf("instance-name").getValue().trim() + "] ";
        } catch (Exception noInstance) {
            prefix = "";
        }
        file.getParentFile().mkdirs();
        for (Handler handler : LOG.getHandlers()) {
            LOG.removeHandler(handler);
            handler.close();
        }
        FileHandler handler = new FileHandler(file.getPath(), true);
        handler.setFormatter(new SimpleFormatter());
        LOG.addHandler(handler);
        LOG.setLevel(level);
    }

    public static boolean isLoggerLevelEnabled(Level level) {
        return LOG.isLoggable(level);
    }

    public static void trace(Level level, String message) {
        LOG.log(level, prefix + message);
    }

    public static void severe(String messageId, Object... params) {
        message(Level.SEVERE, messageId, params);
    }

    public static void info(String messageId, Object... params) {
        message(Level.INFO, messageId, params);
    }

    public static void config(String messageId, Object... params) {
        message(Level.CONFIG, messageId, params);
    }

    private static void message(Level level, String messageId, Object[] params) {
        if (LOG.isLoggable(level)) {
            LOG.log(level, prefix + "message " + messageId + " " + Arrays.deepToString(params));
        }
    }
}
