/*
 * Configures the shared picker to list terms from the "Fabrics" glossary category, keep the
 * Glossary button, and store the choice in Dress.fabric.
 */
package com.callarix.iBridalGown.selectors;

import android.content.Context;
import android.widget.EditText;

import com.callarix.iBridalGown.structs.Dress;

public class FabricPicker extends CustomAlertDialog {
  public FabricPicker(Context context, EditText et, Dress dress) {
    super(context, et, dress);
    this.mType = Type.FABRICS;
    this.mTitle = "Choose Fabric";
    this.mCategoryName = "Fabrics";
  }
}
