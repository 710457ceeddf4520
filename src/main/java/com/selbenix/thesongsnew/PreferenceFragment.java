package com.selbenix.thesongsnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows an android.preference screen, so that F_preferences can
 * show its dialogs on getChildFragmentManager(). The framework builds its own PreferenceFragment on
 * PreferenceManager members that the SDK hides, so they are reached here through reflection.
 */
public abstract class PreferenceFragment extends Fragment {

	private PreferenceManager mPreferenceManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			mPreferenceManager = constructor.newInstance(getActivity(), 100);
		} catch (Exception e) {
			// Any reflection failure, such as a missing constructor or denied access, becomes an
			// unchecked exception, so the fragment fails at creation rather than later.
			throw new IllegalStateException(e);
		}
	}

	public PreferenceManager getPreferenceManager() {
		return mPreferenceManager;
	}

	/**
	 * Inflates the XML screen into the current one, which starts as null, and makes it current.
	 */
	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceScreen screen = (PreferenceScreen) invokeManager("inflateFromResource",
				new Class<?>[] {Context.class, int.class, PreferenceScreen.class}, getActivity(), preferencesResId, getPreferenceScreen());
		invokeManager("setPreferences", new Class<?>[] {PreferenceScreen.class}, screen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// addPreferencesFromResource must have run before this; otherwise the screen read below is
		// null and bind throws.
		ListView list = new ListView(getActivity());
		list.setId(android.R.id.list);
		// bind fills the list and routes item clicks to each preference.
		getPreferenceScreen().bind(list);
		return list;
	}

	private PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) invokeManager("getPreferenceScreen", new Class<?>[0]);
	}

	private Object invokeManager(String name, Class<?>[] types, Object... args) {
		try {
			// getDeclaredMethod needs the exact parameter types and finds only methods declared on
			// PreferenceManager itself. The args are passed to invoke in the same order as those
			// types.
			Method method = PreferenceManager.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(mPreferenceManager, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
