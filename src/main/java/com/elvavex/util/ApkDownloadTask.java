/*
 * Downloads the update package in the background for UpdateChecker and hands it to the system
 * installer. onPreExecute has the owner post the download notification. download then streams the
 * URL into UpdateChecker.apkPath while publishing progress, and onPostExecute marks the
 * notification complete before running onDownloadDone. The package is installed only if its
 * package name and signing certificates match the running app. The owner's totalSize must be set
 * before execute, because every progress step divides by it.
 */
package com.elvavex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

class ApkDownloadTask extends AsyncTask {
    private final UpdateChecker owner;
    ApkDownloadTask(UpdateChecker owner){
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        owner.showNotification();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The String[] given to execute arrives as the varargs array itself, so the cast holds;
        // element 0 is the URL from UpdateChecker.downloadApk.
        return download((String[]) params);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // publishProgress is given an Integer[], so the same cast applies here.
        publishUpdate((Integer[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is apkPath after a complete download, else null; onDownloadDone finds the file
        // through apkPath either way.
        if (result != null) owner.onDownloadComplete();
        onDownloadDone((String) result);
    }

    protected String download(String... downLoadUrl){
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(downLoadUrl[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);
            int res = conn.getResponseCode();
            // Any status other than 200 skips the download and falls through to return null.
            if (res == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                byte[] buf = new byte[1024];
                int len=0;
                int progress = 0;
                int count=0;

                File file = new File(
                        UpdateChecker.apkPath);
                // Creates the parent folder before the first write.
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    parent.mkdirs();
                }
                out = new FileOutputStream(
                        UpdateChecker.apkPath);
                while(-1!=(len=in.read(buf))){
                    progress+=len;
                    out.write(buf, 0, len);
                    // Computed in long so that progress * 100 cannot overflow int for files above
                    // about 21 MB. The first chunk always publishes; after that, updates go out
                    // when the percent reaches 8, 16, 24 and so on, at most once per chunk.
                    int percent= (int) ((long) progress * 100 / owner.totalSize);
                    if(percent>=8*count){
                        count++;
                        publishProgress(new Integer[]{progress});
                    }
                }

                // Only after the whole stream was read; onPostExecute then shows 100% on the UI
                // thread, after the progress updates queued above. The installer reads the file
                // from the app's folder, so it is made readable, not writable, for others.
                file.setReadable(true, false);
                return UpdateChecker.apkPath;
            }
        } catch (MalformedURLException e1) {
        } catch (IOException e2) {
        }finally{
            // Exceptions above leave the method with null, and this block closes whichever streams
            // were opened.
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    protected void publishUpdate(Integer... progress){
        owner.updateProgress(progress[0]);
    }

    protected void onDownloadDone(String apk){
        // Reads the file at apkPath, so this runs after a failed download as well; a missing file,
        // or one that fails the signature check, stops here without installing.
        if (!isSignedLikeInstalledApp(new File(UpdateChecker.apkPath))) {
            return;
        }
        // Sets the notification's install intent first, then opens the installer right away.
        owner.installApk();
        //安装程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(UpdateChecker.apkPath)),
                "application/vnd.android.package-archive");
        owner.context.startActivity(intent);
    }

    private boolean isSignedLikeInstalledApp(File apk) {
        Context context = owner.context;
        if (!apk.isFile()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, carries no signatures, or declares a different
        // package name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates do not matter, but every certificate must
            // appear on both sides.
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
