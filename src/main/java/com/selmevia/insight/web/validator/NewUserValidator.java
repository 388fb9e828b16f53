/*
 * Validates a registration form field by field, collecting every failure rather than stopping at
 * the first. Username, first name, last name and email are each checked for presence and maximum
 * length first, and the pattern check runs only when that passes; the password gets a length check
 * and a confirmation comparison. Username availability is looked up through the injected facade,
 * which must be set before validate is called.
 */
package com.selmevia.insight.web.validator;

import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.controller.RegisterController;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Errors;

public class NewUserValidator extends BaseValidator {

    private InsightFacade insight;

    /**
     * Requires a letter first, a letter or digit on each side of the @, and an ending after the
     * last dot of at least two letters.
     */
    private static final String EMAIL_REGEX_FILTER = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

    /**
     * Starts with a letter; after that, letters, digits, underscores, @, dots, hyphens and spaces
     * are allowed.
     */
    private static final String USERNAME_FILTER = "^[a-zA-Z][@\\w\\.\\-\\ ]*$";

    private static final String FIRST_NAME_FILTER = "^[a-zA-Z][a-zA-Z\\ \\-\\.\\,]*$";

    private static final String LAST_NAME_FILTER = "^[a-zA-Z][a-zA-Z\\ \\-\\.\\,]*$";

    public boolean supports(Class c) {
        return RegisterController.NewUser.class.equals(c);
    }

    public void validate(Object obj, Errors errors, Locale locale) {
        RegisterController.NewUser user = (RegisterController.NewUser) obj;

        if (validateMaxLength("register.username", "username", user.getUsername(), 50, true, errors, locale)) {
            validateRegex("register.username", "username", user.getUsername(), USERNAME_FILTER, errors, locale);
            // Availability is queried even when the pattern check failed, and a taken name is
            // recorded as a global error rather than on the username field.
            if (insight.isUsernameTaken(user.getUsername())) {
                String errorMessage = messageSource.getMessage("register.username.unavailable", null, locale);
                errors.reject(null, errorMessage);
            }
        }

        validateLength("register.password", "password", user.getPassword(), 8, 20, true, errors, locale);
        // Runs even when the length check failed. A mismatch is reported as a global error.
        validatePasswordEquality(user.getPassword(), user.getPasswordConfirm(), errors, locale);

        if (validateMaxLength("register.first.name", "firstName", user.getFirstName(), 25, true, errors, locale)) {
            validateRegex("register.first.name", "firstName", user.getFirstName(), FIRST_NAME_FILTER, errors, locale);
        }

        if (validateMaxLength("register.last.name", "lastName", user.getLastName(), 25, true, errors, locale)) {
            validateRegex("register.last.name", "lastName", user.getLastName(), LAST_NAME_FILTER, errors, locale);
        }

        if (validateMaxLength("register.email", "email", user.getEmail(), 50, true, errors, locale)) {
            validateRegex("register.email", "email", user.getEmail(), EMAIL_REGEX_FILTER, errors, locale);
        }
    }

    /**
     * StringUtils.equals treats two nulls as equal, so a form missing both values passes here and
     * is caught only by the required password check.
     */
    public boolean validatePasswordEquality(String pass, String confirm, Errors errors, Locale locale) {
        if (!StringUtils.equals(pass, confirm)) {
            String errorMessage = messageSource.getMessage("register.password.confirm.mismatch", null, locale);
            errors.reject(null, errorMessage);
            return false;
        }
        return true;
    }

    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }
}
