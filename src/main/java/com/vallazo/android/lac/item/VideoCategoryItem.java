package com.vallazo.android.lac.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Node of a video feed tree. Depending on feedtype it holds MediaItem leaves or nested
 * VideoCategoryItem children, and fromJSON builds it recursively.
 */
public class VideoCategoryItem implements Parcelable {

    public long id;
    public int videocount;
    public String cd;
    public String nm;
    public String seriesNm;
    public String desc;
    public String imgthumb;
    public String poster;
    public String libraryCd;
    public String type;
    public String layout;
    public String rating;
    public String stars;
    public String runtime;
    public String releaseDate;
    public Boolean titleInImage;
    public String authlevel;
    public String authtype;
    public String feed;
    public String feedtype;
    public String share;

    public MediaItem[] mediaItems;
    public VideoCategoryItem[] videoCategoryItems;

    /**
     * Client-side state only. It is never read from JSON or written to a Parcel, so every new or
     * unparcelled instance starts with both flags false.
     */
    public Boolean isLoading = false;
    public Boolean isLoaded = false;

    public VideoCategoryItem() {

    }

    /**
     * Reads must follow the order of writeToParcel field for field. mediaItems and
     * videoCategoryItems are not in the Parcel, so the copy has both null even if the sender had
     * children.
     */
    public VideoCategoryItem(Parcel source){
        this.id = source.readLong();
        this.videocount = source.readInt();

        this.cd = source.readString();
        this.nm = source.readString();
        this.seriesNm = source.readString();
        this.desc = source.readString();
        this.imgthumb = source.readString();
        this.poster = source.readString();
        this.libraryCd = source.readString();
        this.type = source.readString();
        this.layout = source.readString();
        this.rating = source.readString();
        this.stars = source.readString();
        this.runtime = source.readString();
        this.releaseDate = source.readString();
        this.titleInImage = source.readByte() != 0; // titleInImage == 0(false) else titleInImage(true)
        this.authlevel = source.readString();
        this.authtype = source.readString();
        this.feed = source.readString();
        this.feedtype = source.readString();
        this.share = source.readString();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only scalar fields are written, and the child arrays and loading flags are left out. A
        // field added here must also be read at the same position in VideoCategoryItem(Parcel).
        dest.writeLong(this.id);
        dest.writeInt( this.videocount );

        dest.writeString( this.cd );
        dest.writeString( this.nm );
        dest.writeString( this.seriesNm );
        dest.writeString( this.desc );
        dest.writeString( this.imgthumb );
        dest.writeString( this.poster );
        dest.writeString( this.libraryCd );
        dest.writeString( this.type );
        dest.writeString( this.layout );
        dest.writeString( this.rating );
        dest.writeString( this.stars );
        dest.writeString( this.runtime );
        dest.writeString( this.releaseDate );
        // fromJSON sets titleInImage only if every key before it parsed. A null is written as true,
        // as GalleryThumbnailsViewAdapter reads a null, so a partly parsed item still parcels.
        dest.writeByte((byte) ( Boolean.FALSE.equals(this.titleInImage) ? 0 : 1 ) ); // if titleInImage != false, byte == 1
        dest.writeString( this.authlevel );
        dest.writeString( this.authtype );
        dest.writeString( this.feed );
        dest.writeString( this.feedtype );
        dest.writeString( this.share );
    }

    /**
     * Parcelable.Creator that instantiates VideoCategoryItem objects
     */
    public static Parcelable.Creator<VideoCategoryItem> CREATOR =
            new Parcelable.Creator<VideoCategoryItem>() {
                /**
                 * Create a new instance of the Parcelable class, instantiating it
                 * from the given Parcel whose data had previously been written by
                 * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
                 *
                 * @param source The Parcel to read the object's data from.
                 * @return Returns a new instance of the Parcelable class.
                 */
                @Override
                public VideoCategoryItem createFromParcel(Parcel source) {
                    return new VideoCategoryItem( source );
                }

                /**
                 * Create a new array of the Parcelable class.
                 *
                 * @param size Size of the array.
                 * @return Returns an array of the Parcelable class, with every entry
                 * initialized to null.
                 */
                @Override
                public VideoCategoryItem[] newArray(int size) {
                    return new VideoCategoryItem[size];
                }
            };

    // Constructs a VideoCategoryItem from a JSON object
    public static VideoCategoryItem fromJSON(JSONObject jsonObject) {

        // All scalar keys are required. The first missing or mistyped one throws, later fields
        // stay at their defaults, and the partial item is returned. Children are parsed only after
        // every scalar key succeeds.
        VideoCategoryItem videoCategoryItem = new VideoCategoryItem();

        try {
            videoCategoryItem.id = jsonObject.getLong("id");
            videoCategoryItem.cd = jsonObject.getString("cd");
            videoCategoryItem.nm = jsonObject.getString("nm");
            videoCategoryItem.seriesNm = jsonObject.getString("seriesNm");
            videoCategoryItem.desc = jsonObject.getString("desc");
            // videocount comes straight from JSON and is not derived from the number of children,
            // so the two can differ.
            videoCategoryItem.videocount = jsonObject.getInt("videocount");

            videoCategoryItem.imgthumb = jsonObject.getString("imgthumb");
            videoCategoryItem.poster = jsonObject.getString("poster");
            videoCategoryItem.libraryCd = jsonObject.getString("libraryCd");
            videoCategoryItem.type = jsonObject.getString("type");
            videoCategoryItem.layout = jsonObject.getString("layout");
            videoCategoryItem.rating = jsonObject.getString("rating");
            videoCategoryItem.stars = jsonObject.getString("stars");
            videoCategoryItem.runtime = jsonObject.getString("runtime");
            videoCategoryItem.releaseDate = jsonObject.getString("releaseDate");
            videoCategoryItem.titleInImage = jsonObject.getBoolean("titleInImage");
            videoCategoryItem.authlevel = jsonObject.getString("authlevel");
            videoCategoryItem.authtype = jsonObject.getString("authtype");
            videoCategoryItem.feed = jsonObject.getString("feed");
            videoCategoryItem.feedtype = jsonObject.getString("feedtype");
            videoCategoryItem.share = jsonObject.getString("share");

            // feedtype is non-null here because getString would have thrown otherwise. "videos"
            // fills mediaItems, and "galleries" or "seasons" recurse into videoCategoryItems. Any
            // other value, including a different letter case, leaves both arrays null.
            if ( videoCategoryItem.feedtype.equals( "videos" )){

                // it has media items
                JSONArray jsonMediaItemArray = jsonObject.getJSONArray( "categories" );
                ArrayList<MediaItem> mediaItems = new ArrayList<>();

                // An element that is not a JSON object is logged and skipped.
                for ( int i = 0; i < jsonMediaItemArray.length(); i++ ) {
                    try {
                        mediaItems.add( MediaItem.fromJSON( jsonMediaItemArray.getJSONObject( i ) ) );
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }

                // An empty "categories" array gives an empty array, not null. A missing key throws
                // before this point and leaves mediaItems null.
                videoCategoryItem.mediaItems = mediaItems.toArray( new MediaItem[mediaItems.size()] );
            }else if ( videoCategoryItem.feedtype.equals( "galleries" ) || videoCategoryItem.feedtype.equals( "seasons" )){

                // it has videoCategory items
                JSONArray jsonVideoCategoryItemArray = jsonObject.getJSONArray( "categories" );
                ArrayList<VideoCategoryItem> videoCategoryItems = new ArrayList<>();

                // Each child applies the same feedtype rules, so nesting depth follows the JSON.
                // The nested fromJSON catches its own JSONException, so only a non-object element
                // is skipped here.
                for ( int i = 0; i < jsonVideoCategoryItemArray.length(); i++ ) {
                    try {
                        videoCategoryItems.add( VideoCategoryItem.fromJSON( jsonVideoCategoryItemArray.getJSONObject( i ) ) );
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }
                videoCategoryItem.videoCategoryItems = videoCategoryItems.toArray( new VideoCategoryItem[videoCategoryItems.size()] );
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return videoCategoryItem;
    }

    // Constructs a list of VideoCategoryItems from a JSONArray
    public static ArrayList<VideoCategoryItem> fromJSONArray( JSONArray array ) {
        // Order is kept, non-object entries are skipped, and an empty array gives an empty list,
        // never null.
        ArrayList<VideoCategoryItem> videoCategoryItems = new ArrayList<>();

        for ( int i = 0; i < array.length(); i++ ) {
            try {
                videoCategoryItems.add( fromJSON( array.getJSONObject( i ) ) );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }

        return videoCategoryItems;
    }

    //Getters N Setters

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public MediaItem[] getMediaItems() {
        return mediaItems;
    }

    public int getVideocount() {
        return videocount;
    }

    public void setVideocount(int videocount) {
        this.videocount = videocount;
    }

    public void setMediaItems(MediaItem[] mediaItems) {
        this.mediaItems = mediaItems;
    }

    public String getImgthumb() {
        return imgthumb;
    }

    public void setImgthumb(String imgthumb) {
        this.imgthumb = imgthumb;
    }

    public Boolean getLoading() {
        return isLoading;
    }

    public void setLoading(Boolean isLoading) {
        this.isLoading = isLoading;
    }

    public Boolean getLoaded() { return isLoaded; }

    public void setLoaded(Boolean isLoaded) { this.isLoaded = isLoaded; }

    public long getId() { return id; }

    /**
     * The int argument widens to the long field, so ids outside int range can be set only on the
     * field directly or through fromJSON.
     */
    public void setId(int id) { this.id = id; }

    public String getSeriesNm() { return seriesNm; }

    public void setSeriesNm(String seriesNm) { this.seriesNm = seriesNm; }

    public String getPoster() { return poster; }

    public void setPoster(String poster) { this.poster = poster; }

    public String getLibraryCd() { return libraryCd; }

    public void setLibraryCd(String libraryCd) { this.libraryCd = libraryCd; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getLayout() { return layout; }

    public void setLayout(String layout) { this.layout = layout; }

    public String getRating() { return rating; }

    public void setRating(String rating) { this.rating = rating; }

    public String getStars() { return stars; }

    public void setStars(String stars) { this.stars = stars; }

    public String getRuntime() { return runtime; }

    public void setRuntime(String runtime) { this.runtime = runtime; }

    public String getReleaseDate() { return releaseDate; }

    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }

    public Boolean getTitleInImage() { return titleInImage; }

    public void setTitleInImage(Boolean titleInImage) { this.titleInImage = titleInImage; }

    public String getAuthlevel() { return authlevel; }

    public void setAuthlevel(String authlevel) { this.authlevel = authlevel; }

    public String getAuthtype() { return authtype; }

    public void setAuthtype(String authtype) { this.authtype = authtype; }

    public String getFeed() { return feed; }

    public void setFeed(String feed) { this.feed = feed; }

    public String getFeedtype() { return feedtype; }

    public void setFeedtype(String feedtype) { this.feedtype = feedtype; }

    public String getShare() { return share; }

    public void setShare(String share) { this.share = share; }

    public VideoCategoryItem[] getVideoCategoryItems() { return videoCategoryItems; }

    public void setVideoCategoryItems(VideoCategoryItem[] videoCategoryItems) { this.videoCategoryItems = videoCategoryItems; }
}
