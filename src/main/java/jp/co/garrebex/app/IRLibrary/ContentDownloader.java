/*
 * Brings a book's local files up to date with the server and tracks progress for a polling UI.
 * startDownload resets the shared state and runs DownloadWorker on a new thread. That worker calls
 * checkPartsUpdate first so changed files are deleted, then the single-file getters, then the
 * per-page loops, which fetch only what is missing. The progress, status and cancelled fields are
 * written by that thread and read or set from outside while it runs. Every server query carries
 * the encoded user name and password, the guest flag and the API version.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentDownloader {
    /**
     * Application object cast from the constructor's context; it supplies the server URL,
     * credentials, cache root, preferences and the fetch and download helpers.
     */
    AppGlobal app;
    /**
     * Checked before each page and before the outline download; set here when a download reports
     * -2, and may be set from outside to stop the loops early.
     */
    public boolean cancelled;
    /**
     * Sum of the weights added so far: text 30 plus thumbs 70 in normal mode, or text 10, thumbs
     * 20 and images 70 when fast download applies to a downloaded book, so 100 in both cases.
     */
    public float progress;
    /**
     * 1 while running; the worker leaves 0 on success, -1 on failure and 2 on cancel, and
     * ProgressBarUpdater uses -2 and -3 for its own retry and finish steps.
     */
    public int status;

    /**
     * The context must be an AppGlobal instance, or the cast throws ClassCastException.
     */
    public ContentDownloader(Context context) {
        this.app = (AppGlobal) context;
    }

    // Deletes the files whose page numbers are listed comma-separated in indexes
    private void deleteIndexedFiles(String prefix, String extension, String indexes) {
        // An empty list deletes nothing; otherwise each entry is parsed as a page number and
        // zero-padded to six digits, so "3,12" with prefix "dir/7_" and extension "jpg" removes
        // dir/7_000003.jpg and dir/7_000012.jpg if they exist.
        if (indexes.length() != 0) {
            String[] pages = indexes.split(",", 0);
            for (int i = 0; i < pages.length; i++) {
                int page = Integer.parseInt(pages[i]);
                File file = new File(prefix + String.format("%1$06d", page) + "." + extension);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Asks the server which parts changed since book.updateTimeStamp and deletes the local copies
     * of those parts, so the later exists() checks in the download methods fail and fetch them
     * again; returns true only when a response came back and every expected key parsed.
     */
    final boolean checkPartsUpdate(BookItem book) {
        boolean result = false;
        String response = null;
        try {
            // An encoding failure is swallowed and leaves response null, so the method reports
            // false.
            response = this.app.fetchStringWithRetry(this.app.serverURL + "json/getPartsFilesUpdate.php" + "?usr=" + URLEncoder.encode(this.app.userName, "utf-8") + "&psw=" + URLEncoder.encode(this.app.userPass, "utf-8") + "&gst=" + this.app.isGuest + "&api=" + this.app.apiVersion + "&cdt=" + book.updateTimeStamp + "&id=" + book.bookId, 2);
        } catch (UnsupportedEncodingException e) {
        }
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // The new timestamp is stored before the other keys are read, so a JSONException
                // on a later key still leaves the book holding it.
                book.updateTimeStamp = json.getLong("timeStamp");
                if (json.getInt("index") == 1) {
                    File file = new File(book.sourcePath + "/index.xml");
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (json.getInt("nombre") == 1) {
                    File file = new File(book.sourcePath + "/nombre.txt");
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (json.getInt("linkannot") == 1) {
                    File file = new File(book.sourcePath + "/linkannot.txt");
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Page images live in the shared cache root under "<bookId>_" rather than in the
                // book folder, the same path downloadImages writes.
                deleteIndexedFiles(this.app.cacheRootPath + "/" + book.bookId + "_", book.imageExtension, json.getString("image"));
                deleteIndexedFiles(book.sourcePath + "/thumbs/", book.thumbExtension, json.getString("thumb"));
                deleteIndexedFiles(book.sourcePath + "/text/", "txt", json.getString("text"));
                result = true;
            } catch (JSONException e) {
            }
        }
        return result;
    }

    // Returns 1 if the file is already present, 2 if it was downloaded now, 0 otherwise
    final int downloadOutline(BookItem book) {
        int result = 0;
        File file = new File(book.sourcePath + "/index.xml");
        if (file.exists()) {
            result = 1;
        } else {
            // Creates the book folder so downloadToFile has a directory to write into.
            new File(book.sourcePath).mkdirs();
            String response = null;
            try {
                response = this.app.fetchStringWithRetry(this.app.serverURL + "json/getOutline.php" + "?usr=" + URLEncoder.encode(this.app.userName, "utf-8") + "&psw=" + URLEncoder.encode(this.app.userPass, "utf-8") + "&gst=" + this.app.isGuest + "&api=" + this.app.apiVersion + "&id=" + book.bookId, 2);
            } catch (UnsupportedEncodingException e) {
            }
            if (response != null) {
                String url = null;
                try {
                    url = new JSONObject(response).getString("url");
                } catch (JSONException e) {
                }
                // A cancel set before this point skips the download and yields 0; a missing or
                // unparsable url does the same.
                if (url != null && !this.cancelled) {
                    // Only a downloadToFile result of 1 counts as success.
                    result = this.app.downloadToFile(url, file.getPath(), null) != 1 ? 0 : 2;
                }
            }
        }
        return result;
    }

    // Returns 1 if the file is already present, 2 if it was downloaded now, 0 otherwise
    final int downloadNombre(BookItem book) {
        int result = 0;
        File file = new File(book.sourcePath + "/nombre.txt");
        // An existing file means no request at all; checkPartsUpdate deletes it when the server
        // flags a change, which is what makes this method fetch it again.
        if (file.exists()) {
            result = 1;
        } else {
            new File(book.sourcePath).mkdirs();
            String response = null;
            try {
                response = this.app.fetchStringWithRetry(this.app.serverURL + "json/getNombre.php" + "?usr=" + URLEncoder.encode(this.app.userName, "utf-8") + "&psw=" + URLEncoder.encode(this.app.userPass, "utf-8") + "&gst=" + this.app.isGuest + "&api=" + this.app.apiVersion + "&id=" + book.bookId, 2);
            } catch (UnsupportedEncodingException e) {
            }
            if (response != null) {
                String url = null;
                try {
                    url = new JSONObject(response).getString("url");
                } catch (JSONException e) {
                }
                if (url != null) {
                    result = this.app.downloadToFile(url, file.getPath(), null) != 1 ? 0 : 2;
                }
            }
        }
        return result;
    }

    // Returns 1 if the file is already present, 2 if it was downloaded now, 0 otherwise
    final int downloadLinkAnnot(BookItem book) {
        int result = 0;
        File file = new File(book.sourcePath + "/linkannot.txt");
        if (file.exists()) {
            result = 1;
        } else {
            new File(book.sourcePath).mkdirs();
            String response = null;
            try {
                // Same query form as the outline and page-name requests; only the endpoint
                // differs.
                response = this.app.fetchStringWithRetry(this.app.serverURL + "json/getLinkAnnot.php" + "?usr=" + URLEncoder.encode(this.app.userName, "utf-8") + "&psw=" + URLEncoder.encode(this.app.userPass, "utf-8") + "&gst=" + this.app.isGuest + "&api=" + this.app.apiVersion + "&id=" + book.bookId, 2);
            } catch (UnsupportedEncodingException e) {
            }
            if (response != null) {
                String url = null;
                try {
                    url = new JSONObject(response).getString("url");
                } catch (JSONException e) {
                }
                if (url != null) {
                    result = this.app.downloadToFile(url, file.getPath(), null) != 1 ? 0 : 2;
                }
            }
        }
        return result;
    }

    /**
     * Fetches one text file per page into sourcePath/text and returns true when every page is
     * present afterwards; pages already on disk are counted without a request.
     */
    final boolean downloadTextFiles(BookItem book) {
        boolean result = true;
        float weight;
        // Weight is 30 unless fast download is on and the book is downloaded, where it drops to 10
        // so the images can take 70.
        if (!this.app.preferences.fastDownload || !book.isDownloaded) {
            weight = 30.0f;
        } else {
            weight = 10.0f;
        }
        File filePath = new File(book.sourcePath + "/text");
        filePath.mkdirs();
        // When the folder already holds at least totalPage entries, the whole weight is added with
        // no network call; with totalPage 0 this branch always applies.
        if (filePath.listFiles().length >= book.totalPage) {
            this.progress += weight;
        } else {
            String response = null;
            try {
                response = this.app.fetchStringWithRetry(this.app.serverURL + "json/getTextInfo.php" + "?usr=" + URLEncoder.encode(this.app.userName, "utf-8") + "&psw=" + URLEncoder.encode(this.app.userPass, "utf-8") + "&gst=" + this.app.isGuest + "&id=" + book.bookId + "&pg=1" + "&api=" + this.app.apiVersion, 2);
            } catch (UnsupportedEncodingException e) {
            }
            if (response == null) {
                result = false;
            } else {
                String url = null;
                try {
                    url = new JSONObject(response).getString("url");
                } catch (JSONException e2) {
                }
                int completed = 0;
                // The page-1 URL must be longer than its 10-character file name, or no page is
                // fetched, completed stays 0 and the result is false.
                if (url != null && url.length() > 10) {
                    // strip the trailing "000001.txt" to get the base URL
                    String baseURL = url.substring(0, url.length() - 10);
                    // From base .../t/, page 7 is fetched as .../t/000007.txt and saved as
                    // sourcePath/text/000007.txt.
                    int page = 1;
                    while (page <= book.totalPage && !this.cancelled) {
                        String textPath = book.sourcePath + "/text/" + String.format("%1$06d", page) + ".txt";
                        if (!new File(textPath).exists()) {
                            int downLoadRet = this.app.downloadToFile(baseURL + String.format("%1$06d", page) + ".txt", textPath, null);
                            if (downLoadRet == 1) {
                                completed++;
                                // Each counted page adds weight/totalPage, e.g. 30/50 = 0.6 for a
                                // 50-page book, so a full run adds the whole weight.
                                this.progress += weight / ((float) book.totalPage);
                            } else if (downLoadRet == -2) {
                                // A -2 result stops this loop and all later steps through the
                                // shared flag and shows the storage message; other failures leave
                                // the page uncounted and move on.
                                this.cancelled = true;
                                this.app.showToast(this.app.getString(R.string.msg_storage_remainder));
                            }
                        } else {
                            completed++;
                            this.progress += weight / ((float) book.totalPage);
                        }
                        page++;
                    }
                }
                // Any skipped, failed or cancelled page makes the result false.
                if (completed != book.totalPage) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Same per-page scheme as downloadTextFiles but for thumbnails, using book.thumbUrl directly
     * as the base and book.thumbExtension for the file names.
     */
    final boolean downloadThumbs(BookItem book) {
        boolean result = true;
        float weight;
        if (!this.app.preferences.fastDownload || !book.isDownloaded) {
            weight = 70.0f;
        } else {
            weight = 20.0f;
        }
        File filePath = new File(book.sourcePath + "/thumbs");
        filePath.mkdirs();
        // Skipping the download needs totalPage + 1 entries, e.g. 51 for a 50-page book.
        if (filePath.listFiles().length >= book.totalPage + 1) {
            this.progress += weight;
        } else {
            String baseURL = book.thumbUrl;
            int completed = 0;
            // With no thumbnail base URL nothing is fetched, completed stays 0 and the result is
            // false for any book with pages.
            if (!(baseURL == null || baseURL.equals(""))) {
                int page = 1;
                while (page <= book.totalPage && !this.cancelled) {
                    String thumbPath = book.sourcePath + "/thumbs/" + String.format("%1$06d", page) + "." + book.thumbExtension;
                    if (!new File(thumbPath).exists()) {
                        int downLoadRet = this.app.downloadToFile(baseURL + String.format("%1$06d", page) + "." + book.thumbExtension, thumbPath, null);
                        if (downLoadRet == 1) {
                            completed++;
                            this.progress += weight / ((float) book.totalPage);
                        } else if (downLoadRet == -2) {
                            this.cancelled = true;
                            this.app.showToast(this.app.getString(R.string.msg_storage_remainder));
                        }
                    } else {
                        completed++;
                        this.progress += weight / ((float) book.totalPage);
                    }
                    page++;
                }
            }
            if (completed != book.totalPage) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Fetches page images into the cache root; DownloadWorker calls it only for fast download of a
     * downloaded book, where it carries 70 of the progress.
     */
    final boolean downloadImages(BookItem book) {
        // Starts false, unlike the text and thumbnail methods, so a missing response also yields
        // false.
        boolean result = false;
        String response = null;
        try {
            response = this.app.fetchStringWithRetry(this.app.serverURL + "json/getImageInfo.php" + "?usr=" + URLEncoder.encode(this.app.userName, "utf-8") + "&psw=" + URLEncoder.encode(this.app.userPass, "utf-8") + "&gst=" + this.app.isGuest + "&api=" + this.app.apiVersion + "&id=" + book.bookId + "&pg=1", 2);
        } catch (UnsupportedEncodingException e) {
        }
        if (response != null) {
            String url = null;
            try {
                url = new JSONObject(response).getString("url");
            } catch (JSONException e2) {
            }
            int completed = 0;
            if (url != null && url.length() > 10) {
                // Same 10-character trim of the page-1 URL as for the text files.
                String baseURL = url.substring(0, url.length() - 10);
                int page = 1;
                while (page <= book.totalPage && !this.cancelled) {
                    String imagePath = this.app.cacheRootPath + "/" + book.bookId + "_" + String.format("%1$06d", page) + "." + book.imageExtension;
                    if (!new File(imagePath).exists()) {
                        int downLoadRet = this.app.downloadToFile(baseURL + String.format("%1$06d", page) + "." + book.imageExtension, imagePath, null);
                        if (downLoadRet == 1) {
                            completed++;
                            this.progress += 70.0f / ((float) book.totalPage);
                        } else if (downLoadRet == -2) {
                            this.cancelled = true;
                            this.app.showToast(this.app.getString(R.string.msg_storage_remainder));
                        }
                    } else {
                        completed++;
                        this.progress += 70.0f / ((float) book.totalPage);
                    }
                    page++;
                }
            }
            if (completed == book.totalPage) {
                result = true;
            }
        }
        return result;
    }

    /**
     * State is reset before the thread starts, so a poller reading status right away sees 1 rather
     * than the previous result.
     */
    public void startDownload(BookItem book, Handler mainHandler) {
        this.progress = 0.0f;
        this.cancelled = false;
        this.status = 1;
        // Creating thumbs also creates sourcePath itself.
        File dir = new File(book.sourcePath + "/thumbs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The worker reports updates through mainHandler and leaves its outcome in status.
        new Thread(new DownloadWorker(this, book, mainHandler)).start();
    }
}
