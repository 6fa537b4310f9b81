/*
 * Shows a single-choice list of dress attribute values, writes the picked value into an EditText
 * and the matching Dress field, and can open the glossary definition for the picked term. Subclass
 * constructors set mType, mCategoryName and sometimes mValues. show then loads the sorted terms of
 * the DB glossary category with that name, or falls back to the preset mValues when no category is
 * found. mSelectedIndex is shared by the list, Choose and Glossary listeners, and it persists
 * between calls to show.
 */
package com.callarix.iBridalGown.selectors;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.education.EducationTermActivity;
import com.callarix.iBridalGown.glossary.GlossaryCategory;
import com.callarix.iBridalGown.glossary.GlossaryEntry;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;
import com.callarix.iBridalGown.structs.Dress;

import java.util.Collections;
import java.util.Comparator;

public class CustomAlertDialog extends AlertDialog {
	/**
	 * Each constant selects which Dress field setDressValue writes.
	 */
	public enum Type { SILHOUETTES, NECKLINES, SLEEVES, TRAINS, FABRICS };
	
	protected Dress mDress;
	protected Type mType;
	protected String mTitle;
	protected String mCategoryName;
	protected EditText mEditText;
	protected CharSequence[] mValues;
	/**
	 * -1 means nothing is chosen, and both Choose and Glossary test for it. show never resets it,
	 * so a currentVal with no match keeps the previous index.
	 */
	protected int mSelectedIndex = -1;
	protected Context mContext;
	/**
	 * Controls whether show adds the Glossary button. It is true by default and cleared by
	 * SleevesPicker.
	 */
	protected boolean mIncludeInfo;
	
	public CustomAlertDialog(Context context, EditText et, Dress dress) {
		super(context);
		this.mContext = context;
		this.mEditText = et;
		this.mDress = dress;
		this.mIncludeInfo = true;
	}
	
	/**
	 * Reopens the list with the current choice pre-checked, so mSelectedIndex must already point
	 * into mValues, as it does after a successful Choose.
	 */
	public void showAgain() {
		this.show(this.mValues[this.mSelectedIndex].toString());
	}
	
	public void show(String currentVal) {
		GlossaryCategory gc = this.getGlossaryCategory();
		if (gc != null) {
			// Sorts terms in ascending order, so mValues and the item indices passed to the
			// listeners follow that order; for example, a term "A" lands before "B".
			Collections.sort(gc.entries, new Comparator<GlossaryEntry>() {
				@Override
				public int compare(GlossaryEntry lhs, GlossaryEntry rhs) {
					return (lhs.term.compareTo(rhs.term) > 0) ? 1 : -1;
				}
			});
			this.mValues = new CharSequence[gc.entries.size()];
			int count = 0;
			// Copies the terms in sorted order. If currentVal matches more than one term, the last
			// match sets the index.
			for (GlossaryEntry ge : gc.entries) {
				this.mValues[count] = ge.term;
				if (this.mValues[count].equals(currentVal)) {
					this.mSelectedIndex = count;
				}
				count++;
			}
		} else {
			// When no category exists, the preset mValues from the subclass are searched, and the
			// loop stops at the first match.
			int count = 0;
			for (CharSequence val : this.mValues) {
				if (val.equals(currentVal)) {
					this.mSelectedIndex = count;
					break;
				}
				count++;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(String.format("%s", this.mCategoryName))
				.setSingleChoiceItems(this.mValues, this.mSelectedIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Only records the tap. Nothing is written until Choose is
								// pressed.
								CustomAlertDialog.this.mSelectedIndex = item;
							}
						})
				.setPositiveButton("Choose",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// When nothing is selected, Choose just closes the dialog without
								// touching the EditText or the Dress.
								if (CustomAlertDialog.this.mSelectedIndex != -1) {
									CustomAlertDialog.this.mEditText.setText(CustomAlertDialog.this.mValues[CustomAlertDialog.this.mSelectedIndex]);
									CustomAlertDialog.this.setDressValue();
								}
								dialog.cancel();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		if (this.mIncludeInfo) {
		  builder.setNeutralButton("Glossary",
           new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     // With no term picked, logs the tap with an empty term and definition and
                     // shows a toast instead of navigating.
                     if (mSelectedIndex == -1) {
                       ((MyApplication) ((ActivityGroup) mContext).getApplication()).getAnalytics().trackGlossaryTapInPicker("AddOrEditDress", "", "");
                       Toast.makeText(MyDressesRoot.group, "Please select a term in order to view its glossary entry.", Toast.LENGTH_LONG).show();
                     } else {
                       // mContext must be an ActivityGroup whose application is MyApplication,
                       // because the analytics calls cast it that way.
                       GlossaryEntry ge = DB.getInstance(mContext).fetchGlossaryEntryByTerm(mValues[mSelectedIndex].toString());
                       Intent intent = new Intent(mContext, EducationTermActivity.class);
                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          
                       Bundle bundle = new Bundle();
                       bundle.putString("group", "MyDresses");
                       bundle.putString("term", ge.term);
                       bundle.putString("definition", ge.definition);
                       
                       intent.putExtras(bundle);
                       
                       ((MyApplication) ((ActivityGroup) mContext).getApplication()).getAnalytics().trackGlossaryTapInPicker("AddOrEditDress", ge.term, ge.definition);
                       // Starts the term screen in MyDressesRoot.group's local activity manager
                       // and pushes its root view, so it appears inside that group.
                       View view = MyDressesRoot.group.getLocalActivityManager()
                               .startActivity("EducationTermActivity", intent).getDecorView();
                       MyDressesRoot.group.pushView(view);
                       
                     }
                  }
	           }
	       );
		}
		builder.show();
	}
	
	/**
	 * Copies the chosen value into the Dress field that mType selects. It runs only after the
	 * Choose handler has checked that mSelectedIndex is not -1.
	 */
	private void setDressValue() {
		String val = this.mValues[this.mSelectedIndex].toString();
		switch (this.mType) {
			case SILHOUETTES:
				this.mDress.silhouette = val;
				break;
			case NECKLINES:
				this.mDress.neckline = val;
				break;
			case SLEEVES:
				this.mDress.sleeves = val;
				break;
			case TRAINS:
				this.mDress.train = val;
				break;
			case FABRICS:
				this.mDress.fabric = val;
				break;
			default:
				break;
		}
	}
	
	/**
	 * A null result sends show down the preset-mValues branch.
	 */
	private GlossaryCategory getGlossaryCategory() {
		return DB.getInstance(this.mContext).fetchGlossaryCategoryByName(this.mCategoryName);
	}
}
