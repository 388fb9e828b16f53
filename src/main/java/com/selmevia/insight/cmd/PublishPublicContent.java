/*
 * Command-line entry point that refreshes the Spring context from the first argument's XML path,
 * or from the default, and has the "insight" facade publish distributed content.
 */
package com.selmevia.insight.cmd;

import com.selmevia.insight.core.domain.logic.InsightFacade;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.support.AbstractApplicationContext;

public class PublishPublicContent extends BaseCmd {

  protected static final String DEFAULT_APPLICATION_CONTEXT = "c:/projects/luna/insight.war/WEB-INF/applicationContext.xml";

  protected static final String DEFAULT_INDEX_DIRECTORY = "c:\\index";

  public static void main(String[] args) throws Exception {
    String appContextPath = DEFAULT_APPLICATION_CONTEXT;
    if (args.length > 0 && StringUtils.isNotEmpty(args[0])) {
      appContextPath = args[0];
    }

    // Arguments are positional, so an empty first argument still lets the second be read; for
    // example, args {"", "d:\\idx"} keeps the default context path but takes "d:\\idx" as the
    // directory.
    String indexDirectory = DEFAULT_INDEX_DIRECTORY;
    if (args.length > 1 && StringUtils.isNotEmpty(args[1])) {
      indexDirectory = args[1];
    }

    AbstractApplicationContext ctx = createApplicationContext(appContextPath);
    ctx.refresh();

    InsightFacade insight = (InsightFacade) ctx.getBean("insight");
    insight.publishDistributedContent();
  }


}
