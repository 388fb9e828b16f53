/*
 * Command-line entry point that builds the Spring context from an XML file, takes the
 * "messageSource" and "insight" beans from it, and has the facade generate the site map with that
 * message source.
 */
package com.selmevia.insight.cmd;

import com.selmevia.insight.core.domain.logic.InsightFacade;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.MessageSource;
import org.springframework.context.support.AbstractApplicationContext;

public class AnalyticsGenerator extends BaseCmd {

  protected static final String DEFAULT_APPLICATION_CONTEXT = "c:/projects/luna/insight.war/WEB-INF/applicationContext.xml";

  public static void main(String[] args) throws Exception {
    String appContextPath = DEFAULT_APPLICATION_CONTEXT;
    // A missing or empty first argument keeps the default path; any other value, even whitespace,
    // replaces it.
    if (args.length > 0 && StringUtils.isNotEmpty(args[0])) {
      appContextPath = args[0];
    }

    AbstractApplicationContext ctx = createApplicationContext(appContextPath);
    ctx.refresh();
    MessageSource messageSource = (MessageSource) ctx.getBean("messageSource");

    InsightFacade insight = (InsightFacade) ctx.getBean("insight");
    insight.generateSiteMap(messageSource);
  }
}
