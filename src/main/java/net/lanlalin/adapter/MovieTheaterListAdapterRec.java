/*
 * Binds a list of theater rows for one movie. Ordinary rows show a theater's name, address and one
 * button per show time. Rows with a negative id show a banner ad image, and a placeholder row lets
 * the user pre-book a movie that has no shows. updateContent reads the movie's stored status and
 * the show times for the helper's selected date from DBStore, then swaps in the new rows on the UI
 * thread. getView highlights the show the stored movie is tied to; a click either reports a new
 * choice through ShowSelectedListener or opens a confirmation dialog whose positive answer
 * rewrites the stored show time and its calendar event.
 */
package net.lanlalin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieTime;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.DateViewHelper;
import net.lanlalin.utils.ShowSelectedListener;
import net.lanlalin.utils.Utility;
import net.lanlalin.view.FlowLayout;

/**
 * Acts as its own dialog listener: the confirmation dialogs opened from show buttons use id 9041,
 * and onPositiveClick and onNegativeClick dispatch on that id.
 */
public class MovieTheaterListAdapterRec extends BaseAdapter implements CustomUtilDialogListener {

	private Activity context;
	/**
	 * Theater id to the show times of the current movie on the selected date, filled from DBStore
	 * in updateContent and read per row in getView.
	 */
	private HashMap<Long, ArrayList<MovieTime>> theaterShowMap = new HashMap<Long, ArrayList<MovieTime>>();

	/**
	 * Rows in display order; besides real theaters it can hold the synthetic pre-book row (id 888)
	 * and an ad row (id -281).
	 */
	private ArrayList<TheaterPost> theaters = new ArrayList<TheaterPost>();
	private long movieId;

	/**
	 * Button and label currently drawn as selected; reset to the normal style whenever another
	 * button takes the selection.
	 */
	private RelativeLayout lastSelectedButton;
	private TextView lastSelectedText;
	private ShowSelectedListener listner;
	
	/**
	 * Button and label the user tapped while a confirmation dialog is open; they become the
	 * selection only if onPositiveClick succeeds in the database.
	 */
	private RelativeLayout changeSelectedButton;
	private TextView changeSelectedText;
	
	/**
	 * Mirrors the movie's stored status: at most one of the three flags is true, and
	 * downloadedMoviePost is the stored record matching that status.
	 */
	private boolean isMovieDownloaded;
	private MoviePost downloadedMoviePost;
	private boolean isMovieDownloading;
	private boolean isMoviePreBooked;
	private ProgressDialog progressDialog;
	private Typeface tf;
	private MoviePost moviePost;
	private DateViewHelper helper;
	/**
	 * Three hours in milliseconds (3 * 60 * 60 * 1000 = 10,800,000); a show whose start is older
	 * than this is dimmed and ignores clicks.
	 */
	public static final long SHOW_TIME_DISPLAY_TH = 3 * 60 * 60 * 1000;
	
	/**
	 * Ad image options: a transparent colour while loading, for an empty URI or on failure, memory
	 * and disk caching, and RGB_565 bitmaps, which use 2 bytes per pixel.
	 */
	private DisplayImageOptions option = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.color.transparent_black)
	.showImageForEmptyUri(R.color.transparent_black)
	.showImageOnFail(R.color.transparent_black).cacheInMemory(true)
	.cacheOnDisc(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The font is loaded from assets once here and shared by every row; the helper supplies the
	 * selected date used for both the database query and the show time arithmetic.
	 */
	public MovieTheaterListAdapterRec(Activity act,ShowSelectedListener list, DateViewHelper helper) {
		this.context = act;
		this.listner = list;
		tf = Typeface.createFromAsset(act.getAssets(), "fonts/Roboto-Medium.ttf"); 
		this.helper = helper;
	}
	@Override
	  public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	  }
	@Override
    public void notifyDataSetInvalidated() {
       super.notifyDataSetInvalidated();
    }
	/**
	 * Re-reads only the status flags for the current movieId, without reloading rows. Status 2
	 * maps to downloaded, 1 to downloading and 3 to pre-booked; for any other value all flags are
	 * cleared but downloadedMoviePost keeps its previous value.
	 */
	public void updateMovieStatusData(){
		int status = DBStore.getInstance(context).getMovieStatus(movieId);
		if (status == 2) {
			isMovieDownloaded = true;
			isMovieDownloading = false;
			isMoviePreBooked = false;
			downloadedMoviePost = DBStore
					.getInstance(context).getDownloadedMovie(
							movieId);
		} else if (status == 1) {
			isMovieDownloaded = false;
			isMovieDownloading = true;
			isMoviePreBooked = false;
			downloadedMoviePost = DBStore
					.getInstance(context).getDownloadingMovie(
							movieId);
		} else if (status == 3) {
			isMovieDownloaded = false;
			isMovieDownloading = false;
			isMoviePreBooked = true;
			downloadedMoviePost = DBStore
					.getInstance(context).getPreBookMovie(
							movieId);
		} else {
			isMovieDownloaded = false;
			isMovieDownloading = false;
			isMoviePreBooked = false;
		}
	}
	/**
	 * Must run before getView can show highlights, since it sets movieId and moviePost. The status
	 * read happens on the caller's thread, while the show query, list replacement and notify run
	 * inside runOnUiThread.
	 */
	public void updateContent(final MoviePost moviepost, Location location,
			final ArrayList<TheaterPost> post, final TextView emptyView, final boolean isMoviePrebook) {

		movieId = moviepost.getId();
		this.moviePost = moviepost;
		int status = DBStore.getInstance(context).getMovieStatus(movieId);
		if (status == 2) {
			isMovieDownloaded = true;
			isMovieDownloading = false;
			isMoviePreBooked = false;
			downloadedMoviePost = DBStore
					.getInstance(context).getDownloadedMovie(
							movieId);
		} else if (status == 1) {
			isMovieDownloaded = false;
			isMovieDownloading = true;
			isMoviePreBooked = false;
			downloadedMoviePost = DBStore
					.getInstance(context).getDownloadingMovie(
							movieId);
		} else if (status == 3) {
			isMovieDownloaded = false;
			isMovieDownloading = false;
			isMoviePreBooked = true;
			downloadedMoviePost = DBStore
					.getInstance(context).getPreBookMovie(
							movieId);
		} else {
			isMovieDownloaded = false;
			isMovieDownloading = false;
			isMoviePreBooked = false;
		}
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HashMap<Long, ArrayList<MovieTime>> movieShowsMap = DBStore
						.getInstance(context).getMovieShowsTime(movieId,helper.getDateIndex(),helper.getCurrentDateRequiredforDB());
				// With fewer than four theaters, fresh list and map objects are created, and the
				// notify at the end also invalidates the data set before the change notice.
				if((post!=null)&&(post.size()<4)){
					theaters = null;
					theaterShowMap = null;
					theaters = new ArrayList<TheaterPost>();
					theaterShowMap = new HashMap<Long, ArrayList<MovieTime>>();
				}
				theaters.clear();
				// A non-empty result replaces the rows and hides the empty view; the pre-book
				// placeholder and the empty message are only considered when the result is null or
				// empty and the caller did not flag the movie as pre-booked.
				if ((theaters != null) && (post != null) && (post.size() > 0)) {
					theaters.addAll(post);
					if(emptyView!=null){
						emptyView.setVisibility(View.GONE);
					}
				} else if(!isMoviePrebook) {
					// A pre-book movie with no show anywhere gets one placeholder row (id 888)
					// that getView turns into a pre-book button, optionally followed by an ad row.
					if(moviepost.getCustom_fields().isPre_book() && (!DBStore.getInstance(context).isAnyShowAvailable(moviepost.getId()))){
						emptyView.setVisibility(View.INVISIBLE);
						theaters = new ArrayList<TheaterPost>();
						TheaterPost showPostPreBook = new TheaterPost();
						showPostPreBook.setId(888);
						theaters.add(showPostPreBook);
						MultiAdvertisementPost adMultiPostData = DBStore.getInstance(context).getSingleBannerAd();
						// When no ad with a positive id is available, updateAllADShownTypeDB(1) is
						// called and the lookup is tried once more; an ad is added only if the
						// second try returns a positive id.
						if(adMultiPostData == null || (adMultiPostData !=null && adMultiPostData.getAd_id() <= 0)){
							DBStore.getInstance(context).updateAllADShownTypeDB(1);
							adMultiPostData = DBStore.getInstance(context).getSingleBannerAd();
						}
						if (adMultiPostData != null && adMultiPostData.getAd_id() > 0) {
							// The chosen ad is recorded as shown in the database before its row is
							// added; a negative id makes getView draw it as an ad.
							DBStore.getInstance(context).updateAdvertisementShownInDB(adMultiPostData);
							TheaterPost adPost = new TheaterPost();
							adPost.setAdMediaUrl(adMultiPostData.getMedia_url());
							adPost.setAdClickUrl(adMultiPostData.getAd_url());
							adPost.setId(-281);
							theaters.add(adPost);
						}
						
						theaterShowMap = new HashMap<Long, ArrayList<MovieTime>>();
					}else{
						if(emptyView!=null){
							emptyView.setVisibility(View.VISIBLE);
							// The message depends on whether the movie has any show at all: if it
							// does, the text names the selected date; otherwise it says there are
							// no shows in the city.
							if(DBStore.getInstance(context).isAnyShowAvailable(moviePost.getId())){
							    emptyView.setText(context.getString(R.string.no_show_available_city_date_start) +" "+helper.getCurrentDateRequiredforMeesage()+context.getString(R.string.no_show_available_city_date_end));
							}else{
								emptyView.setText(context.getResources().getString(R.string.no_shows_available_in_your_city));
								Log.d("TAGTAG", "show time nooooooooooo availaibleeee");
							}
						}
					}
				}
				// The map contents are replaced, not merged, so theaters missing from the new
				// query lose their buttons.
				if ( theaterShowMap != null) {
					theaterShowMap.clear();
					theaterShowMap.putAll(movieShowsMap);
				}
				if((post!=null)&&(post.size()<4)){
					notifyDataSetInvalidated();
					notifyDataSetChanged();
				}else{
					notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public int getCount() {
		return theaters.size();
	}

	@Override
	public Object getItem(int position) {
		return theaters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and BaseAdapter's default hasStableIds() is false, so rows are
		// told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		// Views are inflated once and reused through ViewHolder; everything a row may change
		// (visibility, text size, buttons, shadows) is set again on each bind, since a recycled
		// view keeps the previous row's state.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.movie_detail_theater_cell_rec, null);
			holder = new ViewHolder();
			holder.theaterName = (TextView) view
					.findViewById(R.id.MD_list_theater_text);
			holder.theaterName.setTypeface(tf);
			holder.theaterAddress = (TextView) view
					.findViewById(R.id.MD_list_theater_address_text);
			holder.theaterAddress.setTypeface(tf);
			holder.timingButton = (FlowLayout) view
					.findViewById(R.id.MD_theater_time_buttons_layout);
			holder.distance = (TextView) view
					.findViewById(R.id.TL_theater_distance);
			holder.distance.setTypeface(tf);
			holder.topShadow = (ImageView) view.findViewById(R.id.top_shadow);
			holder.bottomShadow = (ImageView) view.findViewById(R.id.bottom_shadow);
			holder.adView = (ImageView)view.findViewById(R.id.ad_layout);
			// The ad click listener is attached once per inflated view; it reads the row position
			// from the view's tag, which is refreshed on every bind so a recycled view opens the
			// current row's ad URL.
			holder.adView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					TheaterPost tempPost = theaters.get(tag);
					String adUrl = tempPost.getAdClickUrl();
					if (adUrl != null && adUrl.length()>0) {
						if (adUrl != null && adUrl.length()>0) {
							// social links open in an external app, everything else in the in-app browser
							if(adUrl.contains("facebook") || adUrl.contains("twitter") || adUrl.contains("instagram")){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
								context.startActivity(browserIntent);
							}else{
								 FinestWebView.Builder finestWebView = new FinestWebView.Builder(context);
								 finestWebView.toolbarColor(Color.parseColor("#242424"));
								 finestWebView.iconDefaultColor(Color.parseColor("#FFFFFF"));
								 finestWebView.titleColor(Color.parseColor("#FFFFFF"));
								 finestWebView.urlColor(Color.parseColor("#FFFFFF"));
								 finestWebView.show(adUrl);
							}
						}
					}
					
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Shadows start hidden and are shown only by the branches that find the row holding the
		// stored selection.
		holder.topShadow.setVisibility(View.GONE);
		holder.bottomShadow.setVisibility(View.GONE);
		final TheaterPost post = theaters.get(position);
		// negative ids mark advertisement rows
		if((post !=null) && (post.getId()<0)){
			holder.adView.setVisibility(View.VISIBLE);
			holder.timingButton.removeAllViews();
			holder.timingButton.setVisibility(View.GONE);
			holder.theaterName.setVisibility(View.GONE);
			holder.theaterAddress.setVisibility(View.GONE);
			holder.distance.setVisibility(View.GONE);
			holder.adView.setTag(position);
			final ViewHolder adHolder = holder;
			// A failed image load hides the ad view, leaving the row visually empty; the start and
			// complete callbacks do nothing.
			ImageLoader.getInstance().displayImage(post.getAdMediaUrl(), holder.adView,
					option,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
						adHolder.adView.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingStarted(final String uri,
							View view) {
						
					}
					@Override
					public void onLoadingComplete(final String uri,
							View view, Bitmap loadedImage) {
						
					}
					}
					); 
		}else{
		holder.adView.setVisibility(View.GONE);
		holder.timingButton.setVisibility(View.VISIBLE);
		holder.theaterName.setVisibility(View.VISIBLE);
		holder.theaterAddress.setVisibility(View.VISIBLE);
		holder.distance.setVisibility(View.VISIBLE);
		holder.timingButton.removeAllViews();
		// Applies to every non-ad row while the movie is pre-book only and has no shows, which in
		// practice is the 888 placeholder. The single button carries a MovieTime whose hours read
		// "no time", and its click starts the pre-book request instead of a show selection.
		if(moviePost!=null &&(moviePost.getCustom_fields().isPre_book()) && (!DBStore.getInstance(context).isAnyShowAvailable(moviePost.getId()))){
			holder.distance.setVisibility(View.INVISIBLE);
			RelativeLayout button = (RelativeLayout) View.inflate(context,
					R.layout.button_layout, null);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(40, 40);
			params.width = (int) context.getResources().getDimension(
					R.dimen.TL_theater_show_button_width);
			params.height = (int) context.getResources().getDimension(
					R.dimen.TL_theater_show_button_height);
			button.setLayoutParams(params);
			TextView showText = (TextView) button.findViewById(R.id.button_text);
			showText.setTypeface(tf);
			final MovieTime qshowTime = new MovieTime();
			qshowTime.setHours("no time");
			showText.setTag(qshowTime);
			button.setTag(post.getId());
			showText.setText(R.string.pre_book_btn_text);
			holder.theaterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources()
					.getDimension(R.dimen.pre_book_text_size));
			holder.theaterName.setText(R.string.coming_soon_text);
			holder.theaterAddress.setVisibility(View.GONE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With neither Wi-Fi nor mobile data the user only sees an alert; otherwise
					// the button is highlighted before the request result is known.
					if ((!Utility.isWifiConnected(context))
							&& !(Utility.isMobileConnected(context)))
						Utility.alertDialog(context.getResources()
								.getString(R.string.connection_not_found_heading),
								context.getResources().getString(
										R.string.connection_not_found_message),
								context, MovieTheaterListAdapterRec.this);
					else {
						RelativeLayout showButton = (RelativeLayout) v;
						TextView showText = (TextView) showButton
								.findViewById(R.id.button_text);
						showButton
								.setBackgroundResource(R.drawable.img_theater_time_selected);
						showText.setTextColor(ContextCompat
								.getColor(context,
										R.color.white));
						new RequestUpdateBookedMovie().execute();
					}

				}
			});
			
			holder.timingButton.addView(button);
		}else if(post.getCustom_fields().is_anywhere()){
			holder.theaterName.setText(Html.fromHtml(Html.fromHtml(
					post.getTitle()).toString()));
			holder.theaterAddress.setText(post.getCustom_fields()
					.getFormatted_address());
			Log.d("TAAAAAATTTATATATAT","movie "+post.getTitle()+" is test anywhere:::::: "+post.getCustom_fields().is_anywhere());
			String distance = "";
			if ((post.getCustom_fields() != null)
					&& (post.getCustom_fields().getGeoCordinate() != null)
					&& ((distance = post.getCustom_fields()
							.getGeoCordinate().getDistance()) != null)
					&& (distance.length() > 0)) {
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(distance
						+ " "
						+ context.getResources().getString(
								R.string.mi_label));
			} else {
				holder.distance.setVisibility(View.INVISIBLE);
			}
			holder.theaterAddress.setVisibility(View.VISIBLE);
			holder.theaterName
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							context.getResources()
									.getDimension(
											R.dimen.TL_theater_name_font_size));
			// Whatever the distance check above chose, anywhere rows end with the distance hidden.
			holder.distance.setVisibility(View.INVISIBLE);
			
					RelativeLayout button = (RelativeLayout) View.inflate(
							context, R.layout.button_layout, null);
					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
							40, 40);
					params.width = (int) context
							.getResources()
							.getDimension(
									R.dimen.TL_theater_show_button_width);
					params.height = (int) context
							.getResources()
							.getDimension(
									R.dimen.TL_theater_show_button_height);
					button.setLayoutParams(params);
					final TextView showText = (TextView) button
							.findViewById(R.id.button_text);
					showText.setTypeface(tf);
					final MovieTime qshowTime = new MovieTime();
					qshowTime.setHours("anytime");
					showText.setTag(qshowTime);
					button.setTag(post.getId());
					showText.setText(context.getResources().getString(R.string.anytime));
					// The anytime button is highlighted only when the stored movie (downloaded or
					// downloading) is tied to this theater and flagged anywhere, yet the shadows
					// are shown for every anywhere row while such a movie exists.
					if ((isMovieDownloaded == true)
							|| (isMovieDownloading == true)) {
						if ((downloadedMoviePost != null)
								&& (post.getId() == downloadedMoviePost
										.getTheaterId())) {
							if(downloadedMoviePost.is_anywhere() == true){
								button.setBackgroundResource(R.drawable.img_theater_time_selected);
								showText.setTextColor(ContextCompat
										.getColor(context,
												R.color.white));
								lastSelectedButton = button;
								lastSelectedText = showText;
							}
						}
						holder.topShadow.setVisibility(View.VISIBLE);
						holder.bottomShadow.setVisibility(View.VISIBLE);
					}else{
						holder.topShadow.setVisibility(View.GONE);
						holder.bottomShadow.setVisibility(View.GONE);
					}
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clicks are ignored while the movie is downloading, or while the
							// shared preference key "@lanlalin:movie_in_sync" holds this movie's
							// id.
							if (DBStore.getInstance(context)
									.isMovieDownloading(movieId)) {
								return;
							}
							long movieInSync = Utility.getLongValueFromSharedPrefernce(
									context, "@lanlalin:movie_in_sync");
							if (movieInSync > 0 && movieInSync == movieId) {
								return;
							}
								// The downloaded flag is refreshed from the database on each
								// click, so a download finished since the last bind is taken into
								// account.
								if(DBStore.getInstance(context)
										.isMovieDownloaded(movieId)){
									isMovieDownloaded = true;
								}else{
									isMovieDownloaded = false;
								}
								if (isMovieDownloaded && v == lastSelectedButton) {
									return;
								}
								RelativeLayout showButton = (RelativeLayout) v;
								TextView showText = (TextView) showButton
										.findViewById(R.id.button_text);
								
								// A downloaded movie cannot change its show silently: the tap is
								// parked in changeSelectedButton/Text and the change only happens
								// if the 9041 dialog is confirmed.
								if(isMovieDownloaded == true){
									CommonUtilDialogParams params = new CommonUtilDialogParams();
									params.setContext(context);
									params.setTitle(context.getResources()
											.getString(
													R.string.movie_downloaded_heading));
									params.setMessage(context.getResources()
											.getString(
													R.string.movie_downloaded_message));
									params.setListener(MovieTheaterListAdapterRec.this);
									params.setPositiveBtnText(context
											.getResources()
											.getString(
													R.string.alert_positive_text));
									params.setNegativeBtnText(context
											.getResources()
											.getString(
													R.string.alert_negative_text));
									params.setId(9041);
									Utility.openCommonUtilDialog(params);
									changeSelectedButton = showButton;
									changeSelectedText = showText;
								}else{
								if (lastSelectedButton != null) {
									lastSelectedButton
											.setBackgroundResource(R.drawable.show_timing_btn);
									lastSelectedText.setTextColor(ContextCompat
											.getColor(context,
													R.color.profile_cell));
								}
								showButton
										.setBackgroundResource(R.drawable.img_theater_time_selected);
								showText.setTextColor(ContextCompat
										.getColor(context,
												R.color.white));
								// -100 is the show time reported for an anytime choice; the
								// theater id comes from the button tag set when the row was bound.
								long showTime = -100;
								long theaterId = (long) showButton.getTag();
								
								lastSelectedButton = showButton;
								lastSelectedText = showText;
								if (listner != null) {
									listner.showSelected(showTime, theaterId);
								}
								}

						}
					});

					holder.timingButton.addView(button);
			
		}else {
			holder.theaterName.setText(Html.fromHtml(Html.fromHtml(
					post.getTitle()).toString()));
			holder.theaterAddress.setText(post.getCustom_fields()
					.getFormatted_address());
			Log.d("TAAAAAATTTATATATAT","movie "+post.getTitle()+" is test anywhere:::::: "+post.getCustom_fields().is_anywhere());
			String distance = "";
			if ((post.getCustom_fields() != null)
					&& (post.getCustom_fields().getGeoCordinate() != null)
					&& ((distance = post.getCustom_fields()
							.getGeoCordinate().getDistance()) != null)
					&& (distance.length() > 0)) {
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(distance
						+ " "
						+ context.getResources().getString(
								R.string.mi_label));
			} else {
				holder.distance.setVisibility(View.INVISIBLE);
			}
			holder.theaterAddress.setVisibility(View.VISIBLE);
			holder.theaterName
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							context.getResources()
									.getDimension(
											R.dimen.TL_theater_name_font_size));
			// Buttons are added in the stored list order; entries with missing or empty hours or
			// minutes are skipped. Both must be numeric strings, since they are parsed with
			// Integer.parseInt, which throws NumberFormatException otherwise.
			ArrayList<MovieTime> showList = theaterShowMap
					.get(post.getId());
			if (showList != null && showList.size() > 0) {
				for (int j = 0; j < showList.size(); j++) {
					final MovieTime showTime = showList.get(j);
					if(showTime.getHours()==null || showTime.getHours().length()<=0 ||
							showTime.getMinutes()==null ||  showTime.getMinutes().length()<=0 ){
						continue;
					}
					RelativeLayout button = (RelativeLayout) View.inflate(
							context, R.layout.button_layout, null);
					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
							40, 40);
					params.width = (int) context
							.getResources()
							.getDimension(
									R.dimen.TL_theater_show_button_width);
					params.height = (int) context
							.getResources()
							.getDimension(
									R.dimen.TL_theater_show_button_height);
					button.setLayoutParams(params);
					TextView showText = (TextView) button
							.findViewById(R.id.button_text);
					showText.setTypeface(tf);
					
					showText.setTag(showTime);
					button.setTag(post.getId());
					showText.setText(Utility.getShowTimingFormat(
							showTime.getHours(), showTime.getMinutes()));
					
					// The show start is the selected date plus the show's hours and minutes. For
					// example, hours "14" and minutes "30" give the date plus 14h30; if the
					// current time is later than 17:30 that day, the button is dimmed to half
					// alpha.
					Calendar cal = helper.getCurrentSelectDate();
					cal.add(Calendar.MINUTE, Integer.parseInt(showTime.getMinutes()));
					cal.add(Calendar.HOUR, Integer.parseInt(showTime.getHours()));
					// shows that started more than the threshold ago are disabled
					if(cal.getTimeInMillis() < (System.currentTimeMillis() -SHOW_TIME_DISPLAY_TH) ){
						button.setFocusable(false);
						button.setClickable(false);
						button.setAlpha(0.5f);
					}
					if ((isMovieDownloaded == true)
							|| (isMovieDownloading == true)
							|| (isMoviePreBooked == true)) {
						// Highlights the one button matching the stored show: same theater and
						// same start, compared in whole seconds by dividing both millisecond
						// values by 1000, so a difference below one second still matches.
						if ((downloadedMoviePost != null)
								&& (post.getId() == downloadedMoviePost
										.getTheaterId())) {
							Calendar currentCal = helper.getCurrentSelectDate();
							currentCal.add(Calendar.MINUTE, Integer.parseInt(showTime.getMinutes()));
							currentCal.add(Calendar.HOUR, Integer.parseInt(showTime.getHours()));
							if((currentCal.getTimeInMillis()/1000) == (downloadedMoviePost.getDownloadedShowTime()/1000)){
							button.setBackgroundResource(R.drawable.img_theater_time_selected);
							showText.setTextColor(ContextCompat
									.getColor(context,
											R.color.white));
							lastSelectedButton = button;
							lastSelectedText = showText;
							holder.topShadow.setVisibility(View.VISIBLE);
							holder.bottomShadow.setVisibility(View.VISIBLE);
							}
						}
					}
					// Setting a click listener makes the button clickable again even after
					// setClickable(false) above, so the time check inside the handler is what
					// actually ignores past shows.
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (DBStore.getInstance(context)
									.isMovieDownloading(movieId)) {
								return;
							}
							long movieInSync = Utility.getLongValueFromSharedPrefernce(
									context, "@lanlalin:movie_in_sync");
							if (movieInSync > 0 && movieInSync == movieId) {
								return;
							}
								if(DBStore.getInstance(context)
										.isMovieDownloaded(movieId)){
									isMovieDownloaded = true;
								}else{
									isMovieDownloaded = false;
								}
								if (isMovieDownloaded && v == lastSelectedButton) {
									return;
								}
								RelativeLayout showButton = (RelativeLayout) v;
								TextView showText = (TextView) showButton
										.findViewById(R.id.button_text);
								MovieTime showTime = (MovieTime) showText
										.getTag();
								
								Calendar finalCal = helper.getCurrentSelectDate();
								finalCal.add(Calendar.MINUTE, Integer.parseInt(showTime.getMinutes()));
								finalCal.add(Calendar.HOUR, Integer.parseInt(showTime.getHours()));
								if(finalCal.getTimeInMillis() < (System.currentTimeMillis() -SHOW_TIME_DISPLAY_TH) ){
									return;
								}
								
						
								// Unlike the anytime button, a pre-booked movie also goes through
								// the confirmation dialog here; isMoviePreBooked is not refreshed
								// on click and keeps the value from the last status read.
								if((isMovieDownloaded == true) || (isMoviePreBooked == true)){
								CommonUtilDialogParams params = new CommonUtilDialogParams();
								params.setContext(context);
								params.setTitle(context.getResources()
										.getString(
												R.string.movie_downloaded_heading));
								params.setMessage(context.getResources()
										.getString(
												R.string.movie_downloaded_message));
								params.setListener(MovieTheaterListAdapterRec.this);
								params.setPositiveBtnText(context
										.getResources()
										.getString(
												R.string.alert_positive_text));
								params.setNegativeBtnText(context
										.getResources()
										.getString(
												R.string.alert_negative_text));
								params.setId(9041);
								Utility.openCommonUtilDialog(params);
								changeSelectedButton = showButton;
								changeSelectedText = showText;
								}else{
								if (lastSelectedButton != null) {
									lastSelectedButton
											.setBackgroundResource(R.drawable.show_timing_btn);
									lastSelectedText.setTextColor(ContextCompat
											.getColor(context,
													R.color.profile_cell));
								}
								
								showButton
										.setBackgroundResource(R.drawable.img_theater_time_selected);
								showText.setTextColor(ContextCompat
										.getColor(context,
												R.color.white));
								long theaterId = (long) showButton.getTag();
								
								lastSelectedButton = showButton;
								lastSelectedText = showText;
								if (listner != null) {
									// The listener receives the show's absolute start in
									// milliseconds, computed from the selected date, together with
									// the theater id.
									listner.showSelected(finalCal.getTimeInMillis(), theaterId);
								}
								}

						}
					});

					holder.timingButton.addView(button);
				}
			}
		}
		}
		return view;
	}
	/**
	 * Pre-books the current movie: the progress dialog is shown on the UI thread, the server call
	 * runs in the background, and the result is handled back on the UI thread.
	 */
	private class RequestUpdateBookedMovie extends
	AsyncTask<Void, Void, Boolean> {

@Override
protected void onPreExecute() {
intializeAndShowProgress(context.getResources()
		.getString(R.string.downloading_message));
}

@SuppressWarnings("deprecation")
@Override
protected void onPostExecute(Boolean result) {
dismissProgress();
// On success the movie is recorded locally as pre-booked and the listener is told; on failure an
// alert is shown and the button keeps its highlighted look.
if (result == true) {
	Utility.addMovieInPreBook(context,
			movieId);
	listner.movieBooked(movieId);

} else {
	Utility.alertDialog(
			context.getString(R.string.pre_book_fail_heading),
			context.getString(R.string.pre_book_fail_message),
			context, MovieTheaterListAdapterRec.this);

}
super.onPostExecute(result);
}

@Override
protected Boolean doInBackground(Void... params) {
return RequestProcessor.getInstance().updateMoviePreBookStatus(
		context, movieId);
}
}
	/**
	 * Creates and shows a non-cancelable dialog only when none exists, so a second call while one
	 * is open does nothing; exceptions from creating or showing it are ignored.
	 */
	private void intializeAndShowProgress(String message) {

		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(message);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Clearing the field after dismissing lets the next intializeAndShowProgress create a new
	 * dialog.
	 */
	private void dismissProgress() {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();

				progressDialog = null;
			}

		} catch (Exception e) {

		}
	}
	private class ViewHolder {

		private TextView theaterName;
		private TextView theaterAddress;
		private FlowLayout timingButton;
		private ImageView topShadow;
		private ImageView bottomShadow;
		public TextView distance;
		private ImageView adView;

	}
	/**
	 * Id 9000 and any unknown id only close the dialog; 9041 commits the show change parked by a
	 * button click.
	 */
	@Override
	public void onPositiveClick(int id, String phoneNumber) {
		switch(id){
		case 9000:
			Utility.dismissCommonUtilDialog(context);
			break;
		case 9041:
			Utility.dismissCommonUtilDialog(context);
			MovieTime showTime = (MovieTime) changeSelectedText
					.getTag();
			long theaterIdd = (long) changeSelectedButton.getTag();
			// The anytime path stores -100 with the last argument true and does not touch the
			// calendar event; a timed show stores its absolute start with false and then updates
			// the event.
			if(showTime.getHours().equalsIgnoreCase("anytime")){
				// The cached downloadedMoviePost and the highlight are changed only when the
				// database update reports success; otherwise the old selection stays drawn.
				if(DBStore.getInstance(context).updateShowTiming(-100L, theaterIdd, movieId,true)){
					if(downloadedMoviePost!=null){
						downloadedMoviePost.setDownloadedShowTime(-100L);
						downloadedMoviePost.setTheaterId(theaterIdd);
					}
					changeSelectedButton
							.setBackgroundResource(R.drawable.img_theater_time_selected);
					changeSelectedText.setTextColor(ContextCompat
							.getColor(context,
									R.color.white));
					if (lastSelectedButton != null) {
						lastSelectedButton
								.setBackgroundResource(R.drawable.show_timing_btn);
						lastSelectedText.setTextColor(ContextCompat
								.getColor(context,
										R.color.profile_cell));
					}
					lastSelectedButton = changeSelectedButton;
					lastSelectedText = changeSelectedText;
					
					
				}
				
				
			}else{
			// The start is rebuilt from the selected date and the parked MovieTime, the same way
			// getView computes it, so the stored value matches the highlight comparison on the
			// next bind.
			Calendar cal = helper.getCurrentSelectDate();
			cal.add(Calendar.MINUTE, Integer.parseInt(showTime.getMinutes()));
			cal.add(Calendar.HOUR, Integer.parseInt(showTime.getHours()));
			if(DBStore.getInstance(context).updateShowTiming(cal.getTimeInMillis(), theaterIdd, movieId,false)){
				if(downloadedMoviePost!=null){
					downloadedMoviePost.setDownloadedShowTime(cal.getTimeInMillis());
					downloadedMoviePost.setTheaterId(theaterIdd);
				}
				changeSelectedButton
						.setBackgroundResource(R.drawable.img_theater_time_selected);
				changeSelectedText.setTextColor(ContextCompat
						.getColor(context,
								R.color.white));
				if (lastSelectedButton != null) {
					lastSelectedButton
							.setBackgroundResource(R.drawable.show_timing_btn);
					lastSelectedText.setTextColor(ContextCompat
							.getColor(context,
									R.color.profile_cell));
				}
				lastSelectedButton = changeSelectedButton;
				lastSelectedText = changeSelectedText;
				updateEvent(downloadedMoviePost);
				}
			}
			break;
		default:
			Utility.dismissCommonUtilDialog(context);
		}

		
	}
	@SuppressWarnings("deprecation")
	private void updateEvent(MoviePost post){  
		try{
		   ContentValues values = new ContentValues();

		   long eventIDRemider =  DBStore.getInstance(context)
					.getEventIdForMovie(post.getId());
		   if(eventIDRemider<1){
			   return;
		   }
		   values.put(Events.DTSTART, post.getDownloadedShowTime());
		   // two hours unless the movie has a valid duration in minutes
		   int durationMS = 1000 * 60 * 60 * 2;
		   try{
			   durationMS =  Integer.parseInt(post.getCustom_fields().getDuration()) * 60 * 1000;
		   }catch(Exception e){
			   
		   }
		   
		   values.put(Events.DTEND, (post.getDownloadedShowTime() + durationMS));
		   // The location is set only when the theater lookup returns a row; otherwise the event
		   // keeps its old location.
		   final ArrayList<TheaterPost> theater = DBStore.getInstance(context).getTheater(post.getTheaterId(), post.getId());
		   if(theater!=null&& theater.size()>0){
		   values.put(Events.EVENT_LOCATION,theater.get(0).getCustom_fields().getFormatted_address()); 
		   }
		   Uri updateUri = null;
		   // Targets the single event row by appending its id to the calendar Events URI; the
		   // returned row count is only logged.
		   updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventIDRemider);
		   int rows = context.getContentResolver().update(updateUri, values, null, null);
		   Log.i("TAG", "Rows updated: " + rows);}catch(Exception e){
			   
		   }
		}
	@Override
	public void onNegativeClick(int id) {
		switch(id){
		
		case 9041:
			Utility.dismissCommonUtilDialog(context);
			break;
		}
		
	}
}
