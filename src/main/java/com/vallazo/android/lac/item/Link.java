/*
 * Holds one link as three strings, built from a JSON object by fromJSON or passed between Android
 * components as a Parcelable.
 */
package com.vallazo.android.lac.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Link implements Parcelable
{
    public String cd;
    public String nm;
    public String url;

    public Link()
    {
    }

    public Link(String cd, String nm, String url)
    {
        this.cd = cd;
        this.nm = nm;
        this.url = url;
    }

    /**
     * Reads cd, nm and url in the same order writeToParcel writes them; changing one order without
     * the other swaps the values.
     */
    public Link(Parcel parcel)
    {
        cd = parcel.readString();
        nm = parcel.readString();
        url = parcel.readString();
    }

    /**
     * Never returns null. A missing key prints the exception and leaves that field and those after
     * it null; for example, with no nm key, cd is set while nm and url stay null.
     */
    public static Link fromJSON(JSONObject json)
    {
        Link link = new Link();

        try
        {
            link.cd = json.getString("cd");
            link.nm = json.getString("nm");
            link.url = json.getString("url");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return link;
    }

    public static Creator<Link> CREATOR = new Creator<Link>()
    {
        @Override
        public Link createFromParcel(Parcel in)
        {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size)
        {
            return new Link[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getCd()
    {
        return cd;
    }

    public String getNm()
    {
        return nm;
    }

    public String getUrl()
    {
        return url;
    }

    public void setCd(String cd)
    {
        this.cd = cd;
    }

    public void setNm(String nm)
    {
        this.nm = nm;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(cd);
        dest.writeString(nm);
        dest.writeString(url);
    }
}
