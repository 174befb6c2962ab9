package net.lanlalin.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.lanlalin.R;

/**
 * One-row language list of the tutorial: the demo movie's only language, shown as selected in
 * the same cell as PrefLanguageListAdapter uses.
 */
public class TryTELanguageAdapter extends BaseAdapter {

	private Activity activity;
	private String language;
	private Typeface lightFont;

	public TryTELanguageAdapter(Activity activity, String language) {
		this.activity = activity;
		this.language = language;
		lightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return language;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.other_languages_cell, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.OLC_text);
		name.setTypeface(lightFont);
		name.setText(language);
		convertView.findViewById(R.id.OLC_downloaded_text).setVisibility(View.GONE);
		convertView.findViewById(R.id.OLC_current_select).setVisibility(View.VISIBLE);
		return convertView;
	}
}
