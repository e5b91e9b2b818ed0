package com.ixnolor.bam.jmxadapter.asciilog.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files that a query names: a path in which "*" and "?" stand for characters of a name and
 * "**" for any number of folders, e.g. "/var/log/**&#47;*.log".
 */
public class FileSelection {

	private final String mQuery;

	/**
	 * @param aQuery a relative query is taken from the current folder
	 */
	public FileSelection(String aQuery) {
		mQuery = new File(aQuery).getAbsolutePath();
	}

	/**
	 * @return the paths of the matching files, sorted
	 */
	public List getFiles() {
		final List result = new ArrayList();
		int wildcard = mQuery.length();
		for (int i = 0; i < mQuery.length(); i++) {
			if (mQuery.charAt(i) == '*' || mQuery.charAt(i) == '?') {
				wildcard = i;
				break;
			}
		}
		if (wildcard == mQuery.length()) {
			if (new File(mQuery).isFile()) {
				result.add(mQuery);
			}
			return result;
		}
		// the folder to search is the part of the query before the first wildcard
		Path base = Paths.get(mQuery.substring(0, mQuery.lastIndexOf(File.separatorChar, wildcard) + 1));
		final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + mQuery.replace("\\", "\\\\"));
		try {
			Files.walkFileTree(base, new SimpleFileVisitor() {
				public FileVisitResult visitFile(Object aFile, BasicFileAttributes someAttributes) {
					if (Files.isRegularFile((Path) aFile) && matcher.matches((Path) aFile)) {
						result.add(aFile.toString());
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			return result;
		}
		Collections.sort(result);
		return result;
	}
}
