package com.sydalia.end2end.shared;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Replacement (stubs/) for the maker's shared utilities that ActionitemsRunner's Utils extends.
 */
public class E2EUtils {

    public static String objectArrayToString(Object[] array) {
        return Arrays.toString(array);
    }

    /**
     * Runs the command, split on white space, in the working directory and returns its output,
     * standard error merged into standard output.
     */
    public static String runCommandLine(String command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        p.waitFor();
        return out.toString();
    }

    public static String readFileToString(String fileName) throws IOException {
        return new String(Files.readAllBytes(Paths.get(fileName)));
    }
}
