/*
 * Groups a list of advertisement records with a Count of banner and interstitial numbers; both are
 * stored by reference and nothing here checks that the counts match the list.
 */
package net.lanlalin.model;

import java.util.ArrayList;

public class Payload {

    private Count         count;
    private ArrayList<MultiAdvertisementPost>      ads;

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public ArrayList<MultiAdvertisementPost> getAds() {
        return ads;
    }

    public void setAds(ArrayList<MultiAdvertisementPost> ads) {
        this.ads = ads;
    }

    /**
     * A non-static inner class, so each Count needs an enclosing Payload to be created, as in
     * payload.new Count().
     */
    public class Count{
        /**
         * Package-private and starting at 0 until a setter is called.
         */
        int banner;
        int interstitial;

        public int getBanner() {
            return banner;
        }

        public void setBanner(int banner) {
            this.banner = banner;
        }

        public int getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(int interstitial) {
            this.interstitial = interstitial;
        }
    }

}
