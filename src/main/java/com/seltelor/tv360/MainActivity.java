/*
 * Builds the app's main screen: a tab host of six tabs, each running its own activity, sized to
 * the display and recolored as the selection changes. onCreate picks a tab height from the screen
 * height, gives each tab a sixth of the screen width, and styles the titles. It then paints every
 * tab with the unselected color and the first tab with the selected color. onTabChanged repeats
 * that painting for whichever tab is current.
 */
package com.seltelor.tv360;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TabHost;
import android.widget.TextView;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	TabHost tabHost ;	
	private DisplayMetrics displaymetrics;
	/**
	 * Tab height in pixels; onCreate always overwrites this default.
	 */
	private int height=70;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);
        
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        //set tab height
        if(displaymetrics.heightPixels>1280){
            height=150;
    	}else if(displaymetrics.heightPixels>800 && displaymetrics.heightPixels<=1280) {
        	height=90;
        }else if(displaymetrics.heightPixels<=800 && displaymetrics.heightPixels>480){
        	height=70;
        }else{
        	height=50;
        }
        
       
        tabHost=(TabHost)findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);        
        
        // The specs are added in order tid0 to tid5, so their widget child indices are 0 to 5; the
        // fixed getChildAt(0..5) calls below rely on exactly these six tabs.
        TabHost.TabSpec tid0= tabHost.newTabSpec("tid0");
        TabHost.TabSpec tid1= tabHost.newTabSpec("tid1");
        TabHost.TabSpec tid2= tabHost.newTabSpec("tid2");
        TabHost.TabSpec tid3= tabHost.newTabSpec("tid3");
        TabHost.TabSpec tid4= tabHost.newTabSpec("tid4");
        TabHost.TabSpec tid5= tabHost.newTabSpec("tid5");
        
        tid0.setIndicator("Home");
        tid1.setIndicator("Weather");
        tid2.setIndicator("Map");
        tid3.setIndicator("Live");
        tid4.setIndicator("Rerun");        
        tid5.setIndicator("Report");
      
         
        tid0.setContent(new Intent(this , Home.class));
        tid1.setContent(new Intent(this , Weather.class));
        tid2.setContent(new Intent(this , Map.class));
        tid3.setContent(new Intent(this , Live.class));
        tid4.setContent(new Intent(this , Rerun.class)); 
        tid5.setContent(new Intent(this , MyShare.class));
        
        tabHost.addTab(tid0);
        tabHost.addTab(tid1);    
        tabHost.addTab(tid2);    
        tabHost.addTab(tid3);    
        tabHost.addTab(tid4);            
        tabHost.addTab(tid5);  
        
        //Set width of tabs
        int width = displaymetrics.widthPixels;
        
        // Integer division; on a 720 px wide screen each tab is 120 px, and any remainder is left
        // unused.
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = width/6;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = width/6;
        tabHost.getTabWidget().getChildAt(2).getLayoutParams().width = width/6;
        tabHost.getTabWidget().getChildAt(3).getLayoutParams().width = width/6;
        tabHost.getTabWidget().getChildAt(4).getLayoutParams().width = width/6;
        tabHost.getTabWidget().getChildAt(5).getLayoutParams().width = width/6;
        
        
        //Set height of tabs 
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = height;        
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = height;  
        tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = height;  
        tabHost.getTabWidget().getChildAt(3).getLayoutParams().height = height;        
        tabHost.getTabWidget().getChildAt(4).getLayoutParams().height = height;  
        tabHost.getTabWidget().getChildAt(5).getLayoutParams().height = height;
        
        //Set title of tabs
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
        	 // Assumes each default indicator contains a TextView with android.R.id.title.
        	 TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
        	 tv.setTextColor(Color.WHITE);     
             // Padding comes from tab 0's size: for a 120 x 90 tab the left padding is 120/4 - 10
             // = 20 and the bottom padding is 90/5 = 18.
             tv.setPadding(tabHost.getTabWidget().getChildAt(0).getLayoutParams().width/4 - 10, 0, 0, tabHost.getTabWidget().getChildAt(0).getLayoutParams().height/5);
             tv.setShadowLayer(2, 2, 2, Color.BLACK);
        }
        
        //Set background color of tabs
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
        {             
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#002A62")); //unselected
        }
        
        
        //Select first tab
        tabHost.getTabWidget().setCurrentTab(0);     
        // The loop above painted every tab as unselected, so the first tab is highlighted by hand
        // here.
        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#013171")); // selected         
       
    }
    
 //On tab change event  
   public void onTabChanged(String tabId) {
	   
       // Every tab is reset first, so the previously selected tab loses its highlight before the
       // current one gets it.
       for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
       {             
           tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#002A62")); //unselected
       }
       
       tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#013171")); // selected
     
   }
  
}
