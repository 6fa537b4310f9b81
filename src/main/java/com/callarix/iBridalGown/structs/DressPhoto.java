/*
 * Holds one dress photo. A new instance is marked default, has sequence 1, and uses empty strings
 * instead of null.
 */
package com.callarix.iBridalGown.structs;

public class DressPhoto {
  public String filename;
  public boolean isDefault;
  public int sequence;
  public String fbid;
  public String thumbnailUrl;
  
  public DressPhoto() {
    this.isDefault = true;
    this.filename = "";
    this.sequence = 1;
    this.fbid = "";
    this.thumbnailUrl = "";
  }
}
