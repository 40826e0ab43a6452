/*
 * Holds the app-wide settings parsed from one JSON object. fromJSON fills each field from a key of
 * the same name and builds the browse and discover link arrays through Link.fromJSON. toJSON
 * writes a subset of the fields back out as a JSON string. Parsing runs in one try block in field
 * order, so the first missing or mistyped required key ends it: that field and every later one
 * stay null, while earlier ones keep their values. Four feature flags fall back to true when their
 * key is absent, and getSubscriptionsEnabled is the only getter that does not return its field.
 */
package com.vallazo.android.lac.item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appconfig
{
    /**
     * Set by fromJSON and setSubscriptionsEnabled, but never read back by getSubscriptionsEnabled,
     * which answers true whatever this holds.
     */
    public Boolean subscriptionsEnabled;
    public Boolean deviceLimitEnabled;
    public Boolean playstatesEnabled;
    /**
     * In fromJSON the spotlight, vod, live and linear flags become true when their key is missing,
     * but only if parsing reaches their line; the other Boolean and Integer fields have no default
     * and stay null.
     */
    public Boolean spotlightEnabled;
    public Boolean linearEnabled;
    public Boolean vodEnabled;
    public Boolean liveEnabled;
    public Integer trialDays;
    public Integer deviceLimit;
    public Integer segmentSize;
    public String offer1;
    public String offer2;
    public String deviceLimitAlert;
    public String appcd;
    public String captureBase;
    public String googleAnalyticsId;
    public String spotlightType;
    public String authModel;
    public String browseContent;
    public String discoverContent;
    public String watchlistContent;
    public String historyContent;
    public String searchContent;
    public String seriesDisplaymode;
    public String seriesTemplate;
    /**
     * Both arrays hold only the entries that were JSON objects. They stay null if the key is
     * missing or parsing stopped before it, since a missing browseLinks throws and also skips
     * discoverLinks.
     */
    public Link[] browseLinks;
    public Link[] discoverLinks;

    /**
     * Always returns a new instance, never null. A JSONException from a top-level key is printed
     * and swallowed, so a partial config shows up only as nulls in the field that failed and the
     * fields after it.
     */
    public static Appconfig fromJSON(JSONObject json)
    {
        Appconfig appconfig = new Appconfig();

        try
        {
            // Reading order matters here. For example, a missing trialDays leaves trialDays and
            // every field after it null, including the default-true flags, while
            // subscriptionsEnabled, deviceLimitEnabled and playstatesEnabled keep their parsed
            // values.
            appconfig.subscriptionsEnabled = json.getBoolean("subscriptionsEnabled");
            appconfig.deviceLimitEnabled = json.getBoolean("deviceLimitEnabled");
            appconfig.playstatesEnabled = json.getBoolean("playstatesEnabled");
            appconfig.trialDays = json.getInt("trialDays");
            appconfig.offer1 = json.getString("offer1");
            appconfig.offer2 = json.getString("offer2");
            appconfig.deviceLimitAlert = json.getString("deviceLimitAlert");
            appconfig.deviceLimit = json.getInt("deviceLimit");
            appconfig.segmentSize = json.getInt("segmentSize");
            appconfig.appcd = json.getString("appcd");
            appconfig.captureBase = json.getString("captureBase");
            appconfig.googleAnalyticsId = json.getString("googleAnalyticsId");
            // has() is checked first, so an absent key yields true instead of throwing; a present
            // key with a non-boolean value still throws and ends parsing.
            appconfig.spotlightEnabled = json.has("spotlightEnabled") ? json.getBoolean("spotlightEnabled") : true;
            appconfig.spotlightType = json.getString("spotlightType");
            appconfig.vodEnabled = json.has("vodEnabled") ? json.getBoolean("vodEnabled") : true;
            appconfig.liveEnabled = json.has("liveEnabled") ? json.getBoolean("liveEnabled") : true;
            appconfig.linearEnabled = json.has("linearEnabled") ? json.getBoolean("linearEnabled") : true;
            appconfig.authModel = json.getString("authModel");
            appconfig.browseContent = json.getString("browseContent");
            appconfig.discoverContent = json.getString("discoverContent");
            appconfig.watchlistContent = json.getString("watchlistContent");
            appconfig.historyContent = json.getString("historyContent");
            appconfig.searchContent = json.getString("searchContent");
            appconfig.seriesDisplaymode = json.getString("seriesDisplaymode");
            appconfig.seriesTemplate = json.getString("seriesTemplate");

            // An entry that is not a JSON object is skipped rather than failing the whole list.
            // Link.fromJSON handles its own missing keys, so only getJSONObject can raise here.
            JSONArray jsonArray = json.getJSONArray("browseLinks");
            ArrayList<Link> linkList = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    linkList.add(Link.fromJSON(jsonArray.getJSONObject(i)));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // toArray with a presized array copies the kept links in input order. An empty JSON
            // array gives a zero-length array, not null.
            appconfig.browseLinks = linkList.toArray(new Link[linkList.size()]);

            // jsonArray and linkList are pointed at fresh objects. browseLinks already holds its
            // own array from toArray, so reusing these names does not change it.
            jsonArray = json.getJSONArray("discoverLinks");
            linkList = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    linkList.add(Link.fromJSON(jsonArray.getJSONObject(i)));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            appconfig.discoverLinks = linkList.toArray(new Link[linkList.size()]);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return appconfig;
    }

    /**
     * Returns null for a null config or a failed put. Otherwise the string holds only the twelve
     * keys below: authModel, spotlightType, the spotlight, vod, live and linear flags, the content
     * strings, the series settings and both link arrays are not written. Passing this output back
     * to fromJSON therefore stops at spotlightType, leaving spotlightEnabled true and every field
     * from spotlightType on null.
     */
    public static String toJSON(Appconfig appconfig)
    {
        if (appconfig == null) return null;

        try
        {
            JSONObject json = new JSONObject();
            // Goes through the getter, so subscriptionsEnabled is always written as true
            // regardless of the stored field.
            json.put("subscriptionsEnabled", appconfig.getSubscriptionsEnabled());
            json.put("deviceLimitEnabled", appconfig.getDeviceLimitEnabled());
            json.put("playstatesEnabled", appconfig.getPlaystatesEnabled());
            json.put("trialDays", appconfig.getTrialDays());
            json.put("offer1", appconfig.getOffer1());
            json.put("offer2", appconfig.getOffer2());
            json.put("deviceLimitAlert", appconfig.getDeviceLimitAlert());
            json.put("deviceLimit", appconfig.getDeviceLimit());
            json.put("segmentSize", appconfig.getSegmentSize());
            json.put("appcd", appconfig.getAppcd());
            json.put("captureBase", appconfig.getCaptureBase());
            json.put("googleAnalyticsId", appconfig.getGoogleAnalyticsId());

            return json.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public String getAppcd()
    {
        return appcd;
    }

    public String getAuthModel()
    {
        return authModel;
    }

    public String getBrowseContent()
    {
        return browseContent;
    }

    public Link[] getBrowseLinks()
    {
        return browseLinks;
    }

    public String getCaptureBase()
    {
        return captureBase;
    }

    public Integer getDeviceLimit()
    {
        return deviceLimit;
    }

    public String getDeviceLimitAlert()
    {
        return deviceLimitAlert;
    }

    public Boolean getDeviceLimitEnabled()
    {
        return deviceLimitEnabled;
    }

    public String getDiscoverContent()
    {
        return discoverContent;
    }

    public Link[] getDiscoverLinks()
    {
        return discoverLinks;
    }

    public String getGoogleAnalyticsId()
    {
        return googleAnalyticsId;
    }

    public String getHistoryContent()
    {
        return historyContent;
    }

    public Boolean getLinearEnabled()
    {
        return linearEnabled;
    }

    public Boolean getLiveEnabled()
    {
        return liveEnabled;
    }

    public String getOffer1()
    {
        return offer1;
    }

    public String getOffer2()
    {
        return offer2;
    }

    public Boolean getPlaystatesEnabled()
    {
        return playstatesEnabled;
    }

    public String getSearchContent()
    {
        return searchContent;
    }

    public Integer getSegmentSize()
    {
        return segmentSize;
    }

    public String getSeriesDisplaymode()
    {
        return seriesDisplaymode;
    }

    public String getSeriesTemplate()
    {
        return seriesTemplate;
    }

    public Boolean getSpotlightEnabled()
    {
        return spotlightEnabled;
    }

    public String getSpotlightType()
    {
        return spotlightType;
    }

    /**
     * Returns the constant true and never reads the subscriptionsEnabled field, so
     * setSubscriptionsEnabled changes neither this result nor what toJSON writes.
     */
    public Boolean getSubscriptionsEnabled()
    {
        return true;
    }

    public Integer getTrialDays()
    {
        return trialDays;
    }

    public Boolean getVodEnabled()
    {
        return vodEnabled;
    }

    public String getWatchlistContent()
    {
        return watchlistContent;
    }

    public void setAppcd(String appcd)
    {
        this.appcd = appcd;
    }

    public void setAuthModel(String authModel)
    {
        this.authModel = authModel;
    }

    public void setBrowseContent(String browseContent)
    {
        this.browseContent = browseContent;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getBrowseLinks.
     */
    public void setBrowseLinks(Link[] browseLinks)
    {
        this.browseLinks = browseLinks;
    }

    public void setCaptureBase(String captureBase)
    {
        this.captureBase = captureBase;
    }

    public void setDeviceLimit(Integer deviceLimit)
    {
        this.deviceLimit = deviceLimit;
    }

    public void setDeviceLimitAlert(String deviceLimitAlert)
    {
        this.deviceLimitAlert = deviceLimitAlert;
    }

    public void setDeviceLimitEnabled(Boolean deviceLimitEnabled)
    {
        this.deviceLimitEnabled = deviceLimitEnabled;
    }

    public void setDiscoverContent(String discoverContent)
    {
        this.discoverContent = discoverContent;
    }

    public void setDiscoverLinks(Link[] discoverLinks)
    {
        this.discoverLinks = discoverLinks;
    }

    public void setGoogleAnalyticsId(String googleAnalyticsId)
    {
        this.googleAnalyticsId = googleAnalyticsId;
    }

    public void setHistoryContent(String historyContent)
    {
        this.historyContent = historyContent;
    }

    public void setLinearEnabled(Boolean linearEnabled)
    {
        this.linearEnabled = linearEnabled;
    }

    public void setLiveEnabled(Boolean liveEnabled)
    {
        this.liveEnabled = liveEnabled;
    }

    public void setOffer1(String offer1)
    {
        this.offer1 = offer1;
    }

    public void setOffer2(String offer2)
    {
        this.offer2 = offer2;
    }

    public void setPlaystatesEnabled(Boolean playstatesEnabled)
    {
        this.playstatesEnabled = playstatesEnabled;
    }

    public void setSearchContent(String searchContent)
    {
        this.searchContent = searchContent;
    }

    public void setSegmentSize(Integer segmentSize)
    {
        this.segmentSize = segmentSize;
    }

    public void setSeriesDisplaymode(String seriesDisplaymode)
    {
        this.seriesDisplaymode = seriesDisplaymode;
    }

    public void setSeriesTemplate(String seriesTemplate)
    {
        this.seriesTemplate = seriesTemplate;
    }

    public void setSpotlightEnabled(Boolean spotlightEnabled)
    {
        this.spotlightEnabled = spotlightEnabled;
    }

    public void setSpotlightType(String spotlightType)
    {
        this.spotlightType = spotlightType;
    }

    public void setSubscriptionsEnabled(Boolean subscriptionsEnabled)
    {
        this.subscriptionsEnabled = subscriptionsEnabled;
    }

    public void setTrialDays(Integer trialDays)
    {
        this.trialDays = trialDays;
    }

    public void setVodEnabled(Boolean vodEnabled)
    {
        this.vodEnabled = vodEnabled;
    }

    public void setWatchlistContent(String watchlistContent)
    {
        this.watchlistContent = watchlistContent;
    }
}
