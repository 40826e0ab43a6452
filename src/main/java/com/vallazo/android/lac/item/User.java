package com.vallazo.android.lac.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account record built from a server JSON object, written back to JSON, and passed between
 * components as a Parcelable. Every field is public, so the getters and setters are only one way
 * in.
 */
public class User implements Parcelable {

    public String channels = null;
    public String acc = null;
    public String appcd = null;
    public String logo = null;
    public String id;
    public String name;
    public String ktyid;
    public String email;
    public String token;
    public String redisid;
    public String url;
    public Integer premium;
    public String date;
    public String country;

    public User() {

    }


    // Constructs a User from a JSON object
    public static User fromJSON(JSONObject jsonObject) {
        // Every key is required. Keys are read in the order below. The first missing or mistyped
        // key throws, every later field keeps its default of null, and the partly filled User is
        // still returned instead of null.
        User user = new User();

        try {
            user.id       = jsonObject.getString("id");
            user.name     = jsonObject.getString("name");
            user.ktyid    = jsonObject.getString("ktyid");
            user.email    = jsonObject.getString("email");
            user.token    = jsonObject.getString("token");
            user.redisid  = jsonObject.getString("redisid");
            user.url      = jsonObject.getString("url");
            user.premium  = jsonObject.getInt("premium");
            user.date     = jsonObject.getString("date");
            user.country  = jsonObject.getString("country");
            user.channels = jsonObject.getString("channels");
            user.acc      = jsonObject.getString("acc");
            user.appcd    = jsonObject.getString("appcd");
            user.logo     = jsonObject.getString("logo");

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return user;
    }

    /**
     * Returns null only when a put throws. A null field value makes put drop that key, so a User
     * with unset fields serializes without those keys, and fromJSON on that output stops at the
     * first missing one.
     */
    public static String toJSON(User user){
        JSONObject jsonObject = null;

        try{
            jsonObject = new JSONObject();
            jsonObject.put("id",user.getId());
            jsonObject.put("name", user.getName());
            jsonObject.put("ktyid",user.getKtyid());
            jsonObject.put("email",user.getEmail());
            jsonObject.put("token",user.getToken());
            jsonObject.put("redisid",user.getRedisid());
            jsonObject.put("url",user.getUrl());
            jsonObject.put("premium",user.getPremium());
            jsonObject.put("date",user.getDate());
            jsonObject.put("country",user.getCountry());
            jsonObject.put("channels",user.getChannels());
            jsonObject.put("acc",user.getAcc());
            jsonObject.put("appcd",user.getAppcd());
            jsonObject.put("logo",user.getLogo());

            return jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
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
        // The write order is the wire format. User(Parcel) reads the same fourteen values in the
        // same order, so adding, removing or moving a field means changing both places together.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(ktyid);
        dest.writeString(email);
        dest.writeString(token);
        dest.writeString(redisid);
        dest.writeString(url);
        // writeInt unboxes premium, so premium must be non-null here or this throws
        // NullPointerException.
        dest.writeInt(premium);
        dest.writeString(date);
        dest.writeString(country);
        dest.writeString(channels);
        dest.writeString(acc);
        dest.writeString(appcd);
        dest.writeString(logo);

    }

    /**
     * Parcelable.Creator that instantiates User objects
     */
    public static Parcelable.Creator<User> CREATOR =
            new Parcelable.Creator<User>() {
                /**
                 * Create a new instance of the Parcelable class, instantiating it
                 * from the given Parcel whose data had previously been written by
                 * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
                 *
                 * @param source The Parcel to read the object's data from.
                 * @return Returns a new instance of the Parcelable class.
                 */
                @Override
                public User createFromParcel(Parcel source) {
                    return new User(source);
                }

                /**
                 * Create a new array of the Parcelable class.
                 *
                 * @param size Size of the array.
                 * @return Returns an array of the Parcelable class, with every entry
                 * initialized to null.
                 */
                @Override
                public User[] newArray(int size) {
                    return new User[size];
                }
            };

    /**
     * Create a User from the Parcel
     *
     * @param source The Parcel from which the object should be read
     */
    public User(Parcel source) {
        // Reads must mirror writeToParcel one for one. premium always comes back non-null because
        // readInt returns a primitive.
        this.id       = source.readString();
        this.name     = source.readString();
        this.ktyid    = source.readString();
        this.email    = source.readString();
        this.token    = source.readString();
        this.redisid  = source.readString();
        this.url      = source.readString();
        this.premium  = source.readInt();
        this.date     = source.readString();
        this.country  = source.readString();
        this.channels = source.readString();
        this.acc      = source.readString();
        this.appcd    = source.readString();
        this.logo     = source.readString();
    }


    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String account) {
        this.acc = account;
    }

    public String getAppcd() {
        return appcd;
    }

    public void setAppcd(String appcd) {
        this.appcd = appcd;
    }

    public String getChannels() { return channels; }

    public void setChannels(String channels) { this.channels = channels; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getKtyid() { return ktyid; }

    public void setKtyid(String ktyid) { this.ktyid = ktyid; }

    public String getLogo() { return logo; }

    public void setLogo(String logo) { this.logo = logo; }

    public Integer getPremium() { return premium; }

    public void setPremium(Integer premium) { this.premium = premium; }

    public String getRedisid() { return redisid; }

    public void setRedisid(String redisid) { this.redisid = redisid; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

}
