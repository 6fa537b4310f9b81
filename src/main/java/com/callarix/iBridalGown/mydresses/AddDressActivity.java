/*
 * Shows the add/edit form for a dress inside the MyDressesRoot.group host. onCreate picks the mode
 * from the group's selectedDressIndex, wires the save and use-my-location buttons, then fills
 * every field from mDress through populateForm. Tapping a style field opens a picker built on the
 * group, the tapped EditText and mDress. saveDress copies the trimmed text back into mDress and
 * rejects it when the designer or salon name is empty. Otherwise it writes the dress through DB
 * and asks the group to go back and reload either the detail or the list view, with analytics
 * events tagged by mode along the way.
 */
package com.callarix.iBridalGown.mydresses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.selectors.FabricPicker;
import com.callarix.iBridalGown.selectors.NecklinePicker;
import com.callarix.iBridalGown.selectors.SilhouettePicker;
import com.callarix.iBridalGown.selectors.SleevesPicker;
import com.callarix.iBridalGown.selectors.TrainPicker;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.Salon;

/**
 * Runs embedded in MyDressesRoot.group: navigation, back handling, pickers and dialogs all go
 * through that shared host rather than this activity's own stack.
 */
public class AddDressActivity extends Activity {

	/**
	 * The dress being created or edited; populateForm and saveDress both read and write it, and
	 * both need its salon and salon.location to be non-null.
	 */
	private Dress mDress;
	/**
	 * True when an existing dress was selected on entry; it changes only the analytics
	 * identifiers, the header text and the screen saveDress returns to.
	 */
	private boolean mEditMode;

    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.adddressview);
        
        // No dress selected means a new dress is being added
        if(MyDressesRoot.group.selectedDressIndex == -1){
        	mEditMode = false;
        	((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.LOAD_ADD_DRESS);
        }
        else{
        	mEditMode = true;
    		((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.LOAD_EDIT_DRESS);
    		
        	mDress = MyDressesRoot.group.selectedDress();
        	((TextView)findViewById(R.id.headertext)).setText("Edit Dress");
        }
                
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mEditMode)
					((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.EDIT_DRESS_TAP_SAVE);
				else
					((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.ADD_DRESS_TAP_SAVE);
					
				// saveDress may stop at the required-fields dialog without saving or navigating.
				saveDress();   	
			}
		});
        
        Button btnUseMyLocation = ((Button)findViewById(R.id.btnUseMyLocation));
	    // The button font comes from the application's shared typeface lookup under the key
	    // "Book".
	    btnUseMyLocation.setTypeface(((MyApplication)getApplication()).getTypeface("Book"));
        btnUseMyLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mEditMode)
					((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.EDIT_DRESS_USE_MY_LOCATION);
				else
					((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.ADD_DRESS_USE_MY_LOCATION);
				
				launchUseCurrentLocation();
			}
		});
        
        
        // In add mode mDress is still null here, so a blank Dress is made; the same fallback
        // applies if selectedDress() returned null.
        if(mDress == null)
        	mDress = new Dress();
        
        
        // Must run after mDress is set, since populateForm dereferences mDress and its salon for
        // every field.
        populateForm();
        
    }
    
    /**
     * Copies every field of mDress into its EditText and attaches the picker listeners;
     * setOnClickListener replaces any earlier listener, so repeated calls (as from addSalonInfo)
     * do not stack handlers.
     */
    private void populateForm(){
    	
    	EditText editName = (EditText) findViewById(R.id.editName);
    	editName.setText(mDress.salon.name);
    	EditText editAddress = (EditText) findViewById(R.id.editAddress);
    	editAddress.setText(mDress.salon.location.address);
    	EditText editPhone = (EditText) findViewById(R.id.editPhone);
    	editPhone.setText(mDress.salon.phone);
    	EditText editContact = (EditText) findViewById(R.id.editContact);
    	editContact.setText(mDress.salon.contact);
    	EditText editWebsite = (EditText) findViewById(R.id.editWebsite);
    	editWebsite.setText(mDress.salon.website);
    	EditText editDesigner = (EditText) findViewById(R.id.editDesigner);
    	editDesigner.setText(mDress.designer);
    	EditText editStyle = (EditText) findViewById(R.id.editStyle);
    	editStyle.setText(mDress.style);
    	
    	EditText editSilhouette = (EditText) findViewById(R.id.editSilhouette);
    	editSilhouette.setText(mDress.silhouette);
		// The five style fields open a picker instead of taking free typing; each picker gets the
		// group as host, the tapped EditText and mDress, is shown with the field's current value,
		// and is kept as the group's currentPickerDialog, replacing any earlier one.
		editSilhouette.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {					
				MyDressesRoot.group.currentPickerDialog = new SilhouettePicker(MyDressesRoot.group, (EditText)v, mDress);
				MyDressesRoot.group.currentPickerDialog.show(mDress.silhouette);				
			}           
        });

		EditText editNeckline = (EditText) findViewById(R.id.editNeckline);
    	editNeckline.setText(mDress.neckline);
    	editNeckline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDressesRoot.group.currentPickerDialog = new NecklinePicker(MyDressesRoot.group, (EditText)v, mDress);
				MyDressesRoot.group.currentPickerDialog.show(mDress.neckline);				
			}           
        });
		
    	EditText editSleeves = (EditText) findViewById(R.id.editSleeves);
        editSleeves.setText(mDress.sleeves);
        editSleeves.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDressesRoot.group.currentPickerDialog = new SleevesPicker(MyDressesRoot.group, (EditText)v, mDress);
				MyDressesRoot.group.currentPickerDialog.show(mDress.sleeves);				
			}           
        });

    	EditText editTrain = (EditText) findViewById(R.id.editTrain);
    	editTrain.setText(mDress.train);
    	editTrain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDressesRoot.group.currentPickerDialog = new TrainPicker(MyDressesRoot.group, (EditText)v, mDress);
				MyDressesRoot.group.currentPickerDialog.show(mDress.train);				
			}           
        });
		
		EditText editFabric = (EditText) findViewById(R.id.editFabric);
        editFabric.setText(mDress.fabric);
        editFabric.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDressesRoot.group.currentPickerDialog = new FabricPicker(MyDressesRoot.group, (EditText)v, mDress);
				MyDressesRoot.group.currentPickerDialog.show(mDress.fabric);				
			}           
        });
        
    	EditText editPrice = (EditText) findViewById(R.id.editPrice);
    	editPrice.setText(mDress.price);

    	EditText editNotes = (EditText) findViewById(R.id.editNotes);
    	editNotes.setText(mDress.notes);

    }
    
    
    /**
     * Starts UseCurrentLocation through the group's LocalActivityManager under the id
     * "UseCurrentLocation" and pushes its decor view onto the group's view stack, so it appears
     * inside the same host instead of as a separate screen.
     */
    public void launchUseCurrentLocation(){
    	Intent intent = new Intent( getApplicationContext(), UseCurrentLocation.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		View view = MyDressesRoot.group.getLocalActivityManager().startActivity( "UseCurrentLocation", intent ).getDecorView();
		MyDressesRoot.group.pushView(view);

    }
    
    
    /**
     * Replaces the whole salon object and redraws the form; because typed text reaches mDress only
     * in saveDress, any unsaved edits in the other fields are also reset to the values held in
     * mDress.
     */
    public void addSalonInfo(Salon salon){
    	mDress.salon = salon;
    	populateForm();
    }
    
    /**
     * Reads the fields back in a fixed order, hiding the soft keyboard along the way, then
     * validates, persists and navigates; the mode decides only the analytics event and the return
     * target.
     */
    public void saveDress(){
       	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  

    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editName)).getWindowToken(), 0);
    	 mDress.salon.name = ((EditText)findViewById(R.id.editName)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editAddress)).getWindowToken(), 0);
    	 mDress.salon.location.address = ((EditText)findViewById(R.id.editAddress)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editPhone)).getWindowToken(), 0);
    	 mDress.salon.phone = ((EditText)findViewById(R.id.editPhone)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editContact)).getWindowToken(), 0);
    	 mDress.salon.contact = ((EditText)findViewById(R.id.editContact)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editWebsite)).getWindowToken(), 0);
    	 mDress.salon.website = ((EditText)findViewById(R.id.editWebsite)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editDesigner)).getWindowToken(), 0);
    	 mDress.designer = ((EditText)findViewById(R.id.editDesigner)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editSilhouette)).getWindowToken(), 0);
    	 mDress.silhouette = ((EditText)findViewById(R.id.editSilhouette)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editSleeves)).getWindowToken(), 0);
    	 mDress.sleeves = ((EditText)findViewById(R.id.editSleeves)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editStyle)).getWindowToken(), 0);
    	 mDress.style = ((EditText)findViewById(R.id.editStyle)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editTrain)).getWindowToken(), 0);
    	 mDress.train = ((EditText)findViewById(R.id.editTrain)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editFabric)).getWindowToken(), 0);
    	 mDress.fabric = ((EditText)findViewById(R.id.editFabric)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editNeckline)).getWindowToken(), 0);
    	 mDress.neckline = ((EditText)findViewById(R.id.editNeckline)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editNotes)).getWindowToken(), 0);
    	 mDress.notes = ((EditText)findViewById(R.id.editNotes)).getText().toString().trim();
    	 imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editNotes)).getWindowToken(), 0);
    	 mDress.price = ((EditText)findViewById(R.id.editPrice)).getText().toString().trim();

    	 // Validation runs after all fields are copied and trimmed, so a rejected save still
    	 // leaves the new values on mDress. Example: a designer typed as "   " trims to "", the
    	 // dialog shows, and nothing is written to DB.
    	 if(mDress.designer.equals("") || mDress.salon.name.equals("")){
    		 showRequiredFieldsDialog();
    		 return;
    	 }
    	 
    	 DB db = DB.getInstance(getApplicationContext());
    	 // The same call is used for both new and edited dresses.
    	 db.saveDress(mDress);

		 // Edit returns to the reloaded dress detail; add returns to the reloaded dresses list.
		 if(mEditMode){
			 ((MyApplication) getApplication()).getAnalytics().trackSavedDress(AnalyticsHelper.Identifier.SAVED_EDITED_DRESS, mDress);
			 MyDressesRoot.group.backAndReloadDressDetail();
		 }
		 else{
			 ((MyApplication) getApplication()).getAnalytics().trackSavedDress(AnalyticsHelper.Identifier.SAVED_NEW_DRESS, mDress);
			 MyDressesRoot.group.backAndReloadDressesList();
		 }
    	 
    }
    
    /**
     * Back is sent to MyDressesRoot.group.back() and reported as handled, so the default behaviour
     * of finishing this activity never runs; every other key falls through to Activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean handled = false;
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		MyDressesRoot.group.back();
    		handled = true;
    	}
    	else
    		handled = super.onKeyDown(keyCode, event);
    	
    	return handled;
    }
    
    
    /**
     * Plays one of the theme's window animations on this activity's decor view. transition is an
     * attribute id that is looked up in the style named by the theme's windowAnimationStyle.
     */
    @SuppressWarnings("deprecation")
	public void animateTransition(int transition){
        TypedValue out = new TypedValue();

        getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, out, true);
        TypedArray a = obtainStyledAttributes(out.resourceId, new int[] { transition });

        // A result of 0 means the style does not define that attribute. The TypedArray is recycled
        // right after reading because it is a pooled resource.
        int rid = a.getResourceId(0, 0);
        a.recycle();

        
        if (rid != 0){
        	// A missing animation resource is ignored, so the view simply does not animate.
        	try {
        		Animation anim = AnimationUtils.loadAnimation(this, rid);
        		this.getWindow().getDecorView().startAnimation(anim);
        	} catch (Resources.NotFoundException nfe){	}
        }
    }
    
    
    /**
     * Logs the mode-specific error event, then shows a modal alert.
     */
    protected void showRequiredFieldsDialog() {

		if(mEditMode)
			((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.EDIT_DRESS_REQUIRED_FIELDS_ERROR);
		else
			((MyApplication) getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.ADD_DRESS_REQUIRED_FIELDS_ERROR);

    	
        // Built on the group host, the same context the pickers receive, since this activity is
        // shown inside it.
        AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
        builder.setMessage("Salon Name and Dress Designer are required fields.")
               .setTitle("Required Fields")
               .setCancelable(false)
               .setNegativeButton("OK", new DialogInterface.OnClickListener() {
        	           // Because setCancelable(false) is set, OK is the only way to dismiss the
        	           // dialog. The form and its entered text stay as they are afterward.
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	           }
               });
        
       AlertDialog alert = builder.create();
       alert.show();
   }

    
}
