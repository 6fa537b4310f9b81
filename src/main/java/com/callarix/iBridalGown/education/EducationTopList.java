package com.callarix.iBridalGown.education;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.glossary.GlossaryCategory;
import com.callarix.iBridalGown.glossary.GlossaryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The root Education list. Row positions carry meaning: 0 opens the blog, 1 opens Gown Basics as a
 * single term, and 2 onward open glossary categories.
 */
public class EducationTopList extends Activity
{
  private ArrayList<String> mValues;
  private ValuesAdapter mAdapter; 
   
  /*--- Called when your activity's list is starting. ---*/
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
	  super.onCreate(savedInstanceState);
	  
	  this.setContentView(R.layout.educationrootview);
	  
	  // The order must match the index checks in the click handler. Titles from "Gown Basics"
	  // onward are also looked up in the DB by name, so they must match category names exactly.
	  mValues = new ArrayList<String>();
	  mValues.add("Visit Our Blog");
	  mValues.add("Gown Basics");
	  mValues.add("Silhouettes");
	  mValues.add("Necklines");
	  mValues.add("Trains");
	  mValues.add("Fabrics");
	  mValues.add("Colors");
	  
	  populateList();
  }
  
  public void populateList()
  {
	  mAdapter = new ValuesAdapter(this, R.layout.educationroot_row, mValues);
	  
	  //Define ListView for the education topics
	  ListView lv = (ListView)findViewById(R.id.listEducationRoot);
	  // The footer is added before setAdapter, which older ListView versions require, and as not
	  // selectable, so it takes no clicks. At density 1.5 the spacer is 171 px tall.
	  lv.setCacheColorHint(Color.TRANSPARENT);
	  TextView tv = new TextView(this);
	  tv.setHeight((int) (114.0f * this.getResources().getDisplayMetrics().density));		//set the height
	  lv.addFooterView(tv, null, false);
	  lv.setAdapter(mAdapter);
	  lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
	  {
		  // Handle the click event on the item in the list
		  public void onItemClick(AdapterView<?> parent, View view, int selectedIndex, long id)
		  { 
			  if(selectedIndex == 0) //launch blog
			  {
				  ((MyApplication)EducationTopList.this.getApplication()).
				  	getAnalytics().track(AnalyticsHelper.Identifier.TAP_VISIT_OUR_BLOG);
				  
				  // Opens the URL in an outside browser activity, not inside EducationRoot.group.
				  EducationTopList.this.startActivity(
				      new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.weddingblog.example"))); 
			  }
			  else if(selectedIndex == 1) //GownBasics is handled locally
			  {
				  // Gown Basics skips the category list and shows the category's overview as one
				  // term.
				  launchTermView(selectedIndex);
			  }
			  else //handle glossary categories
			  {
				  launchCategoryView(selectedIndex);
			  }
			  
			  return;
		  }
	  });
	  
	  return;
  }
  
  /**
   * The category is stored on EducationRoot.group before starting the activity, because
   * EducationCategoryActivity.onCreate reads it from there.
   */
  public void launchCategoryView(int selectedIndex) 
  {
	  //go get the glossary category from DB
	  EducationRoot.group.glossaryCategory = 
		  DB.getInstance(getApplicationContext()).fetchGlossaryCategoryByName(mValues.get(selectedIndex));
	  
	  //Launch the CategoryActivity class
	  Intent intent = new Intent(getApplicationContext(), EducationCategoryActivity.class);
      // Without CLEAR_TOP, a previously started "EducationCategoryActivity" with a matching intent
      // would be reused and keep showing the old category.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
      Bundle b = new Bundle();
      b.putString("group", "Education");										//pass the group name
      intent.putExtras(b); 														//add the bundle to the intent to be passed
	  final View view = EducationRoot.group.getLocalActivityManager().
		startActivity("EducationCategoryActivity", intent).getDecorView(); 		//initialize
	  EducationRoot.group.pushView(view); 										//push the view
		
		return;
	}
  
  public void launchTermView(int selectedIndex) 
	{
		// The result is dereferenced below, so a "Gown Basics" category must exist in the DB.
		GlossaryCategory gownBasics = 
			DB.getInstance(getApplicationContext()).fetchGlossaryCategoryByName(mValues.get(selectedIndex));
		
		//create a GlossaryEntry for this term
		GlossaryEntry ge = new GlossaryEntry();
		ge.term = gownBasics.name;
		ge.definition = gownBasics.overview;
		
		// The term activity takes its text from the extras set below. This field is only stored on
		// the group.
		EducationRoot.group.glossaryTerm = ge; //create the GlossaryEntry first
		
		
	  //Launch the TermActivity class
	  Intent intent = new Intent(getApplicationContext(), EducationTermActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
      Bundle b = new Bundle();
      b.putString("group", "Education");										//pass the group name
      b.putString("term", ge.term);												//pass the term
      b.putString("definition", ge.definition);									//pass the definition
      intent.putExtras(b); 														//add the bundle to the intent to be passed
	  final View view = EducationRoot.group.getLocalActivityManager().
		startActivity("EducationTermActivity", intent).getDecorView(); 	//initialize
	  EducationRoot.group.pushView(view); 								//push the view
		
		return;
	}
	
	private class ValuesAdapter extends ArrayAdapter<String>
	{ 
	    private List<String> mValues; 
	     
	    public ValuesAdapter(Context context, int textViewResourceId, List<String> values)
	    { 
	        super(context, textViewResourceId, values);
	        mValues = values; 
	    } 
	 
	    @Override 
	    public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	        View v = convertView; 
	         
	        if (v == null)
	        { 
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            v = vi.inflate(R.layout.educationroot_row, null); 
			}
	         
	        String val = mValues.get(position);
	        // An alpha of 105 out of 255 gives about 41% opaque white. A recycled convertView is
	        // reused when available.
	        v.setBackgroundColor(Color.argb(105, 255, 255, 255));									//transparent white
	         
	        TextView tv = (TextView)v.findViewById(R.id.educationroot_text); 
	        if(tv != null)
	        { 
	            tv.setText(val);
	        } 
	         
	        return v; 
	    } 
	} 
}
