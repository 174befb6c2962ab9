/*
 * Picks banner ads for one movie from DBStore, mixing video ads, WebView slots and normal ads. A
 * single shared instance holds the movie id and a result list that getTotalUnwatchedBannerAds
 * clears and refills on every call. Picked ads are marked shown in the database, and when nothing
 * unwatched remains refreshBannerAds clears those marks and resets the WebView counter in shared
 * preferences so the cycle starts over.
 */
package net.lanlalin.utils;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.VastBannerModel;

public class BannerAdvertisementHelper {

    /**
     * Shared instance, created by the first getInstance call.
     */
    public static BannerAdvertisementHelper INSTANCE;
    private Context context;
    private long movieId;

    private BannerAdvertisementHelper(Context context, long movieId){
        this.context=context;
        this.movieId=movieId;
        trueUnwatchedAds=new ArrayList<>();
    }
    /**
     * Reused result list; the same object is returned each call, so a reference a caller kept from
     * an earlier call is cleared by the next one.
     */
    List<Object> trueUnwatchedAds;
    /**
     * The context from the first call is kept; each call sets the movie id used by the
     * returned instance.
     */
    public static BannerAdvertisementHelper getInstance(Context context, long movieId){
        if(INSTANCE==null){
            INSTANCE = new BannerAdvertisementHelper(context,movieId);
        }
        INSTANCE.movieId=movieId;
        return INSTANCE;
    }

    /**
     * Fills up to adsCountToShow slots, each preferring an unwatched video ad wrapped in
     * VastBannerModel, then a new WebView while webview_banner_ads_count is above 0, then an
     * unwatched normal ad. When all three are exhausted the ads are refreshed and the same order
     * is tried once more; if that also finds nothing the slot is skipped, so the list can be
     * shorter than requested.
     */
    public List<Object> getTotalUnwatchedBannerAds(int adsCountToShow) {
        trueUnwatchedAds.clear();
        DBStore.getInstance(context).getBannerAllNormalAds(movieId);
        DBStore.getInstance(context).getBannerAllVideoAds(movieId);
        // E.g. 3 slots, one unwatched video, counter 1, no normal ads: slot 1 takes the video,
        // slot 2 a WebView with the counter dropping to 0, and slot 3 refreshes before retrying.
        for (int i=0; i<adsCountToShow;i++){
             List<MultiAdvertisementPost> encapsulatedVideoAds=DBStore.getInstance(context).getBannerUnwatchedVideoAds(movieId);
             List<MultiAdvertisementPost> encapsulatedNormalAds=DBStore.getInstance(context).getBannerUnwatchedNormalAds(movieId);

            if (encapsulatedVideoAds.size()>0){

                VastBannerModel vastBannerModel=new VastBannerModel();
                vastBannerModel.setAdvertisementPost(encapsulatedVideoAds.get(0));
                trueUnwatchedAds.add(vastBannerModel);
                DBStore.getInstance(context).updateAdvertisementShownInDBForBanner(encapsulatedVideoAds.get(0));
                continue;

            }else if(Utility.getIntValueFromSharedPrefernce(context,"webview_banner_ads_count")>0){

                // The counter in shared preferences caps how many WebView slots appear between
                // refreshes.
                int currentValue=Utility.getIntValueFromSharedPrefernce(context,"webview_banner_ads_count")-1;
                Utility.saveIntValueInSharedPrefrence(context,"webview_banner_ads_count",currentValue);
                WebView webView = new WebView(context);
                trueUnwatchedAds.add(webView);
                continue;

            }else if (encapsulatedNormalAds.size()>0){

                trueUnwatchedAds.add(encapsulatedNormalAds.get(0));
                DBStore.getInstance(context).updateAdvertisementShownInDBForBanner(encapsulatedNormalAds.get(0));
                continue;

            }else{

                refreshBannerAds();
                //after the refresh the ads are unwatched again
                 encapsulatedVideoAds=DBStore.getInstance(context).getBannerUnwatchedVideoAds(movieId);
                 encapsulatedNormalAds=DBStore.getInstance(context).getBannerUnwatchedNormalAds(movieId);

                if (encapsulatedVideoAds.size()>0){

                    VastBannerModel vastBannerModel=new VastBannerModel();
                    vastBannerModel.setAdvertisementPost(encapsulatedVideoAds.get(0));
                    trueUnwatchedAds.add(vastBannerModel);
                    DBStore.getInstance(context).updateAdvertisementShownInDBForBanner(encapsulatedVideoAds.get(0));
                    continue;

                }else if(Utility.getIntValueFromSharedPrefernce(context,"webview_banner_ads_count")>0){

                    int currentValue=Utility.getIntValueFromSharedPrefernce(context,"webview_banner_ads_count")-1;
                    Utility.saveIntValueInSharedPrefrence(context,"webview_banner_ads_count",currentValue);
                    WebView webView = new WebView(context);
                    trueUnwatchedAds.add(webView);
                    continue;

                }else if (encapsulatedNormalAds.size()>0) {

                    trueUnwatchedAds.add(encapsulatedNormalAds.get(0));
                    DBStore.getInstance(context).updateAdvertisementShownInDBForBanner(encapsulatedNormalAds.get(0));
                    continue;

                }
            }
        }
        return trueUnwatchedAds;
    }

    /**
     * Resets the WebView counter to the value stored under webview_banner_ad_count_const and
     * clears the shown marks of every normal and video ad of the movie; both refresh calls are
     * applied to each ad regardless of its kind.
     */
    public void refreshBannerAds() {
        int adCount=Utility.getIntValueFromSharedPrefernce(context,"webview_banner_ad_count_const");
        Utility.saveIntValueInSharedPrefrence(context,"webview_banner_ads_count",adCount);

        ArrayList<MultiAdvertisementPost> encapsulateNormalAds=DBStore.getInstance(context).getBannerAllNormalAds(movieId);
        ArrayList<MultiAdvertisementPost> encapsulateVideoAds=DBStore.getInstance(context).getBannerAllVideoAds(movieId);

        List<MultiAdvertisementPost> allAdvertisements=new ArrayList<MultiAdvertisementPost>();
        allAdvertisements.addAll(encapsulateNormalAds);
        allAdvertisements.addAll(encapsulateVideoAds);

        for (int i=0;i<allAdvertisements.size();i++) {
            DBStore.getInstance(context).refreshAdvertisementShownInDBForBanner(allAdvertisements.get(i));
            DBStore.getInstance(context).refreshVideoBannerShownInDB(allAdvertisements.get(i));
        }
    }
}
