/*
 * Shows the given languages in a list dialog under a caller-supplied heading, with one language
 * marked as selected, and passes the clicked Language to the listener before closing. The marked
 * entry starts as the string stored under the current-locale preference key, or the first list
 * entry's language when that lookup returns null. A click rebuilds the adapter around the clicked
 * entry, reports it, then dismisses.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.adapter.PrefLanguagePopupAdapter;
import net.lanlalin.model.Language;
import net.lanlalin.utils.LanguageSelectListner;
import net.lanlalin.utils.Utility;

public class PrefferedLanguageWindow extends DialogFragment {

    /**
     * Used for the font asset, the preference lookup and each adapter the dialog builds.
     */
    private Context context;
    private ArrayList<Language> languagesArray;
    private PrefLanguagePopupAdapter adapter;
    private ListView listView;
    private LanguageSelectListner listner;
    /**
     * Shown as the dialog title; a null heading leaves the label empty.
     */
    private String headingString;

    @Override
    public void onResume() {
        super.onResume();
    }

    public PrefferedLanguageWindow() {
    }

    /**
     * Everything arrives through this constructor, so a fragment recreated through the empty
     * constructor has null fields and closes in onCreate.
     */
    @SuppressLint("ValidFragment")
    public PrefferedLanguageWindow(Context context, ArrayList<Language> languagesArray, LanguageSelectListner languageSelectListner , String headingString) {
        super();
        this.languagesArray = languagesArray;
        this.listner = languageSelectListner;
        this.context = context;
        this.headingString = headingString;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preferred_language_popup, container);
        listView = (ListView) view.findViewById(R.id.language_list);
        TextView labelHeading = (TextView) view.findViewById(R.id.PLP_label_text);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.cancel_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        labelHeading.setTypeface(typeface);
        labelHeading.setText(headingString);
        // Clears the window background and drops the title bar so only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The stored string goes to the adapter as the selected language, unchanged.
        String selectedLanguage = Utility.getStringValueFromSharedPrefernce(context,"@lanlalin:current_locale_selected");
        if(selectedLanguage != null) {
            adapter = new PrefLanguagePopupAdapter(context,languagesArray,selectedLanguage);
        } else {
            // With nothing stored, the first entry's language is used, so the list must then hold
            // at least one entry or get(0) throws.
            adapter = new PrefLanguagePopupAdapter(context,languagesArray,languagesArray.get(0).getLanguage());
        }
        listView.setAdapter(adapter);

        // The position indexes languagesArray directly, so the adapter's rows must keep the list's
        // order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuild the adapter so the clicked language shows as selected
                adapter = null;
                adapter = new PrefLanguagePopupAdapter(context,languagesArray,languagesArray.get(position).getLanguage());
                listView.setAdapter(adapter);

                // The listener receives the whole Language object rather than only its name, and
                // dismiss runs after the call returns, so the selection is reported before the
                // dialog closes.
                Language language = languagesArray.get(position);
                listner.languageSelected(language);
                dismiss();
            }
        });

        return view;
    }
}
