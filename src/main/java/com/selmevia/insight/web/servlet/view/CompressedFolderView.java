package com.selmevia.insight.web.servlet.view;

import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.view.AbstractView;

/**
 * Streams a zip of the path in the "folder" model entry, either an existing .zip or a folder
 * zipped on the fly, and then deletes that path.
 */
public class CompressedFolderView extends AbstractView {

    LogUtils log = new LogUtils(CompressedFolderView.class);
    public static final int BUFFER_SIZE = 1024 * 1024;
    public static final String FOLDER_TO_COMPRESS = "folder";

    private boolean useCompression = false;

    public CompressedFolderView() {
        setContentType("application/zip");
    }

    @SuppressWarnings("unchecked")
    protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The path given by the model is deleted recursively in the finally block, whether or not
        // anything was sent. It must point at a throwaway location.
        String pathToZip = fetchFolder(model, request, response);
        ServletOutputStream out = response.getOutputStream();
        File zipFile = null;

        // These will help filename construction when sending out the file to user.
        String zipName = null;
        
        try {
            zipFile = getZippedFile(pathToZip);
            if(zipFile  != null) {
                // The download name is the last path segment, e.g. "/tmp/a/My_Set.zip" gives
                // "My_Set.zip".
                zipName = zipFile.getAbsolutePath().substring(zipFile.getAbsolutePath().lastIndexOf(File.separatorChar) + 1);

                response.setContentType(getContentType());
                response.addHeader("Content-Disposition", "attachment; filename=" + zipName);
                // The length is read from the finished file, so getZippedFile must have closed its
                // streams before this point.
                response.addHeader("Content-Length", String.valueOf(zipFile.length()));
                response.addHeader("Connection", "keep-alive");
                response.addHeader("Keep-Alive", "max=10, timeout=200");

                // Send user the zip file as their download.
                FileInputStream fileIn = new FileInputStream(zipFile);
                try {
                    FileUtils.sendInputToOutputStream(fileIn, out);
                } finally {
                    fileIn.close();
                }
            } else {
                // Reached when the path is null, does not exist, or ends in ".zip" but is missing.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } finally {
            out.flush();

            // When the zip was built inside this folder, deleting the folder removes the zip as
            // well. An unknown recipient's null path has nothing to delete.
            File folderPath = pathToZip == null ? null : new File(pathToZip);
            if(folderPath != null && folderPath.exists()) {
                FileUtils.deleteFolderRecursive(folderPath);
            }
        }
    }

    /**
     * Returns an existing ".zip" path as is, or a new zip written inside the given folder. Returns
     * null when nothing exists at the path.
     */
    protected File getZippedFile(String pathToZip) throws FileNotFoundException, IOException {
        File toReturn = null;

        if(ParsingUtils.endsWithIgnoreCaseTrim(pathToZip, ".zip")) {
            // It's already an existing zip
            toReturn = new File(pathToZip);
            if(!toReturn.exists()) {
                toReturn = null;
            }       

        } else if (pathToZip != null) {
            // The path is a folder, we need to create one            
            File folderPath = new File(pathToZip);
            if(folderPath.exists()) {
                // Get path for folder to zip up and get list of files inside the folder
                ArrayList<String> filesToZip = FileUtils.fetchFileList(folderPath);  
                String folderPathname = folderPath.getAbsolutePath();
                String zipName = getValidFileName(folderPathname.substring(folderPathname.lastIndexOf(File.separatorChar) + 1));
                // The zip goes inside the folder it archives, e.g. ".../My Set" gives ".../My
                // Set/My_Set.zip".
                File zipFile = new File(folderPathname, zipName + ".zip");

                // Where we will write our zip file to
                FileOutputStream output = new FileOutputStream(zipFile);

                // Wraps the file output stream to write the zip entries
                ZipOutputStream zipOut = null;

                try {
                    zipOut = new ZipOutputStream(output);

                    // See if we want to compress or not
                    zipOut.setLevel(isUseCompression() ? Deflater.DEFAULT_COMPRESSION : Deflater.NO_COMPRESSION);

                    // Run through all the files we find above, and write them to the zip output stream
                    FileUtils.writeFilesToZip(filesToZip, folderPathname, zipOut);

                    // Reached only if every entry was written. Otherwise the exception propagates
                    // after the streams are closed.
                    toReturn = zipFile;

                } finally {
                    // And always close all the streams
                    if(zipOut != null) {
                        // Closing the ZipOutputStream writes the zip directory and also closes
                        // output.
                        zipOut.flush();
                        zipOut.close();
                    }
                    if(output != null) {
                        output.flush();
                        output.close();
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Only spaces are replaced, e.g. "My Set" becomes "My_Set". A null or empty name gives
     * "noName".
     */
    protected String getValidFileName(String fileName) {
        String toReturn = "noName";
        if(StringUtils.isNotEmpty(fileName)) {
            toReturn = fileName.replaceAll(" ", "_");
        }
        return toReturn;
    }

    protected String fetchFolder(Map model, HttpServletRequest request, HttpServletResponse response) {
        return (String) model.get(FOLDER_TO_COMPRESS);
    }
    
    public void setUseCompression(boolean useCompression) {
        this.useCompression = useCompression;
    }

    public boolean isUseCompression() {
        return useCompression;
    }
}
