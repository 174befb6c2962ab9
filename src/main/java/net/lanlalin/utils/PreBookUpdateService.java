/*
 * Checks locally saved pre-booked movies and, once a movie is no longer flagged as pre-book,
 * fetches authorised download URLs for its audio track, index and subtitle, then queues the
 * downloads. onHandleIntent reads pre-booked rows from DBStore, deletes those whose show time
 * passed more than three hours ago, and matches each remaining one against the current movie's
 * audio tracks by language. Each match goes through initDownload into a ContentValidateTask, whose
 * doInBackground calls RequestProcessor and returns an integer result code. onPostExecute acts on
 * that code and either enqueues two DownloadManager requests and records them in DBStore, or does
 * nothing more. The PREBOOKTASK shared preference is set true when doInBackground starts and set
 * false on every branch of onPostExecute.
 */
package net.lanlalin.utils;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MediaUrlAuthResponse;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.SurveyResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.request.RequestProcessor;

public class PreBookUpdateService extends IntentService {

    private static final String TAG = PreBookUpdateService.class.getSimpleName();

    /**
     * Shared preference key that marks a validation task as running: set true at the start of
     * doInBackground and set false on every outcome in onPostExecute.
     */
    public static final String PREBOOKTASK = "te_prebook_task_Status";
    /**
     * Set by ContentValidateTask when the audio track response reports a mandatory survey.
     */
    private SurveyResponse surveyReponse;


    public PreBookUpdateService() {
        // IntentService needs a name for its worker thread; the simple class name is used.
        super(PreBookUpdateService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "on command");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "on DESTROY!!!!");
        super.onDestroy();
    }
   /**
    * Copies the chosen track path, subtitle path and language onto the pre-booked post, then
    * starts a new task with the arguments in the order (pre-booked, available), which
    * doInBackground reads as params[0] and params[1].
    */
   private void initDownload(MoviePost moviePost, String nativePath, String srtPath, String lang, MoviePost postMoviPost){
       postMoviPost.setNativePath(nativePath);
       postMoviPost.setSrtFilePath(srtPath);
       postMoviPost.setMovieDownloadedLanguage(lang);
       ContentValidateTask  contentValidateTask=new ContentValidateTask();
       contentValidateTask.execute(postMoviPost,moviePost);
   }

    /**
     * Here we are checking the database and look if some prebook movie are there
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "on Handle Intent");
        // A null or empty list means there is nothing to do for this intent.
        ArrayList<MoviePost> preBookmoviePosts = DBStore.getInstance(this).getPreBookMovieList();
        if (preBookmoviePosts != null && preBookmoviePosts.size() > 0){
            // get meta data for each movie
            for(MoviePost postMoviPost : preBookmoviePosts){
                // drop prebookings whose show time is more than three hours past
                if(postMoviPost.getDownloadedShowTime() < (System.currentTimeMillis()-(3*60*60*1000))){
                    // The cutoff is 3*60*60*1000 = 10,800,000 ms, so a show at 10:00 is removed
                    // once the clock passes 13:00. Each deletion sends its own broadcast, and
                    // continue skips validation for that row.
                    DBStore.getInstance(this).deletePreBookMovie(postMoviPost.getId());
                    Intent i = new Intent("net.lanlalin.MOVIE_DELETED");
                    sendBroadcast(i);
                    continue;
                }
                // Looks up the current catalogue entry under the same id; if it is null the
                // pre-booking is left in place for a later run.
                MoviePost moviePost = DBStore.getInstance(this).getMovie(postMoviPost.getId());
                if(moviePost != null){
                    // Only movies whose custom fields no longer mark them as pre_book go on to
                    // validation; the rest are kept until the flag clears.
                    if(!moviePost.getCustom_fields().isPre_book()){
                        ArrayList<MovieAudioTrack> audioTrackArrayList
                                = DBStore.getInstance(this).getMovieAudios(moviePost.getId());
                        if(audioTrackArrayList != null && audioTrackArrayList.size() > 0){
                            for(MovieAudioTrack obj : audioTrackArrayList){
                                // Every track whose language equals the pre-booked language starts
                                // its own task, so two tracks with the same language would start
                                // two tasks.
                                if(obj.getLanguage().equals(postMoviPost.getMovieDownloadedLanguage())){
                                   initDownload(moviePost,obj.getTrack(),obj.getSubtitles(),obj.getLanguage(),postMoviPost);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On post execute we are updating the data in database for prebooked movies
     */
    private class ContentValidateTask extends AsyncTask<MoviePost, Void, Integer> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private MoviePost preBookedMoviePost,availableMoviePost;
        /**
         * These are filled step by step, so an early return leaves later ones null; onPostExecute
         * checks newFpiUrl and newMp3Url for null before using them.
         */
        private String newSrtUrl, newMp3Url, newFpiUrl, trackChecksum, indexChecksum,trackExt;
        /**
         * Result codes returned by doInBackground; any value not tested in onPostExecute, such as
         * locationNotFound, falls to its final else branch.
         */
        int backGroundResultFine = 111;
        int internalStorageError = 101;
        int fileNotExistError = 102;
        int apiResponseError = 103;
        int veritonNotUpdated = 105;
        int locationNotFound = 106;

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            //its ok now download the  files
            if(integer == backGroundResultFine && newFpiUrl != null && newMp3Url != null){
                // lanch the download init
                DownloadManager downloadManager = (DownloadManager) PreBookUpdateService.this.getSystemService(Context.DOWNLOAD_SERVICE);
                // The audio track is queued first with a visible notification; for movie id 42,
                // language "en" and extension "mp3" the file name is "track_42_en.mp3".
                Uri dowmloadUri = Uri.parse(newMp3Url);
                DownloadManager.Request headerRequest = new DownloadManager.Request(dowmloadUri);
                headerRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                headerRequest.setAllowedOverRoaming(true);
                String fileName =  "track_"+ availableMoviePost.getId()+"_"+ preBookedMoviePost.getMovieDownloadedLanguage()+"."+trackExt;
                // The path of getFilesDir() is passed as the subdirectory argument, so the file
                // lands in a folder of that name inside the app's external files directory.
                headerRequest.setDestinationInExternalFilesDir(PreBookUpdateService.this, PreBookUpdateService.this.getFilesDir().getPath(), fileName);
                headerRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                headerRequest.setVisibleInDownloadsUi(false);
                // The returned id is stored below as the first download reference.
                long mp3AutioDownLoadId = downloadManager.enqueue(headerRequest);

                // The index file is queued second with its notification hidden; with the same
                // values its name is "index_42_en.fpi".
                Uri dowmloadUrifpi = Uri.parse(newFpiUrl);
                headerRequest = new DownloadManager.Request(dowmloadUrifpi);
                headerRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                headerRequest.setAllowedOverRoaming(true);
                headerRequest.setVisibleInDownloadsUi(false);

                String fpiFileName =  "index_"+ availableMoviePost.getId()+"_"+ preBookedMoviePost.getMovieDownloadedLanguage()+".fpi";
                headerRequest.setDestinationInExternalFilesDir(PreBookUpdateService.this, PreBookUpdateService.this.getFilesDir().getPath(), fpiFileName);
                headerRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                long fpiDownLoadID = downloadManager.enqueue(headerRequest);

                // Removes any copy of this movie that was downloaded before. length() returns 0
                // for a missing file, so only files that exist and are non-empty are deleted
                // before the row itself is removed.
                MoviePost moviePost = DBStore.getInstance(PreBookUpdateService.this).getDownloadedMovie(availableMoviePost.getId());
                if(moviePost != null && moviePost.getId()>0){
                    File f1= new File(moviePost.getNativePath());
                    File f2 = new File(moviePost.getIndexPath());
                    File fS = new File(moviePost.getSrtFilePath());
                    // With id 42 and language "en" this resolves to the files directory plus
                    // "/synctrack_42_en.mp3".
                    String synTrackPath = PreBookUpdateService.this.getFilesDir().getPath() + "/synctrack_" +  moviePost.getId() +"_"+moviePost.getMovieDownloadedLanguage()+ ".mp3";

                    File fSync = new File(synTrackPath);
                    if(fS.length() > 0) {
                        Utility.deleteAudioFromDevice(fS);
                    }
                    if(f1.length() > 0) {
                        Utility.deleteAudioFromDevice(f1);
                    }
                    if(f2.length() > 0) {
                        Utility.deleteAudioFromDevice(f2);
                    }
                    if(fSync.length() > 0) {
                        Utility.deleteAudioFromDevice(fSync);
                    }
                    DBStore.getInstance(PreBookUpdateService.this).deleteDownloadedMovie(moviePost.getId());
                }

                // Bundles both enqueue ids, the two checksums, the subtitle URL (null if the
                // subtitle step was skipped or failed) and the track extension for storage against
                // the pre-booked post.
                MovieInDownLoad movieInDownLoad = new MovieInDownLoad();
                movieInDownLoad.setDownloadRefrence(mp3AutioDownLoadId);
                movieInDownLoad.setDownloadSecondRef(fpiDownLoadID);
                movieInDownLoad.setIndexChecksum(indexChecksum);
                movieInDownLoad.setTrackChecksum(trackChecksum);
                movieInDownLoad.setSrtUrl(newSrtUrl);
                movieInDownLoad.setAudioTypeSelected("track");
                movieInDownLoad.setTrackExt(trackExt);
                // The running flag is cleared before the database update and the broadcast.
                Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,PREBOOKTASK,false);
                DBStore.getInstance(PreBookUpdateService.this).updateMovieInDownload(movieInDownLoad, preBookedMoviePost, 1);
                // launch the download
                Intent broadCastIntent = new Intent("net.lanlalin.MOVIE_DOWNLOAD_INIT");
                sendBroadcast(broadCastIntent);
            }else if(integer == internalStorageError){
                // no internal space
                Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,PREBOOKTASK,false);
            }else if(integer == fileNotExistError){
                Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,PREBOOKTASK,false);
            }else if(integer == apiResponseError){
                Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,PREBOOKTASK,false);
            }else if(integer == veritonNotUpdated){
                Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,PREBOOKTASK,false);
            }else{
                Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,PREBOOKTASK,false);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(MoviePost... params) {
            preBookedMoviePost = params[0];
            availableMoviePost = params[1];
            // Marks the task as running before any network work, so every later return path relies
            // on onPostExecute to clear it.
            Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,PREBOOKTASK,true);
            LoginDetail detail = DBStore.getInstance(PreBookUpdateService.this).getUserLogInDetail();
            TheaterPost theaterPost = new TheaterPost();
            // The theater is sent to the server by id only.
            theaterPost.setId(preBookedMoviePost.getTheaterId());

            Location lastLocation = Utility.getBestLocation(PreBookUpdateService.this);
            // Without a location no request is made; the resulting code reaches the final else
            // branch of onPostExecute.
            if (lastLocation == null) {
                Log.d(TAG, "location is null try later");
                return locationNotFound;
            }

            // The subtitle step is optional: a null or non-ok response does not stop the task and
            // leaves newSrtUrl null. An ok response with a URL of length 0 or 1 sets it to an
            // empty string.
            if (    preBookedMoviePost.getSrtFilePath() != null
                    && preBookedMoviePost.getSrtFilePath().length() > 0) {

                MediaUrlAuthResponse srtResponse = RequestProcessor.getInstance().AuthenticateMediaUrl(PreBookUpdateService.this, detail.getEmail(),
                        preBookedMoviePost.getSrtFilePath(), availableMoviePost.getId(), preBookedMoviePost.getMovieDownloadedLanguage(),
                        theaterPost, preBookedMoviePost.getDownloadedShowTime(), false,
                        lastLocation.getLatitude(), lastLocation.getLongitude(), "srt", preBookedMoviePost.getCustom_fields().getRedirect());
                if (srtResponse != null && "ok".equalsIgnoreCase(srtResponse.getStatus())) {
                    newSrtUrl = srtResponse.getNew_url();
                    if (newSrtUrl != null && newSrtUrl.length() > 1) {
                        // Escaped slashes from the response are unescaped, turning "a\/b.srt" into
                        // "a/b.srt".
                        newSrtUrl = newSrtUrl.replace("\\", "");
                    } else {
                        newSrtUrl = "";
                    }
                }
            }

            // The index request takes its path from the available movie's
            // primary_language_audio_track_index field and its redirect from the available post,
            // while the subtitle request used the pre-booked post's redirect.
            MediaUrlAuthResponse fpiResponse = RequestProcessor.getInstance().AuthenticateMediaUrl(PreBookUpdateService.this, detail.getEmail(),
                     availableMoviePost.getCustom_fields().getPrimary_language_audio_track_index(), availableMoviePost.getId(), preBookedMoviePost.getMovieDownloadedLanguage(),
                    theaterPost, preBookedMoviePost.getDownloadedShowTime(), false,
                    lastLocation.getLatitude(), lastLocation.getLongitude(), "fpi", availableMoviePost.getCustom_fields().getRedirect());
            if (fpiResponse != null) {

                // A null response or a status other than "ok" returns apiResponseError; an ok
                // status without isSuccess, or with a URL of length 1 or less, returns
                // fileNotExistError.
                if ("ok".equalsIgnoreCase(fpiResponse.getStatus())) {
                    // success full call aprove the url.
                    // if both are approved then  start downloading
                    if (fpiResponse.isSuccess()) {
                        newFpiUrl = fpiResponse.getNew_url();
                        if (newFpiUrl != null && newFpiUrl.length() > 1) {
                            newFpiUrl = newFpiUrl.replace("\\", "");
                        } else {
                            // server side error
                            return fileNotExistError;
                        }
                        indexChecksum = fpiResponse.getChecksum();
                    } else {
                        //FPI file not present
                        return fileNotExistError;
                    }
                    // The track request differs from the others by passing true and the type
                    // "audio_track", and it runs only after the index URL is approved.
                    MediaUrlAuthResponse trackResponse = RequestProcessor.getInstance().AuthenticateMediaUrl(PreBookUpdateService.this, detail.getEmail(),
                            preBookedMoviePost.getNativePath(), availableMoviePost.getId(), preBookedMoviePost.getMovieDownloadedLanguage(),
                            theaterPost, preBookedMoviePost.getDownloadedShowTime(), true,
                            lastLocation.getLatitude(), lastLocation.getLongitude(), "audio_track", availableMoviePost.getCustom_fields().getRedirect());
                    // Read before the status checks, but only acted on if every later check
                    // passes.
                    boolean isVertonNeedToBeUpdated = trackResponse != null && trackResponse.is_survey_mandatory();
                    if (trackResponse != null) {
                        if ("ok".equalsIgnoreCase(trackResponse.getStatus())) {

                            if (trackResponse.isSuccess()) {
                                if (trackResponse.getFile_meta() == null) {
                                    return fileNotExistError;
                                }
                                trackExt = trackResponse.getFile_meta().getExt();
                                // Only mp3, aac or m4a are accepted, ignoring case, so "M4A"
                                // passes while "ogg" or a null extension returns
                                // fileNotExistError.
                                if (trackExt != null && (trackExt.equalsIgnoreCase("mp3")
                                        || trackExt.equalsIgnoreCase("aac")
                                        || trackExt.equalsIgnoreCase("m4a"))) {
                                    newMp3Url = trackResponse.getNew_url();
                                    if (newMp3Url != null && newMp3Url.length() > 1) {
                                        newMp3Url = newMp3Url.replace("\\", "");
                                    } else {
                                        //something went wrong return
                                        return fileNotExistError;
                                    }
                                    trackChecksum = trackResponse.getChecksum();
                                } else {
                                    return fileNotExistError;
                                }
                            } else {
                                // file on server not available
                                return fileNotExistError;
                            }
                        } else {
                            return apiResponseError;
                        }
                    } else {
                        // server side error
                        return apiResponseError;
                    }
                    // Both checksums must be non-empty before any file is checked or downloaded.
                    if(trackChecksum == null || trackChecksum.length() <=0 ){
                        return fileNotExistError;
                    }

                    if(indexChecksum == null || indexChecksum.length() <=0 ){
                        return fileNotExistError;
                    }
                    /***************check if it responding***************/
                    if(RequestProcessor.fileExists(newFpiUrl)
                            && RequestProcessor.fileExists(newMp3Url)) {
                        /**
                         * we have the urls now we can fire the download,
                         * check for the internal space before this
                         */
                    }else{

                        // Reached when either URL fails RequestProcessor.fileExists; both must
                        // respond for the task to continue.
                        return fileNotExistError;
                    }

                    // The storage check is given both URLs before anything is queued.
                    if(!Utility.checkInternalStorage(newMp3Url,newFpiUrl)){
                        return internalStorageError;
                    }

                    if (isVertonNeedToBeUpdated) {
                        // When no survey is required, the two survey preference keys are reset
                        // instead.
                        surveyReponse = RequestProcessor.getInstance().getSurveyResponse(PreBookUpdateService.this,availableMoviePost.getId());
                    }else{
                        //to reset the data
                        Utility.saveBooleanValueInSharedPrefrence(PreBookUpdateService.this,"@lanlalin:show_survey_available_key", false);
                        Utility.saveStringValueInSharedPrefrence(PreBookUpdateService.this,"@lanlalin:surve_list_value _value_key", null);
                    }
                } else {
                    // server side error
                    return apiResponseError;
                }
            } else {
                // server side error
                return apiResponseError;
            }
            // Reached only after both URLs, both checksums, the reachability check and the storage
            // check have passed.
            return backGroundResultFine;
        }
    }
}
