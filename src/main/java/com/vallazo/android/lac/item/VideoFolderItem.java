package com.vallazo.android.lac.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level folder of VideoCategoryItem children. Unlike VideoCategoryItem, it always parses
 * "categories" whatever its feedtype is, and it carries its children through the Parcel.
 */
public class VideoFolderItem implements Parcelable {

    public long id;
    public int videocount;
    public String cd;
    public String nm;
    public String desc;
    public String imgthumb;
    public String feed;
    public String feedtype;

    public VideoCategoryItem[] videoCategoryItems;

    public VideoFolderItem() {

    }

    public VideoFolderItem(Parcel source) {
        this.id = source.readLong();
        this.videocount = source.readInt();

        this.cd = source.readString();
        this.nm = source.readString();
        this.desc = source.readString();
        this.imgthumb = source.readString();
        this.feed = source.readString();
        this.feedtype = source.readString();

        // readParcelableArray returns a Parcelable[] whose runtime type is not
        // VideoCategoryItem[], so a plain cast would throw ClassCastException. Arrays.copyOf
        // builds a correctly typed array. A null array written by writeToParcel reads back as
        // null, and the field stays null.
        Parcelable[] videoCategories = source.readParcelableArray(VideoCategoryItem.class.getClassLoader());
        if (videoCategories != null) {
            this.videoCategoryItems = Arrays.copyOf(videoCategories, videoCategories.length, VideoCategoryItem[].class);
        }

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
        dest.writeLong( this.id);
        dest.writeInt( this.videocount );
        dest.writeString( this.cd );
        dest.writeString( this.nm );
        dest.writeString( this.desc );
        dest.writeString( this.imgthumb );
        dest.writeString( this.feed );

        dest.writeString( this.feedtype );
        // Must stay last to match the read order. Each child goes through its own writeToParcel,
        // which leaves out its child arrays, so only the first level of the tree survives
        // parcelling.
        dest.writeParcelableArray(this.videoCategoryItems,0);
    }

    /**
     * Parcelable.Creator that instantiates VideoFolderItem objects
     */
    public static Parcelable.Creator<VideoFolderItem> CREATOR =
            new Parcelable.Creator<VideoFolderItem>() {
                /**
                 * Create a new instance of the Parcelable class, instantiating it
                 * from the given Parcel whose data had previously been written by
                 * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
                 *
                 * @param source The Parcel to read the object's data from.
                 * @return Returns a new instance of the Parcelable class.
                 */
                @Override
                public VideoFolderItem createFromParcel(Parcel source) {
                    return new VideoFolderItem( source );
                }

                /**
                 * Create a new array of the Parcelable class.
                 *
                 * @param size Size of the array.
                 * @return Returns an array of the Parcelable class, with every entry
                 * initialized to null.
                 */
                @Override
                public VideoFolderItem[] newArray(int size) {
                    return new VideoFolderItem[size];
                }
            };

    // Constructs a VideoFolderItem from a JSON object
    public static VideoFolderItem fromJSON(JSONObject jsonObject) {

        VideoFolderItem videoFolderItem = new VideoFolderItem();

        // "categories" is required like the scalar keys. If any key is missing, parsing stops
        // there, videoCategoryItems stays null, and the partial folder is still returned.
        try {
            videoFolderItem.id = jsonObject.getLong( "id" );
            videoFolderItem.videocount = jsonObject.getInt( "videocount" );
            videoFolderItem.cd = jsonObject.getString( "cd" );
            videoFolderItem.nm = jsonObject.getString( "nm" );
            videoFolderItem.desc = jsonObject.getString("desc" );
            videoFolderItem.imgthumb = jsonObject.getString( "imgthumb" );
            videoFolderItem.feed = jsonObject.getString( "feed" );
            videoFolderItem.feedtype = jsonObject.getString( "feedtype" );

            // it has video category items
            JSONArray jsonVideoCategoryItemArray = jsonObject.getJSONArray("categories");
            ArrayList<VideoCategoryItem> videoCategoryItems  = new ArrayList<>();

            // A non-object element is logged and skipped. A child with bad keys is not skipped:
            // VideoCategoryItem.fromJSON handles its own errors and returns a partly filled entry.
            for ( int i = 0; i < jsonVideoCategoryItemArray.length(); i++ ) {
                try {
                    videoCategoryItems.add( VideoCategoryItem.fromJSON( jsonVideoCategoryItemArray.getJSONObject( i ) ) );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }

            videoFolderItem.videoCategoryItems = videoCategoryItems.toArray(new VideoCategoryItem[videoCategoryItems.size()]);

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return videoFolderItem;
    }


    //Getters N Setters

    public long getId() {
        return id;
    }

    /**
     * The int argument widens to the long field, so larger ids come only from fromJSON or the
     * Parcel.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getVideocount() {
        return videocount;
    }

    public void setVideocount(int videocount) {
        this.videocount = videocount;
    }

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

    public String getImgthumb() {
        return imgthumb;
    }

    public void setImgthumb(String imgthumb) {
        this.imgthumb = imgthumb;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getFeedtype() {
        return feedtype;
    }

    public void setFeedtype(String feedtype) {
        this.feedtype = feedtype;
    }

    public VideoCategoryItem[] getVideoCategoryItems() {
        return videoCategoryItems;
    }

    public void setVideoCategoryItems(VideoCategoryItem[] videoCategoryItems) {
        this.videoCategoryItems = videoCategoryItems;
    }
}
