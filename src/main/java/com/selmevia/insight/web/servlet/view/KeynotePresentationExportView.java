/*
 * Builds a slide presentation folder from the model's slide list and returns its path to
 * CompressedFolderView, which zips the folder, streams it and deletes it. fetchFolder creates a
 * temp folder with a .key suffix and parses the XML template. For each sorted slide, it clones the
 * template's first key:slide node, downloads each slide image into the folder, and fills a cloned
 * sf:image node with the image's geometry, file name and byte size. The template slide and image
 * nodes are removed only after all clones exist, because every clone is copied from them. The
 * finished document is written as index.apxl in the same folder.
 */
package com.selmevia.insight.web.servlet.view;

import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.WebUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * View that creates the iWorks file
 */
public class KeynotePresentationExportView extends CompressedFolderView {

    /**
     * These are the parent directory for temp presentation folders and the path of the XML
     * template; both can be replaced through the setters.
     */
    private String tempFolder = "C:/projects/luna/test/";
    private String keynoteTemplateFile = "C:/projects/luna/export-templates/keynote.xml";

    /**
     * Slide size in pixels. Images are requested at this size, and their fractional position and
     * size are scaled by it.
     */
    private final int SLIDE_WIDTH = 800;
    private final int SLIDE_HEIGHT = 600;

    @Override
    @SuppressWarnings("unchecked")
    protected String fetchFolder(Map map, HttpServletRequest request, HttpServletResponse response) {
        String name = (String)map.get("displayName");
        List<Slide> slideList = (List<Slide>)map.get("slideList");

        // With no slide list, or later on any exception, an empty path is returned instead of a
        // folder.
        if(slideList == null) {
            //TODO: respond with error
            return "";
        }

        // A null or empty name falls back to "slides".
        if(StringUtils.isEmpty(name)) {
            name = "slides";
        }

        try {
            // create temp presentation folder
            name = FileUtils.makeValidFilename(name, "_");
            // Any spaces left after makeValidFilename are stripped, so the folder name contains
            // none.
            name = name.replaceAll(" ", "");
            File presentationFolder = FileUtils.createTempFolder(name, ".key", tempFolder);

            // load slide template xml file
            Document presentation = loadXMLTemplate(keynoteTemplateFile);

            // Only the first key:slide-list element is used, and its first key:slide child is the
            // template for every slide.
            Node slideListNode = presentation.getElementsByTagName("key:slide-list").item(0);
            Node slideTemplate = getChildByName(slideListNode, "key:slide");

            // add each slide to the xml file and save the image to the temp presentation folder
            Collections.sort(slideList);
            // Sorting uses Slide's natural ordering and reorders the model's own list. The loop
            // index becomes the slide number that is appended to IDs.
            for(int i=0; i < slideList.size(); i++) {
                addSlide(presentation, slideTemplate, i, slideList.get(i), slideListNode, presentationFolder);
            }

            // The template is removed only after the loop because each addSlide call clones it.
            // After removal, the slide list holds only the generated slides.
            slideListNode.removeChild(slideTemplate);

            // serialize the xml file to the presentation folder
            writePresentationToFile(presentation, presentationFolder);

            return presentationFolder.getAbsolutePath();
        } catch (Exception e) {
            // Failures from folder creation, template parsing or image downloads all end up here
            // and are logged through the inherited log.
            log.error(e);
            return "";
        }
    }


    /**
     * Deep-clones the slide template and fills the sf:drawables of its second sf:layer with one
     * image node per slide image. It then tags the IDs with the slide number and appends the
     * result to the slide list.
     */
    private void addSlide(Document presentation, Node slideTemplate, int slideNum, Slide slide, Node slideListNode, File folder) throws Exception {
        // GET NODE STUFF
        Node slideNode = slideTemplate.cloneNode(true);
        Node pageNode = getChildByName(slideNode, "key:page");
        Node layersNode = getChildByName(pageNode, "sf:layers");

        // Get the drawables childNodes for the second layer
        Node drawablesNode = getChildByName(getChildrenByName(layersNode, "sf:layer").get(1), "sf:drawables");

        // * Each image requires that a new image file be saved and that it's corresponding position and dimensions metadata
        List<SlideImage> imageList = slide.getSlideImages();
        // The first sf:image in the drawables is the template for every image; it is removed once
        // all the copies have been appended.
        Node imageTemplate = getChildByName(drawablesNode, "sf:image");
        for(int i=0; i<imageList.size(); i++) {
            SlideImage image = imageList.get(i);

            // get the image for the slide and store it in the folder
            String imageUrl = image.constructUrl(SLIDE_WIDTH, SLIDE_HEIGHT);
            // The name combines media id, slide number and image index. For example, media 17,
            // slide 2, image 0 gives 17_s2_i0.jpg, so the same media used on different slides
            // never shares a file.
            String filename = image.getMediaId() + "_s" + slideNum +"_i" + i + ".jpg";
            File imageFile = new File(folder, filename);
            WebUtils.saveUrlToFile(imageUrl, imageFile);

            Node imageNode = imageTemplate.cloneNode(true);

            // The download must finish before this call, because fillImageNode may decode the file
            // and reads its byte length.
            fillImageNode(presentation, imageNode, image, imageFile, i);

            drawablesNode.appendChild(imageNode);
        } 

        // finally remove the image template
        drawablesNode.removeChild(imageTemplate);

        // update the IDs on the slide and page
        appendToAttribute(presentation, slideNode, "sfa:ID", "" + slideNum, false);
        // The slide node gets the number only on itself, while the page and all its descendants
        // get it recursively, image nodes included. Because fillImageNode already appended the
        // image index, an image sfa:ID of "img" for image 1 on slide 2 ends as "img12".
        appendToAttribute(presentation, pageNode, "sfa:ID", "" + slideNum, true);

        // FINALLY APPEND THE SLIDE NODE to the slide list.
        slideListNode.appendChild(slideNode);
    }

    /**
     * Writes the geometry and data attributes of one cloned image node, then appends the image
     * index to every sfa:ID inside it.
     */
    private void fillImageNode(Document owner, Node imageNode, SlideImage image, File imageFile, int imageIndex) throws Exception {
        // The natural size comes from the dimensions requested for the URL; when those are
        // unknown, it comes from decoding the downloaded file.
        Dimension naturalSize = image.getUrlRequestDimensions(SLIDE_WIDTH, SLIDE_HEIGHT);
        if (naturalSize == null) {
            // fall back to the size of the downloaded image
            BufferedImage bi = ImageIO.read(imageFile);
            naturalSize = new Dimension(bi.getWidth(), bi.getHeight());
        }

        Node geometryNode = getChildByName(imageNode, "sf:geometry");
        Node naturalSizeNode = getChildByName(geometryNode, "sf:naturalSize");
        addAttribute(owner, naturalSizeNode, "sfa:w", Integer.toString((int)naturalSize.getWidth()));
        addAttribute(owner, naturalSizeNode, "sfa:h", Integer.toString((int)naturalSize.getHeight()));
        Node sizeNode = getChildByName(geometryNode, "sf:size");
        // Size and position are fractions of the slide that are multiplied by the slide size and
        // truncated. For example, a width of 0.5 gives 400 and a y of 0.25 gives 150.
        addAttribute(owner, sizeNode, "sfa:w", Integer.toString((int)(image.getWidth()*SLIDE_WIDTH)));
        addAttribute(owner, sizeNode, "sfa:h", Integer.toString((int)(image.getHeight()*SLIDE_HEIGHT)));
        Node positionNode = getChildByName(geometryNode, "sf:position");
        addAttribute(owner, positionNode, "sfa:x", Integer.toString((int)(image.getPositionX()*SLIDE_WIDTH)));
        addAttribute(owner, positionNode, "sfa:y", Integer.toString((int)(image.getPositionY()*SLIDE_HEIGHT)));

        // find the filtered-image node, then unfiltered, then size.  set the width and height to the size of the url request dimensions.
        Node filteredImageNode = getChildByName(imageNode, "sf:filtered-image");
        // The unfiltered size and the extent rectangle below both repeat the natural size, and the
        // extent is anchored at 0,0.
        Node unfilteredNode = getChildByName(filteredImageNode, "sf:unfiltered");
        Node ufSizeNode = getChildByName(unfilteredNode, "sf:size");
        addAttribute(owner, ufSizeNode, "sfa:w", Integer.toString((int)naturalSize.getWidth()));
        addAttribute(owner, ufSizeNode, "sfa:h", Integer.toString((int)naturalSize.getHeight()));

        // update the sf:data node and set the size, path and displayname
        Node ufDataNode = getChildByName(unfilteredNode, "sf:data");
        // The path and display name are the bare file name, relative to the presentation folder
        // where index.apxl is also written.
        addAttribute(owner, ufDataNode, "sf:path", imageFile.getName());
        addAttribute(owner, ufDataNode, "sf:displayname", imageFile.getName());
        // sf:size is the downloaded file's length in bytes.
        RandomAccessFile raf = new RandomAccessFile(imageFile, "r");
        addAttribute(owner, ufDataNode, "sf:size", Long.toString(raf.length()));
        raf.close();

        // add the extent dimensions to the extent node
        Node extentNode = getChildByName(filteredImageNode, "sf:extent");
        Node rectNode = getChildByName(extentNode, "sfa:rect");
        addAttribute(owner, rectNode, "sfa:x", "0");
        addAttribute(owner, rectNode, "sfa:y", "0");
        addAttribute(owner, rectNode, "sfa:w", Integer.toString((int)naturalSize.getWidth()));
        addAttribute(owner, rectNode, "sfa:h", Integer.toString((int)naturalSize.getHeight()));

        //Set ID#
        appendToAttribute(owner, imageNode, "sfa:ID", ""+imageIndex, true);
    }

    /**
     * gets the first child node matching a specific value
     */
    private Node getChildByName(Node parent, String name) {
        // Compares getNodeName, which includes any prefix, so names are given in prefix:local form
        // exactly as they appear in the template.
        NodeList nodes = parent.getChildNodes();

        for(int i=0; i<nodes.getLength(); i++) {
            if(nodes.item(i).getNodeName().equals(name)) {
                return nodes.item(i);
            }
        }

        // Returns null when no direct child matches; deeper descendants are not searched.
        return null;
    }

    /**
     * gets all the child nodes matching a value
     */
    private List<Node> getChildrenByName(Node parent, String name) {
        // Keeps document order, so index 1 is the second matching child.
        List<Node> nodeList = new ArrayList<Node>();

        NodeList nodes = parent.getChildNodes();

        for(int i=0; i<nodes.getLength(); i++) {
            if(nodes.item(i).getNodeName().equals(name)) {
                nodeList.add(nodes.item(i));
            }
        }

        return nodeList;
    }

    /**
     * Creates the attribute through the owning document and sets it on the node, replacing any
     * existing attribute with the same name.
     */
    private void addAttribute(Document doc, Node node, String name, String value) {
        NamedNodeMap attributes = node.getAttributes();
        Attr attr = doc.createAttribute(name);
        attr.setValue(value);
        attributes.setNamedItem(attr);
    }

    /**
     * Appends s to the named attribute's value on the node and, when recursive is true, on every
     * descendant. Nodes lacking that attribute, or lacking attributes at all, as text nodes do,
     * are passed over.
     */
    private void appendToAttribute(Document doc, Node node, String name, String s, boolean recursive) {
        if(node == null) {
            return;
        }

        NamedNodeMap attributes = node.getAttributes();
        if(attributes != null) {
            Node attr = attributes.getNamedItem(name);
            if(attr != null) {
                attr.setNodeValue(attr.getNodeValue() + s);
            }
        }

        if(recursive) {
            NodeList nodes = node.getChildNodes();
            for(int i=0; i<nodes.getLength(); i++) {
                appendToAttribute(doc, nodes.item(i), name, s, true);
            }
        }
    }

    /**
     * Serializes the whole DOM with indentation into index.apxl inside the folder, and closes the
     * stream even if the transformation fails.
     */
    private void writePresentationToFile(Document presentationDoc, File folder) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT,"yes");
        FileOutputStream out = new FileOutputStream(new File(folder, "index.apxl"));
        StreamResult result = new StreamResult(out);
        DOMSource source = new DOMSource(presentationDoc);
        try {
            transformer.transform(source, result);
        } finally {
            out.close();
        }
    }

    /**
     * loads the xml template into a data structure
     */
    private Document loadXMLTemplate(String templateFile) throws Exception {
        // A default factory is not namespace-aware, so element names keep their prefixes, which
        // getChildByName relies on. Parse failures propagate to fetchFolder.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(templateFile);
    }

    public void setTempFolder(String tempFolder) {
        this.tempFolder = tempFolder;
    }

    public void setKeynoteTemplateFile(String keynoteTemplateFile) {
        this.keynoteTemplateFile = keynoteTemplateFile;
    }
}
