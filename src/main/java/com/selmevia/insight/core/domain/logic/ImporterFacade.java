/*
 * Declares the import operations that save or remove media collections and media items, one at a
 * time or as a list, each returning an ActionResponse that carries the outcome.
 */
package com.selmevia.insight.core.domain.logic;

import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;

import java.util.List;

public interface ImporterFacade {

    ActionResponse saveMediaCollection(MediaCollection mc);

    ActionResponse removeMediaCollection(MediaCollection mc);

    ActionResponse saveMedia(Media media);

    ActionResponse saveMedia(List<Media> media);

    ActionResponse removeMedia(Media media);

}
