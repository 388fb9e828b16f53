package com.selmevia.insight.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Helpers for fetching URLs into files and for building beans from request parameters.
 */
public class WebUtils {

	private static final LogUtils log = new LogUtils(WebUtils.class);

	/**
	 * Reads the url and writes what it returns into the file, replacing the file's content.
	 */
	public static void saveUrlToFile(String url, File file) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				FileUtils.sendInputToOutputStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Saves each url into a new file in the directory, named prefix + a unique part + suffix. The
	 * result is aligned with urls: an entry is null where the url is empty or could not be read (the
	 * failure is logged and the other urls are still fetched).
	 */
	public static File[] saveUrlToDirectory(String[] urls, File directory, String prefix, String suffix) throws IOException {
		File[] toReturn = new File[urls == null ? 0 : urls.length];
		for (int i = 0; i < toReturn.length; i++) {
			if (StringUtils.isNotBlank(urls[i])) {
				File file = File.createTempFile(prefix, suffix, directory);
				try {
					saveUrlToFile(urls[i], file);
					toReturn[i] = file;
				} catch (IOException e) {
					log.error("Unable to fetch " + urls[i], e);
					file.delete();
				}
			}
		}
		return toReturn;
	}

	/**
	 * Builds one bean per index from request parameters named prefix + index + "." + property
	 * (also prefix + "[" + index + "]." + property), e.g. sip0.mediaId=12&sip0.slideId=3&sip1.mediaId=14.
	 * The beans come in index order; values are converted to the property types by BeanUtils.
	 */
	public static <T> List<T> constructObjectsFromRequest(Class<T> type, String prefix, HttpServletRequest request) {
		Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "\\[?(\\d+)\\]?\\.(\\w+)");
		Map<Integer, T> objects = new TreeMap<Integer, T>();
		Enumeration<?> names = request.getParameterNames();
		try {
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				Matcher matcher = pattern.matcher(name);
				if (matcher.matches()) {
					Integer index = Integer.valueOf(matcher.group(1));
					T object = objects.get(index);
					if (object == null) {
						object = type.newInstance();
						objects.put(index, object);
					}
					BeanUtils.setProperty(object, matcher.group(2), request.getParameter(name));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to build " + type.getName() + " from request parameters " + prefix, e);
		}
		return new ArrayList<T>(objects.values());
	}
}
