/*
 * Holds one dress record as public fields. The constructor gives every dress an empty Salon and an
 * empty photo list, so callers can fill them without null checks.
 */
package com.callarix.iBridalGown.structs;

import java.util.ArrayList;
import java.util.List;

public class Dress {
	public String fbid;
	public String designer;
	public String style;
	public String price;
	public String sleeves;
	public String silhouette;
	public String neckline;
	public String train;
	public String fabric;
	public String notes;
	/**
	 * Starts at -1 until a position is assigned.
	 */
	public int    sequence = -1;
	
	public Salon salon;
	public List<DressPhoto> photos;
	
	public Dress() {
	  this.salon = new Salon();
	  this.photos = new ArrayList<DressPhoto>();
	}
}
