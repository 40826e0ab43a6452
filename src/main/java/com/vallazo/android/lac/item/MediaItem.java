/*
 * Describes one media entry, filled from a JSON object by fromJSON or rebuilt from a Parcel, with
 * runtime flags and counters kept alongside. The JSON and Parcel paths cover the same twenty-one
 * fields, and the Parcel constructor reads them in exactly the order writeToParcel writes them.
 * The is-flags, total, position and localPath are carried by neither path and change only through
 * their setters.
 */
package com.vallazo.android.lac.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem implements Parcelable
{
	/**
	 * Lets Android rebuild single items and arrays from a Parcel by delegating to the Parcel
	 * constructor.
	 */
	public static Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>()
	{
		@Override
		public MediaItem createFromParcel(Parcel source)
		{
			return new MediaItem(source);
		}

		@Override
		public MediaItem[] newArray(int size)
		{
			return new MediaItem[size];
		}
	};
	public long id; // content id
	public String authlevel;
	public String authtype;
	public String imgthumb;
	public String nm;
	public String tagline;
	public String url;
	public String duration;
	public String hlsurl;
	public String episodeNum;
	public String series;
	public String desc;
	public String cd;
	/**
	 * Filled from the JSON key seqId, not from a key of its own name.
	 */
	public int trackNumber;
	public String poster;
	public String libraryCd;
	public String seasonNm;
	public String seasonCd;
	public String seriesNm;
	/**
	 * These flags, and the -1 defaults of total and position, come from field initializers that
	 * also run for the Parcel constructor. An unparcelled item therefore starts with all flags
	 * false, total and position at -1, and localPath null.
	 */
	public Boolean isPlaying = false;
	public Boolean isDownloaded = false;
	public Boolean isLoaded = false;
	public Boolean isLoading = false;
	public Boolean isLive = false;
	public int total = -1;
	public int position = -1;
	public String localPath;
	public String share;
	public String layout;

	public MediaItem()
	{
	}

	public MediaItem(Parcel parcel)
	{
		// The field initializers run after this call and before the reads below, so the defaults
		// above are in place before the parcel data is read.
		super();

		// The read sequence is a contract with writeToParcel: a long, two strings, an int, then
		// seventeen strings. Adding a field means adding it at the same position in both methods.
		id = parcel.readLong();
		duration = parcel.readString();
		cd = parcel.readString();
		trackNumber = parcel.readInt();
		series = parcel.readString();
		seriesNm = parcel.readString();
		seasonNm = parcel.readString();
		seasonCd = parcel.readString();
		libraryCd = parcel.readString();
		nm = parcel.readString();
		tagline = parcel.readString();
		desc = parcel.readString();
		imgthumb = parcel.readString();
		poster = parcel.readString();
		authlevel = parcel.readString();
		authtype = parcel.readString();
		url = parcel.readString();
		hlsurl = parcel.readString();
		episodeNum = parcel.readString();
		share = parcel.readString();
		layout = parcel.readString();
	}

	/**
	 * Returns a new item even on failure, because the single try block stops at the first missing
	 * or mistyped key. For example, a missing seasonNm leaves seasonNm and every later field null
	 * while id through seriesNm stay set; a missing id leaves every field at its default, with id
	 * and trackNumber at 0.
	 */
	public static MediaItem fromJSON(JSONObject json)
	{
		MediaItem mediaItem = new MediaItem();

		try {
			// getLong and getInt throw if the value is missing or cannot be read as a number,
			// which ends the parse at this point.
			mediaItem.setId(json.getLong("id"));
			mediaItem.setDuration(json.getString("duration"));
			mediaItem.setCd(json.getString("cd"));
			mediaItem.setTrackNumber(json.getInt("seqId"));
			mediaItem.setSeries(json.getString("series"));
			mediaItem.setSeriesNm(json.getString("seriesNm"));
			mediaItem.setSeasonNm(json.getString("seasonNm"));
			mediaItem.setSeasonCd(json.getString("seasonCd"));
			mediaItem.setLibraryCd(json.getString("libraryCd"));
			mediaItem.setNm(json.getString("nm"));
			mediaItem.setTagline(json.getString("tagline"));
			mediaItem.setDesc(json.getString("desc"));
			mediaItem.setImgthumb(json.getString("imgthumb"));
			mediaItem.setPoster(json.getString("poster"));
			mediaItem.setAuthlevel(json.getString("authlevel"));
			mediaItem.setAuthtype(json.getString("authtype"));
			mediaItem.setUrl(json.getString("url"));
			mediaItem.setHlsurl(json.getString("hlsurl"));
			mediaItem.setEpisodeNum(json.getString("episodeNum"));
			mediaItem.setShare(json.getString("share"));
			mediaItem.setLayout(json.getString("layout"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mediaItem;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getAuthlevel()
	{
		return authlevel;
	}

	public String getAuthtype()
	{
		return authtype;
	}

	public String getCd()
	{
		return cd;
	}

	public String getDesc()
	{
		return desc;
	}

	public Boolean getDownloaded()
	{
		return isDownloaded;
	}

	public String getDuration()
	{
		return duration;
	}

	public String getEpisodeNum()
	{
		return episodeNum;
	}

	public String getHlsurl()
	{
		return hlsurl;
	}

	public long getId()
	{
		return id;
	}

	public String getImgthumb()
	{
		return imgthumb;
	}

	public String getLayout()
	{
		return layout;
	}

	public String getLibraryCd()
	{
		return libraryCd;
	}

	public Boolean getLive()
	{
		return isLive;
	}

	public Boolean getLoaded()
	{
		return isLoaded;
	}

	public Boolean getLoading()
	{
		return isLoading;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public String getNm()
	{
		return nm;
	}

	public Boolean getPlaying()
	{
		return isPlaying;
	}

	public int getPosition()
	{
		return position;
	}

	public String getPoster()
	{
		return poster;
	}

	public String getSeasonCd()
	{
		return seasonCd;
	}

	public String getSeasonNm()
	{
		return seasonNm;
	}

	public String getSeries()
	{
		return series;
	}

	public String getSeriesNm()
	{
		return seriesNm;
	}

	public String getShare()
	{
		return share;
	}

	public String getTagline()
	{
		return tagline;
	}

	public int getTotal()
	{
		return total;
	}

	public int getTrackNumber()
	{
		return trackNumber;
	}

	public String getUrl()
	{
		return url;
	}

	public void setAuthlevel(String authlevel)
	{
		this.authlevel = authlevel;
	}

	public void setAuthtype(String authtype)
	{
		this.authtype = authtype;
	}

	public void setCd(String cd)
	{
		this.cd = cd;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setDownloaded(Boolean downloaded)
	{
		isDownloaded = downloaded;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public void setEpisodeNum(String episodeNum)
	{
		this.episodeNum = episodeNum;
	}

	public void setHlsurl(String hlsurl)
	{
		this.hlsurl = hlsurl;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setImgthumb(String imgthumb)
	{
		this.imgthumb = imgthumb;
	}

	public void setLayout(String layout)
	{
		this.layout = layout;
	}

	public void setLibraryCd(String libraryCd)
	{
		this.libraryCd = libraryCd;
	}

	public void setLive(Boolean live)
	{
		isLive = live;
	}

	public void setLoaded(Boolean loaded)
	{
		isLoaded = loaded;
	}

	public void setLoading(Boolean loading)
	{
		isLoading = loading;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public void setNm(String nm)
	{
		this.nm = nm;
	}

	public void setPlaying(Boolean playing)
	{
		isPlaying = playing;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void setPoster(String poster)
	{
		this.poster = poster;
	}

	public void setSeasonCd(String seasonCd)
	{
		this.seasonCd = seasonCd;
	}

	public void setSeasonNm(String seasonNm)
	{
		this.seasonNm = seasonNm;
	}

	public void setSeries(String series)
	{
		this.series = series;
	}

	public void setSeriesNm(String seriesNm)
	{
		this.seriesNm = seriesNm;
	}

	public void setShare(String share)
	{
		this.share = share;
	}

	public void setTagline(String tagline)
	{
		this.tagline = tagline;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public void setTrackNumber(int trackNumber)
	{
		this.trackNumber = trackNumber;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must stay in step with the Parcel constructor's reads. The runtime
		// flags, total, position and localPath are not written, so they come back as their
		// defaults.
		dest.writeLong(id);
		dest.writeString(duration);
		dest.writeString(cd);
		dest.writeInt(trackNumber);
		dest.writeString(series);
		dest.writeString(seriesNm);
		dest.writeString(seasonNm);
		dest.writeString(seasonCd);
		dest.writeString(libraryCd);
		dest.writeString(nm);
		dest.writeString(tagline);
		dest.writeString(desc);
		dest.writeString(imgthumb);
		dest.writeString(poster);
		dest.writeString(authlevel);
		dest.writeString(authtype);
		dest.writeString(url);
		dest.writeString(hlsurl);
		dest.writeString(episodeNum);
		dest.writeString(share);
		dest.writeString(layout);
	}
}
