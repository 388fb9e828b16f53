/*
 * Extends a media field with aliases: for each media collection, the field that collection uses in
 * place of this standard field, looked up by collection id.
 */
package com.selmevia.insight.core.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMediaField extends MediaField {

	/**
	 * One alias per collection id; adding again for the same id replaces the earlier field.
	 */
	protected Map<String, MediaField> aliases;
	
	public StandardMediaField(int id, int type, String name, String displayName, int displayOrder) {
		super(id, type, name, displayName, displayOrder);
		aliases = new HashMap<String, MediaField>();
	}
	
	public StandardMediaField() {
		aliases = new HashMap<String, MediaField>();
	}
	
	public void addAlias(String mediaCollectionId, MediaField mf) 
	{
		// A null id or field is ignored rather than stored.
		if (mediaCollectionId != null && mf != null)
		{
			aliases.put(mediaCollectionId, mf);
		}
	}
	
	public void addAlias(MediaCollection mc, MediaField mf) 
	{
		if (mc != null && mf != null)
		{
			aliases.put(mc.getId(), mf);
		}
	}
	
	public List<MediaField> getAliases() 
	{
		// Copies the values into a new list, so changes to it leave the aliases untouched; the
		// order follows the hash map and is not fixed.
		return new ArrayList<MediaField>(aliases.values());
	}
	
	/**
	 * Looks up by the collection's id, returning null for a null collection or an id with no
	 * alias.
	 */
	public MediaField getAlias(MediaCollection mc)
	{
		MediaField mf = null;
		if (mc != null)
		{
			mf = getAlias(mc.getId());
		}
		return mf;
	}
	
	public MediaField getAlias(String mediaCollectionId)
	{
		MediaField mf = null;
		if (mediaCollectionId != null)
		{
			mf = aliases.get(mediaCollectionId);
		}
		return mf;
	}
}
