package com.selmevia.insight.core.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

 /**
  * Common utility methods for file and folder manipulation. 
  *
  */
 public class FileUtils {

 	/**
 	 * Copies until end of stream through a 1 MB buffer. Neither stream is flushed or closed here;
 	 * the caller owns both.
 	 */
 	public static void sendInputToOutputStream( InputStream in, OutputStream out ) throws IOException {
 		// copy the input stream to the output stream
 		final int BUFFER_SIZE = 1024 * 1024;
 		byte[] buffer = new byte[BUFFER_SIZE];
 		int numRead;
 		while ((numRead = in.read(buffer)) != -1) {
 			out.write(buffer, 0, numRead);
 		}
 	}

 	public static File createTempFolder(String baseName, String location) throws IOException {
 		return createTempFolder(baseName, "", location);
 	}

 	public static File createTempFolder(String baseName, String suffix, String location) throws IOException {
 		// createTempFile reserves a unique name by creating an empty file. That file is deleted so
 		// a folder can take the same path.
 		File tempFolderFile = File.createTempFile(baseName, suffix, new File(location));
 		tempFolderFile.delete();
 		File returnFolder = new File(tempFolderFile.getAbsolutePath());
 		returnFolder.mkdir();
 		return returnFolder;
 	}

 	public static String makeValidFilename(String s, String replacement) {
 		// Replaces : * ? < > | and the platform path separator, but leaves slashes alone. For
 		// example, "a:b?c" with "_" gives "a_b_c".
 		return s.replaceAll("[\\:\\*\\?\\<\\>\\|]", replacement).replace(File.pathSeparator, replacement);
 	}

 	/**
 	 * Given a file, creates the entire path to the file.  Essentially
 	 * calls File.mkdir() on all parent directories that do not already exist.  
 	 */
 	public static void createPathToFile( File file ) {
 		if (file != null) {
 			// For an existing parent the list holds it and every folder below it. For a missing
 			// parent it holds only that one path, and mkdirs creates it with every missing folder
 			// above it.
 			List<String> directories = fetchDirectoryList( file.getParentFile() );

 			if (!CollectionUtils.isEmpty(directories)) {
 				File f = null;
 				String directory = null;
 				for (int i = directories.size() - 1; i >= 0; i--) {
 					directory = directories.get(i);
 					f = new File( directory );
 					if (!f.exists()) {
 						f.mkdirs();
 					}
 				}
 			}
 		}
 	}

 	public static void deleteFolderContent( File folderToRemove ) {
 		deleteFolderRecursive( folderToRemove, true );
 	}

 	public static void deleteFolderRecursive( File folderToRemove ) {
 		deleteFolderRecursive( folderToRemove, false );
 	}

 	/**
 	 * Delete a folder recursively (basically a "deep" delete).  All sub-files and sub-folders are deleted as well.
 	 * 
 	 * @param folderToRemove
 	 */
 	protected static void deleteFolderRecursive( File folderToRemove, boolean deleteContentOnly ) {
 		// first get all the files
 		ArrayList<String> fileList = fetchFileList( folderToRemove );
 		// A tree of empty folders is deleted too.
 		if (folderToRemove != null) {
 			File f = null;
 			// first delete all the files
 			for (String s : fileList) {
 				f = new File( s );
 				f.delete();
 			}

 			// now delete the directory tree
 			// iterate "backwards" on the list since the array is in order with parent directories listed first
 			ArrayList<String> dirList = fetchDirectoryList( folderToRemove );
 			// The list is parent-first, so walking it backwards removes each folder after its
 			// children. A folder can only be deleted once it is empty.
 			for (int i = dirList.size() - 1; i >= 0; i--) {
 				String path = dirList.get( i );
 				// Index 0 is the root's absolute path, and the root is kept when only the content
 				// is to be deleted.
 				if (!deleteContentOnly || !StringUtils.equalsIgnoreCase( path, folderToRemove.getAbsolutePath() )) {
 					f = new File( path );
 					f.delete();
 				}
 			}
 		}
 	}

 	public static ArrayList<String> fetchFileList( File f ) {
 		return fetchFileList( f, null, null );
 	}

 	/**
 	 * Fetch file list from folder with the desired prefix and suffix filters
 	 * 
 	 * @param f
 	 * @param prefix
 	 * @param suffix
 	 * @return
 	 */
 	public static ArrayList<String> fetchFileList( File f, String prefix, String suffix ) {
 		ArrayList<String> fileList = new ArrayList<String>();

 		if (f != null) {
 			if (f.isDirectory()) {
 				File[] filesInFolder = f.listFiles();
 				for (int i = 0; i < filesInFolder.length; i++) {
 					fileList.addAll( fetchFileList( filesInFolder[i], prefix, suffix ) );
 				}
 			} else {
 				String path = f.getPath();

 				if ((StringUtils.isEmpty( prefix ) || ParsingUtils.startsWithIgnoreCaseTrim( path, prefix ))
 						&& (StringUtils.isEmpty( suffix ) || ParsingUtils.endsWithIgnoreCaseTrim( path, suffix ))) {
 					fileList.add( path );
 				}
 			}
 		}

 		return fileList;
 	}

 	public static ArrayList<String> fetchDirectoryList( File f ) {
 		ArrayList<String> dirList = new ArrayList<String>();

 		if (f.exists() && f.isDirectory()) {
 			dirList.add( f.getAbsolutePath() );
 			File[] filesInFolder = f.listFiles();
 			for (int i = 0; i < filesInFolder.length; i++) {
 				dirList.addAll( fetchDirectoryList( filesInFolder[i] ) );
 			}
 		} else if (!f.exists()) {
 			dirList.add( f.getAbsolutePath() );
 		}

 		return dirList;
 	}

 	public static void writeFilesToZip( File directoryToZip, String relativePath, ZipOutputStream zipOut )
 			throws FileNotFoundException, IOException {
 		ArrayList<String> fileList = fetchFileList( directoryToZip );
 		writeFilesToZip( fileList, relativePath, zipOut );
 	}

 	/**
 	 * Fetch all of the files from the filesystem and add them to the zip output stream using their relative path to the
 	 * zip.
 	 * 
 	 * @param fileList the list of full paths to the files on the filesystem
 	 * @param relativePath the remainder of the path that needs to be removed in order to store the file into the zip
 	 *            with a relative path
 	 * @param zipOut the zip output stream to store the files into
 	 * @throws FileNotFoundException
 	 * @throws IOException
 	 */
 	public static void writeFilesToZip( ArrayList<String> fileList, String relativePath, ZipOutputStream zipOut )
 			throws FileNotFoundException, IOException {
 		for (String filename : fileList) {
 			// begin writing a new zip entry
 			FileInputStream zipFileInput = new FileInputStream( filename );
 			// The entry name is the path with relativePath and one separator removed. For example,
 			// "/data/out" and "/data/out/a/b.txt" give "a/b.txt". Every path must start with
 			// relativePath plus a separator, in the same form fetchFileList returns (getPath, not
 			// absolute).
 			ZipEntry zipEntry = new ZipEntry( filename.substring( relativePath.length() + 1 ) );
 			zipOut.putNextEntry( zipEntry );

 			// send the file in the zip output stream
 			FileUtils.sendInputToOutputStream( zipFileInput, zipOut );
 			zipFileInput.close();
 			zipOut.closeEntry();
 		}
 	}

 	/**
 	 * Given a list of files that are zipped, expand them to their native directory. If deleteSource is true, then
 	 * delete the zipped archive after it was successfully unzipped.
 	 * 
 	 * @param files - list of zipped files to unzip
 	 * @param deleteSource - if true, then the zipped archive will be deleted once unzipped successfully
 	 * @throws IOException
 	 */
 	public static void unzipFiles( File[] files, boolean deleteSource ) throws IOException {
 		if (files != null) {
 			for (File file : files) {
 				unzipFile( file );
 				// The archive is deleted only after unzipFile returns. An exception stops the
 				// loop, and the remaining archives are left untouched.
 				if(deleteSource) file.delete();
 			}
 		}
 	}

 	/**
 	 * Given a specific zip file, unzip it to its parent file's location.
 	 * 
 	 * @param file
 	 * @throws IOException
 	 */
 	public static void unzipFile( File file ) throws IOException {
 		unzipFile( file, null );
 	}

 	/**
 	 * Given a specific zip file, unzip it to the specified expand directory's location.
 	 * 
 	 * @param file
 	 * @param expandToDirectory
 	 * @throws IOException
 	 */
 	public static void unzipFile( File file, File expandToDirectory ) throws IOException {

 		ZipFile zipFile = null;
 		FileOutputStream fileOut = null;
 		BufferedOutputStream bufferedOut = null;

 		try {
 			if (expandToDirectory == null) expandToDirectory = file.getParentFile();
 			zipFile = new ZipFile( file );
 			Enumeration entries = zipFile.entries();
 			ZipEntry entry;
 			while (entries.hasMoreElements()) {
 				entry = (ZipEntry) entries.nextElement();
 				if (entry.isDirectory()) {
 					resolveZipEntry( expandToDirectory, entry.getName() ).mkdirs();
 				} else {

 					File f = resolveZipEntry( expandToDirectory, entry.getName() );
 					createPathToFile( f );

 					// The last pair of streams stays referenced, so the finally block also closes
 					// it if an entry fails part way.
 					fileOut = new FileOutputStream( f );
 					bufferedOut = new BufferedOutputStream( fileOut );

 					// The entry stream is not closed here. Closing the ZipFile in the finally
 					// block closes it.
 					FileUtils.sendInputToOutputStream( zipFile.getInputStream( entry ), bufferedOut );

 					bufferedOut.flush();
 					bufferedOut.close();

 					fileOut.flush();
 					fileOut.close();
 				}
 			}
 		} finally {
 			if (zipFile != null) zipFile.close();
 			if (bufferedOut != null) {
 				bufferedOut.flush();
 				bufferedOut.close();
 			}
 			if (fileOut != null) {
 				fileOut.flush();
 				fileOut.close();
 			}
 		}
 	}

 	/**
 	 * Resolve a zip entry name against the expand directory, making sure the result lies within that directory.
 	 */
 	private static File resolveZipEntry( File baseDirectory, String entryName ) throws IOException {
 		// The entry name is checked through canonical paths, so ".." segments and symbolic links
 		// are resolved first. For base "/tmp/out", entry "../etc/x" resolves to "/tmp/etc/x" and
 		// is rejected with an IOException.
 		File target = new File( baseDirectory.getAbsolutePath() + File.separator + entryName );
 		String basePath = baseDirectory.getCanonicalPath();
 		String targetPath = target.getCanonicalPath();
 		// The trailing separator keeps a sibling such as "/tmp/out2" from counting as inside
 		// "/tmp/out".
 		String basePrefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
 		if (!targetPath.equals( basePath ) && !targetPath.startsWith( basePrefix )) {
 			throw new IOException( "Zip entry is outside of the target directory: " + entryName );
 		}
 		return target;
 	}
 }
