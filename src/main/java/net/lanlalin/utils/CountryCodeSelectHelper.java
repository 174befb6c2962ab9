/*
 * Shows a dialog listing countries with their phone codes and reports the tapped country to a
 * CountrySelectListner. The constructor only stores the host activity, the listener and the
 * current country code; setAdapter must then be called to build, show and fill the dialog. Phone
 * codes are read from a properties file, preferring a copy in the app's files directory over the
 * bundled asset. Only ISO countries that have a code in that file are listed.
 */
package net.lanlalin.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import net.lanlalin.R;
import net.lanlalin.adapter.CountryListAdapter;
import net.lanlalin.model.Country;

public class CountryCodeSelectHelper {

    private CountryListAdapter adapter;
    private CountrySelectListner listner;
    private AlertDialog dialog;
    private Activity context;
    /**
     * The code given at construction, handed to CountryListAdapter when the list is built.
     */
    private String countryCode;

    public CountryCodeSelectHelper(Activity context, CountrySelectListner listner, String code) {
        this.context = context;
        this.listner = listner;
        this.countryCode = code;
    }

    public void setAdapter() throws java.io.IOException {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.select_language, null);
        builder.setView(dialogView);
        dialog = builder.create();
        // The dialog is shown before its list is filled. An IOException while loading the
        // properties leaves it on screen and propagates to the caller.
        dialog.show();



        String[] locales = Locale.getISOCountries();
        ArrayList<Country> codeList = new ArrayList<Country>();

        FileInputStream in = null;
        Properties pr = new Properties();
        AssetManager mg = context.getAssets();
        File f = new File(context.getFilesDir().getPath() + "/infolatest.properties");
        // A missing file only prints a stack trace here, and the exists check below then switches
        // to the asset.
        try {
            in = new FileInputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (f.exists()) {
            pr.load(in);
        } else {
            try {
                pr.load(mg.open("infonew.properties"));
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        // The loop variable shadows the countryCode field. Keys are looked up in lower case, so
        // "US" is looked up as "us", and countries without a non-empty value are left out.
        for (String countryCode : locales) {
            String cc = pr.getProperty(countryCode.toLowerCase());
            if (cc != null && cc.length() > 0) {
                Locale obj = new Locale("", countryCode);
                Country country = new Country();
                country.setCode(countryCode);

                // The name comes from the device's default locale.
                country.setName(obj.getDisplayCountry());

                country.setPhoneNo(cc);
                codeList.add(country);
            }
        }
        try {
            // Ordering comes from Country's own comparison. If sorting throws, the list keeps the
            // order getISOCountries returned.
            Collections.sort(codeList);
        } catch (Exception e) {
            Log.d("COUnTRY", "Sort faild return file asitis");

        }

        ListView listView = (ListView) dialogView.findViewById(R.id.language_listView);
        Button downloadBtn = (Button) dialogView.findViewById(R.id.download_btn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        TextView title = (TextView) dialogView.findViewById(R.id.title_header);

        String text = context.getResources().getString(R.string.select_country);
        title.setText(text);
        // Both buttons are hidden, so no button closes the dialog; choosing an item does.
        downloadBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);

        listView.setAdapter(null);
        adapter = new CountryListAdapter(context.getApplicationContext(), codeList, countryCode, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int i, long id) {
                if (adapter != null) {

                    Country tmpcountry = (Country) adapter.getItem(i);
                    if (listner != null) {
                        listner.languageSelected(tmpcountry);
                    }
                    // The listener runs before dismissal, and a null listener still lets the
                    // dialog close.
                    dialog.dismiss();
                }

            }
        });

    }


}
