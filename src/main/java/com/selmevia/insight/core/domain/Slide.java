/*
 * Represents one slide of a presentation: its id, presentation, description, display position and
 * the images placed on it. Slides are equal by id and sort by display order, with id breaking
 * ties.
 */
package com.selmevia.insight.core.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Slide implements Comparable {
	
	protected int id;
	protected int presentationId;
	protected String description;
	protected int displayOrder;
	protected List<SlideImage> slideImages;
	
	/**
	 * Constructor
	 */
	public Slide() {
		// Starts with an empty list so add and addAll never meet null.
		slideImages = new ArrayList<SlideImage>();
	}

	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPresentationId() {
		return presentationId;
	}

	public void setPresentationId(int presentationId) {
		this.presentationId = presentationId;
	}

	/**
	 * Returns the live list, so changes made by callers alter the slide itself.
	 */
	public List<SlideImage> getSlideImages() {
		return slideImages;
	}
	
	/**
	 * Stamps the image with this slide's current id, so the slide id should be set before images
	 * are added; null is ignored.
	 */
	public void add(SlideImage sm)
	{
		if (sm != null)
		{
			sm.setSlideId(getId());
			slideImages.add(sm);
		}
	}
	
	/**
	 * Appends the images as given: unlike add, they keep whatever slide id they already carry; a
	 * null collection is ignored.
	 */
	public void addAll(Collection<SlideImage> sm)
	{
		if (sm != null)
		{
			slideImages.addAll(sm);
		}
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof Slide)
		{
			if (id == ((Slide) obj).id)
			{
				return true;
			}
		}
		return false;
	}

	public int hashCode()
	{
		return id;
	}

	/**
	 * Same id gives 0; otherwise lower display order comes first and a tie goes to the lower id,
	 * e.g. order 2 id 9 sorts before order 3 id 1, and order 2 id 4 before order 2 id 9; a
	 * non-Slide gives -1.
	 */
	public int compareTo(Object obj) {
		if (obj instanceof Slide)
		{
			Slide slide = (Slide) obj;
			if (id == slide.id)
			{
				return 0;
			}
			else if (displayOrder > slide.displayOrder)
			{
				return 1;
			}
			else if (displayOrder < slide.displayOrder)
			{
				return -1;
			}
			else if (displayOrder == slide.displayOrder)
			{
				return id > slide.id ? 1 : -1;
			}
		}
		return -1; 
	}

	public String toString() 
	{
		return "Slide[" + id + "]: " + displayOrder + " - " + description;
	}
}
