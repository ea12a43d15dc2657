/*
 * Process-wide singleton that asks the server whether a newer version exists and drives the update
 * from there. checkUpdate stores the context and forceUpdate, then posts the current versionCode.
 * UpdateResponseListener calls showUpdateDialog, whose positive button leads to downloadApk.
 * ApkDownloadTask calls showNotification first and the other notification methods afterwards, all
 * with one notification id, so each call replaces the same notification. checkUpdate must run
 * before the rest, because the dialog and notification are built from the stored context.
 */
package com.elvavex.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

public final class UpdateChecker {

    private UpdateChecker() {
    }

    private static UpdateChecker instance = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return instance;
    }

    /**
     * Set by checkUpdate; when true, UpdateResponseListener skips the "already latest" toast.
     */
    boolean forceUpdate;
    Context context;
    private Response.Listener responseListener = new UpdateResponseListener(this);
    private Response.ErrorListener errorListener = new UpdateErrorListener(this);
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private Notification notification;

    /**
     * Expected package size in bytes and the package URL, both filled by showUpdateDialog before
     * any download starts.
     */
    int totalSize;
    String downloadUrl;


    /**
     * Fixed download target in the app's own files folder, where no other app can replace it.
     * Each download overwrites this file, and the install step reads the same path.
     */
    final static String apkPath =
            LitePalApplication.getContext().getFilesDir()+"/"+"慢病管理.apk";

    void updateProgress(int progress){
        // Long arithmetic keeps progress * 100 from overflowing; for example, 524,288 of 2,097,152
        // bytes gives 25. The bar uses bytes directly, with totalSize as its maximum.
        int percent=(int) ((long) progress * 100 / totalSize);
        remoteViews.setProgressBar(R.id.download_progress, totalSize, progress, false);
        remoteViews.setTextViewText(R.id.oneWeek,""+percent+"%");
        // Reposting with id 1234 updates the notification already shown instead of adding another.
        notificationManager.notify(1234, notification);
    }

    void downloadApk(String downloadUrl){
        new ApkDownloadTask(this).execute(new String[] {downloadUrl});
    }

    void showUpdateDialog(JSONObject versionJson) {
        try {
            downloadUrl = versionJson.getString("download_url");
            // package_size is multiplied by 1024; for example, 2048 becomes 2,097,152 bytes.
            totalSize = versionJson.getInt("package_size") * 1024;
            String content = versionJson.getString("content");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle("软件版本更新")
                    .setMessage(content)
                    .setPositiveButton("后台下载", new UpdateDialogListener(this))
                    .setNegativeButton("以后再说", null).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getVersionCode() {
        // 0 is sent as the version when the package lookup throws.
        int versionCode = 0;
        PackageManager pm = this.context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    final void onDownloadComplete(){
        // Sets the bar to a fixed 100 of 100, independent of totalSize.
        remoteViews.setProgressBar(R.id.download_progress,100,100, false);
        remoteViews.setTextViewText(R.id.oneWeek,"100%");
        notificationManager.notify(1234, notification);
    }

    final void installApk(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        // Attaches the installer intent so that tapping the notification opens the downloaded
        // file, then reposts under the same id.
        intent.setDataAndType( Uri.fromFile( file ),
                "application/vnd.android.package-archive" );
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        notification.contentIntent = contentIntent;
        notificationManager.notify(1234, notification);
    }

    final void showNotification(){
        //通知
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        // An intent with no target, until installApk sets the install intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker("下载新版本")
                .setWhen(System.currentTimeMillis())
                .setContent(remoteViews)
                .setContentIntent(pendingIntent);

        // Kept in a field so the later methods can change remoteViews and repost it.
        notification = builder.getNotification();
        notificationManager.notify(1234, notification);
    }

    public void checkUpdate(Context context, String packageName, boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        this.context = context;
        // A new queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this.context);
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("version_no", "" + getVersionCode());
        // Parameters go into the query string through UrlBuilder; the POST itself carries no body.
        String url = UrlBuilder.buildUrl("https://www.app-server.example/api/system/update", params);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                responseListener, errorListener);
        requestQueue.add(request);
    }
}
