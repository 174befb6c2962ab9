/*
 * Binds a growing list of subtitle lines to list rows and enlarges the row two below the current
 * top index. getView shows or blanks each line according to a shared-preference switch and the
 * line's closed-caption flag. The refreshList overloads run on the UI thread: they move topIndex,
 * append any new subtitles and trigger a redraw, so highlighting and list growth change together.
 * The adapter works on the caller's list itself and does not hold a copy of it.
 */
package net.lanlalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanlalin.R;
import net.lanlalin.model.Subtitle;
import net.lanlalin.utils.SyncHelper;
import net.lanlalin.utils.Utility;

public class SubtitleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Subtitle> subtitlesList;
    public ArrayList<Subtitle> subtitlePosts; // the same list as subtitlesList, as SyncHelper reads it
    /**
     * topIndex is the index that was last passed to refreshList; getView compares each position
     * against it to decide which row to highlight.
     */
    private int cellHeight, topIndex = 0;
    private Activity activity;

    public SubtitleAdapter(Context context, ArrayList<Subtitle> subtitlesList, int cellHeight, Activity activity) {
        this.context = context;
        this.subtitlesList = subtitlePosts = subtitlesList;
        this.cellHeight = cellHeight;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return subtitlesList.size();
    }

    @Override
    public Object getItem(int i) {
        return subtitlesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater;
        ViewHolder holder;
        if (view == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.subtitle, parent, false);
            // Only freshly inflated rows get the minimum height; recycled rows already have it.
            view.setMinimumHeight(cellHeight);
            holder = new ViewHolder();
            holder.subtitleText = view.findViewById(R.id.subtitle_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Size and colour are reset on every bind because rows are recycled, so a row that was
        // once highlighted would otherwise keep its large white text.
        holder.subtitleText.setTag(topIndex);
        holder.subtitleText.setTextSize(20.0F);
        holder.subtitleText.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        // With the switch off, lines flagged as closed-caption (flag value 1) show as blank rows,
        // so they keep their place in the list; with it on, every non-empty line is shown.
        if (!Utility.getBooleanValueFromSharedPrefernce(context, SyncHelper.IS_DESC_SRT_SWITCH_ON)) {
            if (subtitlesList.get(position).isClosedCapText() == 1) {
                holder.subtitleText.setText("");
            } else {
                if (subtitlesList.get(position).getmTextLines() != null && subtitlesList.get(position).getmTextLines().length() > 0) {
                    // Html.fromHtml parses tags and entities, and toString drops the styling, so
                    // the row shows plain text.
                    holder.subtitleText.setText(Html.fromHtml(subtitlesList.get(position).getmTextLines().trim()).toString());
                } else {
                    holder.subtitleText.setText("");
                }
            }
        } else {
            if (subtitlesList.get(position).getmTextLines() != null && subtitlesList.get(position).getmTextLines().length() > 0) {
                holder.subtitleText.setText(Html.fromHtml(subtitlesList.get(position).getmTextLines().trim()).toString());
            } else {
                holder.subtitleText.setText("");
            }
        }
        // The highlighted row sits two places after topIndex; for example, topIndex 5 enlarges the
        // row at position 7 to 35 and makes it white.
        if (topIndex == (position - 2)) {
            holder.subtitleText.setTextSize(35.0F);
            holder.subtitleText.setTextColor(context.getResources().getColor(android.R.color.white));
        }
        return view;
    }

    private class ViewHolder {
        public TextView subtitleText;
    }

    public void refreshList(final int counter, final Subtitle object) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topIndex = counter;
                // contains relies on Subtitle's equals, so an object already in the list is not
                // added again, but topIndex still moves and the list still redraws.
                if (!subtitlesList.contains(object)) {
                    subtitlesList.add(object);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void refreshList(final int counter, final List<Subtitle> objects) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topIndex = counter;
                // Each new item is added in the order of the given list; an empty list only moves
                // topIndex and redraws.
                for (Subtitle subtitle : objects) {
                    if (!subtitlesList.contains(subtitle)) {
                        subtitlesList.add(subtitle);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }
}
