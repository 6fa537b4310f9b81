package com.callarix.iBridalGown.education;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;

/**
 * Shows one term's HTML definition. The "group" extra decides which host's back navigation and
 * intervention dialog are used.
 */
public class EducationTermActivity extends Activity
{
	public static final String TAG = "EducationTermActivity"; //used for logging
	
	private String term;							//the term for this activity
	private String definition;						//html for the definition of the term
	private String group; 							//the group, so we can interpret
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		//Get the term and definition from the extras
		  Bundle bundle = this.getIntent().getExtras();
		  // Both launchers shown always put "group". If it is absent, the group.equals calls below
		  // throw.
		  group = bundle.getString("group");						// group this activity belongs to
		  term = bundle.getString("term");							// term for this activity
		  definition = bundle.getString("definition");				//definition for this activity
		
	  	((MyApplication)this.getApplication()).getAnalytics().trackEducationTermView(term);
		  
		this.setContentView(R.layout.educationtermview);
		
		setNavBarTitle();
		populateWebView();
			  
		//Go back button
		final Button btnBack = (Button)findViewById(R.id.btnBackFromTerm);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the exact string "MyDresses" routes to MyDressesRoot. Any other group goes
				// back through EducationRoot.
				if(group.equals("MyDresses"))							//called from MyDresses
				{
					MyDressesRoot.group.backAndShowPickerDialog();		//back
				}
				else													//called from Education
				{
					EducationRoot.group.back();							//back	
				}
				return;
			}
		});
		
		//Check with Gatekeeper
      if(((MyApplication)this.getApplication()).getGatekeeper().shouldInterveneAction())
      {
	      // The intervention dialog is attached to the host group that launched this view.
	      if(group.equals("MyDresses"))
	      {
	    	  ((MyApplication)this.getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
	      }
	      else
	      {
	    	  ((MyApplication)this.getApplication()).getGatekeeper().launchInterventionDialog(EducationRoot.group);
	      }
      }
	}
	
	private void setNavBarTitle()
	{
		TextView navBar = (TextView)findViewById(R.id.navBarEducationTerm);
		navBar.setText(term);
		
		return;
	}
	
	/**
	 * The definition is passed as a format argument, so any % signs in it are not interpreted. It
	 * is inserted as raw HTML, so its markup and links render. The four empty paragraphs add space
	 * below the text.
	 */
	public void populateWebView() 
	{
		WebView wv = (WebView)findViewById(R.id.webviewTerm);						//get the webview
	  																				//populate the web view
	  String html = String.format("<html><head><style type='text/css'>body{font-family:Futura;font-size:16px;"+
	  	"color:#DBD9DA;background-color:transparent;margin:0px;padding:12px;}a{color:#ffffff;}</style></head><body>" +
	  	"%s<p></p><p></p><p></p><p></p></body></html>", definition);
	  wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", "");
	  																				// This makes the default background for
	  																				// the webview totally transparent
	  wv.setBackgroundColor(Color.TRANSPARENT);
	  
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
		  	case KeyEvent.KEYCODE_BACK:										//back was hit (nav bar or phone)
		  	
		  		// When opened from MyDresses, the back key is consumed and does nothing. Only the
		  		// on-screen button navigates in that case.
		  		if(!group.equals("MyDresses"))								//if we're launched from Education,
		  		{															// do the standard back pop
					 EducationRoot.group.back();							//go back	
		  		}
		  		else
		  		{
		  			//don't allow the back on the nav bar to work
		  		}
			    break;
			    
		  	default:
		  		
		  		result = super.onKeyDown(keyCode, event);
		  		break;
		  }
	     
		  return result;
	  }
}
