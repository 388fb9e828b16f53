/*
 * Shared helper for the command classes that loads bean definitions from an XML file on the file
 * system into a new generic context.
 */
package com.selmevia.insight.cmd;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;

public class BaseCmd {

	protected static AbstractApplicationContext createApplicationContext(String appContextPath) {
		GenericApplicationContext ctx = new GenericApplicationContext();
		XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(ctx);
		FileSystemResource resource = new FileSystemResource(appContextPath);
		xmlReader.loadBeanDefinitions(resource);
		// The context is returned unrefreshed, so each caller must call refresh() before getBean.
		return ctx;
	}
}
