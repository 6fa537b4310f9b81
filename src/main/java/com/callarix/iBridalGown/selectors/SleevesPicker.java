/*
 * Configures the picker for Dress.sleeves with no Glossary button. The three fixed values set here
 * are listed only when DB has no "Sleeves" glossary category.
 */
package com.callarix.iBridalGown.selectors;

import android.content.Context;
import android.widget.EditText;

import com.callarix.iBridalGown.structs.Dress;

public class SleevesPicker extends CustomAlertDialog {
	public SleevesPicker(Context context, EditText et, Dress dress) {
    super(context, et, dress);
    this.mIncludeInfo = false;
	  this.mType = Type.SLEEVES;
	  this.mTitle = "Choose Sleeves";
    this.mCategoryName = "Sleeves";
    this.mValues = new CharSequence[3];
    this.mValues[0] = "None";
    this.mValues[1] = "Long";
    this.mValues[2] = "Short";
	}
}
