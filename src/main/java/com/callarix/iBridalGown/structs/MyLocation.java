/*
 * Plain holder for a coordinate pair and an address string.
 */
package com.callarix.iBridalGown.structs;

public class MyLocation {
	public double latitude;
	public double longitude;
	public String address;
}
