/*
 * Walks a directory tree once and splits what it finds into regular files and everything else. The
 * constructor normalises the root path, and parse() fills both collections. The getters and list
 * methods only read those collections, so parse() must run first or they see null.
 */
package com.quaretro.plugin050.networkShareConversion;

import com.quaretro.plugin050.ImportClientLabels;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.StringUtils;

public class FileSystemParser {
	
	private String rootPath;
	private Collection<File> directories;
	private Collection<File> files;

	/**
	 * Strips one trailing "/" and then one trailing "\", so "C:\share\" becomes "C:\share" while
	 * "data//" becomes "data/".
	 */
	public FileSystemParser(String rootPath) {
		String formatedRootPath = StringUtils.removeEnd(rootPath, "/");
		formatedRootPath = StringUtils.removeEnd(formatedRootPath, "\\");
		this.rootPath = formatedRootPath;
	}
	
	public String getRootPath() {
		return rootPath;
	}
	
	public Collection<File> getDirectories() {
		return directories;
	}
	
	public Collection<File> getFiles() {
		return files;
	}
	
	public void parse() {
		System.out.println(ImportClientLabels.EXPORTCLIENT_PARSE_MESSAGE);
		File rootDirectory = new File(this.rootPath);
		// Both filters accept everything, so every subdirectory is descended into, and the
		// returned collection also contains the root directory itself.
		Collection<File> filesAndDirs = FileUtils.listFilesAndDirs(
				rootDirectory, 
				FileFilterUtils.trueFileFilter(), 
				FileFilterUtils.trueFileFilter());
		
		this.directories = filterDirs(filesAndDirs);
		this.files = filterFiles(filesAndDirs);
	}
	
	public void listFiles() {
		for (File file : this.files) {
			System.out.println(file);
		}
	}
	
	public void listDirectories() {
		for (File dir : this.directories) {
			System.out.println(dir);
		}
	}
	
	private static Collection<File> filterFiles(Collection<File> filesAndDirs) {
		Collection<File> files = new ArrayList<File>();
		for (File file : filesAndDirs) {
			if (file.isFile()) {
				files.add(file);
			}
		}
		return files;
	}
	
	private static Collection<File> filterDirs(Collection<File> filesAndDirs) {
		Collection<File> dirs = new ArrayList<File>();
		for (File file : filesAndDirs) {
			// Anything for which isFile() is false counts as a directory, including the root entry
			// returned by the listing.
			if (!file.isFile()) {
				dirs.add(file);
			}
		}
		return dirs;
	}
	
}
