/*
 * Command-line example that builds one collection holding a single media item with one field
 * value, saves it through the "importer" bean and prints the returned response. Only the first
 * argument is read, as the context path.
 */
package com.selmevia.insight.cmd;

import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.logic.ImporterFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.support.AbstractApplicationContext;

public class ExampleImportCmd extends BaseCmd {

  protected static final String DEFAULT_APPLICATION_CONTEXT = "c:/projects/luna/insight.war/WEB-INF/applicationContext.xml";

  public static void main(String[] args) throws Exception {
    String appContextPath = DEFAULT_APPLICATION_CONTEXT;
    if (args.length > 0 && StringUtils.isNotEmpty(args[0])) {
    appContextPath = args[0];
    }

    AbstractApplicationContext ctx = createApplicationContext(appContextPath);
    ctx.refresh();
    ImporterFacade importer = (ImporterFacade) ctx.getBean("importer");

    MediaCollection mc = new MediaCollection();

    mc.setGroupName("test-group-name");
    mc.setCollectionId("test-777-1");
    mc.setInstitutionId("777");
    mc.setVcId("NA");
    mc.setServerAddress("localhost");
    mc.setId("77-10");

    LunaMedia lunaMedia = new LunaMedia();
    lunaMedia.setId("SAMPLE-8-1-1-22222");
    lunaMedia.setObjectId(1);
    lunaMedia.setCollection(mc);
    // The item takes its institution id from the collection, so both carry "777".
    lunaMedia.setInstitutionId(mc.getInstitutionId());
    lunaMedia.setUrlSize0("http://images.example/0.jpg");
    lunaMedia.setUrlSize1("http://images.example/1.jpg");
    lunaMedia.setUrlSize2("http://images.example/2.jpg");
    lunaMedia.setDisplayTitle("Luna Title");

    MediaField myField = new MediaField(1, 0, "test-name", "test-display-name", 1);

    List<MediaField> mediaFields = new ArrayList<MediaField>();
      mediaFields.add(myField);
    // The field is registered on the item's collection before a value for it is added, so the
    // collection's field list and the value point at the same MediaField instance.
    lunaMedia.getCollection().setMediaFields(mediaFields);
    MediaFieldValue mfv = new MediaFieldValue();
    mfv.setField(myField);
    mfv.setValue("test value for the field");

    lunaMedia.add(mfv);

    // saveMedia is called once with the fully built item, and its response is printed through
    // toString.
    ActionResponse response = importer.saveMedia(lunaMedia);
    System.out.println(response);



  }
}
