/*
 * Checks the DB's dress and photo storage. New dresses are listed first, edits keep their place,
 * and removals and edits survive a reopen. Deleting photos renumbers the rest and passes the
 * default mark on.
 */
package com.callarix.iBridalGown.db;

import com.callarix.iBridalGown.AppHarness;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DBTest extends AppHarness {

	/**
	 * Appends in memory only, with a 1-based sequence after the current last photo; it reaches
	 * storage when the dress is saved.
	 */
	private static DressPhoto photo(Dress d, String filename, boolean isDefault) {
		DressPhoto p = new DressPhoto();
		p.filename = filename;
		p.isDefault = isDefault;
		p.sequence = d.photos.size() + 1;
		d.photos.add(p);
		return p;
	}

	@Test
	public void newDressesGoFirstEditsKeepTheirPlaceAndAllSurviveAReopen() {
		Dress c = dress("C", "Salon C");
		dress("B", "Salon B");
		dress("A", "Salon A");
		// Each new dress goes first, so saving C, B, A lists A, B, C, with C at sequence 3.
		assertEquals(Arrays.asList("A", "B", "C"), designers());
		assertEquals(3, c.sequence);

		c.notes = "second visit";
		photo(c, "c.jpg", true);
		db().saveDress(c);
		// Index 1 is B.
		db().removeDress(db().fetchDresses().get(1));
		assertEquals(Arrays.asList("A", "C"), designers());

		// Dropping the singletons makes the checks read back from storage.
		restart();
		List<Dress> dresses = db().fetchDresses();
		assertEquals(Arrays.asList("A", "C"), designers());
		assertEquals("second visit", dresses.get(1).notes);
		assertEquals("Salon C", dresses.get(1).salon.name);
		// c.jpg, marked default, at sequence 1.
		assertEquals(Arrays.asList("c.jpg*1"), photos(dresses.get(1)));
		dress("D", "Salon D");
		assertEquals(Arrays.asList("D", "A", "C"), designers());
	}

	@Test
	public void deletingAPhotoKeepsOrPassesOnTheDefaultAndRenumbers() {
		Dress d = dress("A", "Salon A");
		photo(d, "a.jpg", true);
		DressPhoto b = photo(d, "b.jpg", false);
		photo(d, "c.jpg", false);
		db().saveDress(d);

		// Removing the middle photo moves c.jpg from 3 to 2 while a.jpg stays default.
		db().deleteDressPhoto(b, d);
		assertEquals(Arrays.asList("a.jpg*1", "c.jpg2"), photos(db().fetchDresses().get(0)));
		// Removing the default passes the mark to the remaining photo, now sequence 1.
		db().deleteDressPhoto(d.photos.get(0), d);
		assertEquals(Arrays.asList("c.jpg*1"), photos(db().fetchDresses().get(0)));
		db().deleteDressPhoto(d.photos.get(0), d);
		assertEquals(0, db().fetchDresses().get(0).photos.size());
	}
}
