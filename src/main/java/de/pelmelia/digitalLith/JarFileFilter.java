/*
 * Accepts only readable files that are not directories and whose extension is jar in any letter
 * case; a file without an extension is rejected.
 */
package de.pelmelia.digitalLith;

import java.io.File;
import java.io.FileFilter;

public class JarFileFilter implements FileFilter {
	@Override
	public boolean accept(File pathname) {
		if (pathname.isDirectory()) {
			return false;
		}
		if (pathname.canRead()) {
			String ext = Util.getExtension(pathname);
			if (ext != null) {
				return ext.equalsIgnoreCase("jar");
			}
		}
		return false;
	}
}
