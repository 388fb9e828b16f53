package com.selmevia.insight.web.servlet.view;

import com.selmevia.insight.web.ParameterManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.support.PropertiesBeanDefinitionReader;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.AbstractCachingViewResolver;

/**
 * Redefines the ResourceBundleViewResolver to create separate factories for different view parameters.
 */
public class ResourceBundleParameterViewResolver extends AbstractCachingViewResolver implements Ordered,
        DisposableBean {

    /**
     * Cache-key marker for printer-friendly requests. It keeps that mode's factories and views
     * apart from the plain ones.
     */
    protected static final String PRINTER_FRIENDLY_PREFIX = "-pf-";
    protected static final String WIDGET_PREFIX = "-wgt-";

    protected ClassLoader bundleClassLoader = Thread.currentThread().getContextClassLoader();

    /**
     * Holds one view factory per key from constrcutCachingKey. It is a plain HashMap, so it is
     * only touched inside synchronized initFactory or in destroy.
     */
    protected Map<String, BeanFactory> cache = new HashMap<String, BeanFactory>();

    protected int order = Integer.MAX_VALUE; // default: same as non-Ordered

    protected String defaultParentView;

    protected String printerFriendlyView;

    protected String widgetView;

    protected String[] basenames = new String[] { "views" };

    /**
     * Set a single basename, following the basename convention of java.util.ResourceBundle.
     * 
     * @see java.util.ResourceBundle
     */
    public void setBasename(String basename) {
        setBasenames(new String[] { basename });
    }

    /**
     * Set an array of basenames, each following the basename convention of java.util.ResourceBundle.
     * 
     * @param basenames
     *            Basenames
     * @see java.util.ResourceBundle
     */
    public void setBasenames(String[] basenames) {
        this.basenames = basenames;
    }

    /**
     * Set the ClassLoader to load the ResourceBundle instances with. Default is the thread context ClassLoader.
     */
    public void setBundleClassLoader(ClassLoader bundleClassLoader) {
        this.bundleClassLoader = bundleClassLoader;
    }

    /**
     * Set the default parent view, if any. Can be overridden by parameters.
     */
    public void setDefaultParentView(String defaultParentView) {
        this.defaultParentView = defaultParentView;
    }

    /**
     * Set the default parent view override to use when parameter is present.
     */
    public void setPrinterFriendlyView(String printerFriendlyView) {
        this.printerFriendlyView = printerFriendlyView;
    }

    /**
     * Set the default parent view override to use when parameter is present.
     */
    public void setWidgetView(String widgetView) {
        this.widgetView = widgetView;
    }

    /**
     * Specify the order value for this ViewResolver bean.
     * <p>The default value is <code>Integer.MAX_VALUE</code>, meaning non-ordered.
     * 
     * @see org.springframework.core.Ordered#getOrder()
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Each locale and request mode has its own factory, so the same view name can resolve to beans
     * with different parents.
     */
    protected View loadView(String viewName, Locale locale) throws Exception {
        BeanFactory factory = initFactory(locale);

        try {
            return factory.getBean(viewName, View.class);
        } catch (NoSuchBeanDefinitionException ex) {
            // return null on no view found so the next resolver in the chain can be tried
            return null;
        }
    }

    /**
     * Synchronized so concurrent requests with the same key build and cache only one factory, and
     * so the shared HashMap is never written concurrently.
     */
    protected synchronized BeanFactory initFactory(Locale locale) throws Exception {

        // get parameters
        HttpServletRequest request = null;
        // Throws IllegalStateException when no request is bound to the thread. For non-servlet
        // attributes the request stays null.
        RequestAttributes attributes = RequestContextHolder.currentRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            request = ((ServletRequestAttributes) attributes).getRequest();
        }

        // already initialized?
        BeanFactory toReturn = getFromCache(locale, request);
        if (toReturn == null) {
            // All the basenames potentially prefixed with language codes
            List bundles = new LinkedList();
            // Bundles are registered in basename order. A missing bundle throws
            // MissingResourceException and aborts the whole lookup.
            for (int i = 0; i < this.basenames.length; i++) {
                ResourceBundle bundle = getBundle(this.basenames[i], locale);
                bundles.add(bundle);
            }

            // Create child bean factory of the application context
            GenericWebApplicationContext factory = new GenericWebApplicationContext();
            // The application context is the parent, so view definitions can refer to beans
            // defined there.
            factory.setParent(getApplicationContext());
            factory.setServletContext(getServletContext());
            // The default parent must be set on the reader before any bundle is registered,
            // because it only applies to definitions read afterwards.
            PropertiesBeanDefinitionReader reader = new PropertiesBeanDefinitionReader(factory);

            // Set default parent bean depending on the request parameters
            reader.setDefaultParentBean(getParentView(request));

            // Register all the specified localized bundles
            for (int i = 0; i < bundles.size(); i++) {
                ResourceBundle bundle = (ResourceBundle) bundles.get(i);
                reader.registerBeanDefinitions(bundle);
            }

            // Last step: initialize view definition bean factory
            factory.refresh();
            // Cached only after refresh succeeds, so a factory that failed to initialize is never
            // stored.
            cacheFactory(locale, request, factory);

            toReturn = factory;
        }

        return toReturn;
    }

    /**
     * Printer-friendly wins over widget when both apply. An empty or unset override falls back to
     * defaultParentView, which may itself be null.
     */
    protected String getParentView(HttpServletRequest request) {
        String parentView = null;

        if (ParameterManager.isPrinterFriendly(request)) {
            parentView = this.printerFriendlyView;
        } else if (ParameterManager.isWidget(request)) {
            parentView = this.widgetView;
        }

        if (StringUtils.isEmpty(parentView)) {
            parentView = defaultParentView;
        }

        return parentView;
    }

    /**
     * Returns null when caching is off, so every call builds a fresh factory.
     */
    protected BeanFactory getFromCache(Locale locale, HttpServletRequest request) {
        BeanFactory toReturn = null;
        if (isCache()) {
            toReturn = cache.get(constrcutCachingKey(locale, request));
        }
        return toReturn;
    }

    protected void cacheFactory(Locale locale, HttpServletRequest request, BeanFactory factory) {
        if (isCache() && factory != null) {
            cache.put(constrcutCachingKey(locale, request), factory);
        }
    }

    /**
     * Must include the same mode and locale parts as the factory key. Otherwise a view cached for
     * one mode would be served for another, e.g. "home" becomes "home-pf-" followed by the locale
     * hash.
     */
    protected Object getCacheKey(String viewName, Locale locale) {
        HttpServletRequest request = null;
        RequestAttributes attributes = RequestContextHolder.currentRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            request = ((ServletRequestAttributes) attributes).getRequest();
        }

        return viewName + constrcutCachingKey(locale, request);
    }

    /**
     * Examples: a printer-friendly request gives "-pf-" plus locale.hashCode(). A plain request
     * with a null locale gives "", shared by all such requests.
     */
    protected String constrcutCachingKey(Locale locale, HttpServletRequest request) {

        String key = "";

        if (ParameterManager.isPrinterFriendly(request)) {
            key += PRINTER_FRIENDLY_PREFIX;
        } else if (ParameterManager.isWidget(request)) {
            key += WIDGET_PREFIX;
        }

        if (locale != null) {
            key += locale.hashCode();
        }

        return key;
    }

    protected ResourceBundle getBundle(String basename, Locale locale) throws MissingResourceException {
        return ResourceBundle.getBundle(basename, locale, this.bundleClassLoader);
    }

    public void destroy() throws BeansException {
        // Close all cached ConfigurableApplicationContexts
        // that we've created.
        for (BeanFactory factory : this.cache.values()) {
            // Only application contexts can be closed. Any other factory is simply dropped when
            // the cache is cleared.
            if (factory instanceof ConfigurableApplicationContext) {
                ((ConfigurableApplicationContext) factory).close();
            }
        }
        this.cache.clear();
    }
}
