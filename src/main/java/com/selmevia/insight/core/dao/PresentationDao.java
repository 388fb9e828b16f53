/*
 * Data-access contract for presentations, their slides and slide images: it lists presentations by
 * sample size, user, search criteria or all of them, loads one by id, saves and deletes at each of
 * the three levels, and counts them.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.search.SearchCriteria;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface PresentationDao {

  List<Presentation> getPresentations(int sampleSize) throws DataAccessException;

  List<Presentation> getPresentations(User user) throws DataAccessException;

  /**
   * getAllPresentations, deletePresentation and getTotalPresentation declare no
   * DataAccessException, unlike the rest.
   */
  List<Presentation> getAllPresentations();
  
  Presentation getPresentation(int presentationId) throws DataAccessException;

  List<Presentation> getPresentations(SearchCriteria searchCriteria) throws DataAccessException;

  List<Slide> getSlides(Presentation presentation) throws DataAccessException;

  void savePresentation(Presentation presentation) throws DataAccessException;

  void saveSlide(Slide slide) throws DataAccessException;

  /**
   * Slide images are saved and deleted through their slide; deleteAllSlideImage takes only the
   * slide, while deleteSlideImage also takes the image.
   */
  void saveSlideImages(Slide slide) throws DataAccessException;

  void deletePresentation(Presentation presentation);

  void deleteSlide(Slide slide) throws DataAccessException;

  void deleteSlideImage(Slide slide, SlideImage slideImage) throws DataAccessException;

  void deleteAllSlideImage(Slide slide) throws DataAccessException;

  int getTotalPresentation();
}
