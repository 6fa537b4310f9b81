package com.callarix.iBridalGown.education;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callarix.iBridalGown.glossary.GlossaryCategory;
import com.callarix.iBridalGown.glossary.GlossaryEntry;

import java.util.ArrayList;

/**
 * ActivityGroup that hosts the Gowns 101 screens as a stack of decor views, the topic list at the
 * bottom. The category and term being shown are kept here for the child activities.
 */
public class EducationRoot extends ActivityGroup {
	private ArrayList<View> history;

	/**
	 * Set in onCreate to the live instance. Child activities reach the group through this field.
	 */
	public static EducationRoot group = null;

	public GlossaryCategory glossaryCategory;
	public GlossaryEntry glossaryTerm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.history = new ArrayList<View>();
		group = this;

		View v = getLocalActivityManager().startActivity("EducationTopList",
				new Intent(this, EducationTopList.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

		this.pushView(v);
	}

	public void pushView(View v) {
		history.add(v);
		setContentView(v);
	}

	/**
	 * Pops one view. When only the root is left, the group finishes instead.
	 */
	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		}
		else {
			finish();
		}
	}
}
