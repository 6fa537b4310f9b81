/*
 * Plain holder pairing one glossary term with its definition; both fields start null.
 */
package com.callarix.iBridalGown.glossary;

public class GlossaryEntry{

	public String term;
	public String definition;
	
	public GlossaryEntry(){
		
	}
	
}
