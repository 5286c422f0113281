/*
 * Downloads an APK from the app's server into the cache directory in the background, then opens
 * the system installer on it. onPreExecute builds one status-bar notification, and doInBackground
 * streams the file in 1024-byte chunks, publishing whole-percent progress. onProgressUpdate
 * forwards each percent to the optional callback and refreshes or cancels the notification.
 * onPostExecute shows an error toast when the returned path is null and always removes the
 * notification.
 */
package com.Renrivo.android.slitte.network;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKDownloader extends AsyncTask<String, String, String>
{
    private static String      APK_HOME_URL = SlitteApp.getAppContext().getString(R.string.server_url) + "apks.example/";
    /**
     * Both constructors set the same fixed ID, so every progress update replaces one notification
     * and a single cancel removes it.
     */
    private int                UPDATE_NOTIFICATION_ID;
    private NotificationCompat.Builder builder;
    private NotificationManager        notificationManager;
    private IValueCallback<Integer>    m_callback;

    public APKDownloader()
    {
        UPDATE_NOTIFICATION_ID = 646;
    }

    public APKDownloader(IValueCallback<Integer> callback)
    {
        UPDATE_NOTIFICATION_ID = 646;

        m_callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        notificationManager = (NotificationManager)SlitteApp.getAppContext()
                                                                       .getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(SlitteApp.getAppContext());
        builder.setContentTitle("Update");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, the icontransparence resource picks the small icon, and a large
            // icon and accent color are added.
            if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1)
            {
                builder.setSmallIcon(R.drawable.push);
            }
            else
            {
                builder.setSmallIcon(R.drawable.push_chayns);
            }

            builder.setLargeIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_96x96));
            builder.setColor(ColorManager.getINSTANCE().getColor(1.0f));
        }
        else
        {
            builder.setSmallIcon(R.drawable.push);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
        super.onProgressUpdate(progress);

        if (m_callback != null)
        {
            // progress[0] is a whole percent as a decimal string, produced by doInBackground.
            m_callback.callback(Integer.parseInt(progress[0]));
        }

        int progressValue = Integer.parseInt(progress[0]);

        // Reaching 100 cancels the notification instead of drawing a full bar.
        if (progressValue < 100)
        {
            builder.setProgress(100, progressValue, false);

            notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        }
        else
        {
            notificationManager.cancel(UPDATE_NOTIFICATION_ID);
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (result == null)
        {
            // A null result means the URL, connection, download or installer launch failed, or the
            // server reported zero length.
            Toast.makeText(SlitteApp.getAppContext(), SlitteApp.getAppContext().getString(R.string.ticker_update_error),
                    Toast.LENGTH_SHORT).show();
        }

        notificationManager.cancel(UPDATE_NOTIFICATION_ID);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... args)
    {
        int count;

        URL url = null;

        // The first argument is a file name appended to the server's APK base URL and reused as
        // the local file name.
        String filename = args[0];

        try
        {
            url = new URL(APK_HOME_URL + filename);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

        if (url != null)
        {
            HttpURLConnection connection = null;

            try
            {
                connection = (HttpURLConnection)url.openConnection();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (connection != null)
            {
                FileOutputStream fos = null;
                InputStream is = null;

                try
                {
                    connection.setRequestMethod("GET");
                    connection.connect();

                    String PATH = SlitteApp.getAppContext().getCacheDir() + "/download/";
                    File file = new File(PATH);
                    file.mkdirs();
                    String ImageString = PATH + filename;
                    File outputFile = new File(file, filename);
                    fos = new FileOutputStream(outputFile);
                    // getContentLength is -1 when the server sends no length, and 0 skips the copy
                    // so the task returns null.
                    int lenghtOfFile = connection.getContentLength();
                    is = connection.getInputStream();

                    if (lenghtOfFile != 0)
                    {

                        byte data[] = new byte[1024];

                        long total = 0;

                        int prevProgress = -1;

                        while ((count = is.read(data)) != -1)
                        {
                            total += count;

                            // Progress is counted in tenths of a percent and published only on
                            // whole-percent steps that differ from the last one. For example, with
                            // a 10240-byte file, the first 1024-byte chunk gives 1024 * 1000 /
                            // 10240 = 100, so "10" is published. With an unknown length the value
                            // stays at -1, and -1 % 10 is not 0, so nothing is published.
                            int progress = lenghtOfFile > 0 ? (int)(total * 1000 / lenghtOfFile) : prevProgress;

                            if ((progress % 10 == 0) && (progress != prevProgress))
                            {
                                prevProgress = progress;
                                publishProgress("" + progress / 10);
                            }

                            fos.write(data, 0, count);
                        }

                        fos.close();
                        is.close();

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The file is exposed through the app's FileProvider with a read grant,
                        // and the new-task flag is set because the activity is started from the
                        // application context.
                        i.setDataAndType(FileProvider.getUriForFile(SlitteApp.getAppContext(), SlitteApp.getAppContext().getPackageName() + ".fileprovider", new File(ImageString)),
                                "application/vnd.android.package-archive");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        SlitteApp.getAppContext().startActivity(i);
                        // The returned local path is non-null and so marks success for
                        // onPostExecute.
                        return ImageString;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // These streams are closed again here so they also get closed when an
                    // exception skips the closes above.
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    connection.disconnect();
                }
            }
        }

        return null;
    }
}
