package com.selmevia.insight.web.servlet.view;

import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.core.utils.WebUtils;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.springframework.web.servlet.view.AbstractView;

/**
 * View that creates the powerpoint file
 */
public class PowerpointPresentationExportView extends AbstractView {

    LogUtils log = new LogUtils(PowerpointPresentationExportView.class);

    /**
     * No default is set, so tempFolder must be configured.
     */
    private String tempFolder;

    /* Margin subtracted from the slide size when placing the images. */
    private int BORDER_WIDTH=50;

    /**
     * Default constructor, sets the file type to powerpoint
     */
    public PowerpointPresentationExportView() {
        setContentType("application/vnd.ms-powerpoint");
    }

    /**
     * the main, renders the actual powerpoint.
     */
    @SuppressWarnings("unchecked")
    public void renderMergedOutputModel(Map map,
                                        HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {

        //Make sure we have a display name
        String name = (String) map.get("displayName");

        //Make sure we have a list of slides
        List<Slide> slideList = (List<Slide>)map.get("slideList");
        // Without slideList nothing is written to the response.
        if(slideList == null) {
            return;
        }

        if(name == null || name.equals("")) {
            name = "slides";
        }

        File presentationImageFolder = null;
        try {
            // create temp presentation folder
            name = FileUtils.makeValidFilename(name, "_");
            name = name.replaceAll(" ", "");
            presentationImageFolder =
                    FileUtils.createTempFolder(name, tempFolder);

            //Empty slide show
            SlideShow ss = new SlideShow();

            // add each slide to the ss file and save the image to the temp presentation folder
            Collections.sort(slideList);
            // Slides are sorted, and addSlide also sorts the images within each slide.
            for(Slide s : slideList)
                addSlide(ss, s, presentationImageFolder);

            String presentationFilename = name+".ppt";
            ServletOutputStream out = response.getOutputStream();

            response.setContentType(getContentType());
            // Headers are set before ss.write, since writing the body can commit the response.
            response.addHeader("Content-Disposition", "attachment; " + "filename="+presentationFilename);

            ss.write(out);
            out.flush();
        } catch (Exception e) {
            log.error("Couldn't write the presentation",e);
            throw e;
        } finally {
            FileUtils.deleteFolderRecursive(presentationImageFolder);
        }
    }


    /** fills in an empty slide in the powerpoint.  Takes care of downloading the file and
     * grabbing the scale and width
     */
    private void addSlide(SlideShow ss, Slide slide, File presentationImageFolder) throws IOException{
        int slideWidth = ss.getPageSize().width;
        int slideHeight = ss.getPageSize().height;
        org.apache.poi.hslf.model.Slide picSlide = ss.createSlide();
        List<SlideImage> imageList = slide.getSlideImages();
        Collections.sort(imageList);
        for(SlideImage img : imageList) {
            // get the image for the slide and store it in the folder
            String imageUrl = img.constructUrl(slideWidth, slideHeight);
            // e.g. image id 5 with media 42 gives "5_42.jpg".
            String filename = img.getId() + "_" + img.getMediaId() + ".jpg";
            File imgFile = new File(presentationImageFolder, filename);
            // A failed image is logged and skipped, and the slide is still added without it.
            try {
                WebUtils.saveUrlToFile(imageUrl, imgFile);
                log.info(imgFile.getAbsolutePath());

                // The picture is stored in the show first. The returned index is what ties the
                // Picture shape to its data.
                int picIdx = ss.addPicture(imgFile, Picture.JPEG);
                Picture pic = new Picture(picIdx);
                picSlide.addShape(pic);

                // Fractions are scaled to the page size minus BORDER_WIDTH, e.g. a 720-wide page
                // with x 0.5 gives (720 - 50) × 0.5 = 335.
                pic.setAnchor(new Rectangle(
                        (int)(img.getPositionX() * (slideWidth - BORDER_WIDTH)),
                        (int)(img.getPositionY() * (slideHeight - BORDER_WIDTH)),
                        (int)(img.getWidth() * (slideWidth - BORDER_WIDTH)),
                        (int)(img.getHeight() * (slideHeight - BORDER_WIDTH))
                        ));

            } catch(MalformedURLException e) {
                log.error("Invalid URL: "+e.getLocalizedMessage());
            } catch(Exception e) {
                log.error(e);
            }
        }
    }

    public String getTempFolder() {
        return tempFolder;
    }

    public void setTempFolder(String tempFolder) {
        this.tempFolder = tempFolder;
    }
}
