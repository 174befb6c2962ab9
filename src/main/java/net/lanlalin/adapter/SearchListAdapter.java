/*
 * Holds the search results shown in city_state_cell rows and rebuilds them in filter from a full
 * MoviePost list passed in on each call. Matching tries titles first, then cast, then primary
 * language, and moves to the next field only when the earlier ones found nothing; in each pass,
 * prefix matches come before substring matches. resultText is shown when the results are empty and
 * hidden otherwise, and notifyDataSetChanged redraws the list after every filter.
 */
package net.lanlalin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import net.lanlalin.R;
import net.lanlalin.model.MoviePost;

public class SearchListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter owns this result list; filter clears it each time and refills it from the list
	 * it is given.
	 */
	private ArrayList<MoviePost> posts = new ArrayList<>();
	private Typeface lightFont;
	private TextView resultText;

	public SearchListAdapter(Context ctx, TextView view) {
		context = ctx;
		resultText = view;
		lightFont = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater
					.inflate(R.layout.city_state_cell, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.CSC_text);
			holder.selector = (ImageView) convertView
					.findViewById(R.id.CSC_city_state_select);
			// The selector is hidden once when a row is inflated and is never shown in this list.
			holder.selector.setVisibility(View.INVISIBLE);

			holder.name.setTypeface(lightFont);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag carries the post id for click handling, and the title is rendered through
		// Html.fromHtml because it may contain markup or entities.
		holder.name.setTag(posts.get(position).getId());
		holder.name.setText(Html.fromHtml(posts.get(position).getTitle()));
		return convertView;
	}

	public void filter(String query, ArrayList<MoviePost> stateCityList) {
		// The query is lowercased in the default locale, the same way each candidate is, so
		// matching ignores case.
		query = query.toLowerCase(Locale.getDefault());
		ArrayList<MoviePost> contains = new ArrayList<>();
		posts.clear();
		// An empty query skips all passes, leaving no results and showing resultText.
		if (query.length() != 0) {
			// checks for titles
			for (MoviePost state : stateCityList) {
				// Decoding twice handles double-escaped text: "&amp;amp;" becomes "&amp;" and then
				// "&".
				String title = Html.fromHtml(Html.fromHtml(state.getTitle()).toString()).toString();

				// With query "star", "Star Trek" goes straight into the results as a prefix match,
				// and "Lone Star" waits in contains.
				if (title.toLowerCase(
						Locale.getDefault()).startsWith(query)) {
					posts.add(state);
				} else if (title.toLowerCase(Locale.getDefault()).contains(
						query)) {
					contains.add(state);
				}
			}
			// Prefix matches stay in source order, followed by the substring matches in source
			// order.
			posts.addAll(contains);

			//checks for Cast
			if(posts.size() == 0){
				// Reaching here with no results means contains is also empty, so reusing it does
				// not carry over title matches.
				for (MoviePost state : stateCityList) {
					if(state.getCustom_fields() != null && state.getCustom_fields().getCast() != null) {
						String title = Html.fromHtml(Html.fromHtml(state.getCustom_fields().getCast()).toString()).toString();

						if (title.toLowerCase(
								Locale.getDefault()).startsWith(query)) {
							posts.add(state);
						} else if (title.toLowerCase(Locale.getDefault()).contains(
								query)) {
							contains.add(state);
						}
					}
				}
				posts.addAll(contains);
			}

			//checks for language name
			if(posts.size() == 0){
				// The language pass runs only when neither titles nor cast matched; contains is
				// still empty at this point.
				for (MoviePost state : stateCityList) {
					if(state.getCustom_fields() != null && state.getCustom_fields().getPrimary_language() != null){
						String title = Html.fromHtml(Html.fromHtml(state.getCustom_fields().getPrimary_language()).toString()).toString();

						if (title.toLowerCase(
								Locale.getDefault()).startsWith(query)) {
							posts.add(state);
						} else if (title.toLowerCase(Locale.getDefault()).contains(
								query)) {
							contains.add(state);
						}
					}
				}
				posts.addAll(contains);
			}
		}

		// Result text is hidden when any match exists and shown when none does, including for an
		// empty query.
		if (posts.size() > 0) {
			resultText.setVisibility(View.GONE);
		} else {
			resultText.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView name;
		private ImageView selector;
	}
}
