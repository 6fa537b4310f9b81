/*
 * Stores the app's dresses, their photos, and the glossary categories and entries in one embedded
 * db4o file under the app's files directory. A single shared instance opens the file on
 * construction with cascading update, delete and activation for Dress, so storing or deleting a
 * dress carries its referenced photo objects along. Fetches copy query results into lists that are
 * sorted in memory, and each save or removal commits at once. Dresses and photos keep sequence
 * numbers starting at 1, which the save and photo-delete paths renumber, and photo files on disk
 * are deleted along with their records.
 */
package com.callarix.iBridalGown.db;

import android.content.Context;

import com.callarix.iBridalGown.glossary.GlossaryCategory;
import com.callarix.iBridalGown.glossary.GlossaryEntry;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;
import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.query.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DB {
	private static final String DB4OFILENAME = "iBridalGown.db4o";
	public String filesDir = "";
	private ObjectContainer db = null;
	private Context mContext = null;
	private static DB _instance = null;

	public DB(Context ctx, String fd) {
		mContext = ctx;
		filesDir = fd;
		open();
	}

	/**
	 * Creates the instance on the first call using that context's files directory; contexts passed
	 * on later calls are ignored.
	 */
	public static synchronized DB getInstance(Context ctx) {
		if (_instance == null)
			_instance = new DB(ctx, ctx.getFilesDir().getAbsolutePath());

		return _instance;
	}

	public void open() {
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();
		configuration.common().objectClass(Dress.class).cascadeOnUpdate(true);
		configuration.common().objectClass(Dress.class).cascadeOnDelete(true);
		configuration.common().objectClass(Dress.class).cascadeOnActivate(true);

		// The constructor calls this, so each query method relies on db having been opened here.
		db = Db4oEmbedded.openFile(configuration, filesDir + "/" + DB4OFILENAME);
	}

	public void close() {
		db.close();
	}

	/**
	 * All glossary categories, sorted by name.
	 */
	public List<GlossaryCategory> fetchGlossaryCategories() {
		ObjectSet<GlossaryCategory> result = db.queryByExample(GlossaryCategory.class);
		List<GlossaryCategory> resultList = new ArrayList<GlossaryCategory>();
		while (result.hasNext()) {
			resultList.add(result.next());
		}

		Collections.sort(resultList, new Comparator<GlossaryCategory>() {
			public int compare(GlossaryCategory d1, GlossaryCategory d2) {
				return d1.name.compareTo(d2.name) > 0 ? 1 : -1;
			}
		});

		return resultList;
	}

	public GlossaryCategory fetchGlossaryCategoryByName(String name) {
		List<GlossaryCategory> cats = db.query(new PGlossaryCategoryByName(name));

		// Returns the first object matching the name, or null when nothing matches.
		return (cats != null && cats.size() > 0) ? cats.get(0) : null;
	}

	/**
	 * All glossary entries, sorted by term.
	 */
	public List<GlossaryEntry> fetchEntriesAlphabetically() {
		ObjectSet<GlossaryEntry> result = db.queryByExample(GlossaryEntry.class);
		List<GlossaryEntry> resultList = new ArrayList<GlossaryEntry>();
		while (result.hasNext()) {
			resultList.add(result.next());
		}

		Collections.sort(resultList, new Comparator<GlossaryEntry>() {
			public int compare(GlossaryEntry d1, GlossaryEntry d2) {
				return d1.term.compareTo(d2.term);
			}
		});

		return resultList;
	}

	public GlossaryEntry fetchGlossaryEntryByTerm(String term) {
		List<GlossaryEntry> ge = db.query(new PGlossaryEntryByTerm(term));

		return (ge != null && ge.size() > 0) ? ge.get(0) : null;
	}

	public List<Dress> fetchDresses() {
		ObjectSet<Dress> result = db.queryByExample(Dress.class);
		List<Dress> resultList = new ArrayList<Dress>();
		while (result.hasNext()) {
			resultList.add(result.next());
		}

		Collections.sort(resultList, new Comparator<Dress>() {
			public int compare(Dress d1, Dress d2) {
				// Orders dresses by ascending sequence, the same order in which saveDress
				// renumbers them.
				return d1.sequence > d2.sequence ? 1 : -1;
			}
		});

		return resultList;
	}

	public long saveDress(Dress d) {
		int sequence = 1;
		// A negative sequence marks an unsaved dress: it takes position 1 and the stored dresses
		// follow in their current order, e.g. stored sequences 1, 5, 7 become 2, 3, 4. All of
		// these changes land in one commit.
		if (d.sequence < 0) {
			// a new dress goes first; every other dress moves down one place
			List<Dress> allDresses = fetchDresses();
			d.sequence = sequence;
			for (Dress dr : allDresses) {
				dr.sequence = ++sequence;
				db.store(dr);
			}
		}

		db.store(d);
		db.commit();

		// Returns db4o's internal object ID for the stored dress.
		return db.ext().getID(d);
	}

	public long saveGlossaryCategory(GlossaryCategory gc) {
		db.store(gc);
		db.commit();

		return db.ext().getID(gc);
	}

	public long saveGlossaryEntry(GlossaryEntry ge) {
		db.store(ge);
		db.commit();

		return db.ext().getID(ge);
	}

	public void removeDress(Dress d) {
		// remove the photo files first, then the dress itself
		if (d.photos != null) {
			for (DressPhoto dp : d.photos) {
				// Photo files sit directly in the context's files directory under the photo's
				// filename.
				File f = new File(mContext.getFilesDir() + "/" + dp.filename);
				if (f.exists())
					f.delete();
			}
		}
		// The cascade-on-delete set in open also deletes the objects the dress references.
		db.delete(d);
		db.commit();
	}

	public void deleteDressPhoto(DressPhoto photo, Dress d) {
		boolean foundDefault = false, savedDefault = false;
		int sequence = 1;

		// With no photo list nothing happens at all, not even deletion of the file.
		if (d.photos != null) {
			// check for a default photo in the remaining items
			for (DressPhoto p : d.photos) {
				// Photos are compared by filename, not by object identity.
				if (!p.filename.equals(photo.filename) && p.isDefault)
					foundDefault = true;
			}

			// set a replacement default photo if necessary, and also
			// update the sequence for everything remaining
			for (DressPhoto p : d.photos) {
				if (!p.filename.equals(photo.filename)) {
					// If the photo being deleted was the only default, the first remaining photo
					// becomes the default; the remaining photos are renumbered from 1. E.g.
					// deleting default A from A, B, C makes B the default with sequence 1 and
					// gives C sequence 2.
					if (!savedDefault && !foundDefault) {
						p.isDefault = true;
						savedDefault = true;
					}

					p.sequence = sequence++;
				}
			}

			// okay, we've taken care of setting a default and updating the
			// dress properly without the deleted item.  we need to remove the
			// file next.
			File f = new File(mContext.getFilesDir() + "/" + photo.filename);
			if (f.exists())
				f.delete();

			// and finally, remove the photo from the dress
			d.photos.remove(photo);

			// flush this back to the database.
			saveDress(d);
		}
	}

	public void removeGlossaryEntry(GlossaryEntry ge) {
		db.delete(ge);
		db.commit();
	}

	public void removeGlossaryCategory(GlossaryCategory cat) {
		db.delete(cat);
		db.commit();
	}

	private class PGlossaryCategoryByName extends Predicate<GlossaryCategory> {
		private static final long serialVersionUID = 1L;
		private String mName;

		public PGlossaryCategoryByName(String name) {
			mName = name;
		}

		public boolean match(GlossaryCategory cat) {
			// Exact, case-sensitive name match; fetchGlossaryCategoryByName keeps only the first
			// hit.
			return cat.name.equals(mName);
		}
	}

	private class PGlossaryEntryByTerm extends Predicate<GlossaryEntry> {
		private static final long serialVersionUID = 1L;
		private String mTerm;

		public PGlossaryEntryByTerm(String term) {
			mTerm = term;
		}

		public boolean match(GlossaryEntry ge) {
			return ge.term.equals(mTerm);
		}
	}
}
