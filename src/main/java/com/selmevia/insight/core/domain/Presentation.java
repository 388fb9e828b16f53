package com.selmevia.insight.core.domain;

/**
 * A user's slide show. Its slides are kept apart (PresentationDao.getSlides). A presentation with
 * a password is locked for everybody but its owner. username is not stored with the
 * presentation; it is filled in for display.
 */
public class Presentation extends Displayable {
}
