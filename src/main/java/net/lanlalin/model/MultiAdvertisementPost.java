/*
 * Mutable record for one advertisement: texts, URLs, category, type, frequency, date strings,
 * media details and flags for where it may appear and whether it was downloaded or already shown.
 * The constructor seeds the placement flags and the related-movie value, and every other field
 * keeps Java's defaults (0, false, null) until a setter overwrites it. All accessors read or write
 * a single field with no checks, so nothing here enforces combinations such as one placement at a
 * time or an end date after the start date.
 */
package net.lanlalin.model;

public class MultiAdvertisementPost {
    /**
     * The record's id is an int while ad_id and serve_id are long, so values above
     * Integer.MAX_VALUE only fit the latter two.
     */
    private int  id;
    private long ad_id;
    private String post_title;
    private String ad_message;
    private String company_name;
    private String ad_url;
    private int ad_category;
    private int ad_type;
    private int frequency;
    /**
     * Start and end dates stay raw strings; nothing here parses or compares them, so their format
     * is whatever the caller stores.
     */
    private String start_date;
    private String end_date;
    private int ad_display_mode;
    private boolean is_skippable;
    private String media_url;
    private String video_image_url;
    private boolean is_downloaded;
    /**
     * Starts at 0 and changes only through its setter; nothing in this class adds to it.
     */
    private long durationWatched;
    private long adrel_movie;
    private int video_duration;
    private int splash_timeout;
    /**
     * Three independent placement flags; the constructor turns on only the video one, and nothing
     * stops a caller from setting several to true at once.
     */
    private boolean tobe_shown_in_video;
    private boolean tobe_shown_in_splash;
    private boolean tobe_shown_in_banner;
    private int video_duration_threshold;
    /**
     * Starts false and is reset to false again by the constructor; only its setter changes it.
     */
    private boolean is_splash_ads_shown;
    private int cid;
    private long serve_id;
    private String tag_url;

    /**
     * Uses a get- prefix for a boolean, unlike isTobe_shown_in_video and isTobe_shown_in_banner
     * below.
     */
    public boolean getTobe_shown_in_splash() {
        return tobe_shown_in_splash;
    }

    public void setTobe_shown_in_splash(boolean tobe_shown_in_splash) {
        this.tobe_shown_in_splash = tobe_shown_in_splash;
    }

    public boolean getIs_splash_ads_shown() {
        return is_splash_ads_shown;
    }

    public void setIs_splash_ads_shown(boolean is_splash_ads_shown) {
        this.is_splash_ads_shown = is_splash_ads_shown;
    }


    /**
     * Defaults: the related-movie value is 1 and only the video placement is on, so new
     * MultiAdvertisementPost() gives adrel_movie 1, video true, banner false, splash false,
     * splash-shown false.
     */
    public MultiAdvertisementPost()
    {
        // Seeded with 1 rather than the field's default 0.
        adrel_movie=1;
        tobe_shown_in_video = true;
        tobe_shown_in_banner = false;
        tobe_shown_in_splash = false;
        is_splash_ads_shown = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAd_id() {
        return ad_id;
    }

    public void setAd_id(long ad_id) {
        this.ad_id = ad_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getAd_message() {
        return ad_message;
    }

    public void setAd_message(String ad_message) {
        this.ad_message = ad_message;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public int getAd_category() {
        return ad_category;
    }

    public void setAd_category(int ad_category) {
        this.ad_category = ad_category;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getAd_display_mode() {
        return ad_display_mode;
    }

    public void setAd_display_mode(int ad_display_mode) {
        this.ad_display_mode = ad_display_mode;
    }

    /**
     * Reads false until setIs_skippable(true) is called, since the constructor leaves it at its
     * default.
     */
    public boolean is_skippable() {
        return is_skippable;
    }

    public void setIs_skippable(boolean is_skippable) {
        this.is_skippable = is_skippable;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public String getVideo_image_url() {
        return video_image_url;
    }

    public void setVideo_image_url(String video_image_url) {
        this.video_image_url = video_image_url;
    }

    /**
     * Also left at the default false by the constructor.
     */
    public boolean is_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public long getDurationWatched() {
        return durationWatched;
    }

    public void setDurationWatched(long durationWatched) {
        this.durationWatched = durationWatched;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public int getSplash_timeout() {
        return splash_timeout;
    }

    public void setSplash_timeout(int splash_timeout) {
        this.splash_timeout = splash_timeout;
    }

    /**
     * Returns 1 on a fresh instance because of the constructor, not 0.
     */
    public long getAdrel_movie() {
        return adrel_movie;
    }

    public void setAdrel_movie(long adrel_movie) {
        this.adrel_movie = adrel_movie;
    }

    public boolean isTobe_shown_in_video() {
        return tobe_shown_in_video;
    }

    public void setTobe_shown_in_video(boolean tobe_shown_in_video) {
        this.tobe_shown_in_video = tobe_shown_in_video;
    }

    public int getVideo_duration_threshold() {
        return video_duration_threshold;
    }

    public void setVideo_duration_threshold(int video_duration_threshold) {
        this.video_duration_threshold = video_duration_threshold;
    }

    public String getTag_url() {
        return tag_url;
    }

    public void setTag_url(String tag_url) {
        this.tag_url = tag_url;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public long getServe_id() {
        return serve_id;
    }

    public void setServe_id(long serve_id) {
        this.serve_id = serve_id;
    }

    public boolean isTobe_shown_in_banner() {
        return tobe_shown_in_banner;
    }

    public void setTobe_shown_in_banner(boolean tobe_shown_in_banner) {
        this.tobe_shown_in_banner = tobe_shown_in_banner;
    }
}
