/*
 * Carries an id with a position, a total and season and series ids. It converts to and from JSON,
 * either as one object or as a JSON array string, and through a Parcel. fromJSON(String) calls
 * fromJSON(JSONObject) for each element, while toJSON(ArrayList) repeats the same five keys
 * inline, so a key change must be made in both toJSON methods and in fromJSON.
 */
package com.vallazo.android.lac.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playstate implements Parcelable
{
    /**
     * id is a primitive and defaults to 0; the other four are boxed and stay null when fromJSON
     * stops before reaching them.
     */
    public long id;
    public Integer position;
    public Integer total;
    public Long seasonId;
    public Long seriesId;

    public Playstate()
    {
    }

    public Playstate(Parcel parcel)
    {
        // Reads in the same order writeToParcel writes. The boxed fields are filled by autoboxing,
        // so none of them is null after unparcelling.
        id = parcel.readLong();
        position = parcel.readInt();
        total = parcel.readInt();
        seasonId = parcel.readLong();
        seriesId = parcel.readLong();
    }

    /**
     * A missing or non-numeric key stops parsing at that point. For example, with no total key, id
     * and position are set while total, seasonId and seriesId stay null.
     */
    public static Playstate fromJSON(JSONObject json)
    {
        Playstate playstate = new Playstate();

        try
        {
            playstate.id = json.getLong( "id" );
            playstate.position = json.getInt( "position" );
            playstate.total = json.getInt( "total" );
            playstate.seasonId = json.getLong("seasonId");
            playstate.seriesId = json.getLong("seriesId");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return playstate;
    }

    /**
     * Never returns null. Input that is not a JSON array, or an element that is not an object,
     * prints the exception and returns the entries parsed so far; for example, the array [object,
     * 5, object] yields only the first Playstate.
     */
    public static ArrayList<Playstate> fromJSON(String json)
    {
        ArrayList<Playstate> playstates = new ArrayList<>();

        try
        {
            JSONArray jsonArray = new JSONArray(json);

            for(int i = 0; i < jsonArray.length(); i++)
            {
                playstates.add(Playstate.fromJSON(jsonArray.getJSONObject(i)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return playstates;
    }

    /**
     * Returns null for null input or a failed put; otherwise returns one object with the same five
     * keys fromJSON reads.
     */
    public static String toJSON(Playstate playstate)
    {
        if (playstate == null) return null;

        try
        {
            JSONObject json = new JSONObject();
            json.put("id", playstate.getId());
            json.put("position", playstate.getPosition());
            json.put("total", playstate.getTotal());
            json.put("seasonId", playstate.getSeasonId());
            json.put("seriesId", playstate.getSeriesId());

            return json.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String toJSON(ArrayList<Playstate> playstates)
    {
        if (playstates == null) return null;

        try
        {
            JSONArray jsonArray = new JSONArray();

           // Each element is written with the same five keys as toJSON(Playstate), in list order.
           for (Playstate playstate : playstates)
           {
               JSONObject json = new JSONObject();
               json.put("id", playstate.getId());
               json.put("position", playstate.getPosition());
               json.put("total", playstate.getTotal());
               json.put("seasonId", playstate.getSeasonId());
               json.put("seriesId", playstate.getSeriesId());

               jsonArray.put(json);
           }

            return jsonArray.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static Parcelable.Creator<Playstate> CREATOR = new Parcelable.Creator<Playstate>()
    {
        @Override
        public Playstate createFromParcel(Parcel source) {
            return new Playstate( source );
        }

        @Override
        public Playstate[] newArray(int size) {
            return new Playstate[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Boxes the primitive id into a Long.
     */
    public Long getId()
    {
        return id;
    }

    public Integer getPosition()
    {
        return position;
    }

    public Long getSeasonId()
    {
        return seasonId;
    }

    public Long getSeriesId()
    {
        return seriesId;
    }

    public Integer getTotal()
    {
        return total;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setPosition(Integer position)
    {
        this.position = position;
    }

    public void setSeasonId(Long seasonId)
    {
        this.seasonId = seasonId;
    }

    public void setSeriesId(Long seriesId)
    {
        this.seriesId = seriesId;
    }

    public void setTotal(Integer total)
    {
        this.total = total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // position, total, seasonId and seriesId are unboxed here, so each must be non-null before
        // parcelling. The write order must match the Parcel constructor.
        dest.writeLong(id);
        dest.writeInt(position);
        dest.writeInt(total);
        dest.writeLong(seasonId);
        dest.writeLong(seriesId);
    }
}
