/*
 * Shows eleven checkable rows, one per ButtonN_text string, and keeps their state in the private
 * button_position preferences under keys button0 to button10. onStart loads the saved flags, turns
 * them into ItemState rows and wires a ListView whose clicks toggle a row and save it through
 * setButtonChecked, which also flags the startprogram application state and starts
 * AppStickerService. A Handler reruns refreshRunnable every 500 ms up to 2 s after start; onStop
 * cancels pending runs, sets the ad-muted flag and starts the service again.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class buttonpositionActivity extends Activity {

   
    
    private ListView listView;
    private CheckItemAdapter adapter = null;
    private List<ItemState> items;
    private ItemState currentItem;
    
    /**
     * A snapshot filled by loadButtonStates, false for a key never written; buildItems copies it
     * into rows, and clicks do not update it.
     */
    private boolean button0Checked = false;
   
    private boolean button1Checked = false;
   
    private boolean button2Checked = false;
   
    private boolean button3Checked = false;
   
    private boolean button4Checked = false;
   
    private boolean button5Checked = false;
   
    private boolean button6Checked = false;
   
    private boolean button7Checked = false;
   
    private boolean button8Checked = false;
   
    private boolean button9Checked = false;
   
    private boolean button10Checked = false;
    
    
    
    

	
	/**
	 * The Application object cast to startprogram in onStart; setButtonChecked and onStop use it,
	 * so both rely on onStart having run.
	 */
	private startprogram appState;

	/**
	 * Created anew in each onStart to post refreshRunnable.
	 */
	Handler handler;
	
	
	
	/**
	 * Writes button 0 with the first list item's current state. Each run also marks the tutorial as
	 * shown and starts AppStickerService again.
	 */
	public Runnable refreshRunnable = new Runnable() {
	    public void run() {
	    	
	    	// items.get(0) needs buildItems, which onStart runs before posting. Each run writes
	    	// the first row back and so starts AppStickerService, up to four times over two
	    	// seconds.
	    	setButtonChecked(0, items.get(0).isSelected());
	   
	    }
	};

	/**
	 * Saves one row under key button<i>; an i outside 0 to 10 writes no key, but apply, the flag
	 * and the service start still happen. apply updates the in-memory preferences at once and
	 * writes to disk later, so the service can start before the disk write ends.
	 */
	private void setButtonChecked(int i, boolean state) {
		
		SharedPreferences settings = getSharedPreferences("button_position",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		switch(i) {        
		case 0:  
			editor.putBoolean("button0", state);
		    break;        
		case 1:  
			editor.putBoolean("button1", state);
		    break;
		case 2:  
			editor.putBoolean("button2", state);
		    break;
		case 3:  
			editor.putBoolean("button3", state);
		    break;
		case 4:  
			editor.putBoolean("button4", state);
		    break;
		case 5:  
			editor.putBoolean("button5", state);
		    break;
		case 6:  
			editor.putBoolean("button6", state);
		    break;
		case 7:  
			editor.putBoolean("button7", state);
		    break;
		case 8:  
			editor.putBoolean("button8", state);
		    break;
		case 9:  
			editor.putBoolean("button9", state);
		    break;
		case 10:  
			editor.putBoolean("button10", state);
		    break;
		} 		
		editor.apply();
		
		appState.setButtonsChanged(true);
		startService(new Intent(buttonpositionActivity.this,AppStickerService.class));

		
	}
	
    /**
     * Rebuilds items from scratch in row order 0 to 10, so a list position equals the key number
     * that setButtonChecked receives; currentItem serves only as a temporary.
     */
    private void buildItems() {
     

		currentItem = new ItemState();	
		items = new ArrayList<ItemState>();
	
		
		currentItem.setSelected(button0Checked);
		currentItem.setLabel(getResources().getString(R.string.Button0_text));
		items.add(currentItem);
		
		currentItem = new ItemState();
       	currentItem.setSelected(button1Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button1_text));
       	items.add(currentItem);
       	
		currentItem = new ItemState();
       	currentItem.setSelected(button2Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button2_text));
       	items.add(currentItem);
		
		currentItem = new ItemState();
       	currentItem.setSelected(button3Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button3_text));
       	items.add(currentItem);
		
		currentItem = new ItemState();
       	currentItem.setSelected(button4Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button4_text));
       	items.add(currentItem);
		
		currentItem = new ItemState();
       	currentItem.setSelected(button5Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button5_text));
       	items.add(currentItem);
		
		currentItem = new ItemState();
       	currentItem.setSelected(button6Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button6_text));
       	items.add(currentItem);
       	
		currentItem = new ItemState();
       	currentItem.setSelected(button7Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button7_text));
       	items.add(currentItem);
		
		currentItem = new ItemState();
       	currentItem.setSelected(button8Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button8_text));
       	items.add(currentItem);
       	
		currentItem = new ItemState();
       	currentItem.setSelected(button9Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button9_text));
       	items.add(currentItem);
       	
		currentItem = new ItemState();
       	currentItem.setSelected(button10Checked);
       	currentItem.setLabel(getResources().getString(R.string.Button10_text));
       	items.add(currentItem);

	}
    
    /**
     * Must run before buildItems, which reads these fields.
     */
    private void loadButtonStates(){

    	SharedPreferences settings = getSharedPreferences("button_position",Context.MODE_PRIVATE);
    	
		button0Checked = settings.getBoolean("button0", false);
  
		button1Checked = settings.getBoolean("button1", false);
 
		button2Checked = settings.getBoolean("button2", false);
     
		button3Checked =settings.getBoolean("button3", false);
  
		button4Checked =settings.getBoolean("button4", false);
  
		button5Checked =settings.getBoolean("button5", false);
  
		button6Checked =settings.getBoolean("button6", false);
  
		button7Checked =settings.getBoolean("button7", false);
  
		button8Checked =settings.getBoolean("button8", false);
  
		button9Checked =settings.getBoolean("button9", false);
 
		button10Checked =settings.getBoolean("button10", false);
		
    }
	
    /**
     * Needs listView and items set first; the adapter gets the same list the click handler edits,
     * so model and rows share their ItemState objects.
     */
    public void setupListView() {
         
         adapter = new CheckItemAdapter(this, items); 
          
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // Get the checkbox
                 CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);
               
                 // Get the data item associated with this underlying adapter position
                 ItemState item = items.get(position);
                 
                 boolean checked;
                 
                 // Let's toggle isSelected.
                 if(item.isSelected()){    
                 	checked = false;    
                 }else{    
                 	checked = true;    
                 }
                 
                 // Update model
                 item.setSelected(checked);
                 
                 // Update view
                 cb.setChecked(checked);
                 
                 // Position doubles as the key number: tapping the fourth row (position 3) while
                 // it is unchecked stores button3 = true.
                 setButtonChecked(position, item.isSelected());
             }
         });
          
     }  
	   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Only the layout is set here; data and listeners are rebuilt in each onStart, so coming
        // back after onStop reloads the saved state.
        setContentView(R.layout.button_position);


           
    }
	
	
    @Override
    protected void onDestroy() {
            
    		super.onDestroy();
            
    }
    
    @Override
    public void onStart(){
            super.onStart();
            
            // Order matters: flags load before rows are built, rows before the list is wired, and
            // the list before refreshRunnable, which reads items.get(0).
            appState = ((startprogram)getApplicationContext());

            loadButtonStates();
           
            // The service is started once here with buttonsChanged set, before any click.
            appState.setButtonsChanged(true);
            
	        startService(new Intent(buttonpositionActivity.this, AppStickerService.class));
            
            buildItems();
            
    		listView=(ListView)findViewById(R.id.listview);

    		setupListView();
         
            handler = new Handler();
    		// Four delayed runs of the same Runnable at 0.5, 1, 1.5 and 2 s; one removeCallbacks
    		// call in onStop drops every run still pending.
    		handler.postDelayed(refreshRunnable, 500);
    		handler.postDelayed(refreshRunnable, 1000);
    	    handler.postDelayed(refreshRunnable, 1500);
    	    handler.postDelayed(refreshRunnable, 2000);
        
            
    }
    
    
    @Override
    protected void onStop() {  
            super.onStop();
            
    		// handler is set here because onStart always runs before onStop.
    		handler.removeCallbacks(refreshRunnable);
            // The muted flag is set before the start request, so the service finds it when
            // started.
            appState.setAdMuted(true);
            startService(new Intent(buttonpositionActivity.this, AppStickerService.class));

    }

  
    
}
