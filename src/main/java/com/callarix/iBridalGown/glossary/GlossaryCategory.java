/*
 * Holds a category's name, overview text and its entries, starting with an empty list.
 */
package com.callarix.iBridalGown.glossary;

import java.util.ArrayList;

public class GlossaryCategory {
	public String name;
	public String overview;
	public ArrayList<GlossaryEntry> entries;
	
	public GlossaryCategory(){
		entries = new ArrayList<GlossaryEntry>();
	}
	
}
