/*
 * Configures the shared picker to list terms from the "Necklines" glossary category and store the
 * choice in Dress.neckline, with the Glossary button kept.
 */
package com.callarix.iBridalGown.selectors;

import android.content.Context;
import android.widget.EditText;

import com.callarix.iBridalGown.structs.Dress;

public class NecklinePicker extends CustomAlertDialog {
	public NecklinePicker(Context context, EditText et, Dress dress) {
		super(context, et, dress);
		this.mType = Type.NECKLINES;
		this.mTitle = "Choose Neckline";
    this.mCategoryName = "Necklines";
	}
}
