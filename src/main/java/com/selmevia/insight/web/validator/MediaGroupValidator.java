/*
 * Validates a MediaGroup: the display name must be non-blank, and the password is optional but,
 * when present, must be 2 to 8 characters after trimming. The name and pw fields hold the field
 * paths the errors are bound to.
 */
package com.selmevia.insight.web.validator;

import com.selmevia.insight.core.domain.MediaGroup;

import java.util.Locale;

import org.springframework.validation.Errors;

public class MediaGroupValidator extends BaseValidator {

    protected String name = "displayName";

    protected String pw = "password";

    protected String desc = "description";

    public void validate(Object target, Errors errors, Locale locale) {

        MediaGroup mg = (MediaGroup) target;

        validateRequired("mediaGroups.properties.name", name, mg.getDisplayName(), errors, locale);
        validateLength("mediaGroups.properties.password", pw, mg.getPassword(), 2, 8, false, errors, locale);
    }

    public boolean supports(Class clazz) {
        return MediaGroup.class.equals(clazz);
    }
}
