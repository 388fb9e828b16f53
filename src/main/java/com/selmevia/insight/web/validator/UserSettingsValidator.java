/*
 * Validates a User's settings form. Every check runs unconditionally, so one field can collect
 * several errors. An empty password is rejected on its own, while a non-empty one must also fall
 * within 8 to 20 trimmed characters.
 */
package com.selmevia.insight.web.validator;

import com.selmevia.insight.core.domain.User;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Errors;

public class UserSettingsValidator extends BaseValidator {

    private static final String FIRST_NAME_FILTER = "^[a-zA-Z][a-zA-Z\\ \\-\\.\\,]*$";

    private static final String LAST_NAME_FILTER = "^[a-zA-Z][a-zA-Z\\ \\-\\.\\,]*$";

    public boolean supports(Class givenClass) {
        return User.class.equals(givenClass);
    }

    public void validate(Object target, Errors errors, Locale locale) {
        User u = (User) target;

        validateMaxLength("userSettings.label.firstName", "firstName", u.getFirstName(), 25, true, errors, locale);
        validateMaxLength("userSettings.label.lastName", "lastName", u.getLastName(), 25, true, errors, locale);
        // Runs even if the max-length check failed, so an overlong name containing a digit gets
        // two errors on the same field.
        validateRegex("userSettings.label.firstName", "firstName", u.getFirstName(), FIRST_NAME_FILTER, errors, locale);
        validateRegex("userSettings.label.lastName", "lastName", u.getLastName(), LAST_NAME_FILTER, errors, locale);
        validatePasswordMatch("userSettings.label.password", "password", u.getPassword(), errors, locale);
        validateLength("userSettings.label.password", "password", u.getPassword(), 8, 20, false, errors, locale);
    }

    /**
     * Fails only when the password is null or empty, recording the mismatch message key on the
     * field; whitespace-only input passes here.
     */
    private boolean validatePasswordMatch(String displayNameKey, String fieldName, String value, Errors errors,
            Locale locale) {
        if (StringUtils.isEmpty(value)) {
            processError("userSettings.validation.password.mismatch", null, displayNameKey, fieldName, errors, locale);
            return false;
        }

        return true;
    }
}
