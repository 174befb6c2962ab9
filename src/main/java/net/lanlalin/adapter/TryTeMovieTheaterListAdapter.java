/*
 * Lists the theaters showing one movie, and gives each theater flagged as "anywhere" a single
 * "anytime" button that picks that theater for the movie. updateContent reads the movie's download
 * record, then on the UI thread loads show times, swaps in the new theater list and notifies the
 * list. getView binds each row and highlights the button that matches the downloaded theater,
 * keeping it in lastSelectedButton. A tap either reports the choice through the
 * ShowSelectedListener or, for a downloaded movie, opens a confirm dialog with id 9041. A positive
 * answer to that dialog writes the new timing to DBStore and moves the highlight.
 */
package net.lanlalin.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieTime;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.utils.AutServ;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.DateViewHelper;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.ShowSelectedListener;
import net.lanlalin.utils.Utility;
import net.lanlalin.view.FlowLayout;

/**
 * Implements CustomUtilDialogListener so that the 9041 confirm dialog opened from a button tap
 * reports its answer back to this adapter.
 */
public class TryTeMovieTheaterListAdapter extends BaseAdapter implements CustomUtilDialogListener{

	private Activity context;
	private HashMap<Long, ArrayList<MovieTime>> theaterShowMap = new HashMap<Long, ArrayList<MovieTime>>();
	private ArrayList<TheaterPost> theaters = new ArrayList<TheaterPost>();
	private Typeface tf;
	private ShowSelectedListener listner;
	private DateViewHelper helper;
	/**
	 * The lastSelected pair is the button shown as chosen; the changeSelected pair is a tapped
	 * button waiting for the dialog's answer.
	 */
	private RelativeLayout lastSelectedButton;
	private TextView lastSelectedText;
	private RelativeLayout changeSelectedButton;
	private TextView changeSelectedText;
	/**
	 * Set in updateContent from DBStore; downloadTime gets its time only when the downloaded post
	 * is not null.
	 */
	private MoviePost downloadedMoviePost;
	boolean isMovieDownloaded;
	private Calendar downloadTime;
	/**
	 * Kept so the click handler and onPositiveClick act on the movie from the latest updateContent
	 * call.
	 */
	private long movieId;
	public TryTeMovieTheaterListAdapter(Activity context , ShowSelectedListener callback ,DateViewHelper helper) {
		this.context = context;
		listner = callback;
		// The font is loaded once per adapter and applied to every row's text views.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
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
	public void updateContent(final long movieId,Location l, final ArrayList<TheaterPost> post, final View emptyView){
		this.movieId = movieId;
		// The download state is checked on the calling thread, before the list work is posted to
		// the UI thread.
		if(DBStore.getInstance(context).isMovieDownloaded(movieId)){
			isMovieDownloaded = true;
			downloadedMoviePost = DBStore.getInstance(context).getDownloadedMovie(movieId);
			downloadTime = Calendar.getInstance();
			if(downloadedMoviePost != null){
				downloadTime.setTimeInMillis(downloadedMoviePost.getDownloadedShowTime());
				
			}
		}else{
			isMovieDownloaded = false;
		}
		
		// The show-time query, the list swap and the notify all run together inside this Runnable
		// on the UI thread.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<Long, ArrayList<MovieTime>> movieShowsTime = DBStore.getInstance(context).getMovieShowsTime(movieId, helper.getDateIndex(), helper.getCurrentDateRequiredforDB());
				// With fewer than four theaters, zero included, fresh collections replace the old
				// ones; a list of ten reuses and clears the existing ones instead.
				if(post != null && post.size() <4){
					theaters = null;
					theaterShowMap = null;
					theaters = new ArrayList<TheaterPost>();
					theaterShowMap = new HashMap<Long, ArrayList<MovieTime>>();
				}
				theaters.clear();
				// A null or empty post leaves the list empty and shows emptyView.
				if(theaters != null && post != null && post.size()> 0 ){
					theaters.addAll(post);
					if(emptyView != null)
						emptyView.setVisibility(View.GONE);
				}else{
					if(emptyView != null)
						emptyView.setVisibility(View.VISIBLE);
				}
				if(theaterShowMap != null){
					theaterShowMap.clear();
					theaterShowMap.putAll(movieShowsTime);
				}
				// The small-list path invalidates the old data before notifying; larger lists only
				// notify.
				if(post != null && post.size() <4){
					notifyDataSetInvalidated();
					notifyDataSetChanged();
				}else{
					notifyDataSetChanged();
				}
			}
		});
		
	}
	@Override 
	public long getItemId(int arg0) {

		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder ;
		// Rows are recycled, and the ViewHolder stored as the tag saves repeating the findViewById
		// lookups.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.movie_detail_theater_cell, null);
			holder = new ViewHolder();
			holder.theaterName = (TextView) convertView.findViewById(R.id.MD_list_theater_text);
			holder.theaterName.setTypeface(tf);
			holder.theaterAddress = (TextView) convertView.findViewById(R.id.MD_list_theater_address_text);
			holder.theaterAddress.setTypeface(tf);
			holder.timingButton = (FlowLayout) convertView.findViewById(R.id.MD_theater_time_buttons_layout);
			holder.distance = (TextView) convertView.findViewById(R.id.TL_theater_distance); 
			holder.distance.setTypeface(tf);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		TheaterPost post = theaters.get(position);
		// The title is decoded twice: "&lt;b&gt;X&lt;/b&gt;" first becomes the text "<b>X</b>",
		// which then renders as a bold X.
		holder.theaterName.setText(Html.fromHtml(Html.fromHtml(post.getTitle()).toString()));
		holder.theaterAddress.setText(post.getCustom_fields().getFormatted_address());
		Log.d("TAAAAAATTTATATATAT", "movie "+post.getTitle()+" is test anywhere:::::: "+post.getCustom_fields().is_anywhere());

		// The distance shows only when its text is non-empty, e.g. "2.4" is shown as "2.4 " plus
		// the mile label.
		if(post.getCustom_fields() != null && post.getCustom_fields().getGeoCordinate() != null){
			String text = post.getCustom_fields().getGeoCordinate().getDistance();
			if(text != null && text.length() >0){
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(text+" "+context.getResources().getString(R.string.mi_label));
			}else{
				holder.distance.setVisibility(View.INVISIBLE);
			}

		}else{
			holder.distance.setVisibility(View.INVISIBLE);
		}

		// Buttons from a recycled row are removed first, so theaters that are not "anywhere" end
		// up with no button.
		holder.timingButton.removeAllViews();
		if(post.getCustom_fields().is_anywhere()){
			// "Anywhere" theaters hide the distance even if it was made visible above.
			holder.distance.setVisibility(View.INVISIBLE);
			RelativeLayout buttonLayout = (RelativeLayout) View.inflate(context, R.layout.button_layout, null);
			// The 40 by 40 size is replaced at once by the dimension resources.
			ViewGroup.LayoutParams lp = new FlowLayout.LayoutParams(40, 40);
			lp.width = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_width);
			lp.height = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_height);
			buttonLayout.setLayoutParams(lp);
			TextView buttonText = (TextView) buttonLayout.findViewById(R.id.button_text);
			buttonText.setTypeface(tf);
			// The MovieTime with hours "anytime" sits on the text view; onPositiveClick reads it
			// to choose the anytime branch. The layout's tag holds the theater id, which is cast
			// back to Long later.
			MovieTime movieTime = new MovieTime();
			movieTime.setHours("anytime");
			buttonText.setTag(movieTime);
			buttonLayout.setTag(post.getId());
			buttonText.setText(context.getResources().getString(R.string.anytime));
			// This highlights the row only when the downloaded record is for this theater and is
			// itself "anywhere"; lastSelectedButton then points at this recycled row's view.
			if(isMovieDownloaded && downloadedMoviePost != null){
				if(post.getId() == downloadedMoviePost.getTheaterId() && downloadedMoviePost.is_anywhere()){
					buttonLayout.setBackgroundResource(R.drawable.img_theater_time_selected);
					buttonText.setTextColor(ContextCompat.getColor(context, R.color.white));
					lastSelectedButton = buttonLayout;
					lastSelectedText = buttonText;
				}
			}
			buttonLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					//Ignore taps while a tooltip is showing.
					if(Utility.isToolTipShowing(5001) || Utility.isToolTipShowing(5002) ||
							Utility.isToolTipShowing(5005) || Utility.isToolTipShowing(5006)){
						return;
					}
					//Check if this movie is being downloaded.
					if(DBStore.getInstance(context).isMovieDownloading(movieId)){
						return;
					}
					
					//Return if this movie is currently being synced.
					long id  =Utility.getLongValueFromSharedPrefernce(context, "@lanlalin:movie_in_sync");
					if(id>0 && id == movieId){
						return;
					}

					//Check if this movie is already downloaded.
					if(DBStore.getInstance(context).isMovieDownloaded(movieId)){
						isMovieDownloaded = true;
					}else{
						isMovieDownloaded = false;
					}
					if(isMovieDownloaded && view == lastSelectedButton){
						return;
					}
					if(Utility.isMyServiceRunning(context, AutServ.class)){
						// The alert passes this adapter as listener; any dialog id other than 9041
						// is only dismissed in onPositiveClick.
						Utility.alertDialog(context.getString(R.string.sync_in_progress_title), context.getString(R.string.movie_cannot_download_text), context,TryTeMovieTheaterListAdapter.this);
						return;
					}else{
						if(MusicService.mediaPlayer != null && MusicService.isPlaying()){
							return;
						}
						RelativeLayout parent = (RelativeLayout) view;
						TextView movieTimeText = (TextView) parent.findViewById(R.id.button_text);
						// For a downloaded movie the change needs confirming, so the highlight
						// waits for onPositiveClick and the tapped button is kept in
						// changeSelected.
						if(isMovieDownloaded ){
							CommonUtilDialogParams params = new CommonUtilDialogParams();
							params.setContext(context);
							params.setTitle(context.getResources().getString(R.string.movie_downloaded_heading));
							params.setMessage(context.getResources().getString(R.string.movie_downloaded_message));
							params.setListener(TryTeMovieTheaterListAdapter.this);
							params.setPositiveBtnText(context.getResources().getString(R.string.alert_positive_text));
							params.setNegativeBtnText(context.getResources().getString(R.string.alert_negative_text));
							params.setId(9041);
							Utility.openCommonUtilDialog(params);
							changeSelectedButton = parent;
							changeSelectedText = movieTimeText;
							return;
						}
						// For a movie not yet downloaded, the highlight moves at once and the
						// listener is told straight away.
						if(lastSelectedButton != null){
							lastSelectedButton.setBackgroundResource(R.drawable.show_timing_btn);
							lastSelectedText.setTextColor(ContextCompat.getColor(context, R.color.profile_cell));
						}
						parent.setBackgroundResource(R.drawable.img_theater_time_selected);
						movieTimeText.setTextColor(ContextCompat.getColor(context, R.color.white));
						long theaterId = (Long) parent.getTag();
						lastSelectedButton = parent;
						lastSelectedText = movieTimeText;
						if(listner != null){
							//-100 stands for an "anytime" show.
							listner.showSelected(-100L,theaterId );
						}
					}
				}
			});
			holder.timingButton.addView(buttonLayout);

		}
		return convertView;
	}
	private class ViewHolder{
		public TextView theaterName;
		public TextView theaterAddress;
		public TextView distance;
		private FlowLayout timingButton;

	}

	@Override
	public void onPositiveClick(int id, String text) {
		switch (id) {
		case 9041:
			Utility.dismissCommonUtilDialog(context);
			// The MovieTime tag decides the branch; the theater id comes from the layout's tag.
			MovieTime showTime = (MovieTime) changeSelectedText.getTag();
			long newTheaterId = (Long) changeSelectedButton.getTag();
			if(showTime.getHours().equalsIgnoreCase("anytime")){
				// An anytime choice is stored as show time -100 with the flag true, matching the
				// value the listener receives.
				if(DBStore.getInstance(context).updateShowTiming(-100L,newTheaterId,movieId,true)){
					if(downloadedMoviePost != null){
						downloadedMoviePost.setDownloadedShowTime(-100L);
						downloadedMoviePost.setTheaterId(newTheaterId);;
					}
					changeSelectedButton.setBackgroundResource(R.drawable.img_theater_time_selected);
					changeSelectedText.setTextColor(ContextCompat.getColor(context, R.color.white));
					if(lastSelectedButton != null){
						lastSelectedButton.setBackgroundResource(R.drawable.show_timing_btn);
						lastSelectedText.setTextColor(ContextCompat.getColor(context, R.color.profile_cell));
					}
					lastSelectedButton = changeSelectedButton;
					lastSelectedText = changeSelectedText;
				}

			}else{
				// A timed show is the selected date plus its hours and minutes, e.g. hours "7" and
				// minutes "30" add 7 h 30 min; text that is not a number makes parseInt throw.
				Calendar calendar = helper.getCurrentSelectDate();
				calendar.add(Calendar.MINUTE,Integer.parseInt(showTime.getMinutes()));
				calendar.add(Calendar.HOUR,Integer.parseInt(showTime.getHours()));
				// The cached record and the highlight change only when the DB update reports
				// success, so a failed update leaves both as they were.
				if(DBStore.getInstance(context).updateShowTiming(calendar.getTimeInMillis(),newTheaterId,movieId,false)){
					if(downloadedMoviePost != null){
						downloadedMoviePost.setDownloadedShowTime(calendar.getTimeInMillis());
						downloadedMoviePost.setTheaterId(newTheaterId);
					}
					changeSelectedButton.setBackgroundResource(R.drawable.img_theater_time_selected);
					changeSelectedText.setTextColor(ContextCompat.getColor(context, R.color.white));
					if(lastSelectedButton != null){
						lastSelectedButton.setBackgroundResource(R.drawable.show_timing_btn);
						lastSelectedText.setTextColor(ContextCompat.getColor(context, R.color.profile_cell));
					}
					lastSelectedButton = changeSelectedButton;
					lastSelectedText = changeSelectedText;
				}
			}
			break;
		default:
			// Other dialog ids only close the dialog.
			Utility.dismissCommonUtilDialog(context);
			break;
		}

	}
	@Override
	public void onNegativeClick(int id) {
		switch (id) {
		// Declining closes the dialog and leaves the current highlight as it was; the
		// changeSelected pair stays set until the next tap replaces it.
		case 9041:
			Utility.dismissCommonUtilDialog(context);
			break;
		default:
			break;
		}
	}
}
