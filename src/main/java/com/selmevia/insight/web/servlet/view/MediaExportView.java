/*
 * Downloads each media in the model's mediaList into a new temp folder, saving the largest
 * available size. It returns that folder's path so that CompressedFolderView zips it, streams it
 * and deletes it. fetchFolder validates the list and the name, creates the folder, and calls
 * saveMediaToFolder for each media, which picks a URL with getLargestSizeUrl. A failed download is
 * logged, and the remaining media are still saved.
 */
package com.selmevia.insight.web.servlet.view;

import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MediaExportView extends CompressedFolderView {

    private String tempFolder = "C:/projects/luna/lunaWorkFolder/";

    public void setTempFolder(String tempFolder) {
        this.tempFolder = tempFolder;
    }

    public String getTempFolder(String tempFolder) {
        return this.tempFolder;
    }

    public MediaExportView() {
        setContentType("application/zip");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String fetchFolder(Map model, HttpServletRequest request, HttpServletResponse response) {
        List<Media> mediaList = (List<Media>) model.get("mediaList");
        if(mediaList == null || mediaList.size() == 0) {
            // TODO: respond with a failure
            return "";
        }

        String displayName = (String) model.get("displayName");
        // Names shorter than six characters are replaced. For example, "cats" becomes "images"
        // while "castles" is kept.
        if(displayName == null || displayName.length() < 6) {
            displayName = "images";
        }

        // create proper folder

        displayName = FileUtils.makeValidFilename(displayName, "_");

        File saveFolder = null;
        try {
            // If the folder cannot be created, the export stops with an empty path.
            saveFolder = FileUtils.createTempFolder(displayName, tempFolder);
        } catch (IOException e) {
            log.error(e);
            return "";
        }

        // for each media, download the image to the folder
        for(Media m : mediaList) {
            saveMediaToFolder(m, saveFolder);
        }

        return saveFolder.getAbsolutePath();
    }

    /**
     * pads a string with the pad character until it's at length of width
     * */
    private String padToWidth(String s, char padChar, int width) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length()< width) {
            sb.append(padChar);
        }
        return sb.toString();
    }

    public void saveMediaToFolder(Media m, File folder) {
        try {
            String urlString = getLargestSizeUrl(m);
            // The file name is the media identity plus the URL's text from its last dot, so
            // identity 42 with a URL ending in photo.jpg gives 42.jpg. A media with no URL throws
            // here and is only logged.
            File file = new File(folder.getAbsolutePath(), m.getIdentity().toString() + urlString.substring(urlString.lastIndexOf(".")));
            WebUtils.saveUrlToFile(urlString, file);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Tries size 4 down to size 0 and returns the first non-null URL, or null when none is set.
     */
    protected String getLargestSizeUrl(Media m) {
        String s;

        s = m.getUrlSize4();
        if(s != null) {
            return s;
        }

        s = m.getUrlSize3();
        if(s != null) {
            return s;
        }

        s = m.getUrlSize2();
        if(s != null) {
            return s;
        }

        s = m.getUrlSize1();
        if(s != null) {
            return s;
        }

        s = m.getUrlSize0();
        if(s != null) {
            return s;
        }

        return null;
    }
}
