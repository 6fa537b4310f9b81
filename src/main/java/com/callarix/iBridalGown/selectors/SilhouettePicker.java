/*
 * Configures the shared picker to list terms from the "Silhouettes" glossary category and store
 * the choice in Dress.silhouette, with the Glossary button kept.
 */
package com.callarix.iBridalGown.selectors;

import android.content.Context;
import android.widget.EditText;

import com.callarix.iBridalGown.structs.Dress;

public class SilhouettePicker extends CustomAlertDialog {
	public SilhouettePicker(Context context, EditText et, Dress dress) {
		super(context, et, dress);
		this.mType = Type.SILHOUETTES;
		this.mTitle = "Choose Silhouette";
	  this.mCategoryName = "Silhouettes";
	}
}
