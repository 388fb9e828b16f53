/*
 * Base for the form validators: subclasses implement the locale-aware validate and call the check
 * helpers. Each helper records a field error and returns false on failure, so callers can decide
 * whether to run further checks. Every message is resolved through the injected message source,
 * with the field's localized display name as the first message argument, so the message source
 * must be set before any check can fail.
 */
package com.selmevia.insight.web.validator;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.context.support.AbstractMessageSource;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public abstract class BaseValidator implements Validator {

    protected AbstractMessageSource messageSource;

    /**
     * Spring's two-argument entry point always resolves messages in English; callers wanting
     * another language use the three-argument form.
     */
    public void validate(Object target, Errors errors) {
        validate(target, errors, Locale.ENGLISH);
    }

    public abstract void validate(Object obj, Errors err, Locale locale);

    /**
     * Resolves the display name, inserts it at index 0 ahead of any extra arguments, and registers
     * the resolved text as the field error's default message with no error code. For example, a
     * length check with min 2 and max 8 passes {displayName, 2, 8}, so the pattern sees the name
     * as {0}.
     */
    protected void processError(String errorMessagekey, Object[] extraArgs, String displayNameKey, String fieldName,
            Errors errors, Locale locale) {
        String displayName = messageSource.getMessage(displayNameKey, null, locale);
        Object[] args = ArrayUtils.add(extraArgs, 0, displayName);
        String fullMessage = messageSource.getMessage(errorMessagekey, args, locale);
        errors.rejectValue(fieldName, null, fullMessage);
    }

    /**
     * The value is trimmed before the comparison, so whitespace-only input counts as missing.
     */
    public boolean validateRequired(String displayNameKey, String fieldName, String value, Errors errors, Locale locale) {
        boolean rv = true;

        // null or blank value is invalid
        if ((value == null) || value.trim().equals("")) {
            rv = false;
            processError("validation.required", null, displayNameKey, fieldName, errors, locale);
        }

        return rv;
    }

    public boolean validateLength(String displayNameKey, String fieldName, String value, int min, int max,
            boolean required, Errors errors, Locale locale) {
        boolean rv = true;

        // A failed required check returns at once, so a blank required value gets only the
        // required error, never a length error as well.
        if (required) {
            if (!validateRequired(displayNameKey, fieldName, value, errors, locale)) {
                return false;
            }
        }

        // Length is counted after trimming, and a blank optional value skips the range check; for
        // example "  ab  " has length 2 and passes min 2, max 8.
        if (value != null && value.trim().length() != 0) {
            if ((value.trim().length() < min) || (value.trim().length() > max)) {
                rv = false;
                processError("validation.invalid.length", new Object[] { min, max }, displayNameKey, fieldName, errors,
                        locale);
            }
        }

        return rv;
    }

    public boolean validateMaxLength(String displayNameKey, String fieldName, String value, int max, boolean required,
            Errors errors, Locale locale) {
        boolean rv = true;

        if (required) {
            if (!validateRequired(displayNameKey, fieldName, value, errors, locale)) {
                return false;
            }
        }

        if (value != null && value.trim().length() != 0) {
            if (value.trim().length() > max) {
                rv = false;
                processError("validation.invalid.maxlength", new Object[] { max }, displayNameKey, fieldName, errors,
                        locale);
            }
        }

        return rv;
    }

    public boolean validateMinLength(String displayNameKey, String fieldName, String value, int min, boolean required,
            Errors errors, Locale locale) {
        boolean rv = true;

        if (required) {
            if (!validateRequired(displayNameKey, fieldName, value, errors, locale)) {
                return false;
            }
        }

        if (value != null && value.trim().length() != 0) {
            if (value.trim().length() < min) {
                rv = false;
                processError("validation.invalid.minlength", new Object[] { min }, displayNameKey, fieldName, errors,
                        locale);
            }
        }

        return rv;
    }

    public boolean validateRegex(String displayNameKey, String fieldName, String value, String regex, Errors errors,
            Locale locale) {

        // Pattern.matches must match the whole untrimmed value, not just part of it.
        if (!Pattern.matches(regex, value)) {
            processError("validation.invalid.regex", null, displayNameKey, fieldName, errors, locale);
            return false;
        }

        return true;
    }

    public void setMessageSource(AbstractMessageSource messageSource) {
        this.messageSource = messageSource;
    }

}
