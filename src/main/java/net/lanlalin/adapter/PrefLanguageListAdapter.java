/*
 * Lists Language entries by display name in other_languages_cell rows and shows the selector on
 * the row whose key equals the stored language ID. The selection is held in the adapter, and
 * setLangaugeID swaps it and refreshes the visible rows. Each row is inflated once and then
 * recycled through a ViewHolder in its tag, which also keeps the typeface setup to one time per
 * row.
 */
package net.lanlalin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.model.Language;

public class PrefLanguageListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Language> languageList;
	private String langaugeID;
	private Typeface lightFont;

	public PrefLanguageListAdapter(Context ctx, ArrayList<Language> list, String langID) {
		context = ctx;
		languageList = list;
		langaugeID = langID;
		// Light font loaded once per adapter and applied to each newly inflated row.
		lightFont = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Light.ttf");
	}

	@Override
	public int getCount() {
		return languageList.size();
	}

	@Override
	public Object getItem(int position) {
		return languageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0; selection and lookup work by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.other_languages_cell,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.OLC_text);
			holder.downloadedText  = (TextView) convertView
					.findViewById(R.id.OLC_downloaded_text);
			holder.name.setTypeface(lightFont);
			holder.downloadedText.setTypeface(lightFont);
			holder.selector = (ImageView) convertView
					.findViewById(R.id.OLC_current_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String languageData = languageList.get(position).getLanguage();

		holder.name.setText(languageData);
		// The match is exact and case-sensitive, so "en" does not match "EN"; a null ID leaves
		// every selector hidden.
		if ((langaugeID != null) 
				&& (langaugeID.equals(languageList.get(position)
						.getKey()))) {
			holder.selector.setVisibility(View.VISIBLE);
		} else {
			holder.selector.setVisibility(View.INVISIBLE);
		}

        // The downloaded label is never shown in this list.
        holder.downloadedText.setVisibility(View.GONE);

		return convertView;
	}

	private class ViewHolder {
		private TextView name, downloadedText;
		private ImageView selector;
	}

	public String getLangaugeID() {
		return langaugeID;
	}

	public void setLangaugeID(String langaugeID) {
		this.langaugeID = langaugeID;
		// Rebinding visible rows moves the selector from the old row to the new one.
		notifyDataSetChanged();
	}
}
