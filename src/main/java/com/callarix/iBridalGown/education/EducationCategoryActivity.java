package com.callarix.iBridalGown.education;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.glossary.GlossaryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the entries of EducationRoot.group.glossaryCategory sorted by term, with an optional
 * overview row first. That category must be set before this activity starts, as
 * EducationTopList.launchCategoryView does.
 */
public class EducationCategoryActivity extends Activity
{
	public static final String TAG = "EducationCategoryActivity"; //used for logging
	
	private ValuesAdapter mAdapter;
	private List<GlossaryEntry> mEntries;
	
	/** Called when your activity's list is starting. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.educationcategoryview);
	
		((MyApplication)this.getApplication()).getAnalytics().trackEducationCategoryView(EducationRoot.group.glossaryCategory.name);
		
		setNavBarTitle();
	
		//create an array of entries to display in the Category view
		  //start with the entries array, 
		  //sort, 
		  //insert Overview as first entry
		mEntries = new ArrayList<GlossaryEntry>();
		// Copy the entries so the sort and the overview insert below leave the category's own list
		// untouched.
		for(GlossaryEntry ge : EducationRoot.group.glossaryCategory.entries) { mEntries.add(ge); }
		Collections.sort(mEntries, new Comparator<GlossaryEntry>() 
		{ // order the entries by term
			  public int compare(GlossaryEntry value1, GlossaryEntry value2) 
			  {
				  // String.compareTo is case-sensitive, so terms starting with uppercase letters
				  // sort before those starting with lowercase.
				  return value1.term.compareTo(value2.term); 
			  }
		});
		//insert the overview as the first entry (if it's not null or empty string)
		if((EducationRoot.group.glossaryCategory.overview!=null) && !EducationRoot.group.glossaryCategory.overview.equals(""))
		{ //create a glossary entry for the overview
			GlossaryEntry ge = new GlossaryEntry();
			  ge.term = String.format("%s Overview", EducationRoot.group.glossaryCategory.name);
			  ge.definition = EducationRoot.group.glossaryCategory.overview;
			  
			  // Inserted after sorting so the overview always stays at index 0. For example, the
			  // category "Trains" gives the row "Trains Overview".
			  mEntries.add(0, ge);
		}
		// Must run after mEntries is complete, because the adapter wraps this same list rather
		// than a copy.
		EducationCategoryActivity.this.populateList(); //populate the list
		
		//Go back button
		final Button btnBack = (Button)findViewById(R.id.btnBackFromCategory);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EducationRoot.group.back();						//back
				return;
			}
		});
	}
	
	private void setNavBarTitle()
	{
		TextView navBar = (TextView)findViewById(R.id.navBarEducationCategory);
		navBar.setText(EducationRoot.group.glossaryCategory.name);
		
		return;
	}
	
	private void populateList()
  {
	  mAdapter = new ValuesAdapter(this, R.layout.educationroot_row, mEntries);
	  
	  //Define ListView for the category's entries
	  ListView lv = (ListView)findViewById(R.id.listEducationCategory);
	  lv.setCacheColorHint(Color.TRANSPARENT);
	  TextView tv = new TextView(this);
	  // A blank spacer of 114 dp below the last row, converted to pixels. At density 2.0 this is
	  // 228 px. It is added before setAdapter, which older ListView versions require, and as not
	  // selectable, so it takes no clicks.
	  tv.setHeight((int) (114.0f * this.getResources().getDisplayMetrics().density));		//set the height
	  lv.addFooterView(tv, null, false);
	  lv.setAdapter(mAdapter);
	  lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
	  {
		  // Handle the click event on the item in the list
		  public void onItemClick(AdapterView<?> parent, View view, int selectedIndex, long id)
		  { 
			  // There is no header view and the footer takes no clicks, so the clicked position is
			  // used directly as an index into mEntries.
			  launchTermView(selectedIndex);
			  return;
		  }
	  });
	  
	  return;
  }
	
	public void launchTermView(int selectedIndex) 
	{
		//get the GlossaryEntry for this term
		GlossaryEntry ge = mEntries.get(selectedIndex);
		
	  //Launch the TermActivity class
	  Intent intent = new Intent(getApplicationContext(), EducationTermActivity.class);
      // The manager reuses an existing "EducationTermActivity" for an intent that matches except
      // for extras. CLEAR_TOP makes it rebuild the activity, so onCreate reads the new term.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
      Bundle b = new Bundle();
      // "Education" makes the term view's back navigation return to EducationRoot.
      b.putString("group", "Education");										//pass the group name
      b.putString("term", ge.term);												//pass the term
      b.putString("definition", ge.definition);									//pass the definition
      intent.putExtras(b); 														//add the bundle to the intent to be passed
	  final View view = EducationRoot.group.getLocalActivityManager().
		startActivity("EducationTermActivity", intent).getDecorView(); 	//initialize
	  EducationRoot.group.pushView(view); 								//push the view
		
		return;
	}
	
	  /**
	   * Constrain back button at the Activity level
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
		  boolean result = true;
		  
		  switch(keyCode) 
		  {
		  	// Back is consumed (result stays true) and handed to EducationRoot.group instead of
		  	// finishing this embedded activity.
		  	case KeyEvent.KEYCODE_BACK:										//back was hit (nav bar or phone)
		  												 
		  		EducationRoot.group.back();									//go back
				
			    break;
			    
		  	default:
		  		
		  		result = super.onKeyDown(keyCode, event);
		  		break;
		  }
	     
		  return result;
	  }
	
	private class ValuesAdapter extends ArrayAdapter<GlossaryEntry>
	{ 
	    private List<GlossaryEntry> mValues; 
	     
	    public ValuesAdapter(Context context, int textViewResourceId, List<GlossaryEntry> values)
	    { 
	        super(context, textViewResourceId, values);
	        mValues = values; 
	    } 
	 
	    @Override 
	    public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	        View v = convertView; 
	         
	        // Reuse a recycled row when there is one; inflate only when none is given.
	        if (v == null)
	        { 
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            v = vi.inflate(R.layout.educationroot_row, null); 
			}
	         
	        GlossaryEntry ge = mValues.get(position);
	        // An alpha of 105 out of 255 gives about 41% opaque white over the background.
	        v.setBackgroundColor(Color.argb(105, 255, 255, 255));									//transparent white
	         
	        TextView tv = (TextView)v.findViewById(R.id.educationroot_text); 
	        // Guards against a row layout that has no educationroot_text view.
	        if(tv != null)
	        { 
	            tv.setText(ge.term);
	        } 
	         
	        return v; 
	    } 
	} 
}
