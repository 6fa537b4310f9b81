/*
 * Seeds and serves the app's bridal-gown glossary. A lazily created shared instance compares a
 * version string in a private preferences file with the version this code seeds; when they differ,
 * it wipes the glossary through DB and rebuilds six categories of HTML text. Seeding runs
 * wipeExistingData, saves an entry-less opening category, then runs the five topic loaders; each
 * loader fills a GlossaryCategory's entries list, saves every entry and then the category. Only
 * after all saves is the version written, so an interrupted run is repeated on the next first
 * access in a new process. Read methods pass straight to DB, and the alphabetical helpers sort a
 * category's own entries list in place.
 */
package com.callarix.iBridalGown.glossary;

import android.content.Context;
import android.content.SharedPreferences;

import com.callarix.iBridalGown.db.DB;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only a Context. All glossary state lives in the DB tables and the preferences file, so
 * separate instances of this class see the same data.
 */
public class GlossaryData {
	/**
	 * Preference key under which the version of the last completed seeding is stored.
	 */
	private static final String LOADED_GLOSSARY_VERSION_KEY = "loadedGlossaryVersionKey";
	/**
	 * Version this code seeds. Stored data under any other value makes hasCurrentGlossaryData
	 * false, so the next first getInstance wipes and reseeds; for example, a stored "1" compared
	 * against a new "2" triggers a full rebuild.
	 */
	private static final String CURRENT_GLOSSARY_VERSION = "1";
	/**
	 * Created by the first getInstance call and kept for the life of the process; it is read and
	 * written only under the class lock that getInstance holds.
	 */
	private static GlossaryData _instance;
	
	/**
	 * Used to open the preferences file and to obtain the DB singleton. For the shared instance
	 * this is the Context passed on the very first getInstance call.
	 */
	private Context mCtx;
	
	/**
	 * Synchronized so that two threads arriving first cannot each build an instance and seed
	 * twice. Seeding runs while the lock is held, so a concurrent caller waits until the data are
	 * in place. Later calls return the existing instance and ignore ctx.
	 */
	public static synchronized GlossaryData getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new GlossaryData(ctx);
			// The version check runs only once per process, when the instance is created; later
			// calls never re-check it.
			if (_instance.hasCurrentGlossaryData() == false) {
				// Runs synchronously on the calling thread, so the first caller pays for the full
				// wipe and reload before it gets the instance back.
				_instance.initGlossaryDataNow();
			}
		}
		return _instance;
	}
	
	/**
	 * Public, so callers may build instances outside getInstance. Such an instance neither checks
	 * nor seeds the data by itself.
	 */
	public GlossaryData(Context ctx) {
		this.mCtx = ctx;
	}
	
	/**
	 * Compares the stored version with CURRENT_GLOSSARY_VERSION. A missing key reads as "0", which
	 * does not equal "1", so a fresh install returns false; once initGlossaryDataNow has committed
	 * "1", this returns true.
	 */
	public boolean hasCurrentGlossaryData() {
		// The same preferences file name is used when the version is written in
		// initGlossaryDataNow. The two names must stay in step, or the check never sees the
		// written value and seeding repeats on every process start.
		SharedPreferences prefs = mCtx.getSharedPreferences("iBridalGownPrefs", Context.MODE_PRIVATE);
		return (prefs.getString(LOADED_GLOSSARY_VERSION_KEY, "0").equals(CURRENT_GLOSSARY_VERSION));
	}
	
	/**
	 * Returns whatever the DB layer returns. wipeExistingData relies on the categories it yields
	 * carrying their entries lists.
	 */
	public List<GlossaryCategory> fetchCategories() {
		DB db = DB.getInstance(mCtx);
		return db.fetchGlossaryCategories();
	}
	
	/**
	 * Looks a category up by the name a loader gave it, for example "Fabrics" or "Gown Basics".
	 */
	public GlossaryCategory fetchCategoryByName(String name) {
		DB db = DB.getInstance(mCtx);
		return db.fetchGlossaryCategoryByName(name);
	}	
	
	/**
	 * Sorts the category's own entries list in place and returns that same list, so the category
	 * object is reordered too. Order comes from String.compareTo on term, which compares UTF-16
	 * code units, so upper-case letters sort before lower-case ones. Example: Necklines are added
	 * Portrait then Bateau; comparing "Portrait (Off the Shoulder)" with "Bateau (Boat Neck)"
	 * gives 'P' (80) minus 'B' (66) = 14, above zero, so the comparator returns 1 and Bateau comes
	 * first.
	 */
	public List<GlossaryEntry> getEntriesAlphabetically(GlossaryCategory category) {
		// A null category throws NullPointerException here. This is what
		// getEntriesAlphabeticallyByCategoryName hits when its lookup yields null for an unknown
		// name.
		List<GlossaryEntry> entries = category.entries;
		Collections.sort(entries, new Comparator<GlossaryEntry>() {
			public int compare(GlossaryEntry d1, GlossaryEntry d2) {
				// Maps any positive compareTo result to 1 and every other result to -1, so this
				// comparator returns only those two values.
				return d1.term.compareTo(d2.term) > 0 ? 1 : -1;
			}
			
		});
		// The returned list is the category's field itself, so any change a caller makes to it
		// shows up in the category.
		return entries;
	}
	
	/**
	 * Combines the name lookup with the in-place sort, so calling this also reorders the entries
	 * of the category object the DB returned.
	 */
	public List<GlossaryEntry> getEntriesAlphabeticallyByCategoryName(String categoryName) {
		GlossaryCategory cat = fetchCategoryByName(categoryName);
		return getEntriesAlphabetically(cat);
	}
	
	/**
	 * Passes the term to the DB layer with no trimming or case change. The saved terms include
	 * parenthesised forms such as "Bateau (Boat Neck)" and four fabric terms that end in a space,
	 * such as "Satin ".
	 */
	public GlossaryEntry fetchEntryByTerm(String term) {
		DB db = DB.getInstance(mCtx);
		return db.fetchGlossaryEntryByTerm(term);
	}
	
	/**
	 * Clears the glossary by walking the categories the DB returns, removing each category's
	 * entries first and then the category itself. Entries that are not reachable through a
	 * returned category's entries list are not removed by this pass.
	 */
	public void wipeExistingData() {
		DB db = DB.getInstance(mCtx);

		// remove all previous categories and entries
		List<GlossaryCategory> cats = fetchCategories();
		// A null list from the DB means there is nothing to remove, and the method returns without
		// touching the tables.
		if (cats != null) {
			for (GlossaryCategory cat : cats) {

				// remove entries within category
				if (cat.entries != null) {
					// A null entries list skips straight to removing the category itself.
					for (GlossaryEntry entry : cat.entries) {
						db.removeGlossaryEntry(entry);
					}
				}
				
				// remove category
				db.removeGlossaryCategory(cat);
			}
		}
	}
	
	/**
	 * run() is called directly rather than on a new thread, so the seeding happens on the caller's
	 * thread before this method returns, just as with initGlossaryDataNow.
	 */
	public void initGlossaryData() {
		new InitGlossaryDataTask().run();
	}
	
	/**
	 * Rebuilds the whole glossary: it wipes the tables, saves Gown Basics, loads Silhouettes,
	 * Necklines, Trains, Fabrics and Colors in that order, and then records the version. Because
	 * the version is written last, an exception in any step leaves hasCurrentGlossaryData false,
	 * and the next first getInstance wipes and starts again.
	 */
	public void initGlossaryDataNow() {
		// This DB handle is handed to every loader, while wipeExistingData and fetchCategories
		// obtain their own from DB.getInstance.
		DB db = DB.getInstance(mCtx);
		
		// Runs before any save, so a reseed after a version change or an interrupted run starts
		// from cleared tables rather than adding to rows left by the earlier run.
		wipeExistingData();
		
		// General Overview Category
		GlossaryCategory gownBasics = new GlossaryCategory();
		// This is the name a caller passes to fetchCategoryByName to read this category back.
		gownBasics.name = "Gown Basics";
		// The overview is HTML with paragraphs and an inline-styled mail link. This category is
		// given no entries, only this text.
		gownBasics.overview = "<p>As you might have noticed, wedding dress shopping has its own language and it's really hard to decipher. You're standing at your first appointment in a whirlwind of gowns, and you suddenly realize you have no idea what you have gotten yourself into! I would see it in the store all the time, it's a very surreal moment for the bride... and that's when it's time to just sit down and take a deep breath.</p><p>Hopefully, I can help you decipher some of the crazy things we do in bridal-land, and avoid the stress that shopping inevitably brings.</p><p>The main components of the bridal gown are silhouette, neckline, fabric, and train. For example, a halter open back, charmeuse sheath with a sweep train will create a dramatically  sexy look, or a soft sweetheart organza ballgown with a chapel will create a playful and romantic look. How about a portrait duchesse silk trumpet gown will create a vintage old Hollywood look. There is no right or wrong combination ( well almost none), it's just about what your style is!</p><p>Enjoy shopping, and if you have any comments or questions please <a href='mailto:info@example.com' style='color:#ffffff'>email me at info@example.com</a>, I would love to hear from you!</p>";
		// Saved with its entries list left as constructed, so it is the one category stored
		// without glossary terms.
		db.saveGlossaryCategory(gownBasics);
		
		// Load Silhouettes Glossary Data ---------------------------------------------------------------------------------
		loadSilhouettes(db);
		
		// Load Necklines Glossary Data ---------------------------------------------------------------------------------
		loadNecklines(db);
				
		// Load Trains Glossary Data ---------------------------------------------------------------------------------
		loadTrains(db);
		
		// Load Fabrics Glossary Data ---------------------------------------------------------------------------------
		loadFabrics(db);
		
		// Load Colors Glossary Data ---------------------------------------------------------------------------------	
		loadColors(db);		
	
		// save current version
		SharedPreferences prefs = mCtx.getSharedPreferences("iBridalGownPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	
		// Written only after every loader has returned. The value "1" is what
		// hasCurrentGlossaryData compares against.
		editor.putString(LOADED_GLOSSARY_VERSION_KEY, CURRENT_GLOSSARY_VERSION);
		// commit writes to storage before returning, so the version is persisted by the time
		// getInstance hands out the new instance.
		editor.commit();
	}


  /**
   * Builds the Silhouettes category with an empty overview and six entries, then saves every entry
   * and finally the category.
   */
  private void loadSilhouettes(DB db) {

        if (1 == 1) {

           // entries.add is called on a freshly constructed category, so a new GlossaryCategory
           // must already hold a list; the save loop at the end of each loader reads that same
           // list.
           GlossaryCategory category = new GlossaryCategory();
			category.name = "Silhouettes";
			// The overview is left empty here, whereas every other topic category carries HTML
			// text.
			category.overview = "";

            // Each entry is built inside its own block, which is what lets every block declare a
            // fresh local named ge.
            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                // term serves as the display name, the key for fetchEntryByTerm and the sort key
                // for getEntriesAlphabetically. definition holds HTML paragraphs ending in bold
                // recommended and not-recommended lines.
                ge.term = "A-Line";
                ge.definition = "<p>The A-line refers to how the shape of the dress resembles the outline of an uppercase A. The dress follows an unbroken line from the chest to the hem, is fitted around the bodice and flows out to the bottom.</p><p>Recommended for petite figures because it can make a shorter bride appear taller and for full figured brides hoping to de-emphasize their hips. Not recommended for brides with thick waist as the hourglass shape will accentuate your waist.</p><p>This classic and simple shape is the only silhouette that is suitable for almost any type of venue.</p><p><b><em>Recommended for:</em></b> petite, full-figured, short waist<br/><b><em>Not recommended for:</em></b> thick waist, hourglass</p>";
                // Entries are added in the order written here; getEntriesAlphabetically reorders
                // them by term when asked. For Silhouettes that written order is already
                // alphabetical.
                category.entries.add(ge);

            }
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Ball Gown";
                ge.definition = "<p>The ball gown is the most traditional and formal of all shapes and is best suited for the bride who wants the fairy tale Cinderella look. The ball gown is characterized by a fitted bodice and a waistline that leads to a full skirt. This dress is a great choice for medium to taller brides and for those that wish to hide their hips.   Petite brides (vertically challenged) should think twice before choosing this style, because the full skirt can overwhelm and take away from the appearance of the bride.</p><p><b><em>Recommended for:</em></b> Thin figure, Full Figure, Med  and Tall Heights, pear shaped figure<br/><b><em>Not recommended for:</em></b> petite figure  </p>";
                category.entries.add(ge);



			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Empire";
                ge.definition = "<p>An empire dress is defined by the raised waistline that sits just below the chest, then the rest of the dress flows down to the hem. Like the A-line, the empire style is versatile and can accommodate a wide range of formality. </p><p>The empire style is best suited for brides with small chests and slim figures.</p><p>The shape can give the impression of increased height and also de-emphasize a thicker waist.</p><p><b><em>Recommended for:</em></b> Petite, thick waist<br/><b><em>Not recommended for:</em></b> hourglass, curvy figures, full figure, pear shaped figure</p>";
                category.entries.add(ge);

			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Mermaid";
                ge.definition = "<p>The mermaid silhouette contours to the body from the chest to the knee, then flares out to the hem. This fit and flare style creates a very sexy look that highlights the curves of a woman's body, and  has a distinctive diagonal cut on the skirt.</p><p>For a bride wanting to accentuate her curvaceous figure, this dress is ideal.  Motion is very constricted in this style of dress, so If you plan on dancing the night away, do your self a favor and try a few dance moves before handing over the $$.  Then try a trumpet.</p><p><b><em>Recommended for:</em></b> hourglass figure<br><b><em>Not recommended for:</b> full figure</p>";
                category.entries.add(ge);

			}

            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Sheath";
                ge.definition = "This incrediblely sexy dress, is very form fitting and closely follows the contours of the body.<br></p><b><em>Recommended for:</em></b> tall, thin figure, petite figure<br><b><em>Not recommended for: </em></b> pear shaped figure, full figure</p>";
                category.entries.add(ge);
            }


			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Trumpet";
                ge.definition = "<p>A trumpet dress has a straight-lined skirt that flares toward the hem, like the mouth of a trumpet.  This fit and flare style hugs the bodice all the way to the midhip and then widens gradually to the bottom. It's a variation of the mermaid, but differs with a flair just below the hip (mermaid flairs below the knee). This softens the silhouette and makes it easier to move.</p><p>A trumpet can also have a more elaborate skirt than a mermaid and still highlight the curves of a woman's body, but in a more forgiving way than the mermaid.</p><p><b><em>Recommended for:</em></b> hourglass figure<br><b><em>Not recommended for:</em></b> full figure</p>";
                category.entries.add(ge);

			}
	
			// save all
			for (GlossaryEntry ge : category.entries) db.saveGlossaryEntry(ge);
			// The category is saved after its entries, and every loader uses this same order.
			db.saveGlossaryCategory(category);
		}
  }


  /**
   * Builds the Necklines category from an HTML overview and twelve entries. Several entries repeat
   * shared text and differ only in an indented sub-style block.
   */
  private void loadNecklines(DB db) {

        if (1 == 1) {

			GlossaryCategory category = new GlossaryCategory();
			category.name = "Necklines";
			// Unlike the other topic overviews, this one opens with a bold heading outside any
			// paragraph tag.
			category.overview = "<strong>Bridal Gown Necklines</strong><p>In the shop, I always found necklines to be a hard decision for the brides.  Understandably, it's part of every picture.  Choose the wrong neckline and your entire look is off, find the right neckline and everything will fall into place perfectly.</p><p>Before gown shopping, take a minute to look at pictures of your self and notice which necklines you tend to wear and what you look best in. keep in mind if there is a special necklace you want to wear make sure it will work with your neckline.  Also, when critiquing a neckline, the right bra makes all the difference!</p>";
	
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                // Sub-styles are told apart by the text in parentheses. This keeps each term
                // distinct even where the definitions share most of their text.
                ge.term = "Portrait (Off the Shoulder)";
                ge.definition = "<p><strong>Portrait</strong> (Off-the-Shoulder)</p><p>The portrait neckline sits just below the shoulders to showcase the collar bone. It is incredibly flattering for medium and full-chested women, but will look good on almost all figures.  The portrait brings the focus up, taking the attention off the bottom, and making it a great choice for pear shaped figures.  If you have broad shoulders or very full arms you should steer clear of this style. </p><p><b><em>Recommended for:</em></b> Full-chested and pear-shaped <br/><b><em>Not recommended for: </em></b> Broad shoulders, fuller arms</p>";
                category.entries.add(ge);
			}
            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Bateau (Boat Neck)";
                ge.definition = "<p><strong>Bateau </strong>(boat neck)</p><p>This shape gently follows the curve of the collarbone, almost to the tip of the shoulders.  Great for small chests, and bad for larger chests.</p><p><b><em>Recommended for:</em></b> Small chests<br><b><em>Not recommended for:</em></b> Large chests</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Halter";
                ge.definition = "<p><strong>Halter/High Neck</strong></p><p>The halter neckline either has straps that wrap around the back of your neck, or a high neck with deep armholes. This creates a beautiful open back and a sensual look. </p><p>Halter necklines look best on broad shoulders, especially swimmers  with developed back muscles and taller women.  Brides with narrow shoulders should steer clear of this neckline.</p><p><b><em>Recommended for:</em></b> Broad shoulders<br><b><em>Not recommended for:</em></b> Narrow shoulders</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Scoop";
                ge.definition = "<p><strong>Scoop</strong></p><p>The scoop, is a versatile neckline that is flattering on everyone  The U-shaped is often low cut and follows to the back of the dress.</p><p><b><em>Recommended for:</em></b> just about anyone</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "V-Neck";
                ge.definition = "<p><strong>V-neck</strong></p><p>A V shape dips down in the front and often the V follows to the back of the dress.</p><p>The V shape is good for med size chests, but large or small chest sizes should avoid this neckline.</p><p><b><em>Recommended for:</em></b> B or C cups<br><b><em>Not recommended for:</em></b> Anyone bigger or smaller</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Strapless (Slight Curve)";
                // The three Strapless entries repeat the same opening paragraphs and differ in the
                // indented block, so a wording change to the shared part has to be made in each of
                // them; the three Spaghetti Straps entries follow the same pattern.
                ge.definition = "<p><strong>Strapless:</strong></p><p>The strapless neckline is a popular choice with lots brides due to its classic and sophisticated look. As the name implies, this neckline doesn't have any straps, and has three subcategories.<p><div style='margin-left: 10px;'><p><strong>Slight Curve:</strong> </p><p>The neckline either slightly curves up or down adding a little bit more interest and focus on the neck area. If you have a special necklace you want to show-off, then this is the neckline for you!</p></div><p><b><em>Recommended for:</em></b> larger chested, and girls with fun necklaces<br><b><em>Not recommended for:</em></b> narrow shoulder, small chested</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Strapless (Straight Across)";
                ge.definition = "<p><strong>Strapless:</strong></p><p>The strapless neckline is a popular choice with lots of brides due to its classic and sophisticated look. As the name implies, this neckline doesn't have any straps, and has three subcategories.</p><div style='margin-left: 10px;'><p><strong>Straight Across:</strong> </p><p>This neckline makes a straight line from one side to the other.</p></div><p><b><em>Recommended for:</em></b> smaller-chested and small shouldered<br><b><em>Not recommended for:</em></b> large-chested, broad shoulder</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Strapless (Sweetheart)";
                ge.definition = "<p><strong>Strapless:</strong></p><p>The strapless neckline is a popular choice with lots of brides due to its classic and sophisticated look. As the name implies, this neckline doesn't have any straps, and has three subcategories.</p><div style='margin-left: 10px;'><p><strong>Sweetheart:</strong></p><p>The sweetheart neckline -- which is actually shaped like the top half of a heart -- is a wonderful option for fuller-chested women because it really accentuates and shapes the chest beautifully.  Smaller chests can't fill the top of the heart  and should avoid this neckline.</p></div><p><b><em>Recommended for:</em></b> larger chests<br><b><em>Not recommended for:</em></b> smaller chests</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Spaghetti Straps (Slight Curve)";
                ge.definition = "<p><strong>Spaghetti straps:</strong></p><p>Most brides believe adding spaghetti straps will stop the gown from falling down. In the store, we hear all the time, \"I\u2019d love a strapless dress, but I don't want to be pulling my dress up all night like my friend did at her wedding, so I want to add straps.\" It's a complete myth that this would work!</p><p>Straps are purely decorative, not functional. If we use the straps to hold up the dress then they would cut into your arm leaving a mark. If a strapless gown is fitted properly, it is fitted from the waist to hold the dress up, not the chest. As woman our chests are so transient that we can't fit the dress from there, that is why you see girls pulling at the top. First fit the waist, then the chest.</p><p>Then why add straps?  It softens a strapless look, and adds a bit of a  flirtatious flair.</p><p>If you have very broad or bony shoulder adding straps will help balance out these features.</p> <div style='margin-left: 10px;'><p><strong>Slight Curve:</strong></p><p>The neckline either slightly curves up or down adding a little bit more interest and focus on the neck area.</p></div><p><b><em>Recommended for:</em></b> larger chested, broad shoulders, bony shoulders<br><b><em>Not recommended for:</em></b> narrow shoulder, small chested<br></p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Spaghetti Straps (Straight Across)";
                // Uses "Good for" and "Bad for" labels where most entries use "Recommended for"
                // and "Not recommended for". The labels are plain text inside the HTML, so nothing
                // else depends on them.
                ge.definition = "<p><strong>Spaghetti straps:</strong></p><p>Most brides believe adding spaghetti straps will stop the gown from falling down. In the store, we hear all the time, \"I love strapless dresses but I don't want to be pulling my dress up all night like my friend did at her wedding, so I want to add straps.\" It's a complete myth that this would work!</p><p>Straps are purely decorative, not functional. If we use the straps to hold up the dress then they would cut into your arm leaving a mark. If a strapless gown is fitted properly, it is fitted from the waist to hold the dress up, not the chest. As woman our chests are so transient that we can't fit the dress from there, that is why you see girls pulling at the top. First fit the waist, then the chest.</p><p>Then why add straps?  It softens a strapless look, and adds a bit of a  flirtatious flair.</p><p>If you have very broad or bony shoulder adding straps will help balance out these features.</p><div style='margin-left: 10px;'><p><strong>Straight Across:</strong></p><p>This neckline makes a straight line from one side to the other.</p></div><p><b><em>Good for:</em></b> smaller-chested, small shoulders, broad shoulders, and boney shoulders<br><b><em>Bad for:</em></b> large-chested,</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Spaghetti Straps (Sweetheart)";
                ge.definition = "<p><strong>Spaghetti straps:</strong></p><p>Most brides believe adding spaghetti straps will stop the gown from falling down. In the store, we hear all the time, \"I love strapless dresses but I don't want to be pulling my dress up all night like my friend did at her wedding, so I want to add straps.\" It's a complete myth that this would work!</p><p>Straps are purely decorative, not functional. If we use the straps to hold up the dress then they would cut into your arm leaving a mark. If a strapless gown is fitted properly, it is fitted from the waist to hold the dress up, not the chest. As woman our chests are so transient that we can't fit the dress from there, that is why you see girls pulling at the top. First fit the waist, then the chest.</p><p>Then why add straps?  It softens a strapless look, and adds a bit of a  flirtatious flair.</p><p>If you have very broad or bony shoulder adding straps will help balance out these features.</p><div style='margin-left: 10px;'><p><strong>Sweetheart:</strong></p><p>The sweetheart neckline -- which is actually shaped like the top half of a heart -- is a wonderful option for fuller-chested women because it really accentuates and shapes the chest beautifully.  Smaller chests can't fill the top of the heart  and should avoid this neckline.</p></div<p><b><em>Recommended for:</em></b> large chested<br><b><em>Not recommended for:</em></b> small chested</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Square";
                ge.definition = "<strong>Square</strong><br/><p>The square neckline has a straight horizontal bodice that meets with straps in a 90 degree angle. The crisp clean lines of the square neck will create an elegant look on any dress style and works well with most figures. Great for anyone who wants to wear a normal bra or is very curvy.</p><p><b><em>Good for:</em></b> large chested, and curvy<br><b><em>Bad for:</em></b> small chested";
                category.entries.add(ge);
			}

            // save all
			for (GlossaryEntry ge : category.entries) db.saveGlossaryEntry(ge);
			db.saveGlossaryCategory(category);
		}
  }


  /**
   * Builds the Trains category with an HTML overview and four entries, saved the same way as in
   * the other loaders.
   */
  private void loadTrains(DB db) {

        if (1 == 1) {

			GlossaryCategory category = new GlossaryCategory();
			category.name = "Trains";
			category.overview = "<p><strong>Bridal Gown Trains</strong></p><p>A train can completely transform your look when bustle it after ceremony on your way to reception. The train is the elongated back portion of the gown that lies on the floor and trails behind the bride.</p><p>After ceremony, most brides bustle the train so it's no longer lying on the floor behind them. The bustle is an opportunity for the bride to make another fabulous fashion statement. The longer the train the more intricate, and elaborate the bustle needs to be. Most of your celebration will be with your gown bustled  so make sure that not only do you love it, but it's secure and comfortable to move in.</p>";
	
            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                // Terms are added as Chapel, Cathedral, Court, Sweep train. Sorted by term they
                // become Cathedral, Chapel, Court, Sweep train, because "Ca" precedes "Ch" ('a' is
                // 97, 'h' is 104) and 'h' precedes 'o'.
                ge.term = "Chapel";
                ge.definition = "<p><strong>Chapel Length Train</strong></p><p><p>This is currently the most common train because it has the elegance of a full train, without being overly cumbersome.  The chapel train is 4 feet from the waistline, perfect for a semi-formal wedding gown and appropriate for a formal wedding gown as well.</p></p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Cathedral";
                ge.definition = "<p><strong>Cathedral Length Train</strong></p><p><p>This is the perfect train for a formal affair or for that fairy tale look. A cathedral train is long, 7 1/2 feet from the waistline and creates the most stunning bustles that are a work of art on their own.</p></p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Court";
                ge.definition = "<p><strong>Court Length Train</strong></p><p>This train is slightly longer than the sweep, extending approximately 3 feet behind the waist.  It creates a simple bustle that only needs    1-3  ties.  This train is suitable for informal weddings.</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Sweep train";
                ge.definition = "<p><strong>Sweep Length Train</strong></p><p>This is the shortest of the trains and is also called a brush train because it just brushes the floor. The back hem is only a few inches lower than the front hem, making it extremely difficult to bustle. It is perfect for an elegant informal or semi-formal wedding gown.  Since This train can not be bustled, make sure you are comfortable with having a small train your entire wedding day.</p>";
                category.entries.add(ge);
			}
			
			// save all
			for (GlossaryEntry ge : category.entries) db.saveGlossaryEntry(ge);
			db.saveGlossaryCategory(category);
		}
  }

  /**
   * Builds the Fabrics category from an HTML overview and twelve entries.
   */
  private void loadFabrics(DB db) {

        if (1 == 1) {
			GlossaryCategory category = new GlossaryCategory();
			category.name = "Fabrics";
			category.overview = "<p><strong>Bridal Gown Fabrics</strong></p><p>I would hear all the time in my bridal salon, \"I want a satin dress. That's silk, right?\" WRONG!  Satin describes the weave of the fiber and doesn't tell you anything about the fiber itself. The fiber can be polyester or silk. In fact, satin, organza, and all of the terms below refer to fabrics that can be silk or polyester. When it's silk, you'll hear us say it's a silk satin or a silk organza. When it's polyester, they tend to leave out that part and just say it's satin, or organza.</p>";

            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Charmeuse";
                ge.definition = "<p><strong>Charmeuse</strong></p><p>This is a very sexy and revealing fabric, if it's too simple of a design the dress starts to look more like a night gown than a wedding gown. </p>If you have rock solid abs and need minimal undergarments, this fabric is for you! So, what's your secret?</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Chiffon";
                ge.definition = "<p><strong>Chiffon</strong></p><p>This romantic fabric is both delicate and sheer. It looks great in baby doll style dresses, and also adds a wonderful dimension to ruching style bodice. This fabric looks similar to organza but it's heavier, has more movement but pulls much easier.  The polyester version of chiffon is stiffer than its natural silk counterpart and can be helpful in more structured dresses.</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Duchess Satin";
                ge.definition = "<p><strong>Duchess Satin</strong></p><p>This is the yummy \"feels like butter fabric\".  It's a blend of both silk and synthetic fibers ( either rayon or polyester) that results in a shiny, lustrous fabric.  Commonly used in ballgowns, be careful with this fabric because it wrinkles easily!</p></p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Dupioni";
                ge.definition = "<p><strong>Dupioni</strong></p><p>This is a very rustic raw fabric with a great organic feel to it. Dupioni is similar to a shantung, but is thicker, has more slubs and a slight sheen. </p>If you're getting married outdoors in a rustic setting, this is great fabric.  If it's a colder month, chose the dupioni over the shantung.</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Lace";
                ge.definition = "<p><strong>Lace</strong></p><p>No other fabric combines history, craftsmanship, and romance as well as lace. The intricate web of patterns is both flirtatious and demure making a stunning combination in a wedding dress.</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Shantung";
                ge.definition = "<p><strong>Shantung</strong></p><p>Shantung: Like dupioni this raw fabric is know for its slubbed texture but lighter than it's dupioni counter part.  This fabric is great for outdoor rustic settings, especially in warmer weather months.  </p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
				GlossaryEntry ge = new GlossaryEntry();
                // This term and the three after it end in a space that is part of the stored
                // string. Both the sort and any lookup by term see the string with that space
                // included.
                ge.term = "Organza ";
                ge.definition = "<p><strong>Organza </strong></p><p>A romantic sheer fabric similar to chiffon but has a stiffer texture and can be used on more structured type of dresses.  Organza is often used to create sheer sleeves, jackets, or wraps.</p><p>Organza is a great outdoor fabric especially for weddings in a warmer months.</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Taffeta ";
                ge.definition = "<p><strong>Taffeta </strong></p><p>A wonderful crisp and smooth fabric with a light shimmer to it.  Taffeta is versatile fabric that works with most dresses, and is a good alternative to a tradition satin because it's much lighter.  A full ball gown with a taffeta skirt will be considerably lighter, but watch out for poor quality.  If your ordering  this fabric ask for a large swatch to make sure it's a higher grade.</p>";
                category.entries.add(ge);
			}
			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Satin ";
                ge.definition = "<p><strong>Traditional Satin </strong></p><p>The most traditional and versatile bridal fabric ( and for good reason). Satin is a heavy, smooth fabric with a high sheen that creates a luxurious and elegant feel.</p>";
                category.entries.add(ge);
			}

            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Tulle ";
                ge.definition = "<p><strong>Tulle </strong></p><p>Netting made of silk, nylon, or rayon; used primarily for skirts and veils (think ballerina tutus).  Tulle wedding gowns create a really fun look to create a wonderful party atmosphere.</p>";
                category.entries.add(ge);
            }

			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                // Georgette and Mikado are added last but sort into place. The sorted order runs
                // Charmeuse, Chiffon, Duchess Satin, Dupioni, Georgette, Lace, Mikado, Organza,
                // and so on; Duchess precedes Dupioni because 'c' is below 'p'.
                ge.term = "Georgette";
                ge.definition = "<p><strong>Georgette </strong></p><p>A sheer, lightweight fabric often made of polyester or silk with a crepe surface.</p>";
                category.entries.add(ge);
			}

			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Mikado";
                ge.definition = "<p><strong>Mikado</strong></p><p>Mikado is a rigid, well-structured fabric that creates a beautiful sheen and a sophisticated look.  It's a great fabric for a winter wedding, or a more demure gown.</p>";
                category.entries.add(ge);
			}
			
			// save all
			for (GlossaryEntry ge : category.entries) db.saveGlossaryEntry(ge);
			db.saveGlossaryCategory(category);
		}
  }

  /**
   * Builds the Colors category with an HTML overview and four entries.
   */
  private void loadColors(DB db) {

        if (1 == 1) {
			GlossaryCategory category = new GlossaryCategory();
			category.name = "Colors";
			category.overview = "<strong>Bridal Gown Colors</strong><p>Overview</p><p>Most gowns can be ordered in a variety of colors.   Pick your gown, then order it in the color that looks best on you.  Try not to get to caught up in the color decision, and don't let it become as difficult as choosing a dress.  A good rule of thumb is the lighter your skin, the darker shade of white your dress should be.   The opposite is true too; darker your skin, the lighter your dress. The problem with picking the wrong color is that if it's too white you'll be completely washed out in your pictures.</p><p>If you're not sure what is the best color for you, take some pictures trying on the different colors (make sure your hair is done and you have your make up on).  Once you look at the pictures, your best color should be apparent.  Still unsure?  email me!</p><p>The most common colors are: Stark white, Silk white ( also known as diamond  or natural), Ivory ( eggshell) and Champagne.</p><p>What if the tag just says \"white\" ?  Find out what fiber it is made from.  If it's polyester or another synthetic fiber then white is referring to stark white, if it's silk then it's a silk white.</p>";

            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                // Entries are added as Stark White, Silk White, Ivory, Champagne. Sorted by term
                // they come out as Champagne, Ivory, Silk White, Stark White; "Silk" comes ahead
                // of "Stark" because 'i' (105) is below 't' (116).
                ge.term = "Stark White";
                ge.definition = "<p><strong>Stark</strong></p><p>This is as white as white can be.  It's a really hard color to wear, it works best on very dark skin brides.  A natural fiber can not achieve this kind of white unless you bleach the fabric.</p>";
                category.entries.add(ge);
			}

            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Silk White";
                ge.definition = "<p><strong>Silk White</strong></p><p>Also known as diamond or natural white and is the most common white worn.  It doesn't scream white, while still looking white.  If you have really fair skin, this isn't the best color for you (unless you plan on getting a nice base tan), if you medium color skin or a have good tan then is your color.</p>";
                category.entries.add(ge);
			}

			if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Ivory";
                ge.definition = "<strong><p>Ivory </strong></p><p>Also known as eggshell.   This is beautiful color that most brides look great in.  Ivory still maintains a white look but has warm undertones to create a nice balance.  This color looks great on most brides, especially if you have fair skin.</p>";
                category.entries.add(ge);
			}

            if (1 == 1) {
                GlossaryEntry ge = new GlossaryEntry();
                ge.term = "Champagne";
                ge.definition = "<p><strong>Champagne</strong></p><p>This stunning color is great for older brides and 2nd marriages.  The pink undertones create a beautiful vintage feel that also work great with Hollywood glam style wedding.</p>";
                category.entries.add(ge);
			}
	
			// save all
			for (GlossaryEntry ge : category.entries) db.saveGlossaryEntry(ge);
			db.saveGlossaryCategory(category);
		}
  }


	
	/**
	 * Wraps initGlossaryDataNow for code that expects a Runnable. As an inner class it calls the
	 * enclosing instance's method, so it seeds through that instance's Context.
	 */
	private class InitGlossaryDataTask implements Runnable {
		
		@Override
		public void run() {
			initGlossaryDataNow();
		}		
	}
}
