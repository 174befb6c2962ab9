/*
 * Turns one movie's details into list rows: a header row with the video label, the cast grid and
 * the synopsis, one row per trailer, and a footer with credits, release date and a photo grid. The
 * constructor loads trailers, cast and photos for the post's id from DBStore and wraps the trailer
 * list in two placeholder entries. That list then drives getCount, and getView picks a section
 * from each entry's id. Every row inflates the same layout and shows only the matching section.
 * The adapter is its own click listener: trailer taps go to the TrailerClickedListener, and photo
 * taps log a gallery view and open MoviePhotoGalleryActivity.
 */
package net.lanlalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.lanlalin.MoviePhotoGalleryActivity;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CastDetail;
import net.lanlalin.model.MovieCustomField;
import net.lanlalin.model.MoviePhoto;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.VideoTrailers;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.TrailerClickedListener;
import net.lanlalin.utils.Utility;

/**
 * The list is modelled as a sequence of VideoTrailers, so the header and footer are not separate
 * view types. They are told apart only by the sentinel ids -300 and -500 set in the constructor.
 */
public class MovieDetailListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private TrailerClickedListener listener;
    /**
     * Supplies the id used for every DBStore lookup and the custom fields shown in the header and
     * footer. photoClicked also reads its id and title for the log entry and the gallery intent.
     */
    private MoviePost moviePost;
    /**
     * After construction this holds the header placeholder at index 0, the real trailers at 1 to
     * size-2, and the footer placeholder at size-1. With three trailers it has five entries.
     */
    private ArrayList<VideoTrailers> trailers;
    private ArrayList<CastDetail> castList;
    private ArrayList<MoviePhoto> photos;
    /**
     * options shows the default movie drawable for trailer thumbnails while loading, on an empty
     * URI or on failure. castOptions shows a dark grey colour instead and is used for both the
     * cast portraits and the photo tiles. Both cache in memory and on disc and decode as RGB_565.
     */
    private DisplayImageOptions options,castOptions;
    /**
     * These counts are taken once in the constructor, before the placeholders are added, so they
     * count only real cast members and photos. The grids do not follow later changes to the lists.
     */
    private int castCount = 0,photoCount = 0;
    /**
     * One flag shared by the whole adapter, not one per row. The header's show-all click handler
     * flips it, and each header bind resets it from the extra cast row's current visibility.
     */
    private boolean isExpanded = false;
    /**
     * Loaded once from assets in the constructor and reused for every row, so fonts are not
     * created on each getView.
     */
    private Typeface regularFont,mediumFont;

    public MovieDetailListAdapter(Context con, MoviePost post, TrailerClickedListener trailerClickedListener) {
        context = con;
        moviePost = post;
        listener = trailerClickedListener;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_movies_default_second)
                .showImageForEmptyUri(R.drawable.img_movies_default_second)
                .showImageOnFail(R.drawable.img_movies_default_second)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        castOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.dark_grey)
                .showImageForEmptyUri(R.color.dark_grey)
                .showImageOnFail(R.color.dark_grey)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // All three lists are read synchronously here, on whatever thread builds the adapter. The
        // constructor then calls size() and add() on the results, so DBStore must return non-null
        // lists.
        trailers = DBStore.getInstance(con).getMovieTrailerFromDB(post.getId(), con);
        castList = DBStore.getInstance(con).getMovieCastFromDB(post.getId());
        photos = DBStore.getInstance(con).getMoviePhotoFromDB(post.getId(), con);
        // Read before the placeholders are inserted into trailers. The cast and photo lists
        // themselves are never padded.
        castCount = castList.size();
        photoCount = photos.size();
        // Placeholder rows: -300 is the movie info header, -500 the other details footer
        VideoTrailers trailer = new VideoTrailers();
        trailer.setId(-300);
        // Inserting at index 0 shifts every real trailer up by one, which makes position 0 always
        // the header row.
        trailers.add(0, trailer);
        VideoTrailers trailer1 = new VideoTrailers();
        trailer1.setId(-500);
        // Appended last, so the footer is always the final row and the last real trailer sits at
        // size()-2.
        trailers.add(trailer1);

        regularFont = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the trailer at that position. Code that needs the
        // entry must read trailers directly.
        return position;
    }

    @Override
    public int getCount() {
        // Real trailers plus the two placeholders. A movie with no trailers still gives two rows,
        // the header and the footer.
        return trailers.size();
    }

    /**
     * Wraps text in a font tag for Html.fromHtml. For example, a label and "#ffffff" give "<font
     * color=#ffffff>label</font>". The text is inserted without escaping.
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with a null parent, so the list does not supply layout params
            // from the parent for the root.
            convertView = inflater.inflate(R.layout.movie_detail_parallax_content, null);
            viewHolder = new ViewHolder();
            viewHolder.movieDetailView = (LinearLayout) convertView.findViewById(R.id.movie_info_cell);
            viewHolder.movieTrailerView = (RelativeLayout) convertView.findViewById(R.id.video_cell);
            viewHolder.otherDetailsView = (LinearLayout) convertView.findViewById(R.id.other_detail_view);
            viewHolder.photoView = (LinearLayout) convertView.findViewById(R.id.photo_detail_view);
            viewHolder.trailerImage = (ImageView) convertView.findViewById(R.id.video_thumnail_imageview);
            viewHolder.movieDirectorLabel = (TextView) convertView.findViewById(R.id.MD_director_label);
            viewHolder.movieDirectorLabel.setTypeface(regularFont);
            viewHolder.movieDirectorText = (TextView) convertView.findViewById(R.id.MD_director_name_text);
            viewHolder.movieDirectorText.setTypeface(regularFont);
            viewHolder.movieProducerLabel = (TextView) convertView.findViewById(R.id.MD_produced_label);
            viewHolder.movieProducerLabel.setTypeface(regularFont);
            viewHolder.movieProducerText = (TextView) convertView.findViewById(R.id.MD_produced_by_text);
            viewHolder.movieProducerText.setTypeface(regularFont);
            viewHolder.movieWriterLabel = (TextView) convertView.findViewById(R.id.MD_written_label);
            viewHolder.movieWriterLabel.setTypeface(regularFont);
            viewHolder.movieWriterText = (TextView) convertView.findViewById(R.id.MD_written_text);
            viewHolder.movieWriterText.setTypeface(regularFont);
            viewHolder.movieReleasedOnLabel = (TextView) convertView.findViewById(R.id.MD_release_date_label);
            viewHolder.movieReleasedOnLabel.setTypeface(regularFont);
            viewHolder.movieReleasedOnText = (TextView) convertView.findViewById(R.id.MD_release_on_text);
            viewHolder.movieReleasedOnText.setTypeface(regularFont);
            viewHolder.movieProducerLabel = (TextView) convertView.findViewById(R.id.MD_produced_label);
            viewHolder.movieProducerLabel.setTypeface(regularFont);
            viewHolder.movieProducerText = (TextView) convertView.findViewById(R.id.MD_produced_by_text);
            viewHolder.movieProducerText.setTypeface(regularFont);
            viewHolder.movieDistributerLabel = (TextView) convertView.findViewById(R.id.MD_distributed_label);
            viewHolder.movieDistributerLabel.setTypeface(regularFont);
            viewHolder.movieDistributerText = (TextView) convertView.findViewById(R.id.MD_distributed_text);
            viewHolder.movieDistributerText.setTypeface(regularFont);
            viewHolder.moviePlotLabel = (TextView) convertView.findViewById(R.id.MD_plot_label);
            viewHolder.moviePlotLabel.setTypeface(mediumFont);
            viewHolder.moviePlotText = (TextView) convertView.findViewById(R.id.MD_plot_text);
            viewHolder.moviePlotText.setTypeface(regularFont);
            viewHolder.movieVideoLabel = (TextView) convertView.findViewById(R.id.MD_video_label);
            viewHolder.movieVideoLabel.setTypeface(mediumFont);
            viewHolder.trailerName = (TextView)convertView.findViewById(R.id.trailer_name);
            viewHolder.trailerName.setTypeface(regularFont);
            viewHolder.showAllIcon = (ImageView)convertView.findViewById(R.id.show_all_icon);
            viewHolder.videoSeprateLine = convertView.findViewById(R.id.video_seprate_line);

            viewHolder.castParentView = (RelativeLayout)convertView.findViewById(R.id.cast_parent_view);
            viewHolder.showAllLabel = (TextView)convertView.findViewById(R.id.show_all_lable);
            viewHolder.showAllLabel.setTypeface(regularFont);
            viewHolder.castLabel = (TextView) convertView.findViewById(R.id.cast_image_label);
            viewHolder.castLabel.setTypeface(mediumFont);
            viewHolder.cast1 = (ImageView) convertView.findViewById(R.id.row_one_image_one);
            viewHolder.cast2 = (ImageView) convertView.findViewById(R.id.row_one_image_two);
            viewHolder.cast3 = (ImageView) convertView.findViewById(R.id.row_one_image_three);
            viewHolder.cast4 = (ImageView) convertView.findViewById(R.id.row_one_image_four);
            viewHolder.cast5 = (ImageView) convertView.findViewById(R.id.row_two_image_one);
            viewHolder.cast6 = (ImageView) convertView.findViewById(R.id.row_two_image_two);
            viewHolder.cast7 = (ImageView) convertView.findViewById(R.id.row_two_image_three);
            viewHolder.cast8 = (ImageView) convertView.findViewById(R.id.row_two_image_four);
            viewHolder.cast9 = (ImageView) convertView.findViewById(R.id.row_three_image_one);
            viewHolder.cast10 = (ImageView) convertView.findViewById(R.id.row_three_image_two);
            viewHolder.cast11 = (ImageView) convertView.findViewById(R.id.row_three_image_three);
            viewHolder.cast12 = (ImageView) convertView.findViewById(R.id.row_three_image_four);

            viewHolder.cast1Text = (TextView) convertView.findViewById(R.id.cast1_text);
            viewHolder.cast2Text = (TextView) convertView.findViewById(R.id.cast2_text);
            viewHolder.cast3Text = (TextView) convertView.findViewById(R.id.cast3_text);
            viewHolder.cast4Text = (TextView) convertView.findViewById(R.id.cast4_text);
            viewHolder.cast5Text = (TextView) convertView.findViewById(R.id.cast5_text);
            viewHolder.cast6Text = (TextView) convertView.findViewById(R.id.cast6_text);
            viewHolder.cast7Text = (TextView) convertView.findViewById(R.id.cast7_text);
            viewHolder.cast8Text = (TextView) convertView.findViewById(R.id.cast8_text);
            viewHolder.cast9Text = (TextView) convertView.findViewById(R.id.cast9_text);
            viewHolder.cast10Text = (TextView) convertView.findViewById(R.id.cast10_text);
            viewHolder.cast11Text = (TextView) convertView.findViewById(R.id.cast11_text);
            viewHolder.cast12Text = (TextView) convertView.findViewById(R.id.cast12_text);


            viewHolder.photoLabel = (TextView) convertView.findViewById(R.id.photo_label);
            viewHolder.photoLabel.setTypeface(mediumFont);
            viewHolder.photo1 = (ImageView) convertView.findViewById(R.id.photo_1);
            viewHolder.photo2 = (ImageView) convertView.findViewById(R.id.photo_2);
            viewHolder.photo3 = (ImageView) convertView.findViewById(R.id.photo_3);
            viewHolder.photo4 = (ImageView) convertView.findViewById(R.id.photo_4);
            viewHolder.photo5 = (ImageView) convertView.findViewById(R.id.photo_5);
            viewHolder.photo6 = (ImageView) convertView.findViewById(R.id.photo_6);
            viewHolder.photo7 = (ImageView) convertView.findViewById(R.id.photo_7);
            viewHolder.photo8 = (ImageView) convertView.findViewById(R.id.photo_8);
            viewHolder.photo9 = (ImageView) convertView.findViewById(R.id.photo_9);
            viewHolder.photo10 = (ImageView) convertView.findViewById(R.id.photo_10);
            viewHolder.photo11 = (ImageView) convertView.findViewById(R.id.photo_11);
            viewHolder.photo12 = (ImageView) convertView.findViewById(R.id.photo_12);

            // All twelve tiles route to this adapter's onClick, which tells them apart by view id.
            // The listeners are attached only when a row is inflated, since they do not depend on
            // the row.
            viewHolder.photo1.setOnClickListener(this);
            viewHolder.photo2.setOnClickListener(this);
            viewHolder.photo3.setOnClickListener(this);
            viewHolder.photo4.setOnClickListener(this);
            viewHolder.photo5.setOnClickListener(this);
            viewHolder.photo6.setOnClickListener(this);
            viewHolder.photo7.setOnClickListener(this);
            viewHolder.photo8.setOnClickListener(this);
            viewHolder.photo9.setOnClickListener(this);
            viewHolder.photo10.setOnClickListener(this);
            viewHolder.photo11.setOnClickListener(this);
            viewHolder.photo12.setOnClickListener(this);


            viewHolder.extraCastView = (LinearLayout) convertView.findViewById(R.id.cast_row_others);
            viewHolder.trailerDecription = (TextView)convertView.findViewById(R.id.trailer_decription);
            viewHolder.trailerDecription.setTypeface(regularFont);
            // Stored so a recycled convertView can skip every findViewById call above through
            // getTag.
            convertView.setTag(viewHolder);
            // The trailer cell's listener is set once, but its tag is refreshed on every bind just
            // below. onClick therefore always reads the row the view is currently showing.
            viewHolder.movieTrailerView.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final VideoTrailers trailer = trailers.get(position);
        // Set before the branch for every row, including the placeholders. Only the trailer
        // section shows the cell, so only real trailer rows can be tapped.
        viewHolder.movieTrailerView.setTag(position);
        // Any positive id is a real trailer from the database. The placeholders use the negative
        // ids -300 and -500.
        if (trailer.getId() > 0) {
            viewHolder.otherDetailsView.setVisibility(View.GONE);
            viewHolder.photoView.setVisibility(View.GONE);
            viewHolder.movieDetailView.setVisibility(View.GONE);
            viewHolder.movieTrailerView.setVisibility(View.VISIBLE);
            viewHolder.trailerName.setText(trailer.getName());
            viewHolder.trailerDecription.setText(trailer.getDescription());
            // The thumbnail is loaded only when its URL is non-empty. Otherwise the image view is
            // left as it was.
            if (trailer.getThumbnail() != null && trailer.getThumbnail().length() > 0)
                ImageLoader.getInstance().displayImage(trailer.getThumbnail(), viewHolder.trailerImage, options);
            // The background depends on where the trailer sits among the real ones. A size of 3
            // means exactly one trailer, at position 1, which gets the bottom background and no
            // separator line. With a size of 5 there are trailers at positions 1, 2 and 3:
            // position 3 (size-2) is the bottom one, and positions 1 and 2 get the centre
            // background with a line.
            if (trailers.size()==3){
                viewHolder.movieTrailerView.setBackground(ContextCompat.getDrawable(context,R.drawable.detail_dark_bottom));
                viewHolder.videoSeprateLine.setVisibility(View.GONE);
            }else if (trailers.size()>3){
                if (position==trailers.size()-2) {
                    viewHolder.movieTrailerView.setBackground(ContextCompat.getDrawable(context, R.drawable.detail_dark_bottom));
                    viewHolder.videoSeprateLine.setVisibility(View.GONE);
                }else {
                    viewHolder.movieTrailerView.setBackground(ContextCompat.getDrawable(context, R.drawable.detail_dark_center));
                    viewHolder.videoSeprateLine.setVisibility(View.VISIBLE);
                }
            }else {
                viewHolder.movieTrailerView.setBackground(ContextCompat.getDrawable(context,R.drawable.detail_dark_center));
                viewHolder.videoSeprateLine.setVisibility(View.VISIBLE);
            }
        } else if (trailer.getId() == -300) {
            viewHolder.otherDetailsView.setVisibility(View.GONE);
            viewHolder.photoView.setVisibility(View.GONE);
            viewHolder.movieDetailView.setVisibility(View.VISIBLE);
            viewHolder.movieTrailerView.setVisibility(View.GONE);

            // A size above 2 means at least one real trailer exists beyond the two placeholders,
            // so the video heading is shown only when trailers follow.
            if (trailers.size()>2)
                viewHolder.movieVideoLabel.setVisibility(View.VISIBLE);
            else
                viewHolder.movieVideoLabel.setVisibility(View.GONE);

            // With no cast, both the cast heading and the grid container are hidden.
            if (castCount==0){
                viewHolder.castLabel.setVisibility(View.GONE);
                viewHolder.castParentView.setVisibility(View.GONE);
            }

            // Only a cast of more than four gets the show-all toggle, presumably because the first
            // four portraits are always visible and the rest sit in extraCastView. Rebinding the
            // header takes isExpanded from whether the extra row is currently shown.
            if (castCount > 4) {
                viewHolder.showAllLabel.setVisibility(View.VISIBLE);
                viewHolder.showAllIcon.setVisibility(View.VISIBLE);
                // Taken from the view itself so the shared flag matches this row's extra cast row
                // after the list has rebuilt or recycled the header.
                isExpanded = viewHolder.extraCastView.getVisibility() == View.VISIBLE;
                // A new listener replaces the old one on every header bind. It reads the shared
                // isExpanded flag, animates extraCastView, swaps the label text and rotates the
                // icon by 180 degrees, or back to 0.
                viewHolder.showAllLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isExpanded) {
                            isExpanded = false;
                            collapse(viewHolder.extraCastView);
                            viewHolder.showAllLabel.setText(R.string.show_all_text);
                            viewHolder.showAllIcon.animate().rotation(0).start();
                        }else {
                            isExpanded = true;
                            expand(viewHolder.extraCastView);
                            viewHolder.showAllLabel.setText(R.string.show_less_text);
                            viewHolder.showAllIcon.animate().rotation(180).start();
                        }
                    }
                });
            }else {
                viewHolder.showAllLabel.setVisibility(View.GONE);
                viewHolder.showAllIcon.setVisibility(View.GONE);
            }


            // Fills the first min(castCount, 12) portrait slots. Slots are only ever made visible
            // here, never hidden.
            updateCastView(viewHolder);

            if (moviePost != null && moviePost.getCustom_fields() != null){
                String synopsis = null;
                MovieCustomField customFields = moviePost.getCustom_fields();
                if (customFields != null) {
                    // The stored locale decides which synopsis to show. For "es" the Spanish text
                    // from DBStore is preferred, and the post's own synopsis is used when that
                    // lookup returns null or an empty string. Any other value, including null,
                    // uses the post's synopsis directly.
                    String currentSelectedLocale = Utility.getStringValueFromSharedPrefernce(context,"@lanlalin:current_locale_selected");
                    if ("es".equals(currentSelectedLocale)){
                        synopsis = DBStore.getInstance(context).getSpanishSynopsisForMovie(moviePost.getId());
                        if (synopsis == null || synopsis.length()<=0){
                            synopsis = customFields.getSynopsis();
                        }
                    }else {
                        synopsis = customFields.getSynopsis();
                    }
                    // The plot label and text are shown only for a non-empty synopsis.
                    if (synopsis != null && synopsis.length()>0){
                        viewHolder.moviePlotLabel.setVisibility(View.VISIBLE);
                        viewHolder.moviePlotText.setVisibility(View.VISIBLE);
                        viewHolder.moviePlotText.setText(synopsis);
                    }else {
                        viewHolder.castLabel.setVisibility(View.GONE);
                        viewHolder.castParentView.setVisibility(View.GONE);
                        viewHolder.moviePlotLabel.setVisibility(View.GONE);
                        viewHolder.moviePlotText.setVisibility(View.GONE);
                    }

                }
            }

        } else if (trailer.getId() == -500) {
            viewHolder.movieDetailView.setVisibility(View.GONE);
            viewHolder.movieTrailerView.setVisibility(View.GONE);
            viewHolder.otherDetailsView.setVisibility(View.VISIBLE);
            // The photo section appears only when at least one photo was loaded in the
            // constructor.
            if (photos != null && photos.size() > 0) {
                viewHolder.photoView.setVisibility(View.VISIBLE);
                updatePhtoView(viewHolder);
            }else {
                viewHolder.photoView.setVisibility(View.GONE);
            }
            if (moviePost != null && moviePost.getCustom_fields() != null){
                MovieCustomField customFields = moviePost.getCustom_fields();
                if (customFields.getDirector() != null && customFields.getDirector().length()>0){
                    String label = context.getResources().getString(R.string.director_label);
                    // The label and value are coloured separately and joined with a space before
                    // Html.fromHtml, so the whole line is set on the label TextView.
                    // movieDirectorText is not written in this branch.
                    String director_label = getColoredSpanned(label,"#ffffff");
                    String director_value = getColoredSpanned(customFields.getDirector(),"#9b9b9b");
                    viewHolder.movieDirectorLabel.setText(Html.fromHtml(director_label+" "+director_value));
                }else {
                    viewHolder.movieDirectorText.setVisibility(View.GONE);
                    viewHolder.movieDirectorLabel.setVisibility(View.GONE);
                    viewHolder.otherDetailsView.setVisibility(View.GONE);
                }
                if (customFields.getReleased_on() != null && customFields.getReleased_on().length()>0){
                    try {
                        // Released_on is parsed as yyyyMMdd and printed as dd MMMM yyyy, both with
                        // Locale.ENGLISH, so month names stay English whatever the device locale.
                        // For example, "20150612" becomes " 12 June 2015 (USA)".
                        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
                        Date date = dateFormat.parse(customFields.getReleased_on());
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy",Locale.ENGLISH);
                        String outDate = sdf.format(date);
                        viewHolder.movieReleasedOnText.setText(" "+outDate+" (USA)");
                    }catch (Exception e){
                        e.printStackTrace();
                        viewHolder.movieReleasedOnText.setVisibility(View.GONE);
                        viewHolder.movieReleasedOnLabel.setVisibility(View.GONE);
                    }
                }else {
                    viewHolder.movieReleasedOnText.setVisibility(View.GONE);
                    viewHolder.movieReleasedOnLabel.setVisibility(View.GONE);
                }
                // Same coloured label-and-value pattern as the director line, set on
                // movieProducerLabel.
                if (customFields.getProduced_by() != null && customFields.getProduced_by().length()>0){
                    String label = context.getResources().getString(R.string.produced_by_label);
                    String produce_label = getColoredSpanned(label,"#ffffff");
                    String produce_by_value =  getColoredSpanned(customFields.getProduced_by(),"#9b9b9b");
                    viewHolder.movieProducerLabel.setText(Html.fromHtml(produce_label+" "+produce_by_value));
                }else {
                    viewHolder.movieProducerText.setVisibility(View.GONE);
                    viewHolder.movieProducerLabel.setVisibility(View.GONE);
                }
                // Same pattern again for the writer credit, which ends up on movieWriterLabel.
                if (customFields.getWritten_by() != null && customFields.getWritten_by().length()>0){
                    String label = context.getResources().getString(R.string.written_by_label);
                    String produce_label = getColoredSpanned(label,"#ffffff");
                    String produce_by_value = getColoredSpanned(customFields.getWritten_by(),"#9b9b9b");
                    viewHolder.movieWriterLabel.setText(Html.fromHtml(produce_label+" "+produce_by_value));
                }else {
                    viewHolder.movieWriterText.setVisibility(View.GONE);
                    viewHolder.movieWriterLabel.setVisibility(View.GONE);
                }
                if (customFields.getDistributed_by() != null && customFields.getDistributed_by().length()>0) {
                    // Unlike the other credits, the distributor value goes into its own text view
                    // as plain text with a leading space, without HTML colouring.
                    viewHolder.movieDistributerText.setText(" "+customFields.getDistributed_by());
                }else {
                    viewHolder.movieDistributerLabel.setVisibility(View.GONE);
                    viewHolder.movieDistributerText.setVisibility(View.GONE);
                }

            }else {
                viewHolder.otherDetailsView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Measures the view's natural height, starts it at height 0 and then makes it visible, so it
     * grows from nothing rather than flashing at full size. Each frame sets the height to that
     * fraction of the target.
     */
    private static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height returns to WRAP_CONTENT instead of the measured
                // number, so the view can resize later if its content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation system that the view's bounds change during
                // the animation.
                return true;
            }
        };

        // The duration is one millisecond per density-independent pixel. For example, a target of
        // 480 px at density 3.0 runs for 160 ms.
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height down to zero, then sets it to GONE on the
     * final frame. For example, 300 px at density 2.0 runs for 150 ms and is 150 px tall halfway
     * through.
     */
    private static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // The height is reduced linearly: at an interpolated time of 0.25, 300 px
                    // becomes 300 - 75 = 225 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * The missing breaks are deliberate. Entering at case N falls through to case 1 and fills
     * slots N down to 1. For example, a castCount of 7 fills cast7 through cast1. A count of 0
     * matches no case, so no slot is filled. A count above 12 fills all twelve slots.
     */
    private void updateCastView(ViewHolder viewHolder){
        // Clamping to 12 keeps counts above the twelve available slots on the case 12 entry point,
        // and the list is never indexed past 11.
        switch (Math.min(castCount, 12)){
            case 12:
                CastDetail castDetail1 = castList.get(11);
                viewHolder.cast12.setVisibility(View.VISIBLE);
                viewHolder.cast12Text.setVisibility(View.VISIBLE);
                viewHolder.cast12Text.setTypeface(regularFont);
                viewHolder.cast12Text.setText(castList.get(11).getName());
                ImageLoader.getInstance().displayImage(castDetail1.getPicture(),viewHolder.cast12,castOptions);
            case 11:
                CastDetail castDetail2 = castList.get(10);
                viewHolder.cast11.setVisibility(View.VISIBLE);
                viewHolder.cast11Text.setVisibility(View.VISIBLE);
                viewHolder.cast11Text.setTypeface(regularFont);
                viewHolder.cast11Text.setText(castList.get(10).getName());
                ImageLoader.getInstance().displayImage(castDetail2.getPicture(),viewHolder.cast11,castOptions);
            case 10:
                CastDetail castDetail3 = castList.get(9);
                viewHolder.cast10.setVisibility(View.VISIBLE);
                viewHolder.cast10Text.setVisibility(View.VISIBLE);
                viewHolder.cast10Text.setTypeface(regularFont);
                viewHolder.cast10Text.setText(castList.get(9).getName());
                ImageLoader.getInstance().displayImage(castDetail3.getPicture(),viewHolder.cast10,castOptions);
            case 9:
                CastDetail castDetail4 = castList.get(8);
                viewHolder.cast9.setVisibility(View.VISIBLE);
                viewHolder.cast9Text.setVisibility(View.VISIBLE);
                viewHolder.cast9Text.setTypeface(regularFont);
                viewHolder.cast9Text.setText(castList.get(8).getName());
                ImageLoader.getInstance().displayImage(castDetail4.getPicture(),viewHolder.cast9,castOptions);
            case 8:
                CastDetail castDetail5 = castList.get(7);
                viewHolder.cast8.setVisibility(View.VISIBLE);
                viewHolder.cast8Text.setVisibility(View.VISIBLE);
                viewHolder.cast8Text.setTypeface(regularFont);
                viewHolder.cast8Text.setText(castList.get(7).getName());
                ImageLoader.getInstance().displayImage(castDetail5.getPicture(),viewHolder.cast8,castOptions);
            case 7:
                CastDetail castDetail6 = castList.get(6);
                viewHolder.cast7.setVisibility(View.VISIBLE);
                viewHolder.cast7Text.setVisibility(View.VISIBLE);
                viewHolder.cast7Text.setTypeface(regularFont);
                viewHolder.cast7Text.setText(castList.get(6).getName());
                ImageLoader.getInstance().displayImage(castDetail6.getPicture(),viewHolder.cast7,castOptions);
            case 6:
                CastDetail castDetail7 = castList.get(5);
                viewHolder.cast6.setVisibility(View.VISIBLE);
                viewHolder.cast6Text.setVisibility(View.VISIBLE);
                viewHolder.cast6Text.setTypeface(regularFont);
                viewHolder.cast6Text.setText(castList.get(5).getName());
                ImageLoader.getInstance().displayImage(castDetail7.getPicture(),viewHolder.cast6,castOptions);
            case 5:
                CastDetail castDetail8 = castList.get(4);
                viewHolder.cast5.setVisibility(View.VISIBLE);
                viewHolder.cast5Text.setVisibility(View.VISIBLE);
                viewHolder.cast5Text.setTypeface(regularFont);
                viewHolder.cast5Text.setText(castList.get(4).getName());
                ImageLoader.getInstance().displayImage(castDetail8.getPicture(),viewHolder.cast5,castOptions);
            case 4:
                CastDetail castDetail9 = castList.get(3);
                viewHolder.cast4.setVisibility(View.VISIBLE);
                viewHolder.cast4Text.setVisibility(View.VISIBLE);
                viewHolder.cast4Text.setTypeface(regularFont);
                viewHolder.cast4Text.setText(castList.get(3).getName());
                ImageLoader.getInstance().displayImage(castDetail9.getPicture(),viewHolder.cast4,castOptions);
            case 3:
                CastDetail castDetail10 = castList.get(2);
                viewHolder.cast3.setVisibility(View.VISIBLE);
                viewHolder.cast3Text.setVisibility(View.VISIBLE);
                viewHolder.cast3Text.setTypeface(regularFont);
                viewHolder.cast3Text.setText(castList.get(2).getName());
                ImageLoader.getInstance().displayImage(castDetail10.getPicture(),viewHolder.cast3,castOptions);
            case 2:
                CastDetail castDetail11 = castList.get(1);
                viewHolder.cast2.setVisibility(View.VISIBLE);
                viewHolder.cast2Text.setVisibility(View.VISIBLE);
                viewHolder.cast2Text.setTypeface(regularFont);
                viewHolder.cast2Text.setText(castList.get(1).getName());
                ImageLoader.getInstance().displayImage(castDetail11.getPicture(),viewHolder.cast2,castOptions);
            case 1:
                CastDetail castDetail12 = castList.get(0);
                viewHolder.cast1.setVisibility(View.VISIBLE);
                viewHolder.cast1Text.setVisibility(View.VISIBLE);
                viewHolder.cast1Text.setTypeface(regularFont);
                viewHolder.cast1Text.setText(castList.get(0).getName());
                ImageLoader.getInstance().displayImage(castDetail12.getPicture(),viewHolder.cast1,castOptions);
        }
    }

    /**
     * Uses the same deliberate fall-through as updateCastView. A photoCount of 5 fills photo5
     * through photo1. A count above 12 fills all twelve tiles.
     */
    private void updatePhtoView(ViewHolder viewHolder){
        // The photo tiles load with castOptions, so they show the same dark grey placeholder as
        // the portraits while loading.
        switch (Math.min(photoCount, 12)){
            case 12:
                MoviePhoto photo12= photos.get(11);
                viewHolder.photo12.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo12.getPhoto(), viewHolder.photo12,castOptions);
            case 11:
                MoviePhoto photo11= photos.get(10);
                viewHolder.photo11.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo11.getPhoto(), viewHolder.photo11,castOptions);
            case 10:
                MoviePhoto photo10= photos.get(9);
                viewHolder.photo10.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo10.getPhoto(), viewHolder.photo10,castOptions);
            case 9:
                MoviePhoto photo9= photos.get(8);
                viewHolder.photo9.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo9.getPhoto(), viewHolder.photo9,castOptions);
            case 8:
                MoviePhoto photo8= photos.get(7);
                viewHolder.photo8.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo8.getPhoto(), viewHolder.photo8,castOptions);
            case 7:
                MoviePhoto photo7= photos.get(6);
                viewHolder.photo7.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo7.getPhoto(), viewHolder.photo7,castOptions);
            case 6:
                MoviePhoto photo6= photos.get(5);
                viewHolder.photo6.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo6.getPhoto(), viewHolder.photo6,castOptions);
            case 5:
                MoviePhoto photo5= photos.get(4);
                viewHolder.photo5.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo5.getPhoto(), viewHolder.photo5,castOptions);
            case 4:
                MoviePhoto photo4= photos.get(3);
                viewHolder.photo4.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo4.getPhoto(), viewHolder.photo4,castOptions);
            case 3:
                MoviePhoto photo3= photos.get(2);
                viewHolder.photo3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo3.getPhoto(), viewHolder.photo3,castOptions);
            case 2:
                MoviePhoto photo2= photos.get(1);
                viewHolder.photo2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo2.getPhoto(), viewHolder.photo2,castOptions);
            case 1:
                MoviePhoto photo1= photos.get(0);
                viewHolder.photo1.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(photo1.getPhoto(), viewHolder.photo1,castOptions);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.video_cell:
                // The tag holds the row position set in getView, so the lookup gets the trailer
                // that row is currently showing. The header and footer rows never expose this
                // cell.
                int position = (Integer)view.getTag();
                VideoTrailers selectedTrailer = trailers.get(position);
                listener.trailerClicked(selectedTrailer);
                break;
            // Each tile passes a 1-based number: photo_1 sends 1 and photo_12 sends 12. That
            // number goes to the gallery unchanged as the "index" extra.
            case R.id.photo_1:
                photoClicked(1);
                break;
            case R.id.photo_2:
                photoClicked(2);
                break;
            case R.id.photo_3:
                photoClicked(3);
                break;
            case R.id.photo_4:
                photoClicked(4);
                break;
            case R.id.photo_5:
                photoClicked(5);
                break;
            case R.id.photo_6:
                photoClicked(6);
                break;
            case R.id.photo_7:
                photoClicked(7);
                break;
            case R.id.photo_8:
                photoClicked(8);
                break;
            case R.id.photo_9:
                photoClicked(9);
                break;
            case R.id.photo_10:
                photoClicked(10);
                break;
            case R.id.photo_11:
                photoClicked(11);
                break;
            case R.id.photo_12:
                photoClicked(12);
                break;
        }
    }

    /**
     * Logs the gallery view first, then opens MoviePhotoGalleryActivity with the movie's id, its
     * title and the tapped tile's number.
     */
    private void photoClicked(int position){
        // A LinkedHashMap keeps the keys in insertion order, so movie_id always comes before
        // movie_name in the logged map.
        LinkedHashMap logs = new LinkedHashMap<>();
        logs.put("movie_id",""+moviePost.getId());
        logs.put("movie_name",moviePost != null ? moviePost.getTitle() : "NA");
        // Sent with the "mov" category, the "viewed_gallery" event and the current wall-clock time
        // in milliseconds.
        TELogsUpdateEngine.getInstance(context).sendWatchmanLogsToServer("mov","viewed_gallery",System.currentTimeMillis(),logs);
        Intent intent = new Intent(context, MoviePhotoGalleryActivity.class);
        intent.putExtra("movie_id",moviePost.getId());
        intent.putExtra("movie_name",moviePost.getTitle());
        intent.putExtra("index",position);
        context.startActivity(intent);
    }

    /**
     * Caches every child view of the shared row layout: the header, trailer, footer and photo
     * sections, twelve cast portraits with their name labels, and twelve photo tiles. getView then
     * only toggles visibility and content.
     */
    private class ViewHolder{
        private LinearLayout movieDetailView,otherDetailsView,photoView;
        private RelativeLayout movieTrailerView;
        private TextView movieDirectorLabel,movieDirectorText;
        private TextView movieProducerLabel,movieProducerText;
        private TextView movieWriterLabel,movieWriterText;
        private TextView movieReleasedOnLabel,movieReleasedOnText;
        private TextView movieDistributerLabel,movieDistributerText;
        private TextView moviePlotLabel,moviePlotText;
        private TextView movieVideoLabel;
        private TextView trailerName,trailerDecription;
        private ImageView showAllIcon;
        private View videoSeprateLine;


        private RelativeLayout castParentView;
        private TextView showAllLabel,castLabel;
        /**
         * The container that expand and collapse animate when the show-all toggle is tapped.
         */
        private LinearLayout extraCastView;
        private ImageView cast1,cast2,cast3,cast4;
        private ImageView cast5,cast6,cast7,cast8;
        private ImageView cast9,cast10,cast11,cast12;
        private TextView cast1Text,cast2Text,cast3Text,cast4Text;
        private TextView cast5Text,cast6Text,cast7Text,cast8Text;
        private TextView cast9Text,cast10Text,cast11Text,cast12Text;

        private TextView photoLabel;
        private ImageView photo1,photo2,photo3,photo4,photo5,photo6,photo7,photo8,photo9,photo10,photo11,photo12;


        private ImageView trailerImage;

    }

}
