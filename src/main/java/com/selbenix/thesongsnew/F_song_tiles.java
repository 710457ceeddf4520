/*
 * Builds a scrolling table of square numbered tiles, one per song, and opens a song when its tile
 * is tapped. onCreateView measures the screen in dp, asks Util for tile width, text size and
 * column count, then fills rows until every song number is placed. Each tile carries its song
 * number as a tag and shares this fragment as touch listener, which highlights the tile and asks
 * ACA_main to show that song. onPause stores the scroll offset and onResume restores it.
 */
package com.selbenix.thesongsnew;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class F_song_tiles extends Fragment implements View.OnTouchListener {
		
    public static F_song_tiles newInstance() {
        return new F_song_tiles();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }
	
    private View scrollview;
    /**
     * Holds the offset saved in onPause so that onResume can scroll back to it.
     */
    private int scrollY = -1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_song_tiles, container, false); 
        scrollview = view.findViewById(R.id.scrollview);
        final int iSmallestScreenWidth = Util.getSmallestScreenWidth(getActivity().getWindowManager().getDefaultDisplay());
        DisplayMetrics oMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(oMetrics);
        int iWidthPixels = oMetrics.widthPixels;
        int iHeightPixels = oMetrics.heightPixels;
        float fScaleFactor = oMetrics.density;
        // Pixels divided by density gives dp, e.g. 1080 px at density 3.0 is 360 dp.
        int iWidthDp = (int)(iWidthPixels / fScaleFactor);
        int iHeightDp = (int)(iHeightPixels / fScaleFactor);
        // The smaller side stays the same when the device rotates, so sizes based on it do not
        // change with orientation.
        int iSmallestWidth = Math.min(iWidthDp, iHeightDp);
        Bundle bundle = Util.getTilesSize(iSmallestScreenWidth,iSmallestWidth);
        int itvWidth = bundle.getInt("itvWidth");
        int itvTextSize = bundle.getInt("itvTextSize");
        bundle = Util.getTilesColumnsAndMargins(iSmallestScreenWidth,iSmallestWidth,iWidthDp,iHeightDp);
        int iColumns = bundle.getInt("Columns");
        
        TableLayout tlSongNumbers = (TableLayout) view.findViewById(R.id.tlSongNumbers);
        // ensure using floating-point division
        final double dRows = (double)Const.NUMBER_OF_SONGS / (double)iColumns;  
    	int iRows;
        // Rounds the row count up so a partial last row still gets built; with 150 songs and 8
        // columns, 18.75 becomes 19 rows.
        if (Math.ceil(dRows) > dRows) {
            iRows = (int) dRows + 1;
        } else {
        	iRows = (int) dRows;
        }

        int iSongNumber = 1;
        for (int n = 1; n <= iRows; n++) {
        	//table row
            TableRow tr = new TableRow(getActivity());
            android.widget.TableLayout.LayoutParams tllp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One LayoutParams object with 2 px top and right margins is reused for every tile in
            // the row.
            android.widget.TableRow.LayoutParams trlp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trlp.topMargin = 2;
            trlp.rightMargin = 2;
            tr.setLayoutParams(tllp);
            tr.setGravity(Gravity.CENTER);
            for (int i = 1; i <= iColumns; i++) {
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(trlp);
                tv.setGravity(Gravity.CENTER);
                tv.setWidth(itvWidth);
                // Height equals width, so every tile is square.
                tv.setHeight(itvWidth);
                
                // Cells past the last song stay blank and transparent and get no listener, so
                // onTouch only receives tiles with an Integer tag.
                if(iSongNumber <= Const.NUMBER_OF_SONGS) {
	                final int isn = iSongNumber;
	                tv.setText(String.valueOf(isn));
	                tv.setTextColor(Color.WHITE);
	                tv.setTypeface(null, Typeface.BOLD);
	                tv.setTextSize(itvTextSize);
	                tv.setBackgroundResource(R.drawable.color_gray);
	                // The tag is read back in onTouch to know which song to open.
	                tv.setTag(isn);
	                // there is a performClick
	                tv.setOnTouchListener(this);
	                iSongNumber++;
                } else {
                	tv.setBackgroundColor(Color.TRANSPARENT);
                }
                tr.addView(tv);
            }
            tlSongNumbers.addView(tr);
        }
        return view;
    }
    
    public boolean onTouch(View v, MotionEvent event) {
    	// performClick called on the View will fire the OnClickListener
     	// this is needed to remove lint warning
     	v.performClick();
    	TextView tv = (TextView)v;  
    	int iSongNumber = (Integer) tv.getTag();
    	// Down turns the tile blue and cancel restores gray; on up the activity is asked to open
    	// the song, and the tile goes back to gray only if that call returns false.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		tv.setBackgroundResource(R.drawable.color_touch_blue);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        	tv.setBackgroundResource(R.drawable.color_gray);
        }
    	if (event.getAction() == MotionEvent.ACTION_UP) {
    		if(((ACA_main)getActivity()).showSongTextFragment(iSongNumber) == false) {
    			tv.setBackgroundResource(R.drawable.color_gray);
    		} 	
        }
    	// Consuming every event keeps the tile receiving the rest of the gesture, including the up
    	// that opens the song.
    	return true;
    }
    
	public void onPause() {
	    super.onPause();
	    // Remember the scroll position so it can be restored on resume.
	    scrollY = scrollview.getScrollY();
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // Posting delays the scroll until the view has been laid out, when the stored offset can
	    // be applied.
	    scrollview.post(new Runnable()
	      {
	         public void run()
	         {
	        	 scrollview.scrollTo(0, scrollY);
	         }
	      });	
	}
}
