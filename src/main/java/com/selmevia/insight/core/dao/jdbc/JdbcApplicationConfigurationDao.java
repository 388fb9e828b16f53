/*
 * Loads the ApplicationConfiguration table into one ApplicationConfiguration object held in a
 * field and handed to callers. Each row's attribute name chooses how its value is applied: content
 * URL rows are added to a list, distributed-content identity rows are paired with a matching
 * password row, and any other name is set as a bean property. initialize is synchronized and
 * builds a fresh object each time, and endMaintenance calls it to reload; a caller holding the
 * earlier object keeps the old values.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.ApplicationConfigurationDao;
import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.dao.DataRetrievalFailureException;

public class JdbcApplicationConfigurationDao extends JdbcBaseDao implements ApplicationConfigurationDao, Maintainable {
	protected static final String CONTENT_DISTRIBUTION_URL_PREFIX = "publicContentUrl";

	public enum ConfigurationAttributes {
		PUBLIC_CONTENT_URL_PREFIX(CONTENT_DISTRIBUTION_URL_PREFIX), DISTRIBUTED_CONTENT_IDENTITY_PREFIX("dcid"), DISTRIBUTED_CONTENT_PASSWORD_PREFIX(
				"dcpw");

		protected String attributeName;

		private ConfigurationAttributes(String attributeName) {
			this.attributeName = attributeName;
		}

		public String getAttributeName() {
			return attributeName;
		}
	}

	protected ApplicationConfiguration applicationConfigurationInstance;

	protected synchronized void initialize() throws DataRetrievalFailureException {
		try {
			populateAppConfig();
		} catch (SQLException e) {
			log.errorAndThrow(new DataRetrievalFailureException(
					"Unexpected error, unable to load application configuration information! Does the table exist?", e));
		}
	}

	private void populateAppConfig() throws SQLException {

		String appConfigQuery = "SELECT * FROM ApplicationConfiguration";
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> attributeList = (List<Map<String, Object>>) constructObject(appConfigQuery);

		// The query runs before this line, so an SQLException leaves the previous configuration
		// object in place.
		applicationConfigurationInstance = new ApplicationConfiguration();

		String key = null;
		Object value = null;

		for (Map<String, Object> attribute : attributeList) {
			try {
				key = (String) attribute.get("attribute");
				if (StringUtils.isNotEmpty(key)) {
					value = attribute.get("attributeValue");
					if (value != null) {
						if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.PUBLIC_CONTENT_URL_PREFIX
								.getAttributeName())) {
							applicationConfigurationInstance.addContentDistributionUrl(String.valueOf(value));
						} else if (ParsingUtils.startsWithIgnoreCaseTrim(key,
								ConfigurationAttributes.DISTRIBUTED_CONTENT_IDENTITY_PREFIX.getAttributeName())) {
							// The text after the dcid prefix is the index: dcid2 gives 2 and looks
							// up the dcpw2 row for the password; a non-numeric suffix gives 0 from
							// NumberUtils.toInt.
							int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.DISTRIBUTED_CONTENT_IDENTITY_PREFIX.getAttributeName().length()));
							applicationConfigurationInstance.addPublicContentRecipient(
									(String) value,
									(String) getFirstValueFromMap(attributeList,
											ConfigurationAttributes.DISTRIBUTED_CONTENT_PASSWORD_PREFIX.getAttributeName() + index));
						} else {
							// Any other attribute is set by property name through BeanUtils, which
							// converts the value to the property type.
							BeanUtils.setProperty(applicationConfigurationInstance, key, value);
						}
					}
				}

			} catch (Exception e) {
				log.error("Unable to set attribute to app config: [" + key + "]", e);
			}
		}

	}

	/**
	 * Returns the value of the first row whose attribute equals key ignoring case, or null when
	 * none matches or the list is null.
	 */
	protected Object getFirstValueFromMap(List<Map<String, Object>> attributeList, String key) {
		if (attributeList != null) {
			for (@SuppressWarnings("rawtypes") Map map : attributeList) {
				if (map != null && StringUtils.equalsIgnoreCase((String) map.get("attribute"), key)) {
					return map.get("attributeValue");
				}
			}
		}
		return null;
	}

	@Override
	public ApplicationConfiguration getApplicationConfiguration() {
		return applicationConfigurationInstance;
	}

	@Override
	public void startMaintenance() throws Exception {
		// nothing special to do here
	}

	@Override
	public void endMaintenance() throws Exception {
		// reload everything...
		initialize();
	}
}
