/*
 * Validates a Presentation: a non-blank display name is required, and an optional password must be
 * 2 to 8 trimmed characters when present. Errors bind to the paths held in name and pw.
 */
package com.selmevia.insight.web.validator;

import com.selmevia.insight.core.domain.Presentation;

import java.util.Locale;

import org.springframework.validation.Errors;

public class PresentationValidator extends BaseValidator {

    protected String name = "displayName";

    protected String pw = "password";

    protected String desc = "description";

    public boolean supports(Class givenClass) {
        return Presentation.class.equals(givenClass);
    }

    public void validate(Object target, Errors errors, Locale locale) {
        Presentation p = (Presentation) target;
        validateRequired("presentations.create.name", name, p.getDisplayName(), errors, locale);
        validateLength("presentations.create.password", pw, p.getPassword(), 2, 8, false, errors, locale);
    }
}
