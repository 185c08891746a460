/*
 * Unpacks an EAR into a sibling working directory named with WAR_PREFIX, and unpacks each nested
 * .war into its own prefixed directory beside it; later it packs that tree back into an archive.
 * extractAll must run before compressAll and deleteAll, which find the tree again through
 * getDestDirForFile rather than through stored state. When repacking, zipDir turns each prefixed
 * directory back into a .war file in its parent and adds that file as an entry. It puts META-INF
 * and MANIFEST.MF first so the manifest leads each archive. deleteAll then removes the whole
 * working tree, including the rebuilt .war files.
 */
package com.sydalia.ifweb.install.WebDescModifier;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EarProcessor {
	/**
	 * Marks working directories; zipDir relies on it to tell a nested archive's directory from an
	 * ordinary folder.
	 */
	private static final String WAR_PREFIX =  "temp_" + "ear17extract_";
	private File earFile;

	public EarProcessor(String earFile) {
		this.earFile = new File(earFile);
	}

	public void extractAll() throws IOException {
		extractWar(earFile);
	}

	public void compressAll(File outFile) throws IOException {
		File destDir = getDestDirForFile(earFile);
		// Entry names are absolute paths with this many leading characters cut off; see
		// getDirLength.
		int relativeDirLength = getDirLength(destDir);
		JarOutputStream jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
		try {
			zipDir(destDir, jos, relativeDirLength);
		} finally {
			jos.close();
		}
	}
	
	public void deleteAll() {
		File destDir = getDestDirForFile(earFile);
		deleteDir(destDir);
		destDir.delete();
	}
	
	private void deleteDir(File destDir) {
		File[] listFiles = destDir.listFiles();
		if (listFiles == null) return;
		
		for (int i = 0; i < listFiles.length; i++) {
			File file = listFiles[i];
			// Recursion empties a subdirectory first, since File.delete does not remove a
			// directory that still has content.
			if (file.isDirectory()) {
				deleteDir(file);
			}
			file.delete();
		}
	}

	/**
	 * Counts the absolute path plus one separator, so substring(len) of a child's absolute path
	 * yields its name relative to dir. Example: "/tmp/temp_ear17extract_a.ear" has 28 characters,
	 * giving 29, and "/tmp/temp_ear17extract_a.ear/META-INF" then becomes "META-INF".
	 */
	private int getDirLength(File dir) {
		String path = dir.getAbsolutePath();
		int len = path.length();
		if (!(path.endsWith("\\") || path.endsWith("/"))) len++;
		return len;
	}
	
	/**
	 * Writes every file and directory under zipDir into jos, named relative to the root whose
	 * length is relativeDirLength; returns false only when zipDir has no children, which tells the
	 * caller it was empty.
	 */
	private boolean zipDir(File zipDir, JarOutputStream jos, int relativeDirLength) throws IOException {
		String[] dirList = zipDir.list();
		if (dirList.length == 0) return false;
		// java.util.jar.JarInputStream finds the manifest only among the first entries, so an
		// archive root lists META-INF first and META-INF lists MANIFEST.MF first.
		if (zipDir.getName().startsWith(WAR_PREFIX)) {
			dirList = shiftFirstListEntry(dirList, "META-INF");
		} else if (zipDir.getName().equalsIgnoreCase("META-INF")) {
			dirList = shiftFirstListEntry(dirList, "MANIFEST.MF");
		}
		byte bytesIn[] = new byte[1024*8];
		for (int i = 0; i < dirList.length; i++) {
			File file = new File(zipDir, dirList[i]);
			boolean addDirectory = false;
			String name = file.getAbsolutePath().substring(relativeDirLength);
			// Zip entry names use forward slashes whatever the platform separator is.
			name = name.replace('\\', '/');
			if (file.isDirectory()) {
				// A prefixed directory is a nested archive: it is zipped with its own root length
				// into a file named without the prefix, e.g. "temp_ear17extract_web.war" becomes
				// "web.war" in the same folder, and that file is then added below as an ordinary
				// entry.
				if (file.getName().startsWith(WAR_PREFIX)) {
					String fileName = file.getName().substring(WAR_PREFIX.length());
					File newWar = new File(zipDir, fileName);
					int newRelativeDirLength = getDirLength(file);
					JarOutputStream warJos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(newWar)));
					try {
						zipDir(file, warJos, newRelativeDirLength);
					} finally {
						warJos.close();
					}
					file = newWar;
					// The name is recomputed against the outer root so the rebuilt archive keeps
					// its path inside the enclosing archive.
					name = file.getAbsolutePath().substring(relativeDirLength);
					name = name.replace('\\', '/');
				} else {
					// An entry is written for every plain directory, empty or not, before its
					// contents.
					name = ensureEndsWithSlash(name);
					ZipEntry zipEntry = new ZipEntry(name);
					jos.putNextEntry(zipEntry);
					jos.closeEntry();
					if (zipDir(file, jos, relativeDirLength)) continue;  // avoid adding the directory additionally (not empty)
					addDirectory = true;
				}
			}
			// Directories were fully handled above; only files, including rebuilt .war files, are
			// copied into an entry below.
			if (addDirectory) continue;
			ZipEntry zipEntry = new ZipEntry(name);
			jos.putNextEntry(zipEntry);
			FileInputStream fis = new FileInputStream(file);
			try {
				int bytesRead;
				while ((bytesRead = fis.read(bytesIn)) != -1) {
					jos.write(bytesIn, 0, bytesRead);
				}
			}
			finally	{
				fis.close();
				jos.closeEntry();
			}
		}
		return true;
	}

	private static String ensureEndsWithSlash(String name) {
		if (name.endsWith("/")) return name;
		return name + "/";
	}

	/**
	 * The working directory is a sibling of the archive, e.g. "ears/a.ear" maps to
	 * "ears/temp_ear17extract_a.ear".
	 */
	public static File getDestDirForFile(File warFile) {
		File destDir = new File(warFile.getParent(), WAR_PREFIX + warFile.getName());
		return destDir;
	}
	
	private void extractWar(File warFile) throws IOException {
		File destDir = getDestDirForFile(warFile);
		// mkdir creates only the last level, so the archive's parent folder must already exist.
		destDir.mkdir();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(warFile));
		try {
			ZipEntry zipEntry;
			byte[] buf = new byte[1024*8];
	
			while ((zipEntry = zis.getNextEntry()) != null) {
				File outFile = new File(destDir, zipEntry.getName());
				// Canonical paths resolve ".." in entry names; an entry that would land outside
				// destDir stops extraction with an IOException.
				if (!isInsideDir(destDir, outFile)) {
					throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
				}
				if (zipEntry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				File parentDir = outFile.getParentFile();
				// Parents are created because a file entry may arrive without a preceding
				// directory entry.
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				try {
					int n;
					// read returns -1 at the end of the current entry, not of the whole stream.
					while ((n = zis.read(buf, 0, buf.length)) > -1) {
						fos.write(buf, 0, n);
					}
				} finally {
					fos.close();
				}
				zis.closeEntry();
				// A nested .war is unpacked into its own prefixed directory beside it and the file
				// is removed, so only the directory remains for zipDir to rebuild.
				if (outFile.getName().endsWith(".war")) {
					extractWar(outFile);
					outFile.delete();
				}
			}
		} finally {
			zis.close();
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}

	public static void main(String[] args) throws IOException {
		// Round-trips one archive in place: compressAll overwrites the source EAR only after
		// extraction has finished reading it.
		String earFile = "ears/ascontrol.ear";
		EarProcessor ep = new EarProcessor(earFile);
		ep.extractAll();
		ep.compressAll(new File(earFile));
		ep.deleteAll();
	}
	
	// Moves the entry matching 'first' (or else the last entry) to the front of the list
	private static String[] shiftFirstListEntry(String[] list, String first) {
		// Example: ["a","META-INF","b"] with first "META-INF" gives ["META-INF","a","b"]; entries
		// before the match shift right by one, and later ones keep their index.
		String[] shiftedList = new String[list.length];
		int offset = 1;
		for (int i = 0; i < list.length; i++) {
			String entry = list[i];
			if (offset == 1 & (entry.equalsIgnoreCase(first) || i == list.length - 1)) {
				shiftedList[0] = entry;
				offset = 0;
			} else {
				shiftedList[i+offset] = entry;
			}
		}
		return shiftedList;
	}
}
