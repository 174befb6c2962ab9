/*
 * Shows a dialog that lists the user's preferred languages from DBStore and reports a tapped row
 * back to a listener. setAdapter inflates the layout, hides its download and cancel buttons and
 * fills the list. On a tap, the chosen Language goes to the listener, its key is passed to the
 * adapter and the dialog is dismissed.
 */
package net.lanlalin.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.adapter.PrefLanguageListAdapter;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.Language;

public class PrefLanguageSelectHelper {

    private Activity activity;
    /**
     * May be null; the click handler checks it before notifying.
     */
    LanguageSelectListner listner;
    private ListView otherLanguageList;
    private PrefLanguageListAdapter adapter;
    private String languageKey;
    private AlertDialog alertDialog;

    public PrefLanguageSelectHelper(Activity activity,
            LanguageSelectListner listner) {
        this.activity = activity;
        this.listner = listner;
    }

    /**
     * Shows a dialog listing the preferred languages to pick from
     */
    public void setAdapter(String languageCode) {
        // Each call builds and shows a new dialog and replaces alertDialog, so the click handler
        // dismisses the dialog from the latest call.
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.select_language, null);
        b.setView(view);
        alertDialog = b.create();
        alertDialog.show();
        // The argument is kept in languageKey, but the adapter below is built with null as its
        // third argument rather than this code.
        languageKey = languageCode;
        otherLanguageList = (ListView) view.findViewById(R.id.language_listView);
        Button downloadBtn = (Button) view.findViewById(R.id.download_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        TextView lhead = (TextView) view.findViewById(R.id.title_header);
        lhead.setText(activity.getResources().getString(R.string.preferred_lang_text));
        downloadBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        // The old adapter is cleared before the new list is attached.
        otherLanguageList.setAdapter(null);
        ArrayList<Language> preferedlang = DBStore.getInstance(activity).getPrefLanguage();
        adapter = new PrefLanguageListAdapter(activity.getApplicationContext(), preferedlang, null);
        otherLanguageList.setAdapter(adapter);
        otherLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The tapped row's Language is taken from the adapter by position; the
                    // listener is notified before the key is recorded and the dialog closes.
                    Language lang = (Language) adapter.getItem(position);
                    /**
                     * notify the selected language back
                     */
                    if (listner != null) {
                        listner.languageSelected(lang);
                    }
                    languageKey = lang.getKey();
                    adapter.setLangaugeID(languageKey);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * To justify the listview height accodingly
     */
    private void justifyListViewHeightBasedOnChildren(ListView listView, int listSize) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int totalHeight = 0;
        if (listSize >= 4) {
            totalHeight = 540;
        } else {
            for (int i = 0; i < listSize; i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
