/*
 * Lets the user pick a location, either by typing a place name or by tapping the current-city row,
 * and hands the choice back to the caller. Typing three or more characters runs the adapter's
 * Filter, which queries the Places autocomplete web service off the UI thread. Shorter text, or
 * losing focus, shows recent searches from DBStore instead. Tapping a suggestion geocodes its name
 * through a Retrofit client, with the platform Geocoder as fallback; tapping current city gets a
 * device fix through SmartLocation or getLocation. In the default mode the coordinates are saved
 * and returned, while in sign-up or profile-update mode RequestProcessor reverse-geocodes them
 * into city, state and country, which are returned as extras or passed on to TermActivity.
 */
package net.lanlalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.DataModel;
import net.lanlalin.model.GeoCoderModel;
import net.lanlalin.model.LocationResponse;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.ErrorHandler;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.RetrofitApiInterfaceForTheater;
import net.lanlalin.utils.RetrofitClient;
import net.lanlalin.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as the click listener, the GoogleApiClient connection listener and
 * the common-dialog listener, so every button, dialog and connection callback arrives in this
 * class.
 */
public class LocationActivity extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, CustomUtilDialogListener {

    /**
     * Boolean intent extra that selects sign-up mode. In that mode a chosen location is
     * reverse-geocoded and then passed with the sign-up LoginDetail on to TermActivity instead of
     * being returned.
     */
    public static final String REQUEST_TYPE = "lanlalin:request_type";
    /**
     * Boolean intent extra that selects profile-update mode. On a successful reverse lookup,
     * state, city and country are put on the launching intent under the three SELECTED_* keys
     * below and returned with RESULT_OK.
     */
    public static final String PROFILE_UPDATE_REQUEST_TYPE = "lanlalin:request_type_profile_update";
    public static final String SELECTED_STATE_PROFILE = "lanlalin:selected_state_profile";
    public static final String SELECTED_CITY_PROFILE = "lanlalin:selected_city_profile";
    public static final String SELECTED_COUNTRY_PROFILE = "lanlalin:selected_country_profile";

    /**
     * Request code for TermActivity. A RESULT_OK answer to it finishes this activity in sign-up
     * mode.
     */
    private static final int SIGN_UP_REQUEST = 4002;
    /**
     * Request code passed to requestPermissions in getLocation and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 4003;
    private static final String LOG_TAG = "AutoPlacing";

    /**
     * Parts of the autocomplete URL. autocomplete joins them as base + "/autocomplete" + "/json"
     * before adding the query string.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    /**
     * Request code for the location-settings resolution dialog started in enableLocationService. A
     * RESULT_OK answer to it in onActivityResult triggers a single location fix.
     */
    public static final int REQUEST_CHECK_PERMISSION_DOWNLOAD = 9880;

    private static final String API_KEY = "YOUR_PLACES_API_KEY";
    private EditText et;
    /**
     * Suggestion list. The adapter is built around this same list object, and autocomplete both
     * reassigns this field to each newly parsed list and returns it on failure.
     */
    private ArrayList<DataModel> resultList = new ArrayList<>();
    private GooglePlacesAutocompleteAdapter adapter;
    private Geocoder coder;
    /**
     * Read once from the launching intent in onCreate. Together with isProfileUpdateRequest it
     * picks one of three modes; the default mode applies only when both flags are false.
     */
    private boolean isSignUpSelect = false;
    /**
     * City text of the last tapped suggestion, taken from the row's tag. It is the geocoding query
     * and the "address" extra, and it stays null until a row is tapped.
     */
    private String cityTag;
    private boolean isProfileUpdateRequest = false;
    /**
     * Modal dialog shown by the two AsyncTasks; kept in a field so dismissProgress can close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Header over the list. Its text switches between the singular and plural recent-search or
     * search-result labels depending on how many entries the list holds.
     */
    private TextView popularData;
    private ImageView searchImage;
    /**
     * Full-screen progress overlay for the location lookups. It is hidden at start and again
     * whenever a lookup ends or fails.
     */
    private RelativeLayout progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait on every API level except 26, where the requested
        // orientation is left unchanged.
        if(Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(R.layout.content_location_acitivty);
        popularData = (TextView) findViewById(R.id.popular_cities);
        searchImage = (ImageView) findViewById(R.id.search_image);
        progressBar = (RelativeLayout) findViewById(R.id.HS_progress_bar);
        // Registering a click listener makes the overlay clickable, so while it is visible it
        // absorbs taps meant for views underneath. onClick has no case for its id, so those taps
        // do nothing.
        progressBar.setOnClickListener(this);

        progressBar.setVisibility(View.GONE);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView locLabel = (TextView)findViewById(R.id.location_label_text);
        locLabel.setTypeface(tf);
        popularData.setTypeface(tf);

        TextView currentLocTitle = ((TextView)findViewById(R.id.CS_current_city_text));
        currentLocTitle.setTypeface(tf);

        coder = new Geocoder(this);

        RelativeLayout currentCityLayout = (RelativeLayout) findViewById(R.id.CS_current_city_layout);
        currentCityLayout.setOnClickListener(this);

        ImageView backGroundImg = (ImageView) findViewById(R.id.background_layout);

        // Both flags default to false when the extra is absent, which selects the default mode.
        isSignUpSelect = getIntent().getBooleanExtra(REQUEST_TYPE, false);
        isProfileUpdateRequest = getIntent().getBooleanExtra(PROFILE_UPDATE_REQUEST_TYPE, false);

        if(isSignUpSelect){
            backGroundImg.setImageResource(R.drawable.img_bg);
        }else{
            backGroundImg.setImageResource(R.drawable.bg_locationselection);
        }

        View cancel = findViewById(R.id.location_cancel_btn);
        cancel.setOnClickListener(this);
        et = (EditText) findViewById(R.id.etSearch);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Three or more characters go to the adapter's filter, which runs the network
                // autocomplete; fewer characters reload recent searches from DBStore. For example,
                // typing "Par" queries the service, and deleting back to "Pa" shows recent
                // searches again.
                if(et.getText().length() >= 3) {
                    popularData.setText(getResources().getString(R.string.search_results));
                    // Filter.filter runs performFiltering on a worker thread, so the blocking HTTP
                    // request inside autocomplete does not run on the UI thread.
                    adapter.getFilter().filter(s.toString());
                } else {

                    ArrayList<DataModel> list = DBStore.getInstance(LocationActivity.this).getRecentSearch();
                    // update copies this list into the adapter's current list and resets the
                    // header label by size.
                    adapter.update(list);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While the field has focus, the search icon becomes a collapse button.
                    // Tapping it clears focus, restores the icon and empties the text, and the
                    // empty text brings back recent searches through the text watcher.
                    searchImage.setImageResource(R.drawable.ic_expand_small);

                    searchImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et.clearFocus();
                            searchImage.setImageResource(R.drawable.search_icon_grey);
                            et.setText("");

                        }
                    });
                } else {
                    // Losing focus hides the keyboard and filters with null, which
                    // performFiltering treats as a request for recent searches.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    adapter.getFilter().filter(null);
                }
            }
        });

        // Recent searches fill the list before anything is typed.
        resultList = DBStore.getInstance(this).getRecentSearch();

        adapter = new GooglePlacesAutocompleteAdapter(this, resultList, popularData);

        // Zero or one entry uses the singular label and two or more use the plural. For example,
        // three recent searches show the plural label.
        if(resultList.size() > 1) {
            popularData.setText(getResources().getString(R.string.recent_searches));
        } else{
            popularData.setText(getResources().getString(R.string.recent_search));
        }

        ListView listview = (ListView) findViewById(R.id.result_list);
        listview.setAdapter(adapter);

        Logger.log("Location","TimeBefore: " +  System.currentTimeMillis() , Logger.LogLevel.LOGGING_LEVEL_DEBUG );
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Without Wi-Fi or mobile data an alert is shown and the lookup is skipped.
                // Otherwise the overlay stays visible until a result or failure handler hides it
                // or the activity finishes.
                if(!Utility.isWifiConnected(LocationActivity.this) && !Utility.isMobileConnected(LocationActivity.this)) {
                    String tittle = getResources().getString(R.string.connection_not_found_heading);
                    String message = getResources().getString(R.string.connection_not_found_message);
                    Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                    return;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                TextView textView = (TextView) view.findViewById(R.id.tvName);
                // The tag holds the city text set in getView, so it matches the label of the
                // tapped row.
                cityTag = (String) textView.getTag();


                // An unsuccessful response, a call failure, or any exception while reading the
                // body falls back to getAddressThroughGeoCoder with the same cityTag.
                RetrofitClient.getRetrofitGeoCodeClient().create(RetrofitApiInterfaceForTheater.class).getLatLongGeocodeApi(cityTag, "YOUR_GEOCODING_API_KEY").enqueue(new Callback<GeoCoderModel>() {
                    @Override
                    public void onResponse(Call<GeoCoderModel> call, Response<GeoCoderModel> response) {
                        if (response.isSuccessful()) {
                            try {
                                GeoCoderModel geoCoderModel = response.body();
                                Location selectedLocation = new Location("");
                                // Only the first geocoding result is used. An empty results list
                                // or a missing body throws here and lands in the catch, which
                                // switches to the platform Geocoder.
                                selectedLocation.setLatitude(geoCoderModel.getResults().get(0).getGeometry().getLocation().getLat());
                                selectedLocation.setLongitude(geoCoderModel.getResults().get(0).getGeometry().getLocation().getLng());
                                // A longitude of exactly zero counts as no result, and nothing
                                // further happens in this callback.
                                if(selectedLocation.getLongitude() != 0) {
                                    // position is read when the response arrives, so it indexes
                                    // the adapter list as it stands at that moment.
                                    DataModel model = adapter.resultList.get(position);
                                    // The tapped item is stored as a recent search before the mode
                                    // branch, so it is recorded in every mode.
                                    DBStore.getInstance(LocationActivity.this).addRecentSearch(model);
                                    // Default mode saves the coordinates to shared preferences and
                                    // returns them via setResult in an intent aimed at
                                    // NewHomeScreen; that activity is not started here.
                                    if(!isSignUpSelect && !isProfileUpdateRequest)  {
                                        hideKeyboard();
                                        Intent intentObj = new Intent(LocationActivity.this, NewHomeScreen.class);
                                        intentObj.putExtra("loc_lat", selectedLocation.getLatitude());
                                        intentObj.putExtra("loc_lng",selectedLocation.getLongitude());
                                        intentObj.putExtra("address", cityTag);

                                        Utility.saveDoubleValueInSharedPrefrence(LocationActivity.this, "lanlalin:location_selection_lat_key", selectedLocation.getLatitude());
                                        Utility.saveDoubleValueInSharedPrefrence(LocationActivity.this, "lanlalin:location_selection_lng_key", selectedLocation.getLongitude());
                                        setResult(RESULT_OK, intentObj);
                                        finish();

                                    } else {
                                        // Sign-up and profile modes need city, state and country,
                                        // so the coordinates are reverse-geocoded by
                                        // RequestGetCityFromAddress.
                                        new RequestGetCityFromAddress().execute(new Double[]{selectedLocation.getLatitude(), selectedLocation.getLongitude()});
                                    }
                                }
                            } catch (Exception e) {
                                getAddressThroughGeoCoder(position);
                            }
                        } else {
                            getAddressThroughGeoCoder(position);
                        }
                    }

                    @Override
                    public void onFailure(Call<GeoCoderModel> call, Throwable t) {

                        getAddressThroughGeoCoder(position);
                    }
                });
            }
        });

    }

    /**
     * Fallback geocoding for the tapped row. Geocoder.getFromLocationName blocks on I/O, so it
     * runs on a new thread and posts the outcome back with runOnUiThread, where it follows the
     * same mode branches as the Retrofit path. An empty result leaves the overlay showing; an
     * IOException hides it and shows a toast.
     */
    public void getAddressThroughGeoCoder(final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // At most one match is requested for cityTag.
                    final List<Address> address = coder.getFromLocationName(cityTag, 1);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (address != null && address.size() > 0) {
                                DataModel model = adapter.resultList.get(position);
                                DBStore.getInstance(LocationActivity.this).addRecentSearch(model);
                                if(!isSignUpSelect && !isProfileUpdateRequest)  {
                                    hideKeyboard();
                                    Intent intentObj = new Intent(LocationActivity.this, NewHomeScreen.class);
                                    intentObj.putExtra("loc_lat", address.get(0).getLatitude());
                                    intentObj.putExtra("loc_lng", address.get(0).getLongitude());
                                    intentObj.putExtra("address", cityTag);
                                    Utility.saveDoubleValueInSharedPrefrence(LocationActivity.this, "lanlalin:location_selection_lat_key", address.get(0).getLatitude());
                                    Utility.saveDoubleValueInSharedPrefrence(LocationActivity.this, "lanlalin:location_selection_lng_key", address.get(0).getLongitude());
                                    setResult(RESULT_OK, intentObj);
                                    finish();
                                } else {
                                    new RequestGetCityFromAddress().execute(new Double[]{address.get(0).getLatitude(), address.get(0).getLongitude()});
                                }
                            }
                        }
                    });

                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(LocationActivity.this, "Slow Intenet Issue", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The grant array follows the request order used in getLocation, so index 0 is coarse and
        // index 1 is fine location. getLocation is called again only when both are granted.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        getLocation();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Synchronous Places autocomplete query, called from the filter's worker thread. It reads the
     * response body in 1024-character chunks and turns each entry of "predictions" into a
     * DataModel, with description as city and place_id as place id. On URL or connection errors it
     * returns the existing resultList unchanged. On a JSON error it returns whatever list the
     * field holds at that point.
     */
    public ArrayList<DataModel> autocomplete(String input) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?key=" + API_KEY + "&types=(regions)");
            // URLEncoder with utf8 escapes the user's text. For example, input "new york" becomes
            // "&input=new+york".
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            if (conn != null) {
                // The connection is released on both the success and error paths before parsing
                // starts.
                conn.disconnect();
            }
        }

        try {
            Log.e(LOG_TAG, "json file" + jsonResults);
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<>(predsJsonArray.length());
            // Each entry needs both description and place_id. A missing key throws JSONException
            // and stops the loop, keeping only the entries parsed so far.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                DataModel dataModel = new DataModel();
                dataModel.setCity(predsJsonArray.getJSONObject(i).getString("description"));
                dataModel.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                resultList.add(dataModel);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }
        return resultList;
    }

    /**
     * List adapter for both recent searches and autocomplete suggestions. It shows each
     * DataModel's city and supplies the Filter that chooses between the two sources.
     */
    class GooglePlacesAutocompleteAdapter extends BaseAdapter implements Filterable {
        private ArrayList<DataModel> resultList;
        private Context context;
        private Typeface tf;
        private TextView searchText;

        /**
         * The list is assigned by reference, so the adapter starts out holding the same object as
         * the activity's resultList field.
         */
        public GooglePlacesAutocompleteAdapter(Context context, ArrayList<DataModel> resultList, TextView searchText) {
            this.resultList = resultList;
            this.context=context;
            tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            this.searchText = searchText;
        }

        /**
         * Clears and refills the current list in place, so any other holder of that list object
         * sees the change. It then refreshes the view and sets the recent-search header by size.
         */
        public void update(ArrayList<DataModel> resultList) {
            this.resultList.clear();
            this.resultList.addAll(resultList);

            notifyDataSetChanged();
            notifyDataSetInvalidated();

            if(this.resultList.size() > 1) {
                popularData.setText(getResources().getString(R.string.recent_searches));
            } else{
                popularData.setText(getResources().getString(R.string.recent_search));
            }
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the DataModel; callers that need the item read
            // resultList directly, as the click handler does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given. The looked-up views are
            // kept in the row's tag so recycled rows skip findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.autocomplete_list_item, parent, false);
                viewHolder.ll = (RelativeLayout) convertView.findViewById(R.id.llContainer);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.textView.setTypeface(tf);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // With a null list, or a position greater than the size, the row is returned without
            // new text.
            if (resultList == null || resultList.size() < position) {
                return convertView;
            }

            viewHolder.textView.setText(resultList.get(position).getCity());
            // The city is also stored as the text view's tag, which the item-click handler reads
            // as the geocoding query.
            viewHolder.textView.setTag(resultList.get(position).getCity());
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Each call to getFilter builds a new Filter.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint, sent when the search box loses focus, loads recent
                    // searches. Any other constraint goes to the network autocomplete.
                    if (constraint == null) {
                        final ArrayList<DataModel> recent = DBStore.getInstance(LocationActivity.this).getRecentSearch();

                        filterResults.values = recent;
                        filterResults.count = recent.size();

                        // performFiltering runs off the UI thread, so the header text is changed
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recent.size() > 1) {
                                    popularData.setText(getResources().getString(R.string.recent_searches));
                                } else {
                                    popularData.setText(getResources().getString(R.string.recent_search));
                                }
                            }
                        });
                    } else {
                        final ArrayList<DataModel> found = autocomplete(constraint.toString());

                        filterResults.values = found;
                        filterResults.count = found.size();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fewer than two suggestions, including none, show the singular
                                // label.
                                if (found.size() > 1) {
                                    searchText.setText(getResources().getString(R.string.search_results));
                                } else {
                                    searchText.setText(getResources().getString(R.string.search_result));
                                }
                            }
                        });

                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null) {
                        resultList = (ArrayList<DataModel>) results.values;
                    }
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        private class ViewHolder {
            RelativeLayout ll;
            TextView textView;

        }
    }

    /**
     * Hides the soft keyboard using the search field's window token. Any exception is only logged.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Exception e){
            Log.d("Location", "Exception" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.CS_current_city_layout:
                // Default mode asks SmartLocation for a fresh device fix. Sign-up and profile
                // modes use RequestCurrentLocation, which also reverse-geocodes the coordinates.
                if (!isSignUpSelect && !isProfileUpdateRequest) {
                    hideKeyboard();

                    if(!Utility.isWifiConnected(this) && !Utility.isMobileConnected(this)) {
                        String tittle = getResources().getString(R.string.connection_not_found_heading);
                        String message = getResources().getString(R.string.connection_not_found_message);
                        Utility.alertDialog(tittle, message, this, this);
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);

                    // If location services are off, enableLocationService asks the platform to
                    // switch them on before a fix is taken.
                    if (SmartLocation.with(this).location().state().locationServicesEnabled()) {
                        SmartLocation.with(this).location()
                                .oneFix()
                                .start(new OnLocationUpdatedListener() {
                                    @Override
                                    public void onLocationUpdated(Location location) {
                                        // A null fix shows the GPS settings alert, which also
                                        // hides the overlay.
                                        if (location != null) {
                                            updateLocationAndReturn(location);
                                        } else {
                                            showSettingsAlert();
                                        }
                                    }
                                });
                    } else {
                        enableLocationService();
                    }
                } else {
                    new LocationActivity.RequestCurrentLocation().execute();
                }
                break;
            case R.id.location_cancel_btn:
                hideKeyboard();
                // Cancel returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Saves the fix under the same preference keys as the search path and returns it with
     * RESULT_OK. The "address" extra carries cityTag, which is null unless a row was tapped
     * earlier.
     */
    private void updateLocationAndReturn(Location location) {
        Utility.saveDoubleValueInSharedPrefrence(LocationActivity.this, "lanlalin:location_selection_lat_key", location.getLatitude());
        Utility.saveDoubleValueInSharedPrefrence(LocationActivity.this, "lanlalin:location_selection_lng_key", location.getLongitude());


        Intent intentObj = new Intent(LocationActivity.this, NewHomeScreen.class);
        intentObj.putExtra("loc_lat", location.getLatitude());
        intentObj.putExtra("loc_lng", location.getLongitude());
        intentObj.putExtra("address", cityTag);
        setResult(RESULT_OK, intentObj);
        progressBar.setVisibility(View.GONE);
        finish();
    }

    /**
     * Empty callbacks that the connection-listener interfaces require; enableLocationService
     * registers this activity on its GoogleApiClient.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Checks whether the device's location settings can satisfy a high-accuracy request with a
     * 30-second interval and a 5-second fastest interval, then acts on the answer in an
     * asynchronous callback.
     */
    private void enableLocationService(){
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
        // connect returns at once, and the settings check below is issued on the same client
        // straight after.
        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Always show the dialog asking to turn location on
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        // You can initialize location requests here.
                        SmartLocation.with(LocationActivity.this).location()
                                .oneFix()
                                .start(new OnLocationUpdatedListener() {
                                    @Override
                                    public void onLocationUpdated(Location location) {
                                        // A fix that is null or comes from a mock provider is
                                        // rejected with the settings alert.
                                        if (location == null || location.isFromMockProvider()) {
                                            showSettingsAlert();
                                        } else {
                                            updateLocationAndReturn(location);
                                        }
                                    }
                                });

                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing your user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(LocationActivity.this, REQUEST_CHECK_PERMISSION_DOWNLOAD);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                        progressBar.setVisibility(View.GONE);
                        break;
                    // Any other status code also just hides the overlay.
                    default:
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Current-location path for sign-up and profile modes. doInBackground gets a device location
     * and reverse-geocodes it through RequestProcessor, and onPostExecute reports errors or passes
     * city, state and country on according to the mode. The loginDetail field is read from the
     * launching intent when the task is constructed, and it is the object sent to TermActivity.
     */
    private class RequestCurrentLocation extends AsyncTask<Void, Void, LocationResponse> {
        /**
         * Set by doInBackground when no device location could be obtained.
         */
        private boolean isLocationNull = false;
        private LoginDetail loginDetail = (LoginDetail) getIntent().getSerializableExtra("lanlaLin:sign_up_data_key");

        @Override
        protected void onPreExecute() {
            intializeAndShowProgress(getResources().getString(R.string.getting_location_text));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(LocationResponse locationResponse) {
            super.onPostExecute(locationResponse);
            if (locationResponse != null) {
                if ("ok".equalsIgnoreCase(locationResponse.getStatus())) {
                    // Profile mode returns the three place fields as extras on the launching
                    // intent.
                    if(isProfileUpdateRequest) {
                        Intent intent = getIntent();
                        intent.putExtra(SELECTED_STATE_PROFILE, locationResponse.getState());
                        intent.putExtra(SELECTED_CITY_PROFILE, locationResponse.getCity());
                        intent.putExtra(SELECTED_COUNTRY_PROFILE, locationResponse.getCountry());
                        LocationActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else if (isSignUpSelect) {
                        // Sign-up mode writes the place fields here on a LoginDetail read again
                        // from the intent. The object sent to TermActivity below is the task's
                        // loginDetail field.
                        LoginDetail loginDetail = (LoginDetail) getIntent().getSerializableExtra("lanlaLin:sign_up_data_key");
                        loginDetail.setCity(locationResponse.getCity());
                        loginDetail.setState(locationResponse.getState());
                        loginDetail.setCountry(locationResponse.getCountry());
                    } else {
                        LocationActivity.this.setResult(RESULT_OK);
                        LocationActivity.this.finish();
                    }
                } else if ("error".equalsIgnoreCase(locationResponse.getStatus())) {
                    // Error code 601 gets its own message from ErrorHandler. Any other error code,
                    // or an unknown status, uses the generic unknown-location message.
                    if (locationResponse.getCode() == 601) {
                        String tittle = getResources().getString(R.string.unknown_location_heading);
                        String message = ErrorHandler.getErrorMessage(601, "location", LocationActivity.this);
                        Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                    } else {
                        String tittle = getResources().getString(R.string.unknown_location_heading);
                        String message = getResources().getString(R.string.unknown_location_message);
                        Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                    }
                } else {
                    String tittle = getResources().getString(R.string.unknown_location_heading);
                    String message = getResources().getString(R.string.unknown_location_message);
                    Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                }
                // In sign-up mode, any non-null response leads on to TermActivity after the alerts
                // above, including a response with an error status.
                if (isSignUpSelect) {
                    if (isLocationNull) {
                        showSettingsAlert();
                        dismissProgress();
                        return;
                    } else {
                        if (locationResponse != null) {
                            loginDetail.setCity(locationResponse.getCity());
                            loginDetail.setState(locationResponse.getState());
                            loginDetail.setCountry(locationResponse.getCountry());
                        }

                        // TermActivity receives the LoginDetail with latitude and longitude from
                        // doInBackground and city, state and country from the response. Its result
                        // arrives in onActivityResult under SIGN_UP_REQUEST.
                        Intent intent = new Intent(LocationActivity.this, TermActivity.class);
                        intent.putExtra("lanlaLin:sign_up_data_key", loginDetail);
                        startActivityForResult(intent, SIGN_UP_REQUEST);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                }
                dismissProgress();
            } else {
                // Both branches show the same unknown-location alert.
                if (isLocationNull) {
                    String tittle = getResources().getString(R.string.unknown_location_heading);
                    String message = getResources().getString(R.string.unknown_location_message);
                    Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                } else {
                    String tittle = getResources().getString(R.string.unknown_location_heading);
                    String message = getResources().getString(R.string.unknown_location_message);
                    Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                }
                dismissProgress();
            }
        }

        @Override
        protected LocationResponse doInBackground(Void... voids) {
            // getLocation runs on the background thread. It returns null when no provider is
            // enabled, a permission is missing, or getBestLocation finds nothing.
            Location location = getLocation();
            if (location != null) {
                LocationResponse locationResponse = RequestProcessor.getInstance().getCurrentLocation(LocationActivity.this, location.getLatitude(), location.getLongitude());
                // In sign-up mode the raw coordinates are stored on loginDetail before the task
                // returns.
                if (isSignUpSelect) {
                    loginDetail.setLatitude(location.getLatitude());
                    loginDetail.setLongitude(location.getLongitude());
                }
                return locationResponse;
            } else {
                isLocationNull = true;
            }
            return null;
        }
    }

    /**
     * Creates a new dialog on each call that cannot be closed by back or outside taps, so it stays
     * until dismissProgress runs.
     */
    private void intializeAndShowProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Clearing the field after dismissing makes any later call do nothing until a new dialog is
     * shown.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reverse-geocodes a [latitude, longitude] pair from either suggestion-geocoding path into
     * city, state and country. It then acts by mode like RequestCurrentLocation, but without
     * storing coordinates on the sign-up data.
     */
    private class RequestGetCityFromAddress extends AsyncTask<Double, Void, LocationResponse> {
        private LoginDetail loginDetail = (LoginDetail) getIntent().getSerializableExtra("lanlaLin:sign_up_data_key");

        @Override
        protected void onPreExecute() {
            hideKeyboard();
            intializeAndShowProgress(getResources().getString(R.string.getting_location_text));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(LocationResponse locationResponse) {
            super.onPostExecute(locationResponse);
            // The dialog is closed before any result handling, so the alerts below appear without
            // it.
            dismissProgress();
            if (locationResponse != null) {
                if ("ok".equalsIgnoreCase(locationResponse.getStatus())) {
                    if(isProfileUpdateRequest) {
                        Intent intent = getIntent();
                        intent.putExtra(SELECTED_STATE_PROFILE, locationResponse.getState());
                        intent.putExtra(SELECTED_CITY_PROFILE, locationResponse.getCity());
                        intent.putExtra(SELECTED_COUNTRY_PROFILE, locationResponse.getCountry());
                        LocationActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (isSignUpSelect) {
                            loginDetail.setCity(locationResponse.getCity());
                            loginDetail.setState(locationResponse.getState());
                            loginDetail.setCountry(locationResponse.getCountry());
                            Intent intent = new Intent(LocationActivity.this, TermActivity.class);
                            intent.putExtra("lanlaLin:sign_up_data_key", loginDetail);
                            startActivityForResult(intent, SIGN_UP_REQUEST);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        } else {
                            LocationActivity.this.setResult(RESULT_OK);
                            LocationActivity.this.finish();
                        }
                    }
                } else if ("error".equalsIgnoreCase(locationResponse.getStatus())) {
                    if (locationResponse.getCode() == 601) {
                        String tittle = getResources().getString(R.string.unknown_location_heading);
                        String message = ErrorHandler.getErrorMessage(601, "location", LocationActivity.this);
                        Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                    } else {
                        String tittle = getResources().getString(R.string.unknown_location_heading);
                        String message = getResources().getString(R.string.unknown_location_message);
                        Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                    }
                } else {
                    String tittle = getResources().getString(R.string.unknown_location_heading);
                    String message = getResources().getString(R.string.unknown_location_message);
                    Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
                }
            } else {
                String tittle = getResources().getString(R.string.unknown_location_heading);
                String message = getResources().getString(R.string.unknown_location_message);
                Utility.alertDialog(tittle, message, LocationActivity.this, LocationActivity.this);
            }
        }

        @Override
        protected LocationResponse doInBackground(Double... lattitudeLongitude) {
            // The first parameter is latitude and the second longitude, matching the array order
            // both callers build.
            return RequestProcessor.getInstance().getCurrentLocation(LocationActivity.this, lattitudeLongitude[0], lattitudeLongitude[1]);
        }
    }

    /**
     * Hides the overlay and, unless a common dialog is already open, shows a dialog with id 9012.
     * Its positive button opens the system location settings through onPositiveClick.
     */
    public void showSettingsAlert() {
        progressBar.setVisibility(View.GONE);
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(this);
            commonUtilDialogParams.setTitle(getResources().getString(R.string.gps_alert_heading));
            commonUtilDialogParams.setMessage(getResources().getString(R.string.gps_alert_message));
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(getResources().getString(R.string.settings_label));
            commonUtilDialogParams.setNegativeBtnText(getResources().getString(R.string.cancel_label));
            commonUtilDialogParams.setId(9012);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * Returns a device location from Utility.getBestLocation, or null. If neither the GPS nor the
     * network provider is enabled it shows the settings alert. On Android 6.0 and later all three
     * permissions must already be granted; otherwise they are requested, null is returned, and the
     * answer arrives in onRequestPermissionsResult. Any exception is swallowed and yields null.
     */
    private Location getLocation() {
        // Network-state, coarse and fine permission states are all read up front, and the runtime
        // check below requires all three.
        int coarseLocationPermissionResult = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE);
        int courseLocationPermissionResult = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionResult = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                showSettingsAlert();
                return null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (fineLocationPermissionResult == PackageManager.PERMISSION_GRANTED && courseLocationPermissionResult == PackageManager.PERMISSION_GRANTED && coarseLocationPermissionResult == PackageManager.PERMISSION_GRANTED) {
                    if (isGPSEnabled) {
                        if (locationManager != null) {
                            location = Utility.getBestLocation(this);
                        }
                    } else {
                        location = Utility.getBestLocation(this);
                    }
                } else {
                    requestPermissions(new String[]{
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    android.Manifest.permission.ACCESS_NETWORK_STATE
                            },
                            REQUEST_CODE_LOCATION_PERMISSION);
                }
            } else {
                // Below Android 6.0 permissions are granted at install time, so no runtime check
                // is made.
                if (isGPSEnabled) {
                    if (locationManager != null) {
                        location = Utility.getBestLocation(this);
                    }
                } else {
                    location = Utility.getBestLocation(this);
                }
            }
        } catch (Exception e) {
        }
        return location;
    }

    /**
     * Id 9012 is the GPS alert from showSettingsAlert: its positive button dismisses it and opens
     * the location source settings screen. Id 9000 is only dismissed.
     */
    @Override
    public void onPositiveClick(int id, String message) {
        switch (id){
            case 9000:
                Utility.dismissCommonUtilDialog(this);

                break;
            case 9012:
                Utility.dismissCommonUtilDialog(this);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                break;
            default:break;
        }
    }

    @Override
    public void onNegativeClick(int id) {
        // For either known dialog id, the negative button only dismisses the dialog.
        switch (id){
            case 9000:
            case 9012:
                Utility.dismissCommonUtilDialog(this);
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, from either request code, hides the overlay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SIGN_UP_REQUEST:
                    // When TermActivity finishes with RESULT_OK, this activity finishes too in
                    // sign-up mode.
                    if (isSignUpSelect) {
                        finish();
                    }
                    break;
                case REQUEST_CHECK_PERMISSION_DOWNLOAD:
                    // The user accepted the location-settings dialog, so a single fix is taken
                    // with the same null and mock-provider checks as in enableLocationService.
                    SmartLocation.with(this).location()
                            .oneFix()
                            .start(new OnLocationUpdatedListener() {
                                @Override
                                public void onLocationUpdated(Location location) {
                                    if (location == null || location.isFromMockProvider()) {
                                        showSettingsAlert();
                                    } else {
                                        updateLocationAndReturn(location);
                                    }
                                }
                            });
                    break;
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
