/*
 * Adds or removes the filter jar for one web application. Every location is resolved relative to
 * the directory containing the given file: "lib" beside it, the manifest at
 * "../META-INF/MANIFEST.MF", and the enclosing EAR two levels up. doUpdate picks the branch from
 * the parsed options. setManifestFile must run before loadManifest or saveManifest, which use the
 * manifestFile it sets.
 */
package com.sydalia.ifweb.install.WebDescModifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class FilterJarProcessor {
	private static final String CLASS_PATH = "Class-Path";
	private static final String FILTER_JAR = "psww_proxy_filter" + ".jar";
	private ModifierOptions updaterOptions;
	private String webXmlParentPath;
	private File manifestFile;
	
	public FilterJarProcessor(File file, ModifierOptions updaterOptions) {
		this.updaterOptions = updaterOptions;
		webXmlParentPath = file.getParent();
	}
	
	/**
	 * Adding happens only with -proxy or -remote. Inside an EAR the jar goes to the EAR root and
	 * onto Class-Path when the manifest exists, and to APP-INF/lib when it does not; outside an
	 * EAR it goes to lib. Removing all strips the Class-Path entry and deletes the jar; other
	 * actions do nothing here.
	 */
	public void doUpdate() throws IOException, ModifierException {
		if (updaterOptions.getAction() == ModifierOptions.ACTION_ADD) {
			if (updaterOptions.isProxy() || updaterOptions.isRemote()) {
				if (isEar()) {
					if (setManifestFile().exists()) {
						addClassPathToManifest();
						copyJarToEarRoot();
					} else {
						copyJarToAppInfLib();
					}
				} else {
					copyJarToWebInfLib();
				}
			}
		} else if (updaterOptions.getAction() == ModifierOptions.ACTION_REMOVE_ALL) {
			if (setManifestFile().exists()) {
				removeClassPathFromManifest();
			}
			removeJar();
		}
		
	}

	private void removeJar() {
		// Tries the three copy locations in turn and stops at the first delete that succeeds, so
		// at most one copy is removed.
		File jar = new File(webXmlParentPath, "../../" + FILTER_JAR);
		if (jar.delete()) return;
		jar = new File(webXmlParentPath, "lib/" + FILTER_JAR);
		if (jar.delete()) return;
		jar = new File(webXmlParentPath, "../../APP-INF/lib/" + FILTER_JAR);
		jar.delete();
	}

	private void copyJarToWebInfLib() throws ModifierException, IOException {
		File webInfLib = new File(webXmlParentPath, "lib");
		createDir(webInfLib);
		copyJarTo(webInfLib);
	}

	private void createDir(File dir) throws ModifierException {
		// An existing directory is accepted; otherwise a failed mkdirs becomes a
		// ModifierException.
		if (dir.isDirectory()) return;
		if (!dir.mkdirs()) {
			throw new ModifierException("Error: could not create directory " + dir.getAbsolutePath());
		}
	}

	private void copyJarToAppInfLib() throws ModifierException, IOException {
		File appInfLib = new File(webXmlParentPath, "../../APP-INF/lib");
		createDir(appInfLib);
		copyJarTo(appInfLib);
	}

	private void copyJarToEarRoot() throws IOException {
		File earRoot = new File(webXmlParentPath, "../../");
		copyJarTo(earRoot);
	}

	private boolean isEar() {
		// The application counts as part of an EAR when application.xml exists two levels above.
		return new File(webXmlParentPath, "../../META-INF/application.xml").exists();
	}

	private static void copyJarTo(File destDir) throws IOException {
		// The source jar path is relative to the process working directory.
		Utils.copyFile(new File("products/www/install/deploy/" + FILTER_JAR), new File(destDir, FILTER_JAR));
	}
	
	private File setManifestFile() {
    	manifestFile = new File(webXmlParentPath, "../META-INF/MANIFEST.MF");
    	return manifestFile;
    }
    
    private void removeClassPathFromManifest() throws IOException {
    	Manifest f = loadManifest();
    	String classPath = f.getMainAttributes().getValue(CLASS_PATH);
    	if (classPath != null) {
    		// Example: "a.jar psww_proxy_filter.jar b.jar" finds the name at 6, takes the
    		// preceding space too (start 5, length 22) and leaves "a.jar b.jar"; only the first
    		// occurrence is removed.
    		int k = classPath.indexOf(FILTER_JAR);
    		if (k == -1) return;
    		int len = FILTER_JAR.length();
    		if (k > 0 && classPath.charAt(k-1) == ' ') {
    			k--;
    			len++;
    		}
    		String newClassPath = classPath.substring(0,k);
    		newClassPath += classPath.substring(k+len);
    		newClassPath = newClassPath.trim();
    		// When the jar was the only entry, the trimmed remainder is empty and the attribute is
    		// dropped.
    		if (newClassPath.length() > 0) {
    			f.getMainAttributes().putValue(CLASS_PATH, newClassPath);
    		}
    		else {
    			f.getMainAttributes().remove(new Attributes.Name(CLASS_PATH));
    		}
    		saveManifest(f);
    	}
    }

	private Manifest loadManifest() throws IOException {
		InputStream is = new FileInputStream(manifestFile);
		try {
			return new Manifest(is);
		}
		finally {
			is.close();
		}
	}

	private void saveManifest(Manifest f) throws IOException {
		OutputStream out = new FileOutputStream(manifestFile);
		try {
			f.write(out);
		}
		finally {
			out.close();
		}
	}

	private void addClassPathToManifest() throws IOException {
		Manifest f = loadManifest();
		String classPath = f.getMainAttributes().getValue(CLASS_PATH);
    	if (classPath != null) {
    		// already exists
    		if (classPath.indexOf(FILTER_JAR) != -1) return;
    		classPath += " ";
    	}
    	else {
    		classPath = "";
    	}
    	// Appended space-separated, e.g. "a.jar" becomes "a.jar psww_proxy_filter.jar".
    	classPath += FILTER_JAR;
		f.getMainAttributes().putValue(CLASS_PATH, classPath);
		saveManifest(f);
	}
	
}
