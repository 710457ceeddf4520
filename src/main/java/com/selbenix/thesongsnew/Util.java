/*
 * Static helpers for a song-book reader that keeps its song pages inside an EPUB (zip) file on
 * storage. initLangAndPathVars reads the language preference and writes the EPUB name and full
 * path into the Var singleton. SongBookFileExists, SVGFileExists, getSVGFile and readSongNotesFile
 * read those Var fields without setting them, so it must have run first; readEPUBSongText calls it
 * itself. readEPUBSongText fetches a song's page pair through readZIP, and getDialogTitleAndText
 * later pulls note text out of that pair. The screen helpers turn display widths into tile sizes,
 * column counts, margins, font sizes and dialog styles, passed around as Bundles under string
 * keys.
 */
package com.selbenix.thesongsnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Util {

	private final static String tag = "Util";

	/**
	 * mkdirs also creates missing parent folders; its result is ignored, so a failed creation goes
	 * unnoticed here.
	 */
	public static void createProgramFolder() {
		File ffolder = new File(Const.APPDIR_NOTES);
		if (!ffolder.exists()) {
			ffolder.mkdirs();
		}
	}

	/**
	 * True only when the EPUB at Var's SNFileFullpath exists and passes FileIsCorrect;
	 * SNFileFullpath must already be set by initLangAndPathVars, because new File(null) throws
	 * NullPointerException.
	 */
	public static boolean SongBookFileExists() {

		boolean result = false;

		File fSNFile = new File(Var.getInstance().SNFileFullpath);
		if (fSNFile.exists()) {
			if (Util.FileIsCorrect(Var.getInstance().SNFileFullpath)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Streams the zip entries until the first name containing "pagenav.xhtml", reads that entry
	 * whole as UTF-8, and accepts the file when the lowercased xml:lang attribute of its html
	 * element is one of Const.LANG_CODES. A missing entry, an unknown code, a parse error or an
	 * IOException all give false.
	 */
	private static boolean FileIsCorrect(String sFilePath) {

		boolean result = false;

		try (InputStream is = new FileInputStream(sFilePath);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {

			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().contains("pagenav.xhtml")) {
					byte[] buffer = new byte[1024];
					int count;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((count = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
					}
					byte[] bytes = baos.toByteArray();
					String s = new String(bytes, "UTF-8");
					try {
						String code = Jsoup.parse(s).select("html").attr("xml:lang").toLowerCase(Locale.getDefault());
						if (Arrays.asList(Const.LANG_CODES).contains(code)) {
							result = true;
						}
					} catch (Exception e) {

					}
					// Only the first matching entry is checked; the loop stops here whatever the
					// language test returned.
					break;
				}
			}

		} catch (IOException e) {
			Log.e(tag, e.toString());
		}

		return result;
	}

	/**
	 * Returns the smaller of the display's pixel width and height, so the value is the same in
	 * portrait and landscape; API 13 and later use getSize, older devices fall back to the
	 * deprecated getWidth and getHeight.
	 */
	@SuppressLint("NewApi")
	public static int getSmallestScreenWidth(Display display) {
		int iScreenWidth;
		int iScreenHeight;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			iScreenWidth = size.x;
			iScreenHeight = size.y;
		} else {
			iScreenWidth = display.getWidth();
			iScreenHeight = display.getHeight();
		}
		return Math.min(iScreenWidth, iScreenHeight);
	}

	/**
	 * Unlike getSmallestScreenWidth, this returns the current width only, so it changes when the
	 * device rotates.
	 */
	@SuppressLint("NewApi")
	public static int getScreenWidth(Display display) {
		int iScreenWidth;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			iScreenWidth = size.x;
		} else {
			iScreenWidth = display.getWidth();
		}
		return iScreenWidth;
	}

	/**
	 * The first branch whose condition holds wins, so the order of the tests decides the result,
	 * and inputs matching no branch keep the defaults 100 and 16. Example: iSmallestWidth 411 with
	 * iSmallestScreenWidth 1440 fails the first two tests and matches the 400/1440 branch, giving
	 * 260 and 20. With 1080 instead, it reaches the 350/1080 branch and gives 200 and 16.
	 */
	public static Bundle getTilesSize(int iSmallestScreenWidth, int iSmallestWidth) {

		int itvWidth = 100;
		int itvTextSize = 16;

		if (iSmallestWidth > 780) {
			itvWidth = 90;
			itvTextSize = 20;
		} else if (iSmallestWidth >= 480 && iSmallestScreenWidth == 1440) {
			itvWidth = 195;
			itvTextSize = 20;
		} else if (iSmallestWidth >= 400 && iSmallestScreenWidth == 1440) {
			itvWidth = 260;
			itvTextSize = 20;
		} else if (iSmallestWidth > 710 && iSmallestScreenWidth > 1400) {
			itvWidth = 150;
			itvTextSize = 20;
		} else if (iSmallestWidth >= 720) {
			itvWidth = 78;
			itvTextSize = 20;
		} else if (iSmallestWidth > 590 && iSmallestScreenWidth > 1190) {
			itvWidth = 180;
			itvTextSize = 22;
		} else if (iSmallestWidth > 350 && iSmallestScreenWidth == 1080) {
			itvWidth = 200;
			itvTextSize = 16;
		} else if (iSmallestWidth > 350 && iSmallestScreenWidth > 710) {
			itvWidth = 130;
			itvTextSize = 16;
		} else if (iSmallestWidth == 600 && iSmallestScreenWidth == 600) {
			itvWidth = 80;
			itvTextSize = 22;
		} else if (iSmallestWidth > 350) {
			itvWidth = 96;
			itvTextSize = 18;
		} else if (iSmallestWidth == 320 && iSmallestScreenWidth == 320) {
			itvWidth = 55;
			itvTextSize = 16;
		} else if (iSmallestWidth == 320 && iSmallestScreenWidth > 240) {
			itvWidth = 88;
			itvTextSize = 16;
		} else if (iSmallestWidth == 320 && iSmallestScreenWidth > 200) {
			itvWidth = 55;
			itvTextSize = 16;
		} else if (iSmallestWidth > 300 && iSmallestWidth < 320 && iSmallestScreenWidth > 600) {
			itvWidth = 130;
			itvTextSize = 16;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("itvWidth", itvWidth);
		bundle.putInt("itvTextSize", itvTextSize);
		return bundle;
	}

	/**
	 * Only a "Columns" key is put in the Bundle. Landscape is taken as iWidthDp > iHeightDp, so a
	 * square screen counts as portrait, and inputs matching no branch give 0 columns. The branch
	 * order differs from getTilesSize: 411 with 1440 has no own branch here and falls to the ">=
	 * 320 and > 240" test, giving 9 or 5.
	 */
	public static Bundle getTilesColumnsAndMargins(int iSmallestScreenWidth, int iSmallestWidth, int iWidthDp,
			int iHeightDp) {

		int iColumns = 0;

		if (iSmallestWidth > 780) {
			// 8.9'' tablet
			if (iWidthDp > iHeightDp) {
				// landscape
				iColumns = 9;
			} else {
				// portrait
				iColumns = 8;
			}
		} else if (iSmallestWidth >= 480 && iSmallestScreenWidth == 1440) {
			// Nexus 6
			iColumns = 7;
		} else if (iSmallestWidth >= 720) {
			// 7'' tablet
			if (iWidthDp > iHeightDp) {
				iColumns = 12;
			} else {
				iColumns = 9;
			}
		} else if (iSmallestWidth == 600 && iSmallestScreenWidth == 600) {
			// Nexus 10
			iColumns = 7;
		} else if (iSmallestWidth > 350 && iSmallestScreenWidth == 1080) {
			if (iWidthDp > iHeightDp) {
				iColumns = 9;
			} else {
				iColumns = 5;
			}
		} else if (iSmallestWidth >= 320 && iSmallestScreenWidth > 240) {
			if (iWidthDp > iHeightDp) {
				iColumns = 9;
			} else {
				iColumns = 5;
			}
		} else if (iSmallestWidth == 320 && iSmallestScreenWidth > 200) {
			if (iWidthDp > iHeightDp) {
				iColumns = 3;
			} else {
				iColumns = 4;
			}
		} else if (iSmallestWidth > 300 && iSmallestWidth < 320 && iSmallestScreenWidth > 600) {
			if (iWidthDp > iHeightDp) {
				iColumns = 5;
			} else {
				iColumns = 4;
			}
		}

		Bundle bundle = new Bundle();
		bundle.putInt("Columns", iColumns);

		return bundle;
	}

	/**
	 * Returns {song page, extracted page} as HTML strings, either of which is "" when readZIP
	 * fails. The cache arrays are only reset and allocated here, never filled.
	 */
	public static String[] readEPUBSongText(int songnumber) {

		initLangAndPathVars();

		// reset global cache array if different language
		if (TheSongsCache.getInstance().cachedLanguage != Var.getInstance().CurrentLanguage) {
			TheSongsCache.getInstance().cacheSongs = null;
		}

		// init global cache arrays
		if (TheSongsCache.getInstance().cacheSongs == null) {
			// Both arrays are recreated together, keyed only on cacheSongs being null, so the
			// extracted cache is dropped whenever the main one is.
			TheSongsCache.getInstance().cacheSongs = new String[Const.NUMBER_OF_SONGS];
			TheSongsCache.getInstance().cacheSongsExtracted = new String[Const.NUMBER_OF_SONGS];
		}

		String[] text = new String[2];
		String sEPUBFilePath = Var.getInstance().SNFileFullpath;

		// the first song inside the EPUB has file name "1102016801.xhtml"
		int iFileName = Const.THE_FIRST_SONG_FILENAME + (songnumber - 1);
		String sSongFileName = iFileName + ".xhtml";
		String sExtractedFileName = iFileName + "-extracted.xhtml";
		// readZIP joins lines without separators, so the returned HTML has no newlines.
		text[0] = readZIP(sEPUBFilePath, Const.OEBPS + "/" + sSongFileName);
		text[1] = readZIP(sEPUBFilePath, Const.OEBPS + "/" + sExtractedFileName);

		// An empty page stays empty: Jsoup would make a whole document of it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !text[0].equals("")) {
			text[0] = fixKitKatLinks(text[0]);
		}

		return text;
	}

    /**
     * Rewrites every in-page anchor link from "#x" to "dummy.html#x" and returns the re-serialized
     * document; links not starting with "#" are left unchanged. Because Jsoup wraps fragments, the
     * output is always a full html document.
     */
    public static String fixKitKatLinks(String html) {

        Document doc = null;
        try {
            doc = Jsoup.parse(html);
        } catch (Exception e) {

        }

        Elements elements = doc.select("a[href]");
        for (Element element : elements) {
            if (element.attr("href").startsWith("#")) {
                String attr = element.attr("href");
                element.attr("href", "dummy.html" + attr);
            }
        }

        return doc.html();
    }
	
	/**
	 * Builds the page's CSS from the pixel margins that getReadyView returns, and passes
	 * DialogResId and FontSize through untouched; the font size is not written into the CSS.
	 * Calling it can store a default font size in prefs as a side effect of getReadyView.
	 */
	public static Bundle getStyleAndDialogResId(Activity activity, SharedPreferences prefs) {

		Bundle bundle = getReadyView(activity, prefs);

		int iMargin = bundle.getInt("Margin");
		int iMarginTop = bundle.getInt("MarginTop");
		int iDialogResId = bundle.getInt("DialogResId");
		int iFontSize = bundle.getInt("FontSize");

		String style = "<style>";
		style += "body { font-family:'serif'; margin:" + iMargin + "px; margin-top:" + iMarginTop + "px; }";
		style += "p { margin-top:0px; margin-bottom:6px; text-indent:0; line-height:120%; }";
		style += "a[href] { color:#1C92CF; border-radius:100%; width:25px; height:25px; text-decoration:none; }";
		style += "* { -webkit-tap-highlight-color:transparent; }";
		style += "a:hover { background-color: #1C92CF; border-radius:10px; color:#FFFFFF; }";
		style += "h1 { text-align:center; margin-bottom:5px; font-size:1.2em; }";
		style += "p.themeScrp { text-align:center }";
		style += "div.chorus { -webkit-border-radius: 12px; border-radius: 12px; ";
		style += "background: rgb(229,229,229); background: -webkit-linear-gradient(left,  rgba(229,229,229,1) 0%, rgba(255,255,255,1) 65%); ";
		style += "margin-bottom:1em; margin-top:1em; padding-top:.5em; padding-bottom:.5em; margin-left:0em; }";
		style += "p.sl { text-indent:-2.6em; padding:.5em 0 0 1.5em; margin:1em 0em 0.20em 0em; }";
		style += "p.sz { margin-left:1em; }";
		style += "div.chorus p.se { font-weight:bold; font-style:italic; margin:0.2em 0em 0.3em 1em; font-size:.9em; }";
		style += "div.chorus p.sp { text-indent:-2.2em; padding-left:2em; margin:0.2em 0em 0.3em 1em; }";
		style += "div.chorus p.sz { text-indent:-1.8em; padding-left:2.4em; margin:0.2em 0em 0.3em 1em; }";
		style += "ol.source, ul.source { list-style-type:none !important; }";
		style += "ol { padding-left:40px; }";
		style += "li { margin:-.8em 0em 0em -.8em; }";
		style += "</style>";

		Bundle bundle2 = new Bundle();
		bundle2.putInt("DialogResId", iDialogResId);
		bundle2.putInt("FontSize", iFontSize);
		bundle2.putString("Style", style);

		return bundle2;
	}

	/**
	 * Converts the window's pixel size to dp by dividing by density and truncating. For example,
	 * 1080x1920 at density 2.625 gives 411x731 dp, so iSmallestWidth is 411. A stored size of -1
	 * counts as absent; getTextSizes then picks a default, which is committed here before the
	 * result is returned.
	 */
	public static Bundle getReadyView(Activity activity, SharedPreferences prefs) {

		DisplayMetrics oMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(oMetrics);
		int iWidthPixels = oMetrics.widthPixels;
		int iHeightPixels = oMetrics.heightPixels;
		float fScaleFactor = oMetrics.density;
		int iWidthDp = (int) (iWidthPixels / fScaleFactor);
		int iHeightDp = (int) (iHeightPixels / fScaleFactor);
		int iSmallestWidth = Math.min(iWidthDp, iHeightDp);

		int iFontSize = prefs.getInt(Const.PREFS_TEXT_FONT_SIZE, -1);

		Bundle bundle = getTextSizes(iSmallestWidth, iFontSize);

		boolean bSaveFontSizeToPreferences = bundle.getBoolean("SaveFontSizeToPreferences");
		int iMargin = bundle.getInt("Margin");
		int iMarginTop = bundle.getInt("MarginTop");
		int iDialogResId = bundle.getInt("DialogResId");
		iFontSize = bundle.getInt("FontSize");

		if (bSaveFontSizeToPreferences) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(Const.PREFS_TEXT_FONT_SIZE, iFontSize);
			// commit writes synchronously, so the next read of the preference sees the value; its
			// boolean result is ignored.
			prefsEditor.commit();
		}

		Bundle bundle2 = new Bundle();
		bundle2.putInt("Margin", iMargin);
		bundle2.putInt("MarginTop", iMarginTop);
		bundle2.putInt("DialogResId", iDialogResId);
		bundle2.putInt("FontSize", iFontSize);

		return bundle2;
	}

	/**
	 * A font size of -1 is replaced by a default for the width band, and SaveFontSizeToPreferences
	 * is set so the caller stores it.
	 */
	public static Bundle getTextSizes(int iSmallestWidth, int iFontSize) {

		// Bands: above 600 gets margins 40/20, the large dialog and a default of 22; 351 to 600
		// gets margins 10/10, the medium dialog and 16; 350 and below gets 10/10, the small dialog
		// and 14. A stored size is kept in every band, so 411 with size 20 stays 20 while only the
		// dialog becomes medium.
		boolean bSaveFontSizeToPreferences = false;
		int iMargin = 10;
		int iMarginTop = 10;
		int iDialogResId = R.style.DialogWindowSmall;

		if (iSmallestWidth > 600) {
			if (iFontSize == -1) {
				iFontSize = 22;
				bSaveFontSizeToPreferences = true;
			}
			iMargin = 40;
			iMarginTop = 20;
			iDialogResId = R.style.DialogWindowLarge;
		} else if (iSmallestWidth > 350) {
			if (iFontSize == -1) {
				iFontSize = 16;
				bSaveFontSizeToPreferences = true;
			}
			iDialogResId = R.style.DialogWindowMedium;
		} else {
			if (iFontSize == -1) {
				iFontSize = 14;
				bSaveFontSizeToPreferences = true;
			}
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("SaveFontSizeToPreferences", bSaveFontSizeToPreferences);
		bundle.putInt("Margin", iMargin);
		bundle.putInt("MarginTop", iMarginTop);
		bundle.putInt("DialogResId", iDialogResId);
		bundle.putInt("FontSize", iFontSize);

		return bundle;
	}

	/**
	 * url must hold a '#' followed by an id, or asSplitedURL[1] throws
	 * ArrayIndexOutOfBoundsException. An href containing ".xhtml" is looked up in the extracted
	 * page text[1], anything else in the song page text[0]. Inside the matched block, the first
	 * strong element gives the title and the remaining text gives the body. When no block matches,
	 * the NullPointerException is caught and logged, and both strings stay "".
	 */
	public static String[] getDialogTitleAndText(String url, String[] text) {

		String[] result = new String[2];

		String[] asSplitedURL = url.split("#");
		String sid = asSplitedURL[1];
		String stitle = "";
		String stext = "";
		Document doc;

		if (asSplitedURL[0].contains(".xhtml")) {

			// only original song contains ".xhtml" in href

			try {
				doc = Jsoup.parse(text[1]);
				Element el = doc.select("div.extScrpCite:has(span#" + sid + ")").first();
				stitle = el.select("strong").first().text();
				// Anchors are removed only after the title is read, so their text is left out of
				// stext but not out of stitle.
				el.select("a").remove();
				stext = el.text().trim();
			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		} else {

			// both notes, extracted and scriptures contain ".html" in href

			try {
				doc = Jsoup.parse(text[0]);
				Element el = doc.select("aside:has(div#" + sid + ")").first();
				stitle = el.select("strong").first().text();
				el.select("a").remove();
				stext = el.text().trim();
			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

		}

		// Parentheses are stripped from the title, so "(3:16)" becomes "3:16".
		result[0] = stitle.replaceAll("[()]", "");
		result[1] = stext;

		return result;
	}

	public static String removeAccentsIfNeeded(String stext, SharedPreferences prefs) {

		boolean bHideAccent = prefs.getBoolean(Const.PREFS_KEY_ACCENT, false);

		if (bHideAccent) {
			Pattern p = Pattern.compile("\\u0301");
			Matcher m = p.matcher(stext);
			StringBuffer buf = new StringBuffer(stext.length());
			while (m.find()) {
				m.appendReplacement(buf, "");
			}
			m.appendTail(buf);
			stext = String.valueOf(buf);
			return stext;
		} else {
			return stext;
		}

	}

	/**
	 * Returns null for any pubcode other than SN_CODE; lang indexes SN_LINKS directly, so an
	 * out-of-range value throws.
	 */
	public static String getDownloadLink(String pubcode, int lang) {

		String slink = null;
		if (pubcode.equals(Const.SN_CODE)) {
			slink = Const.SN_LINKS[lang];
		}
		return slink;
	}

	/**
	 * Checks the per-song file at getSVGFile's path; the result depends on Var's CurrentLanguage,
	 * which must already be set, because -1 would index LANG_CODES out of range.
	 */
	public static boolean SVGFileExists(int songnumber) {
		boolean result = false;
		File fSVGFile = Util.getSVGFile(songnumber);
		if (fSVGFile.exists()) {
			result = true;
		}

		return result;
	}

	public static File getSVGFile(int songnumber) {
		// The path is APPDIR_NOTES plus "/<language code>_<song number>" with no extension. For
		// language code "xx" and song 12 it ends in "/xx_12", the same file that readSongNotesFile
		// reads.
		return new File(Const.APPDIR_NOTES + "/" + Const.LANG_CODES[Var.getInstance().CurrentLanguage] + "_"
				+ songnumber);
	}

	/**
	 * On return, CurrentLanguage, SNEPUBFileName and SNFileFullpath in Var are all set. It needs
	 * ThisApp's context to be available for the preferences.
	 */
	public static void initLangAndPathVars() {

		Context context = ThisApp.getInstance().getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing language preference is stored as LANG_ENGLISH, so later reads find a value.
		Var.getInstance().CurrentLanguage = prefs.getInt(Const.PREFS_LANGUAGE, -1);
		if (Var.getInstance().CurrentLanguage == -1) {
			// store language preference
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH);
			prefsEditor.commit();
			Var.getInstance().CurrentLanguage = Const.LANG_ENGLISH;

		}

		int ilang = Var.getInstance().CurrentLanguage;
		// Each language has its own version entry in SN_FILE_VERSION, so switching language also
		// switches to a different EPUB file name.
		String epubfilename = Const.LANG_CODES[ilang] + "_" + Const.SN_CODE + "_"
				+ Const.SN_FILE_VERSION[ilang] + Const.EPUB_EXTENSION;
		Var.getInstance().SNEPUBFileName = epubfilename;
		Var.getInstance().SNFileFullpath = Const.APPDIR + "/" + epubfilename;
	}

	/**
	 * Maps the three dialog styles to text sizes of 16, 18 and 22 sp, and any other theme keeps
	 * 16. The message is rendered as HTML, and the padding values are raw pixels, not dp.
	 */
	public static View getViewForDialog(String message, int theme) {

		int fontsize = 16;

		switch (theme) {
		case R.style.DialogWindowSmall:
			fontsize = 16;
			break;
		case R.style.DialogWindowMedium:
			fontsize = 18;
			break;
		case R.style.DialogWindowLarge:
			fontsize = 22;
			break;
		}

		Context context = ThisApp.getInstance().getContext();
		ScrollView sv = new ScrollView(context);
		LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
				LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
		sv.setLayoutParams(params);

		TextView tvMessage = new TextView(context);
        tvMessage.setText(Html.fromHtml(message));
        tvMessage.setTextSize(fontsize);
		tvMessage.setTypeface(Typeface.SERIF);
		tvMessage.setTextColor(Color.BLACK);

		tvMessage.setPadding(30, 10, 30, 20);
		sv.addView(tvMessage);

		return sv;
	}

	/**
	 * progress is read as a percentage, where positive values lay white over the image and
	 * negative values lay black, with alpha equal to |progress|*255/100 in integer math. Example:
	 * 40 gives alpha 102 white, -40 gives alpha 102 black, and 0 gives alpha 0, leaving the image
	 * unchanged. SRC_ATOP tints only the pixels the source already covers.
	 */
	public static android.graphics.PorterDuffColorFilter applyLightness(int progress) {
		android.graphics.PorterDuffColorFilter filter;
		if (progress > 0) {
			int value = progress * 255 / 100;
			filter = new android.graphics.PorterDuffColorFilter(android.graphics.Color.argb(value, 255, 255, 255),
					android.graphics.PorterDuff.Mode.SRC_ATOP);
		} else {
			int value = progress * -1 * 255 / 100;
			filter = new android.graphics.PorterDuffColorFilter(android.graphics.Color.argb(value, 0, 0, 0),
					android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
		return filter;
	}

	/**
	 * Reads one entry of the zip as text using the platform default charset, joining lines without
	 * newlines. Any exception, for example an unreadable zip, is logged and yields "". Closing the
	 * ZipFile through try-with-resources also closes its entry streams.
	 */
	public static String readZIP(String epubfilepath, String filetoread) {

		String text = "";

		try (ZipFile zip = new ZipFile(new File(epubfilepath))) {

			ZipEntry entry = zip.getEntry(filetoread);
			InputStream in = zip.getInputStream(entry);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder out = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				out.append(line);
			}
			text = out.toString();

			reader.close();

		} catch (Exception e) {
			Log.e(tag, e.toString());
		}

		return text;
	}

	/**
	 * Reads the whole per-song file into a string using the platform default charset; a missing
	 * file or a read error returns "".
	 */
	public static String readSongNotesFile(int songnumber) {

		String text = "";
		File notesfile = getSVGFile(songnumber);
		if (notesfile.exists()) {
			try {
				FileInputStream is = new FileInputStream(notesfile);
				byte[] buffer = new byte[1024];
				int count;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((count = is.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}
				byte[] bytes = baos.toByteArray();
				text = new String(bytes);
				is.close();

			} catch (Exception e) {
				Log.e(tag, e.toString());
			}
		}

		return text;
	}

}
