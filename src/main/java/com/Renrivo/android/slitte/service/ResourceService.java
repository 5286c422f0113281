/*
 * Keeps a local copy of webview resource files in sync with the server. Each intent either wipes
 * the resource directory and its stored index, or runs a sync. A sync reads the stored JSON index
 * to get the last timestamp and asks the API for changes. It downloads each listed resource to an
 * "_temp" file, then swaps that file in place of the old one. Afterwards it deletes files that no
 * longer belong to any listed id and saves a new index. Listeners are told through
 * OnWebviewResourcesChanged.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.chayns.api.models.Resource;
import com.Renrivo.android.chayns.api.models.Ressources;
import com.Renrivo.android.chayns.api.models.response.ResourcesResponse;
import com.Renrivo.android.chayns.api.network.ChaynsAPIClient;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.data.model.WebviewResources;
import com.Renrivo.android.slitte.events.OnWebviewResourcesChanged;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class ResourceService extends IntentService {
    /**
     * Created once per service instance in the constructor, so the web token and language are
     * those current at that moment.
     */
    private ChaynsAPIClient m_apiClient;
    public static String INTENT_EXTRA_REMOVE_RESOURCES = "INTENT_EXTRA_REMOVE_RESOURCES";

    public static class Builder
    {
        /**
         * With removeResources false, no extra is added, and onHandleIntent then runs a sync.
         */
        public static Intent build(boolean removeResources)
        {
            Intent tmpIntent = new Intent(SlitteApp.getAppContext(), ResourceService.class);
            if(removeResources)
                tmpIntent.putExtra(INTENT_EXTRA_REMOVE_RESOURCES, true);
            return tmpIntent;
        }
    }
    public ResourceService()
    {
        super(ResourceService.class.getSimpleName());

        String userAgentSuffix = " chayns";
        // Only the location id 378 switches the user-agent suffix; every other id keeps " chayns".
        if(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378)
        {
            userAgentSuffix = " mychayns";
        }

        m_apiClient = new ChaynsAPIClient(SlitteApp.getAppContext(),
                Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false), false,
                LoginManager.getInstance().getWebToken(),
                SlitteApp.getAppContext().getString(R.string.STR_LANGUAGE_NAME),
                SlitteApp.getInstallerSource(), userAgentSuffix
        );
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent falls through to a sync, not a delete.
        if(intent != null && intent.hasExtra(INTENT_EXTRA_REMOVE_RESOURCES))
        {
            deleteResources();
        }
        else
        {
            loadResources();
        }
    }
    /**
     * Synchronized on the service, like loadResources, so a wipe and a sync on one instance never
     * interleave.
     */
    private synchronized void deleteResources()
    {
        FileManager.deleteDirectory(FileManager.getAppPath(SlitteApp.getAppContext()) + "/resources/webview");
        // Clearing the index makes the next sync send timestamp 0.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);
        EventBus.getInstance().post(new OnWebviewResourcesChanged());
    }

    private synchronized void loadResources()
    {
        //region Lade lokale Ressourcen und Timestamp
        String tmpResources = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);
        Gson tmpGson = new Gson();

        WebviewResources currentResources = null;
        if(tmpResources != null)
        {
             currentResources = tmpGson.fromJson(tmpResources, WebviewResources.class);
        }

        ArrayList<WebviewResource> currentResource = null;
        if(currentResources != null) {
            currentResource = currentResources.getResources();
        }

        // 0 is what gets sent when no index has been stored yet.
        int storedTime = 0;
        if(currentResources != null) {
            storedTime = currentResources.getTimestamp();
        }
        //endregion

        //region Hole Update Informationen über die API
        ResourcesResponse resp = m_apiClient.getResources(storedTime);
        // On a failed or missing response, files and index are left untouched and no event is
        // posted.
        if(resp != null && resp.isSuccess())
        {
            String resourcePath = FileManager.getAppPath(SlitteApp.getAppContext()) + "/resources/webview";

            ArrayList<WebviewResource> resources = new ArrayList<>();

            // 0 here means no size limit, as the checks in checkResource treat it.
            long maxResourceSize = resp.getData() != null ? resp.getData().getMaxResourceSize() : 0;

            // A forced delete, or an empty or missing list, wipes the whole directory before
            // anything is downloaded.
            if(resp.getData() != null && (resp.getData().isForceDelete() || ((Ressources)resp.getData()).getResources() == null || ((Ressources)resp.getData()).getResources().size() == 0 ) )
            {
                FileManager.deleteDirectory(resourcePath);
            }
            boolean delResources = false;

            if(resp.getData() != null && ((Ressources)resp.getData()).getResources() != null && ((Ressources)resp.getData()).getResources().size() > 0)
            {
                //region Verarbeite akutelle Ressourcen
                for(Resource currRes : ((Ressources)resp.getData()).getResources())
                {
                    if(currRes != null)
                    {
                        WebviewResource tmpResource = new WebviewResource(currRes);

                        // True only when the HEAD check, the GET check and the save all succeed;
                        // the file lands under "<id>_temp".
                        boolean loaded = loadResource(tmpResource, resp.getData().getMaxResourceSize());

                        //Lösche Ressource im Dateisystem, falls Sie mit neuer Version überschrieben wird.
                        if (currentResource != null) {
                            for (WebviewResource tmpWResource : currentResource) {
                                if (tmpWResource != null) {
                                    // When an old entry has the same id, a successful download
                                    // deletes the old file so the rename below can take its name.
                                    // A failed one keeps the old entry, so the older file stays
                                    // listed with its old metadata.
                                    if (tmpWResource.getId() == currRes.getId()) {
                                        if (loaded) FileManager.deleteFile(resourcePath + "/" + currRes.getId());
                                        else tmpResource = tmpWResource;
                                    }
                                }
                            }
                        }

                        if(loaded)
                        {
                            // The temp file replaces the final one only after a successful
                            // download.
                            FileManager.renameFile(resourcePath + "/" + currRes.getId() + "_temp",
                                    resourcePath + "/" + currRes.getId());
                        }
                        // The entry is added even when the download failed and there was no old
                        // entry; in that case it carries the new metadata.
                        resources.add(tmpResource);
                    }
                }

                //endregion
            }
            else
            {
                // With no resources from the server, the index is cleared and delResources stops
                // it from being rewritten below.
                delResources = true;
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);
            }
            //region Lösche übriggebliebene Ressourcen
            ArrayList<String> availabeFiles = FileManager.getFileNames(resourcePath);

            if(availabeFiles != null) {
                for (String availFile : availabeFiles) {
                    boolean found = false;

                    for (WebviewResource currentRes : resources) {
                        // Ids are compared as decimal strings, ignoring case, against the bare
                        // file name.
                        if (availFile.equalsIgnoreCase(currentRes.getId() + "")) {
                            found = true;
                        }
                    }

                    if (!found) {
                        FileManager.deleteFile(resourcePath + "/" + availFile);
                    }
                }
            }
            //endregion

            if(!delResources) {
                // The server's timestamp is stored, so the next sync asks only for changes after
                // it.
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES",
                        tmpGson.toJson(
                                new WebviewResources(resp.getTimestamp(), maxResourceSize, resources))
                );
            }

            // Posted after every successful response, even when nothing changed on disk.
            EventBus.getInstance().post(new OnWebviewResourcesChanged());
        }
        //endregion
    }

    /**
     * Sends a HEAD request and returns true only for a 200 answer with a content type, a positive
     * length within the limit, and a Last-Modified matching the resource timestamp.
     */
    private boolean checkResource(WebviewResource currentResource, long maxResourceSize)
    {
        boolean dataSaved = false;

        HttpURLConnection tmpConnection;
        try {
            //region Erstelle Verbindung
            tmpConnection = (HttpURLConnection)
                    (new URL(currentResource.getDownloadUrl() != null ?
                        currentResource.getDownloadUrl() : currentResource.getUrl())
                    ).openConnection();
            tmpConnection.setDoInput(true);
            tmpConnection.setRequestMethod("HEAD");
            tmpConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            tmpConnection.setConnectTimeout(10000);
            tmpConnection.setReadTimeout(10000);
            tmpConnection.connect();

            //endregion

            if(tmpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                //region Header prüfen
                String mimeType = tmpConnection.getContentType();

                int contentLength = tmpConnection.getContentLength();
                // getLastModified returns milliseconds, so 86400500 becomes 86400 seconds for
                // comparison with the stored timestamp.
                long lastModified = tmpConnection.getLastModified() / 1000; //Modiefiziere für API Anfrag

                // getContentLength gives -1 when the length is unknown, which fails the "> 0"
                // test. For a gzip body, the length checked is the encoded size.
                if (mimeType != null &&
                        (maxResourceSize == 0 || contentLength <= maxResourceSize) &&
                        contentLength > 0 && lastModified == currentResource.getTimestamp())
                {
                    dataSaved = true;
                }
                //endregion
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSaved;
    }
    /**
     * Downloads a resource only after checkResource passes and saves it under "<id>_temp"; returns
     * whether the save succeeded.
     */
    private boolean loadResource(WebviewResource currentResource, long maxResourceSize)
    {
        boolean dataSaved = false;

        if(checkResource(currentResource, maxResourceSize)) {
            HttpURLConnection tmpConnection;
            InputStream downloadStream = null;
            try {
                //region Erstelle Verbindung
                tmpConnection = (HttpURLConnection)
                        (new URL(currentResource.getDownloadUrl() != null ?
                                currentResource.getDownloadUrl() : currentResource.getUrl())
                        ).openConnection();

                tmpConnection.setDoInput(true);
                tmpConnection.setRequestMethod("GET");
                tmpConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                tmpConnection.setConnectTimeout(10000);
                tmpConnection.setReadTimeout(10000);
                tmpConnection.connect();

                //endregion

                if (tmpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //region Stream holen
                    String mimeType = tmpConnection.getContentType();

                    int contentLength = tmpConnection.getContentLength();
                    long lastModified = tmpConnection.getLastModified() / 1000; //Modiefiziere für API Anfrag
                    String encoding = tmpConnection.getContentEncoding();

                    // The same header checks are repeated on the GET response, because it can
                    // differ from the earlier HEAD answer.
                    if (mimeType != null &&
                            (maxResourceSize == 0 || contentLength <= maxResourceSize) &&
                            contentLength > 0 && lastModified == currentResource.getTimestamp()) {
                        InputStream inputStream = tmpConnection.getInputStream();
                        // keep the raw stream so it is closed even if the gzip wrapper fails
                        downloadStream = inputStream;
                        // Only gzip is unwrapped; any other encoding is saved as received and
                        // recorded on the resource.
                        if (encoding != null && encoding.equalsIgnoreCase("gzip"))
                            downloadStream = new GZIPInputStream(inputStream);

                        // These setters change the object that loadResources later adds to the
                        // stored index.
                        currentResource.setMimeType(mimeType);
                        currentResource.setEncoding(encoding);
                        dataSaved = FileManager.
                                saveResource(FileManager.getImagePath(SlitteApp.getAppContext(),
                                                FileManager.eImageTypes.WebviewResource, currentResource.getId() + "_temp"),
                                        downloadStream);


                    }
                    //endregion
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the gzip wrapper also closes the raw stream beneath it.
                if (downloadStream != null)
                    try {
                        downloadStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return dataSaved;
    }
}
