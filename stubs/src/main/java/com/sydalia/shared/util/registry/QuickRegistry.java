package com.sydalia.shared.util.registry;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Replacement (stubs/) for the maker's registry: each value is a file whose path, relative to the
 * working directory (the i3 root), is the registry path.
 */
public final class QuickRegistry {

    private QuickRegistry() {
    }

    public static String getValue(String path) throws PssInternalException {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            throw new PssInternalException("No registry value at '" + path + "'");
        }
    }

    public static void setValue(String path, String value) throws PssInternalException {
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), value.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new PssInternalException("Cannot write registry value at '" + path + "': " + e.getMessage());
        }
    }
}
