/*
 * Turns a list of Country entries into rows of the other_languages_cell layout, each showing the
 * country name with its dialling code and a selector mark on the entry whose code matches the
 * current selection. The selection string lives in the adapter, and setLangaugeID replaces it and
 * redraws the visible rows. Rows are recycled: the ViewHolder stored in each view's tag keeps the
 * findViewById lookups and typeface setup to once per inflated view.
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
import net.lanlalin.model.Country;

public class CountryListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Country> languageList;
	/**
	 * Selected country code, compared case-insensitively with each Country code; while it is null
	 * no row shows the selector.
	 */
	private String langaugeID;
	private Typeface lightFont;
	private ArrayList<String> downloadedLanguages;

	public CountryListAdapter(Context ctx, ArrayList<Country> list,
							  String langID, ArrayList<String> languages) {
		context = ctx;
		languageList = list;
		langaugeID = langID;
		// The font is loaded from assets once per adapter and shared by every row, not loaded
		// again per getView call.
		lightFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Light.ttf");
		downloadedLanguages = languages;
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
		// Every row reports id 0, so callers cannot tell rows apart by id and must go by position
		// or getItem.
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

		// Name and phone number joined, e.g. name "France" and phone "33" give "France (+33)".
		String name = languageList.get(position).getName() + " (+" + languageList.get(position).getPhoneNo() + ")";
		holder.name.setText(name);
		// equalsIgnoreCase lets "fr" match "FR"; both branches set visibility because a recycled
		// row may still carry the mark from its old position.
		if ((langaugeID != null)
				&& (langaugeID.equalsIgnoreCase(languageList.get(position)
				.getCode()))) {
			holder.selector.setVisibility(View.VISIBLE);
		} else {
			holder.selector.setVisibility(View.INVISIBLE);
		}

        // The downloaded label is always hidden in this list.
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
		// Rebinding every visible row clears the mark from the previously selected row and sets it
		// on the new one.
		notifyDataSetChanged();
	}
}
