/*
 * Runs as a bound Android service that downloads media files into per-series and per-season
 * folders under the app's internal files directory, and tracks their progress in shared counters
 * and in empty marker files. validateDownload checks the requested sizes against free space and
 * adds them to totalBytes. downloadFile registers a URL in the pending counters, writes
 * downloading_ markers and starts a background AudioDownloadTask. Its listener then updates the
 * byte sum, writes episode, error or success markers, lowers the counters and sends a
 * LocalBroadcastManager intent. Each intent uses the BROADCAST_DOWNLOAD action, with EXTRA naming
 * the event. The maps start null and are built in onCreate, so any method that touches them needs
 * the service created first.
 */
package com.vallazo.android.lac.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.task.AudioDownloadTask;
import com.vallazo.android.lac.task.ContentLengthTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Provides audio file download functionality to the Katapy app
 */
public class DownloadService extends Service {

    /**
     * Running sum of the byte counts reported by download progress callbacks;
     * decrementPendingDownload resets it to 0 when the last pending download ends.
     */
    public long bytesDownloaded;
    /**
     * Sum of the lengths accepted by validateDownload. totalBytes minus bytesDownloaded is the
     * amount still owed, and validateDownload subtracts it from free space.
     */
    public long totalBytes;
    /**
     * Raised once per successful validation; episodesDownloaded is raised in
     * decrementPendingDownload when a season's pending count reaches zero.
     */
    public int totalEpisodes;
    public int episodesDownloaded;

    /**
     * Source URLs currently downloading; downloadFile refuses a URL already in this set, and
     * decrementPendingDownload removes it.
     */
    public HashSet<String> urlPathsPending = null;
    /**
     * Season cd mapped to its number of downloads in flight. An entry exists only while its count
     * is at least 1, so containsKey means "still pending".
     */
    public Map<String, Integer> seasonCdsPendingDownloads = null;
    /**
     * Track lists stored per season cd by validateDownload and returned by
     * getTracksForPendingDownload.
     */
    public Map<String, ArrayList<MediaItem>> seasonCdTracks = null;
    /**
     * pendingDownloads counts started downloads that have not yet succeeded or failed;
     * totalDownloads counts all downloads started since the last reset.
     */
    public int pendingDownloads;
    public int totalDownloads;

    public boolean downloadBound = false;
    /**
     * Inserted into file names by getFileName; getLocalFilePath tries AUDIO, then VIDEO, then the
     * undefined form.
     */
    public static final String MEDIATYPE_AUDIO = "AUDIO";
    public static final String MEDIATYPE_VIDEO = "VIDEO";
    public static final String MEDIATYPE_UNDEFINED = "UNDEFINED";

    /**
     * Every broadcast from this service uses this action; EXTRA holds one of the event constants
     * below, and EXTRA2 or EXTRA3 carry details such as a cd, a URL, a length or the out-of-space
     * flag.
     */
    public static final String BROADCAST_DOWNLOAD = "com.vallazo.android.katapy.DOWNLOAD_SERVICE";
    public static final String BROADCAST_DOWNLOAD_EXTRA = "com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA";
    public static final String BROADCAST_DOWNLOAD_EXTRA2 = "com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2";
    public static final String BROADCAST_DOWNLOAD_EXTRA3 = "com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA3";
    public static final String BROADCAST_SERIES_AVAILABLE = "com.vallazo.android.katapy.action.SERIES_AVAILABLE";
    /**
     * Holds the same string value as BROADCAST_SEASON_UNAVAILABLE, so a receiver comparing values
     * sees the two as one event. deleteSeriesDir sends the season constant.
     */
    public static final String BROADCAST_SERIES_UNAVAILABLE = "com.vallazo.android.katapy.action.SEASON_UNAVAILABLE";
    public static final String BROADCAST_SEASON_AVAILABLE = "com.vallazo.android.katapy.action.SEASON_AVAILABLE";
    public static final String BROADCAST_SEASON_UNAVAILABLE = "com.vallazo.android.katapy.action.SEASON_UNAVAILABLE";

    public static final String BROADCAST_DOWNLOAD_PENDING = "com.vallazo.android.katapy.action.DOWNLOAD_PENDING";
    public static final String BROADCAST_DOWNLOAD_FAILED = "com.vallazo.android.katapy.action.DOWNLOAD_FAILED";
    public static final String BROADCAST_DOWNLOAD_OUT_OF_SPACE = "com.vallazo.android.katapy.action.DOWNLOAD_OUT_OF_SPACE";
    public static final String BROADCAST_DOWNLOAD_SUCCESS = "com.vallazo.android.katapy.action.DOWNLOAD_SUCCESS";
    public static final String BROADCAST_DOWNLOAD_VALIDATION_SUCCESS = "com.vallazo.android.katapy.action.BROADCAST_DOWNLOAD_VALIDATION_SUCCESS";
    public static final String BROADCAST_DOWNLOAD_VALIDATION_FAILED = "com.vallazo.android.katapy.action.BROADCAST_DOWNLOAD_VALIDATION_FAILED";


    /**
     * Deletes only the direct children of dir and then dir itself. File.delete fails on a
     * non-empty directory, so nested folders with content, and therefore dir, stay behind.
     * listFiles returns null when dir is missing or unreadable, which is handled like an empty
     * folder.
     */
    private void deleteSeasonDirAndFiles(File dir) {
        File[] files = dir.listFiles();

        if ((files != null) && (files.length > 0)) {
            for (File file : files) {
                Log.i("DownloadService", "deleteSeasonDir file " + file.getAbsolutePath());
                file.delete();
            }
        } else {
            Log.i("DownloadService", "deleteSeasonDir no files found in dir " + dir.getAbsolutePath());
        }

        Log.i("DownloadService", "deleteSeasonDir dir " + dir.getAbsolutePath());

        Boolean seasonDirDeleted = dir.delete();

        if (!seasonDirDeleted) {
            Log.e("DownloadService", "deleteSeasonDir unable to delete  " + dir.getAbsolutePath());
            // The directory could not be removed now, so the JVM is asked to retry when it
            // terminates normally.
            dir.deleteOnExit();
        }
    }

    /**
     * Computes the bytes downloaded from a stream
     * @param byteCompleted
     */
    public synchronized void addBytesDownloaded(long byteCompleted) {
        this.bytesDownloaded += byteCompleted;
    }

    /**
     * Called from the ContentLengthTask success callback with the validated length; it shares the
     * service lock with the other counter updates.
     */
    public synchronized void addTotalBytes(long byteCount) {
        this.totalBytes += byteCount;
    }

    /**
     * Creates the filename for a series poster file
     *
     * @param seriesCd
     * @return
     */
    public File createSeriesPosterFile(String seriesCd) {
        String seriesTitleFilename = textEncode(seriesCd);

        File dir = getInternalPostersDir();

        String fileName = seriesTitleFilename + ".PNG";

        return new File(dir, fileName);
    }

    /**
     * Returns the file in internal storage for the given srcUrl input parameter
     * @param srcUrl
     * @return
     */
    public File createSliderPosterFile(long srcUrl) {
        File dir = getInternalImageSliderDir();

        String fileName = srcUrl + ".PNG";

        return new File(dir, fileName);
    }

    /**
     * Returns a path inside the temp folder without creating the file; getTempFile finds it again
     * later.
     */
    public File createTempFile(String fileName) {
        File dir = getInternalTempDir();

        return new File(dir, fileName);
    }

    /**
     * Decrement the seasonCdsPendingDownloads counter for this seasonCd
     *
     * @param seasonCd
     * @param urlPath
     */
    public synchronized void decrementPendingDownload(String seasonCd, String urlPath) {
        if (seasonCdsPendingDownloads.containsKey(seasonCd)) {
            int count = seasonCdsPendingDownloads.get(seasonCd);

            count--;

            if (count < 1) {
                seasonCdsPendingDownloads.remove(seasonCd);

                incrementEpisodesDownloaded();

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

                final Intent intent = new Intent(BROADCAST_DOWNLOAD);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_SEASON_AVAILABLE);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA2, seasonCd);

                broadcastManager.sendBroadcast(intent);
            } else {
                seasonCdsPendingDownloads.put(seasonCd, count);
            }
        }

        pendingDownloads--;

        urlPathsPending.remove(urlPath);

        // All progress counters reset only when the whole batch ends. With three downloads the
        // sums keep growing until the third finishes, and then everything reads 0. This happens
        // before onDownloadSuccess sends its broadcast, so a receiver that reads getTotalBytes
        // after the final success sees 0.
        if (pendingDownloads == 0) {
            Log.i("DownloadService", "decrementPendingDownload, all downloads completed, totalBytes = " + totalBytes + ", bytesDownloaded = " + bytesDownloaded);

            totalDownloads = 0;
            totalBytes = 0L;
            totalEpisodes = 0;
            episodesDownloaded = 0;
            bytesDownloaded = 0L;
            urlPathsPending.clear();
        }
    }

    /**
     * Checks whether the folders exist without creating them, unlike getInternalSeasonDir. The
     * series folder and its downloading_ marker are left in place. The broadcast is sent even if
     * deleteSeasonDirAndFiles could not remove everything.
     */
    public void deleteSeasonDir(String seasonTitle, String seriesTitle) {
        String seasonTitleFilename = textEncode(seasonTitle);
        String seriesTitleFilename = textEncode(seriesTitle);

        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File seriesDir = new File(appContent, seriesTitleFilename);
        if (!seriesDir.exists()) {
            Log.i("DownloadService", "deleteSeasonDir series dir does not exist " + seriesDir.getAbsolutePath());
            return;
        }

        File seasonDir = new File(seriesDir, seasonTitleFilename);

        if (!seasonDir.exists()) {
            Log.i("DownloadService", "deleteSeasonDir dir does not exist " + seasonDir.getAbsolutePath());
        } else {
            deleteSeasonDirAndFiles(seasonDir);

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

            final Intent intent = new Intent(BROADCAST_DOWNLOAD);
            intent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_SEASON_UNAVAILABLE);
            // For example, implode(" > ", "Season 1", "Show") gives "Season 1 > Show". A season
            // title made only of spaces is skipped, which leaves just "Show".
            intent.putExtra(BROADCAST_DOWNLOAD_EXTRA2, implode(" > ", seasonTitle, seriesTitle));

            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Unlike deleteSeasonDir, the broadcast here carries the bare series title in EXTRA2, with no
     * " > " separator.
     */
    public void deleteSeriesDir(String seriesTitle) {
        String seriesTitleFilename = textEncode(seriesTitle);

        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File seriesDir = new File(appContent, seriesTitleFilename);
        if (!seriesDir.exists()) {
            Log.i("DownloadService", "deleteSeriesDir series dir does not exist " + seriesDir.getAbsolutePath());
            return;
        } else {
            // Season subfolders are removed here, then the files lying directly in the series
            // folder, such as the downloading_ marker, so the delete below can succeed.
            File[] seasonDirs = scanDownloadedSeasons(seriesTitle);

            if ((seasonDirs != null) &&
                    (seasonDirs.length > 0)) {
                for (File seasonDir : seasonDirs) {
                    Log.i("DownloadService", "deleteSeriesDir season " + seasonDir.getAbsolutePath());

                    deleteSeasonDirAndFiles(seasonDir);
                }
            } else {
                Log.i("DownloadService", "deleteSeriesDir no files found in dir " + seriesDir.getAbsolutePath());
            }

            // Any season folder that could not be emptied is still listed here, and delete fails
            // on it, so seriesDir.delete below also fails.
            File[] seriesFiles = seriesDir.listFiles();
            if (seriesFiles != null) {
                for (File file : seriesFiles) {
                    file.delete();
                }
            }

            Log.i("DownloadService", "deleteSeriesDir dir " + seriesDir.getAbsolutePath());

            Boolean seriesDirDeleted = seriesDir.delete();

            if (!seriesDirDeleted) {
                Log.e("DownloadService", "deleteSeriesDir unable to delete  " + seriesDir.getAbsolutePath());
                seriesDir.deleteOnExit();
            }

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

            final Intent intent = new Intent(BROADCAST_DOWNLOAD);
            intent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_SEASON_UNAVAILABLE);
            intent.putExtra(BROADCAST_DOWNLOAD_EXTRA2, seriesTitle);

            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Deletes every entry in the imageslider folder, whatever its extension, and keeps the folder
     * itself; getInternalImageSliderDir recreates the folder if it was missing.
     */
    public void deleteSliderPosterFiles() {
        File dir = getInternalImageSliderDir();

        File[] files = dir.listFiles();

        if ((files == null) || (files.length < 1)) {
            Log.i("DownloadService", "deleteSliderPosterFiles, no files found in dir " + dir.getAbsolutePath());
        } else {
            for (File sliderPostersFile : files) {
                Log.i("DownloadService", "deleteSliderPosterFiles file " + sliderPostersFile.getAbsolutePath());
                sliderPostersFile.delete();
            }
        }
    }

    /**
     * Starts downloading the file on a background thread
     *
     * @param srcUrl
     * @return
     */
    public boolean downloadFile(final String srcUrl, final Long mediaCd, final String mediaTitle,
                                final String seasonCd, final String seasonTitle,
                                final String seriesCd, final String seriesTitle,
                                final String mediaType) {
        Log.i("DownloadService", "downloadFile " + srcUrl);

        if (urlPathsPending.contains(srcUrl)) {
            Log.e("DownloadService", "downloadFile, " + srcUrl + " is already downloading");
            return false;
        }

        incrementPendingDownload(seasonCd, srcUrl);

        // Writes downloading_<seasonCd>.txt in the season folder and downloading_<seriesCd>.txt in
        // the series folder; getDownloadSeasonCd and getDownloadSeriesCd read the cds back from
        // these names.
        saveSeasonDownloadingMessage(seasonCd, seasonTitle, seriesCd, seriesTitle);

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        final Intent downloadPendingIntent = new Intent(BROADCAST_DOWNLOAD);
        downloadPendingIntent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_DOWNLOAD_PENDING);

        broadcastManager.sendBroadcast(downloadPendingIntent);

        // create directory
        File dir = getInternalSeasonDir(seasonTitle, seriesTitle);

        // For example, mediaCd 7, title "Ep/1" and type "AUDIO" give "7-AUDIO-Ep@@1.MP4".
        String fileName = getFileName(mediaCd, mediaTitle, mediaType);

        final AudioDownloadTask downloadTask = new AudioDownloadTask(dir, srcUrl, fileName);
        downloadTask.addListener(new AudioDownloadTask.DownloadCompleteListener() {
            @Override
            public void onDownloadFailed(Thread t, String message) {
                // error.txt is written first, and from then on saveSeasonSuccessMessage will not
                // mark this season successful, even if its other episodes finish. The failure
                // broadcast goes out before the counters drop, so receivers still see this
                // download as pending.
                message = "download unsuccessful for segment " + srcUrl + " with message " + message;
                Log.e("DownloadService", message);

                saveSeasonErrorMessage(seasonTitle, seriesTitle, message);

                final Intent intent = new Intent(BROADCAST_DOWNLOAD);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_DOWNLOAD_FAILED);

                int fileSize = downloadTask.getFileSize();
                // Flags out of space only when the task reported a positive size larger than the
                // free space on the season folder's filesystem. For example, a size of 50,000,000
                // with 20,000,000 bytes free adds the OUT_OF_SPACE flag.
                if ((fileSize > 0) &&
                        (fileSize > dir.getFreeSpace())) {
                    // flag this is out of space
                    intent.putExtra(BROADCAST_DOWNLOAD_EXTRA2, BROADCAST_DOWNLOAD_OUT_OF_SPACE);
                }

                broadcastManager.sendBroadcast(intent);

                decrementPendingDownload(seasonCd, srcUrl);
            }

            @Override
            public void onDownloadProgress(Thread t, int byteCompleted) {
                // compute the number of bytes completed
                addBytesDownloaded(byteCompleted);
            }

            @Override
            public void onDownloadSuccess(Thread t) {
                // The decrement runs first so that, on the season's last download, the map entry
                // is already gone when seasonDownloadPending is checked. For a season of 3, the
                // first two successes leave counts of 2 and 1; the third removes the entry, and
                // only then is success.txt written.
                decrementPendingDownload(seasonCd, srcUrl);

                saveEpisodeSuccessMessage(srcUrl, seasonTitle, seriesTitle);

                if (!seasonDownloadPending(seasonCd)) {
                    saveSeasonSuccessMessage(seasonTitle, seriesTitle);
                }

                // Sent last: a screen that hears it on its own thread reads the season as done
                // only once the counters and success files are written.
                final Intent intent = new Intent(BROADCAST_DOWNLOAD);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_DOWNLOAD_SUCCESS);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA2, srcUrl);

                broadcastManager.sendBroadcast(intent);
            }
        });

        // run background task
        downloadTask.start();

        return true;
    }

    /**
     * This getter and the ones below read the fields without the lock that guards the writers.
     */
    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    /**
     * Scan for season cd
     *
     * @param seasonTitle
     * @param seriesTitle
     */
    public String getDownloadSeasonCd(String seasonTitle, String seriesTitle) {
        File seasonDir = getInternalSeasonDir(seasonTitle, seriesTitle);

        String result = null;

        File[] files = seasonDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().matches("downloading_.*\\.txt")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (files.length == 0) {
            Log.i("DownloadService", "getDownloadSeasonCd, no files");
        } else {
            File txtFile = files[0];

            StringTokenizer tok = new StringTokenizer(txtFile.getName(), "_");
            tok.nextToken();
            if (tok.hasMoreTokens()) {
                result = tok.nextToken().replace(".txt", "");
                if (result.length() < 1) {
                    result = null;
                } else {
                    Log.i("DownloadService", "getDownloadSeasonCd, result is " + result);
                }
            }
        }

        return result;
    }

    /**
     * Same parsing as getDownloadSeasonCd, applied to the series folder. This method returns null
     * without creating the folder when the folder is absent.
     */
    public String getDownloadSeriesCd(String seriesTitle) {
        Log.i("DownloadService", "getDownloadSeriesCd");

        String seriesTitleFilename = textEncode(seriesTitle);

        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File seriesDir = new File(appContent, seriesTitleFilename);
        if (!seriesDir.exists()) {
            return null;
        }

        Log.i("DownloadService", "getDownloadSeriesCd, series folder exists");

        String result = null;

        FileFilter txtFileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().matches("downloading_.*\\.txt")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        Log.i("DownloadService", "getDownloadSeriesCd, file was found");

        File[] files = seriesDir.listFiles(txtFileFilter);

        if (files.length == 0) {
            return null;
        } else {
            File txtFile = files[0];

            Log.i("DownloadService", "getDownloadSeriesCd, file is " + txtFile.getName());

            StringTokenizer tok = new StringTokenizer(txtFile.getName(), "_");
            tok.nextToken();
            if (tok.hasMoreTokens()) {
                result = tok.nextToken().replace(".txt", "");
                if (result.length() < 1) {
                    result = null;
                }
            }
        }

        return result;
    }

    public int getEpisodesDownloaded() {
        return episodesDownloaded;
    }

    /**
     * A null mediaType, or the MEDIATYPE_UNDEFINED constant itself (compared by reference), gives
     * the short form. For example, 7 with "Intro" gives "7-Intro.MP4", and VIDEO gives
     * "7-VIDEO-Intro.MP4". The extension is always .MP4, even for audio.
     */
    public String getFileName(Long mediaCd, String mediaTitle, String mediaType) {
        String fileName;

        if ((mediaType == null) || (mediaType == MEDIATYPE_UNDEFINED)) {
            fileName = mediaCd + "-" + textEncode(mediaTitle) + ".MP4";
        } else {
            fileName = mediaCd + "-" + mediaType + "-" + textEncode(mediaTitle) + ".MP4";
        }

        return fileName;
    }

    /**
     * Free bytes on the filesystem that holds the app's internal files directory.
     */
    public long getFreeSpace() {
        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        return appContent.getFreeSpace();
    }

    /**
     * Creates the single imageslider folder under the files directory on first use, so callers
     * always get a path to list or write into.
     */
    public File getInternalImageSliderDir() {
        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File dir = new File(appContent, "imageslider");

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    public File getInternalPostersDir() {
        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File dir = new File(appContent, "posters");

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * Creates the series and season folders as a side effect, so query methods built on it leave
     * empty folders behind. seasonDownloaded then reports true for such a season, because it only
     * checks that the folder exists.
     */
    public File getInternalSeasonDir(String seasonTitle, String seriesTitle) {
        String seriesTitleFilename = textEncode(seriesTitle);
        String seasonTitleFilename = textEncode(seasonTitle);

        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File seriesDir = new File(appContent, seriesTitleFilename);
        if (!seriesDir.exists()) {
            seriesDir.mkdir();
        }

        File seasonDir = new File(seriesDir, seasonTitleFilename);
        // If a plain file sits at this path, mkdir fails and the returned File is not a directory.
        if (!seasonDir.exists() || !seasonDir.isDirectory()) {
            seasonDir.mkdir();
        }

        return seasonDir;
    }

    public File getInternalTempDir() {
        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File dir = new File(appContent, "temp");

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * Checks if file exists and returns local file path or null if not
     *
     * @param mediaCd
     * @return
     */
    public String getLocalFilePath(Long mediaCd, String mediaTitle,
                                   String seasonTitle, String seriesTitle) {
        if (!seasonDownloaded(seasonTitle, seriesTitle)) {
            Log.e("DownloadService", "getLocalFilePath season dir does not exist");
            return null;
        }

        File dir = getInternalSeasonDir(seasonTitle, seriesTitle);

        String fileName = getFileName(mediaCd, mediaTitle, MEDIATYPE_AUDIO);
        File audioFile = new File(dir, fileName);
        if (audioFile.exists()) {
            return audioFile.getAbsolutePath();
        }

        fileName = getFileName(mediaCd, mediaTitle, MEDIATYPE_VIDEO);
        File videoFile = new File(dir, fileName);
        if (videoFile.exists()) {
            return videoFile.getAbsolutePath();
        }

        fileName = getFileName(mediaCd, mediaTitle, MEDIATYPE_UNDEFINED);
        File undefinedFile = new File(dir, fileName);
        if (!undefinedFile.exists()) {
            Log.i("DownloadService", "getLocalFilePath file does not exist " + undefinedFile.getAbsolutePath());
            return null;
        } else {
            return undefinedFile.getAbsolutePath();
        }
    }

    /**
     * fileName is applied as a regular expression to each entry, so "a.png" also matches "aXpng".
     * Characters such as "(" must be escaped, or matching throws.
     */
    public File getTempFile(String fileName) {
        File dir = getInternalTempDir();

        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().matches(fileName)) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (files.length > 0) {
            return files[0];
        }

        return null;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getTotalEpisodes() {
        return totalEpisodes;
    }

    /**
     * Returns null for a season cd that validateDownload never stored.
     */
    public ArrayList<MediaItem> getTracksForPendingDownload(String seasonCd) {
        return seasonCdTracks.get(seasonCd);
    }

    /**
     * Returns true if and only if an error message in the form of an error.txt file exists
     *
     * @param seasonTitle
     * @param seriesTitle
     * @return
     */
    public Boolean hasSeasonDownloadFailed(String seasonTitle, String seriesTitle) {
        // error.txt is created by saveSeasonErrorMessage from the download failure callback;
        // calling this method also creates the season folders if they are missing.
        File seasonDir = getInternalSeasonDir(seasonTitle, seriesTitle);

        File errorFile = new File(seasonDir, "error.txt");
        return errorFile.exists();
    }

    /**
     * Returns true if there are no downloading messages in the form of the downloading_*.txt files
     * or the success message in the form of the success.txt file exists.
     *
     * @param seasonTitle
     * @param seriesTitle
     * @return
     */
    public Boolean hasSeasonDownloadSucceeded(String seasonTitle, String seriesTitle) {
        // A folder without any downloading_ marker counts as succeeded, including an empty one
        // just created by getInternalSeasonDir. This class removes markers only by deleting whole
        // folders, so after a download has started, the answer depends on success.txt.
        if (!hasSeasonDownloadingMessage(seasonTitle, seriesTitle)) {
            return true;
        }

        File seasonDir = getInternalSeasonDir(seasonTitle, seriesTitle);

        File successFile = new File(seasonDir, "success.txt");
        return successFile.exists();
    }

    /**
     * Returns true if and only if a txt file is found with the text downloading_
     *
     * @param seasonTitle
     * @param seriesTitle
     * @return
     */
    public Boolean hasSeasonDownloadingMessage(String seasonTitle, String seriesTitle) {
        // The pattern accepts any downloading_<anything>.txt name, whether for the season or the
        // series.
        File dir = getInternalSeasonDir(seasonTitle, seriesTitle);

        FileFilter txtFileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().matches("downloading_.*\\.txt")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        File[] files = dir.listFiles(txtFileFilter);

        if (files.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only from decrementPendingDownload, which already holds the lock, when a season's
     * pending count reaches zero.
     */
    public synchronized void incrementEpisodesDownloaded() {
        episodesDownloaded++;
    }

    /**
     * Increment the seasonCdsPendingDownloads counter for this seasonCd
     *
     * @param seasonCd
     * @param urlPath
     */
    public synchronized void incrementPendingDownload(String seasonCd, String urlPath) {
        if (seasonCdsPendingDownloads.containsKey(seasonCd)) {
            int count = seasonCdsPendingDownloads.get(seasonCd);

            count++;

            seasonCdsPendingDownloads.put(seasonCd, count);
        } else {
            seasonCdsPendingDownloads.put(seasonCd, 1);
        }

        pendingDownloads++;
        totalDownloads++;

        urlPathsPending.add(urlPath);
    }

    /**
     * Raised once per successful validateDownload call.
     */
    public synchronized void incrementTotalEpisodes() {
        totalEpisodes++;
    }

    /**
     * Joins the items with separator, skipping earlier items that are empty or made only of
     * spaces. The last item is always appended, trimmed. For example, (" > ", "", "Show") gives
     * "Show", while (" > ", "S1", " ") gives "S1 > ". At least one item is required, or
     * data.length - 1 indexes -1.
     */
    public static String implode(String separator, String... data) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < data.length - 1; i++) {
            if (!data[i].matches(" *")) //this will skip blank strings
            {
                sb.append(data[i]);
                sb.append(separator);
            }
        }
        sb.append(data[data.length - 1].trim());

        return sb.toString();
    }

    /**
     * True if at least one download is pending
     *
     * @return
     */
    public boolean isDownloading() {
        // Reads the count without the lock, so a download finishing at the same moment may not be
        // reflected yet.
        if (pendingDownloads > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One binder instance serves every bind; clients in the same process call getService to use
     * this object directly.
     */
    public final IBinder downloadBind = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return downloadBind;
    }

    /**
     * Init service data
     */
    @Override
    public void onCreate() {
        super.onCreate();

        seasonCdsPendingDownloads = new HashMap<>();
        seasonCdTracks = new HashMap<>();
        urlPathsPending = new HashSet<>();

        totalDownloads = 0;
        pendingDownloads = 0;
        bytesDownloaded = 0L;
        totalBytes = 0L;
        totalEpisodes = 0;
        episodesDownloaded = 0;
    }

    /**
     * Called when the service is started with startService
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells Android not to recreate the service after killing it unless new
        // start intents are waiting, so in-memory pending state is not restored.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(DownloadService.class.getName(), "onUnbind");
        // Returning true asks Android to call onRebind, rather than onBind, when a client binds
        // again after all clients have unbound.
        return true;
    }

    public void recoverSeasonDir(String seriesTitle, String seasonTitle) {
    }

    /**
     * Creates a txt file for the downloaded episode in the season folder
     *
     * @param srcUrl
     * @param seasonTitle
     * @param seriesTitle
     */
    public void saveEpisodeSuccessMessage(String srcUrl, String seasonTitle, String seriesTitle) {
        File seasonDir = getInternalSeasonDir(seasonTitle, seriesTitle);

        String fileName = srcUrl.substring(srcUrl.lastIndexOf("/") + 1).replace(".MP4", ".txt").replace(".mp4", ".txt").replace(".MP3", ".txt").replace(".mp3", ".txt");

        File outFile = new File(seasonDir, fileName);

        if (!outFile.exists()) {
            try {
                outFile.createNewFile();
            } catch (java.io.IOException e) {
                Log.e("DownloadService", "saveEpisodeSuccessMessage, unable to save file " + outFile.getAbsolutePath());
            }
        }
    }

    /**
     * Creates a file in the season folder and in the series folder to indicate that a download is in progress
     *
     * @param seasonCd
     * @param seasonTitle
     * @param seriesCd
     * @param seriesTitle
     */
    public void saveSeasonDownloadingMessage(String seasonCd, String seasonTitle, String seriesCd, String seriesTitle) {
        File seasonDir = getInternalSeasonDir(seasonTitle, seriesTitle);

        String fileName = "downloading_" + seasonCd + ".txt";

        File outFile = new File(seasonDir, fileName);

        try {
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            File seriesDir = seasonDir.getParentFile();
            fileName = "downloading_" + seriesCd + ".txt";
            File seriesOutFile = new File(seriesDir, fileName);
            if (!seriesOutFile.exists()) {
                seriesOutFile.createNewFile();
            }
        } catch (java.io.IOException e) {
            Log.e("DownloadService", "saveSeasonDownloadingMessage, unable to save file " + outFile.getAbsolutePath());
        }
    }

    /**
     * Creates the error.txt file to denote that an error occurred while downloading the specified season
     *
     * @param seasonTitle
     * @param seriesTitle
     */
    public void saveSeasonErrorMessage(String seasonTitle, String seriesTitle, String message) {
        File seasonDir = getInternalSeasonDir(seasonTitle, seriesTitle);

        File errorFile = new File(seasonDir, "error.txt");

        if (errorFile.exists()) {
            return;
        }

        try {
            errorFile.createNewFile();
        } catch (java.io.IOException e) {
            Log.e("DownloadService", "saveSeasonErrorMessage, unable to save file " + errorFile.getAbsolutePath());
        }
    }

    /**
     * Called only once a season has no pending downloads left. A season with any failed episode
     * never gets success.txt, because error.txt is checked first.
     */
    public void saveSeasonSuccessMessage(String seasonTitle, String seriesTitle) {
        // create download success file if no errors
        if (hasSeasonDownloadFailed(seasonTitle, seriesTitle)) {
            return;
        }

        File seasonDir = getInternalSeasonDir(seasonTitle, seriesTitle);

        File successFile = new File(seasonDir, "success.txt");

        if (successFile.exists()) {
            return;
        }

        try {
            successFile.createNewFile();
        } catch (java.io.IOException e) {
            Log.e("DownloadService", "saveSeasonErrorMessage, unable to save file " + successFile.getAbsolutePath());
        }
    }

    /**
     * Scans for audio files within the season directory
     */
    public File[] scanAudioFilesForSeason(File seasonDir) {
        if ((seasonDir == null) || (!seasonDir.exists())) {
            return null;
        }

        File[] audioFiles = seasonDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getAbsolutePath().matches(".*\\.MP4") ||
                        pathname.getAbsolutePath().matches(".*\\.MP3")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        return audioFiles;
    }

    /**
     * Lists the immediate subfolders of the series folder without creating it; listFiles returns
     * null when the folder does not exist.
     */
    public File[] scanDownloadedSeasons(String seriesTitle) {
        String seriesTitleFilename = textEncode(seriesTitle);

        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File dir = new File(appContent, seriesTitleFilename);

        File[] files = dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        return files;
    }

    /**
     * Returns every folder in the files directory. Once the posters, imageslider or temp folders
     * have been created, they appear here alongside the series folders.
     */
    public File[] scanDownloadedSeries() {
        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File[] files = appContent.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        return files;
    }

    /**
     * Look for file that corresponds to the series cd in the PNG format
     *
     * @param seriesCd
     * @return
     */
    public File scanSeriesPosterFile(String seriesCd) {
        final String seriesCdFilename = textEncode(seriesCd);

        File seriesPostersDir = getInternalPostersDir();

        File[] files = seriesPostersDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().matches(seriesCdFilename + "\\.PNG")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (files.length > 0) {
            return files[0];
        }

        return null;
    }

    /**
     * Look for specific image based on the file name srcUrl
     *
     * @param srcUrl
     * @return
     */
    public File scanSliderPosterFile(long srcUrl) {
        File dir = getInternalImageSliderDir();

        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().matches(srcUrl + "\\.PNG")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (files.length > 0) {
            return files[0];
        }

        return null;
    }

    /**
     * Look for all local poster files within this directory internally
     *
     * @return
     */
    public File[] scanSliderPosterFiles() {
        File sliderDir = getInternalImageSliderDir();

        File[] sliderFiles = sliderDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().matches(".*\\.PNG")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        return sliderFiles;
    }

    /**
     * Determines if the file is being downloaded
     * @param seasonCd Season cd value
     * @return
     */
    public boolean seasonDownloadPending(String seasonCd) {
        return seasonCdsPendingDownloads.containsKey(seasonCd);
    }

    /**
     * Tests only that the season folder exists, without creating anything. It says nothing about
     * whether files were downloaded into it.
     */
    public boolean seasonDownloaded(String seasonTitle, String seriesTitle) {
        String seasonTitleFilename = textEncode(seasonTitle);
        String seriesTitleFilename = textEncode(seriesTitle);

        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        File seriesDir = new File(appContent, seriesTitleFilename);
        if (!seriesDir.exists()) {
            return false;
        }

        File seasonDir = new File(seriesDir, seasonTitleFilename);

        return seasonDir.exists() && seasonDir.isDirectory();
    }

    /**
     * Determines if the file is being downloaded
     * @param seasonCd Season title
     * @param seriesCd Series title
     * @return
     */
    public boolean seasonDownloadPending(String seasonCd, String seriesCd) {
        String seasonDownloadCd = getDownloadSeasonCd(seasonCd, seriesCd);
        if (seasonDownloadCd == null) {
            return false;
        }

        return seasonCdsPendingDownloads.containsKey(seasonDownloadCd);
    }

    public String textEncode(String input) {
        // replace slashes with @@ and drop null characters so the text can be used as a file name
        String result = input.replaceAll("/", "@@");
        result = result.replaceAll("\0", "");

        return result;
    }

    public String textDecode(String input) {
        return input.replaceAll("@@", "/");
    }

    /**
     * Validate downloads by verifying size of files contained and verify that space is available on file system
     *
     * @param mediaSrcPaths
     */
    public void validateDownload(final String[] mediaSrcPaths, final String seasonCd, ArrayList<MediaItem> tracks) {
        // The tracks are stored before validation runs, so they are kept even when validation
        // fails.
        seasonCdTracks.put(seasonCd, tracks);

        // compute the storage availability based on the file sizes originally scanned in
        Context context = getApplicationContext();
        File appContent = context.getFilesDir();

        // This method only validates sizes; it starts no download.
        long availBytes = appContent.getFreeSpace();

        // Free space less the bytes still owed to downloads already validated. Those are
        // totalBytes minus bytesDownloaded.
        availBytes = availBytes - totalBytes + bytesDownloaded;
        // For example, 1,000 MB free, with 300 MB already validated and 100 MB downloaded, leaves
        // 800 MB to pass on with the paths.
        final ContentLengthTask task = new ContentLengthTask(availBytes, mediaSrcPaths);

        task.addListener(new ContentLengthTask.ContentLengthCompleteListener() {
            @Override
            public void onFailed(Thread t, String message) {
                Log.e("DownloadService", "validateDownload, onFailed");

                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

                // send message to any receivers
                final Intent intent = new Intent(BROADCAST_DOWNLOAD);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_DOWNLOAD_VALIDATION_FAILED);

                // The out-of-space flag is added only when the task's message equals this constant
                // exactly.
                if (BROADCAST_DOWNLOAD_OUT_OF_SPACE.equals(message)) {
                    intent.putExtra(BROADCAST_DOWNLOAD_EXTRA2, BROADCAST_DOWNLOAD_OUT_OF_SPACE);
                }

                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onSuccess(Thread t) {
                // The validated length is added to totalBytes and reported as a long in EXTRA2,
                // with the season cd in EXTRA3; totalEpisodes goes up once per validated request.
                long length = task.getTotalSize();

                addTotalBytes(length);

                Log.i("DownloadService", "validateDownload, onSuccess, totalBytes = " + getTotalBytes());

                incrementTotalEpisodes();

                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

                final Intent intent = new Intent(BROADCAST_DOWNLOAD);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA, BROADCAST_DOWNLOAD_VALIDATION_SUCCESS);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA2, length);
                intent.putExtra(BROADCAST_DOWNLOAD_EXTRA3, seasonCd);

                broadcastManager.sendBroadcast(intent);
            }
        });

        // run background task
        task.start();
    }

    /**
     * Local binder whose getService hands same-process clients this service instance, so they can
     * call its public methods directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
