/*
 * Shows one song page, either as styled HTML text in a WebView or as a bitmap of the song's notes
 * rendered from SVG. newInstance turns a 0-based pager position into a 1-based song number, takes
 * that song's data array from TheSongsCache and stores both in the fragment arguments. onCreate
 * reads them back, strips elements from the HTML with Jsoup and decides whether a notes bitmap can
 * be drawn. onCreateView then makes one of the two views visible and hides the other. Links in the
 * text open a dialog whose title and body are looked up from the same song data array.
 */
package com.selbenix.thesongsnew;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class F_song_text extends Fragment {

	private static final String tag = "F_song_text";
	/**
	 * Index 0 holds the song's HTML; the whole array is also passed to Util.getDialogTitleAndText
	 * to resolve the text behind tapped links.
	 */
	private String[] 			asSongData;
	private SharedPreferences 	prefs;			
	private int					iDialogResId;
	private GestureDetectorCompat mDetector;
	private int					iSongNumber;
	private int					iFontSize;
	private String				sSongText;
	private String				sSongTextFullData;
	private Bitmap 				songbmp;
	/**
	 * Set in onCreate and read in onCreateView to choose between the image and the WebView.
	 */
	private boolean				bShowNotes = false;
	
	public static F_song_text newInstance(int position) {
    	F_song_text f = new F_song_text();
    	// Pager positions start at 0 and song numbers at 1, so position 0 opens song 1.
    	int iSongNumber = position + 1;
    	String[] SongTextArray = TheSongsCache.getInstance().getSong(iSongNumber);
    	Bundle b = new Bundle();
        b.putStringArray(Const.SONG_TEXT_ARRAY, SongTextArray);
        b.putInt(Const.SONG_NUMBER, iSongNumber);
        f.setArguments(b);
        return f;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast to ACA_main here and in the link handlers, so this fragment
        // only works inside that activity.
        mDetector = new GestureDetectorCompat(getActivity(),new VerticalGestureListener((ACA_main)getActivity()));
        iSongNumber = getArguments().getInt(Const.SONG_NUMBER);
        asSongData = getArguments().getStringArray(Const.SONG_TEXT_ARRAY);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Bundle bundle = Util.getStyleAndDialogResId(getActivity(),prefs);
		iDialogResId = bundle.getInt("DialogResId");
		String style = bundle.getString("Style");
		iFontSize = bundle.getInt("FontSize");
		sSongTextFullData = asSongData[0];
		Document doc = null;
		try {
			doc = Jsoup.parse(sSongTextFullData);
			// The style string comes from preferences and is appended to the head, so it is part
			// of the HTML the WebView renders; the removed tags would otherwise show up in or
			// affect the page.
			doc.select("head").append(style);
			doc.select("meta").remove();
			doc.select("link").remove();
			doc.select("aside").remove();
			doc.select("p.contextTtl").remove();
		}	
		catch (Exception e) {}
		sSongText = Util.removeAccentsIfNeeded(doc.html(), prefs);
		// Notes are drawn only when the preference is on and the stored current song equals this
		// page's number; other pages in the pager show text.
		if(prefs.getBoolean(Const.SHOW_NOTES, false) && prefs.getInt(Const.PREFS_CURRENT_SONG, 999) == iSongNumber) {
			bShowNotes = true;
			try {
				SVG svg = SVG.getFromString(Util.readSongNotesFile(iSongNumber));
				svg.setDocumentWidth(Util.getScreenWidth(getActivity().getWindowManager().getDefaultDisplay()));
				svg.setDocumentHeight(svg.getDocumentHeight());
				PictureDrawable pd = new PictureDrawable(svg.renderToPicture());
				// The bitmap takes the picture's intrinsic size at 4 bytes per pixel, so a 1080 by
				// 3000 picture needs about 13 MB.
				songbmp = Bitmap.createBitmap(pd.getIntrinsicWidth(), pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);	
				Canvas canvas = new Canvas(songbmp); 
				canvas.drawPicture(pd.getPicture());
			}
			catch(Exception e) {
				Log.e(tag,e.toString());
				// No notes to show, so the page shows the song's text.
				bShowNotes = false;
			}
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_song_text, container, false);
        ImageView iv = (ImageView)view.findViewById(R.id.iv);
        WebView wv = (WebView)view.findViewById(R.id.wvsongtext);
        if(bShowNotes) {
        	wv.setVisibility(View.GONE);
        	iv.setVisibility(View.VISIBLE);
        	iv.setImageBitmap(songbmp);
        } else {
			wv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			// The HTML is passed as a string; the base URL lets relative references in it resolve,
			// and caching is switched off.
			wv.loadDataWithBaseURL(Const.BASE_URL, sSongText, "text/html", "UTF-8", null);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.getSettings().setDefaultFontSize(iFontSize);
			// Returning true in shouldOverrideUrlLoading stops the WebView from navigating; the
			// URL is only used as a key for the dialog content.
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					String[] data = Util.getDialogTitleAndText(url,asSongData);
					((ACA_main)getActivity()).showAlertDialog(data[0],data[1],iDialogResId);
		            return true;
		        }
				@Override
				public void onPageFinished (WebView view, String url) {
					Calendar c = Calendar.getInstance(); 
					long lCurrentMillis = c.getTimeInMillis();
					// Navigations that reach here with a '#' in the URL also open the dialog, but
					// only if more than 300 ms have passed since the last dialog time shared
					// through Var; with the last dialog at 10000 ms, a finish at 10200 is ignored
					// and one at 10400 opens a dialog.
					if(url.contains("#") && lCurrentMillis > Var.getInstance().LastDialogMillis + 300) {
						String[] data = Util.getDialogTitleAndText(url,asSongData);
						((ACA_main)getActivity()).showAlertDialog(data[0],data[1],iDialogResId);
						Var.getInstance().LastDialogMillis = lCurrentMillis;
					}
				}
			});
			if(prefs.getBoolean(Const.PREFS_FULLSCREEN_MODE, false)) {
				wv.setOnTouchListener(new View.OnTouchListener() {
		             @Override
		             public boolean onTouch(View v, MotionEvent event) {
		                 // The detector's result is returned, so events it does not consume still
		                 // reach the WebView for normal scrolling.
		                 v.performClick();
		                 return mDetector.onTouchEvent(event);
		             }
		         });
			}
        }	
        return view;
    }
}
