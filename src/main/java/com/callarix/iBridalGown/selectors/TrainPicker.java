/*
 * Configures the shared picker to list terms from the "Trains" glossary category and store the
 * choice in Dress.train.
 */
package com.callarix.iBridalGown.selectors;

import android.content.Context;
import android.widget.EditText;

import com.callarix.iBridalGown.structs.Dress;

public class TrainPicker extends CustomAlertDialog {
  public TrainPicker(Context context, EditText et, Dress dress) {
    super(context, et, dress);
		this.mType = Type.TRAINS;
		this.mTitle = "Choose Train";
    this.mCategoryName = "Trains";
	}
}
