/*
 * Places one media item on a slide with a fractional size, a pan point, a zoom level and a stack
 * order for layering. For a LunaMedia with a source URL, constructUrl builds a region request from
 * the pan point, the level and the size worked out by getUrlRequestDimensions; other media fall
 * back to their largest available URL. Images are equal by id and sort by stack order, then id.
 */
package com.selmevia.insight.core.domain;

import java.awt.Dimension;

public class SlideImage implements Comparable {

    protected int id;
    protected int slideId;
    protected String mediaId;

    protected double positionX;
    protected double positionY;
    /**
     * Width and height are multiplied by the slide's pixel size in getUrlRequestDimensions, so
     * they act as fractions of the slide.
     */
    protected double width;
    protected double height;
    /**
     * Pan point in pixels at the current level; constructUrl scales it up to full resolution.
     */
    protected int panX;
    protected int panY;
    /**
     * Each level halves the image on both sides: level 0 is full size, level 2 a quarter of each
     * side.
     */
    protected int level;

    protected int stackOrder;

    protected Media media;

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getPanX() {
        return panX;
    }

    public void setPanX(int panX) {
        this.panX = panX;
    }

    public int getPanY() {
        return panY;
    }

    public void setPanY(int panY) {
        this.panY = panY;
    }

    public double getPositionX() {
        return positionX;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public int getSlideId() {
        return slideId;
    }

    public void setSlideId(int slideId) {
        this.slideId = slideId;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public int getStackOrder() {
        return stackOrder;
    }

    public void setStackOrder(int stackOrder) {
        this.stackOrder = stackOrder;
    }

    /**
     * Divides the media's largest size by 2 to the power of level, e.g. 4000 by 3000 at level 2
     * gives 1000 by 750; throws ClassCastException when the media isn't a LunaMedia.
     */
    protected Dimension getCurrentDimensions() throws ClassCastException {
        LunaMedia lm = (LunaMedia) getMedia();
        double dWidth = (double) lm.getMaxWidth() / (1 << level);
        double dHeight = (double) lm.getMaxHeight() / (1 << level);
        return new Dimension((int) dWidth, (int) dHeight);
    }

    public String constructUrl(int slideWidth, int slideHeight) {
        try {
            LunaMedia lm = (LunaMedia) getMedia();
            if (lm.getUrlSource() == null || lm.getUrlSource().isEmpty()) {
                // No source URL (credentials below the source resolution): no region request either
                return lm.getLargestUrlAvailable();
            }
            Dimension imageDim = getUrlRequestDimensions(slideWidth, slideHeight);
            // Converts the pan point back to full-resolution pixels, e.g. panX 150 at level 2
            // gives x=600.
            int adjustedX = panX * (1 << level);
            int adjustedY = panY * (1 << level);
            return lm.getUrlSource() + "&x=" + adjustedX + "&y=" + adjustedY + "&width=" + imageDim.width + "&height="
                    + imageDim.height + "&level=" + level;
        } catch (ClassCastException e) {
            return getMedia().getLargestUrlAvailable();
        }
    }

    public Dimension getUrlRequestDimensions(int slideWidth, int slideHeight) {
        try {
            Dimension dim = getCurrentDimensions();
            // Takes the smallest of the slide-scaled width, twice the pan offset from the left
            // edge and twice the distance to the right edge, so a region of that width centred on
            // the pan point stays inside the level image; e.g. 0.5 of an 800-pixel slide gives
            // 400, panX 150 gives 300 and a 1000-wide level image gives 1700, so 300 is used.
            double imageWidth = Math.min(Math.min(getWidth() * slideWidth, (double) panX * 2),
                    (dim.getWidth() - (double) panX) * 2);
            double imageHeight = Math.min(Math.min(getHeight() * slideHeight, (double) panY * 2),
                    (dim.getHeight() - (double) panY) * 2);
            return new Dimension((int) imageWidth, (int) imageHeight);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean equals(Object obj) {
        if (obj instanceof SlideImage) {
            if (id == ((SlideImage) obj).id) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return id;
    }

    /**
     * Same id gives 0; otherwise the lower stack order sorts first and ties go to the lower id; a
     * non-SlideImage gives -1.
     */
    public int compareTo(Object obj) {
        if (obj instanceof SlideImage) {
            if (id == ((SlideImage) obj).id) {
                return 0;
            } else if (stackOrder > ((SlideImage) obj).stackOrder) {
                return 1;
            } else if (stackOrder < ((SlideImage) obj).stackOrder) {
                return -1;
            } else if (stackOrder == ((SlideImage) obj).stackOrder) {
                return id > ((SlideImage) obj).id ? 1 : -1;
            }
        }
        return -1;
    }

    public String toString() {
        return "SlideImage[" + id + "]: " + mediaId;
    }
}
