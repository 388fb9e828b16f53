/*
 * Command-line entry point that builds the media search index: it refreshes the Spring context and
 * passes the chosen directory to the "insight" facade's index generation.
 */
package com.selmevia.insight.cmd;

import com.selmevia.insight.core.domain.logic.InsightFacade;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.support.AbstractApplicationContext;

public class IndexGenerator extends BaseCmd {

  protected static final String DEFAULT_APPLICATION_CONTEXT = "c:/projects/luna/insight.war/WEB-INF/applicationContext.xml";
  
  protected static final String DEFAULT_INDEX_DIRECTORY = "c:\\index";

  public static void main(String[] args) throws Exception {
    String appContextPath = DEFAULT_APPLICATION_CONTEXT;
    if (args.length > 0 && StringUtils.isNotEmpty(args[0])) {
      appContextPath = args[0];
    }
    
    // The second argument chooses the index directory, and the default is used when it is absent
    // or empty; for example, args {"ctx.xml"} writes to the default directory.
    String indexDirectory = DEFAULT_INDEX_DIRECTORY;
    if (args.length > 1 && StringUtils.isNotEmpty(args[1])) {
      indexDirectory = args[1];
    }

    AbstractApplicationContext ctx = createApplicationContext(appContextPath);
    ctx.refresh();

    InsightFacade insight = (InsightFacade) ctx.getBean("insight");
    insight.generateMediaSearchIndex(indexDirectory);
  }
  
}
