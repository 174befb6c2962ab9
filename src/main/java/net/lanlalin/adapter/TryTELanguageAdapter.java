package net.lanlalin.adapter;

import android.app.Activity;

import java.util.ArrayList;

import net.lanlalin.model.Language;

/**
 * One-row language list of the tutorial: the demo movie's only language, shown as selected by
 * PrefLanguageListAdapter.
 */
public class TryTELanguageAdapter extends PrefLanguageListAdapter {

	public TryTELanguageAdapter(Activity activity, String language) {
		super(activity, only(language), language);
	}

	private static ArrayList<Language> only(String language) {
		Language entry = new Language();
		entry.setKey(language);
		entry.setLanguage(language);
		ArrayList<Language> list = new ArrayList<>();
		list.add(entry);
		return list;
	}
}
