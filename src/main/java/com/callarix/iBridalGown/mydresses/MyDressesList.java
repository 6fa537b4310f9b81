/*
 * Lists the saved dresses as a screen inside MyDressesRoot.group, and lets the user open one, add
 * one, or in edit mode drag rows to reorder them and remove them. populateDressesList reloads the
 * dresses from DB into the shared MyDressesRoot.group.dresses field and wraps that same list in a
 * new adapter, so adapter removals and inserts also change the group's list. After a reorder or
 * removal, each dress's sequence is rewritten as its 1-based position and saved one by one.
 * Opening a dress stores its list index in the group before the detail screen's view is pushed
 * onto the group.
 */
package com.callarix.iBridalGown.mydresses;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.structs.Dress;

import java.util.List;

public class MyDressesList extends Activity {
	
	/**
	 * Replaced with a new adapter each time populateDressesList runs.
	 */
	private DressAdapter mAdapter;
	
	/**
	 * 0 is normal browsing and 1 is edit mode; the field starts at 0.
	 */
	private int mEditMode;
	
	private static final int ADD_DRESS_REQUEST_CODE = 123;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mydressesrootview);
        
        ((MyApplication) this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.LOAD_MY_DRESSES);
        populateDressesList();
        
        Button btnAddDress = (Button) this.findViewById(R.id.btnAddDress);
        btnAddDress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// When the gatekeeper intervenes, the add screen is not opened and the add-dress
				// tap is not tracked.
				if (((MyApplication)MyDressesList.this.getApplication()).getGatekeeper().shouldInterveneAction()){
					((MyApplication)MyDressesList.this.getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
				}
				else{
					((MyApplication)MyDressesList.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.TAP_ADD_DRESS);
					launchAddDress();
				}
				
			}
        });
        
        Button btnEditList = (Button) this.findViewById(R.id.btnEditList);
        btnEditList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchEditMode();
				
			}
        });
	}
	
	public void switchEditMode(){
		// Flips between 0 and 1; any other value would become 0.
		this.mEditMode = (this.mEditMode == 0) ? 1 : 0;
		
		Button btnEditList = (Button) this.findViewById(R.id.btnEditList);
		if (this.mEditMode == 1){
			((MyApplication)MyDressesList.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.TAP_EDIT_LIST);
			btnEditList.setBackgroundResource(R.drawable.btn_save);
		}
		else{
			((MyApplication)MyDressesList.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.TAP_DONE_EDITING);
			btnEditList.setBackgroundResource(R.drawable.btn_edit);
		}
		
		// The list is rebuilt so that newly inflated rows pick up the grabber visibility and, when
		// entering edit mode, the drag and remove listeners.
		populateDressesList();
	}
	
	public void launchAddDress(){
		Intent intent = new Intent(this.getApplicationContext(), AddDressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The add screen runs as a child activity of the group, and its window's decor view is
        // pushed onto the group's view stack.
        View view = MyDressesRoot.group.getLocalActivityManager().startActivity("AddDressActivity", intent).getDecorView();
        
        MyDressesRoot.group.pushView(view);
	}
	
	public void launchDressDetail(int selectedIndex){
		// The index is stored before the detail activity starts, so that activity can read the
		// selected dress from the group.
		MyDressesRoot.group.selectedDressIndex = selectedIndex;
		
		Intent intent = new Intent(this.getApplicationContext(), DressDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        View view = MyDressesRoot.group.getLocalActivityManager().startActivity("DressDetailActivity", intent).getDecorView();
        
        MyDressesRoot.group.pushView(view);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataObj){
		super.onActivityResult(requestCode, resultCode, dataObj);
		
		if (requestCode == ADD_DRESS_REQUEST_CODE && resultCode == Activity.RESULT_FIRST_USER){
			// Just update the list and we're done
			populateDressesList();
		}
	}
	
	public void populateDressesList(){
		MyDressesRoot.group.dresses = DB.getInstance(this.getApplicationContext()).fetchDresses();
		// The dress count is tracked only when the fetch returns a list.
		if (MyDressesRoot.group.dresses != null){
			((MyApplication)this.getApplication()).getAnalytics().trackNumberDresses(MyDressesRoot.group.dresses.size());
		}
		mAdapter = new DressAdapter(this, R.layout.mydresses_row, MyDressesRoot.group.dresses);
		TouchListView listView = (TouchListView) this.findViewById(R.id.myDressesListView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		// Spacer below the last row; added once, as this method runs again on every edit mode switch
		if (listView.getFooterViewsCount() == 0){
			TextView footer = new TextView(this);
			footer.setHeight((int)(110*getResources().getDisplayMetrics().density));
			
			// Passing false for isSelectable keeps the spacer from reaching the item click
			// handler, so the clicked positions always fall within the dresses.
			listView.addFooterView(footer, null, false);
		}
		
		listView.setAdapter(mAdapter);
		
		// Drag and remove listeners are installed only when the list is built in edit mode.
		if (this.mEditMode == 1){
			listView.setDropListener(onDrop);
			listView.setRemoveListener(onRemove);
		}
		
		listView.setOnItemClickListener(mDressClickedHandler);
	}
	
    private AdapterView.OnItemClickListener mDressClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int selectedIndex,
				long id) {

			launchDressDetail(selectedIndex);
		}
	};
		
    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Dress d = MyDressesList.this.mAdapter.getItem(from);
			// A drop below the last row reports to as count, which is clamped to count-1. After
			// the removal that index appends at the end: with 3 dresses, dragging 0 to 3 inserts
			// at 2, so [A,B,C] becomes [B,C,A].
			int effectiveTo = (to >= MyDressesList.this.mAdapter.getCount()) ? to-1 : to; 
			MyDressesList.this.mAdapter.remove(d);
			MyDressesList.this.mAdapter.insert(d, effectiveTo);
			
			DB db = DB.getInstance(MyDressesList.this.getApplicationContext());
			// Every row is renumbered 1..n and saved, not just the moved one, because a move
			// shifts the positions of all rows in between.
			for (int i=0; i<MyDressesList.this.mAdapter.getCount(); i++){
				d = MyDressesList.this.mAdapter.getItem(i);
				d.sequence = i+1;
				db.saveDress(d);
			}
		}
	};
	
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		@Override
		public void remove(int which) {
			Dress d = MyDressesList.this.mAdapter.getItem(which);
			// The dress leaves the adapter, and with it the shared list, before it is removed from
			// DB; the remaining rows are then renumbered so their sequences stay contiguous from
			// 1.
			MyDressesList.this.mAdapter.remove(d);
			
			DB db = DB.getInstance(MyDressesList.this.getApplicationContext());
			db.removeDress(d);
			
			for (int i=0; i<MyDressesList.this.mAdapter.getCount(); i++){
				d = MyDressesList.this.mAdapter.getItem(i);
				d.sequence = i+1;
				db.saveDress(d);
			}
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private class DressAdapter extends ArrayAdapter<Dress> {

        private List<Dress> dresses;

        public DressAdapter(Context context, int textViewResourceId,
				List<Dress> objects) {
			super(context, textViewResourceId, objects);
			this.dresses = objects;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are inflated only when there is no recycled view, so the grabber is made
                // visible only on rows created while in edit mode.
                if (v == null) {
                    LayoutInflater vi =
                        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.mydresses_row, null);
                    
                    if (mEditMode == 1){
                    	ImageView grabber = (ImageView) v.findViewById(R.id.grabber);
                    	grabber.setVisibility(View.VISIBLE);
                    }
                }
                Dress d = dresses.get(position);
                if (d != null) {
                	
                	// Semi-transparent white, alpha 105 of 255 (about 41 percent), so the list
                	// background shows through each row.
                	v.setBackgroundColor(Color.argb(105, 255, 255, 255));
                	
                        TextView designerText = (TextView) v.findViewById(R.id.mydresses_designer);
                        if (designerText != null) {
                        	designerText.setText("Designer: "+d.designer);
                        }
                        TextView salonText = (TextView) v.findViewById(R.id.mydresses_salon);
                        if (salonText != null) {
                        	salonText.setText("Salon: "+d.salon.name);
                        }
	                }
                return v;
        }
    }
	
	
}
