/*
 * Holds a salon's details. The constructor fills empty strings, a location at zero coordinates
 * with an empty address, and an empty JSON object; fbid and yelpid stay null.
 */
package com.callarix.iBridalGown.structs;

import org.json.JSONObject;

public class Salon {
	public String fbid;
	public String yelpid;
	public String phone;
	public String website;
	public String name;
	public String contact;
	public MyLocation location;
	public JSONObject raw;
	
	public Salon() {
	  this.phone = "";
	  this.website = "";
	  this.name = "";
	  this.contact = "";
		this.location = new MyLocation();
		this.location.latitude = 0;
		this.location.longitude = 0;
		this.location.address = "";
		this.raw = new JSONObject();
	}
}
