/*
 * Command-line entry point that loads and refreshes the Spring context from the XML path in the
 * first argument, or from the default when that argument is missing or empty, then has the
 * "insight" facade fetch external public content.
 */
package com.selmevia.insight.cmd;

import com.selmevia.insight.core.domain.logic.InsightFacade;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.support.AbstractApplicationContext;

public class FetchExternalPublicContent extends BaseCmd {

  protected static final String DEFAULT_APPLICATION_CONTEXT = "c:/projects/luna/insight.war/WEB-INF/applicationContext.xml";

  public static void main(String[] args) throws Exception {
    String appContextPath = DEFAULT_APPLICATION_CONTEXT;
    if (args.length > 0 && StringUtils.isNotEmpty(args[0])) {
      appContextPath = args[0];
    }

    AbstractApplicationContext ctx = createApplicationContext(appContextPath);
    ctx.refresh();

    InsightFacade insight = (InsightFacade) ctx.getBean("insight");
    insight.fetchExternalPublicContent();
  }
}
