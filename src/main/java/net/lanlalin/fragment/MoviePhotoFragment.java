/*
 * Displays one MoviePhoto in a zoomable PhotoView, loading the image from the photo's getPhoto()
 * value through the Universal Image Loader singleton. onCreateView reads the photo from the field,
 * or from the "photo" argument when the field is null.
 */
package net.lanlalin.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanlalin.R;
import net.lanlalin.model.MoviePhoto;

import uk.co.senab.photoview.PhotoView;

/**
 * Fragment - shows a movie photo in a zoomable PhotoView
 */
public class MoviePhotoFragment extends Fragment {

    MoviePhoto photo;
    /**
     * Built only in the one-argument constructor: dark grey fills the view while loading, for an
     * empty URI and on failure; images are cached in memory and on disk, and RGB_565 uses two
     * bytes per pixel instead of ARGB_8888's four.
     */
    private DisplayImageOptions castOptions;

    public MoviePhotoFragment() {
        super();
    }
    /**
     * The photo arrives through this constructor and is kept in the arguments, so a fragment
     * recreated by the system reads it back there.
     */
    @SuppressLint("ValidFragment")
    public MoviePhotoFragment(MoviePhoto moviePhoto) {
        photo = moviePhoto;
        Bundle arguments = new Bundle();
        arguments.putSerializable("photo", moviePhoto);
        setArguments(arguments);
        castOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.dark_grey)
                .showImageForEmptyUri(R.color.dark_grey)
                .showImageOnFail(R.color.dark_grey)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        PhotoView photoView;
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.movie_photo_gallery_fragment, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.photo_view);

        // The field is null when the fragment was created through the no-argument constructor, so
        // the photo is read back from the arguments bundle instead.
        if (photo == null) photo = (MoviePhoto) getArguments().getSerializable("photo");
        // The image loader fills photoView using castOptions and does not block this method, so
        // the view is returned before the image is shown.
        ImageLoader.getInstance().displayImage(photo.getPhoto(), photoView, castOptions);

        return rootView;
    }

}
