/*
 * Builds plain text rows listing language names for a popup, coloured dialog_red for the language
 * whose key equals the selection and white for the rest. The selection is fixed when the adapter
 * is built, and each recycled view is reused directly as the label.
 */
package net.lanlalin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.model.Language;

public class PrefLanguagePopupAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Language> languageList;
	private Typeface lightFont;
	private String selectedLanguage;

	public PrefLanguagePopupAdapter(Context ctx, ArrayList<Language> list, String language) {
		context = ctx;
		languageList = list;
		selectedLanguage = language;
		lightFont =  Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Light.ttf");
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The language_text layout's root must be a TextView, since it is cast directly here
			// and reused as-is on recycling.
			label = (TextView) mInflater.inflate(R.layout.language_text,null);
		} else {
			label = (TextView) convertView;
		}
		
		// selectedLanguage must be non-null because equals is called on it; the comparison with
		// each key is exact.
		if(selectedLanguage.equals(languageList.get(position).getKey())){
			// Both colours are set so a recycled label never keeps the red from another row.
			label.setTextColor(context.getResources().getColor(R.color.dialog_red));
		} else {
			label.setTextColor(context.getResources().getColor(android.R.color.white));
		}

		label.setTypeface(lightFont);
		label.setText(languageList.get(position).getLanguage());
		return label;
	}
}
