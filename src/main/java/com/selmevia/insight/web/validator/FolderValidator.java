/*
 * Validates a Folder by requiring a non-blank folder name; supports accepts only the exact Folder
 * class, not subclasses.
 */
package com.selmevia.insight.web.validator;

import com.selmevia.insight.core.domain.Folder;

import java.util.Locale;

import org.springframework.validation.Errors;

public class FolderValidator extends BaseValidator {

    public void validate(Object target, Errors errors, Locale locale) {

        Folder folder = (Folder) target;

        // currently only validating that folder name is not
        // empty
        validateRequired("folders.properties.folderName", "folderName", folder.getFolderName(), errors, locale);
    }

    public boolean supports(Class clazz) {
        return clazz == Folder.class;
    }

}
