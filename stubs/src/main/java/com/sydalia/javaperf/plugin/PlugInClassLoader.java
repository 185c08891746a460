package com.sydalia.javaperf.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in (stubs/) for the Java agent's plug-in class loader: what its parent does not find
 * is looked up in the loaders of the extensions added to it.
 */
public class PlugInClassLoader extends ClassLoader {

    private final List<PlugInClassLoaderExtension> extensions = new CopyOnWriteArrayList<PlugInClassLoaderExtension>();

    public PlugInClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void addPlugInClassLoaderExtension(PlugInClassLoaderExtension extension) {
        extensions.add(extension);
    }

    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (PlugInClassLoaderExtension extension : extensions) {
            try {
                return extension.getClassLoader().loadClass(name);
            } catch (ClassNotFoundException notThere) {
                // next extension
            }
        }
        throw new ClassNotFoundException(name);
    }
}
