/*
 * Restores backed-up game data into the app's and the plugin's data directories as a background
 * task. doInBackground waits for the plugin context, then repeats up to three times: ask the
 * server for a backup URL, download the tar.gz archive, extract it, and copy the files named in
 * the archive's backup.sh. The first attempt whose copy succeeds ends the loop. Success sets the
 * revert flag through PluginUtils, each outcome is sent as an event, and onPostExecute hands the
 * result and last error text to the callback. The setters must be called before execute(), since
 * the request and copy read those fields.
 */
package com.sybedor.game.plugin.revert;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.renranex.regeng.RePlugin;
import com.sybedor.game.utils.FileUtils;
import com.sybedor.game.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kp.cloud.game.plugin.PluginUtils;

import renranex.game.kit.EventReporter;

import org.json.JSONObject;

public class RevertCloudBackTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "RevertCloudBackTask";
    private Application mApplication;
    private String mRootDir;
    private String mPluginRootDir;
    private String mPluginName;
    private String mUid;
    private String mPkgName;
    private String mPadCode;
    private String mVerCode;
    private String mVerName;

    /**
     * Attempt budget, decremented before each attempt and never reset, so one task instance makes
     * at most three attempts.
     */
    private int times = 3;
    /**
     * Reason of the last failed step, passed to the callback; set to an empty string on success.
     */
    private String err;

    private ICallback mCallback;

    private String mRevertDir;
    private String mZipDir;
    private String mUnzipDir;

    public RevertCloudBackTask(Application app, String pluginName) {
        mApplication = app;
        // Parent of the files directory, which is the app's data root; targets from backup.sh are
        // rebased onto it.
        mRootDir = app.getFilesDir().getParentFile().getAbsolutePath();
        mPluginName = pluginName;
        // Work area under the data root: downloads go to revert/zip and archives are extracted
        // into revert/unzip.
        mRevertDir = mRootDir + "/revert";
        mZipDir = mRevertDir + "/zip";
        mUnzipDir = mRevertDir + "/unzip";
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public void setPadCode(String padCode) {
        mPadCode = padCode;
    }

    public void setVerCode(String verCode) {
        mVerCode = verCode;
    }

    public void setVerName(String verName) {
        mVerName = verName;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    /**
     * Polls RePlugin.fetchContext recursively with 2 second sleeps; with tryNum 3 it fetches up to
     * four times, about 6 seconds in all, and returns null if no context appears. An interrupt is
     * printed and the next poll still runs.
     */
    private Context waitingPluginContext(String pluginName, int tryNum) {
        Context context = RePlugin.fetchContext(pluginName);
        if (context == null && tryNum > 0) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return waitingPluginContext(pluginName, --tryNum);
        } else {
            return context;
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        EventReporter.sendEvent("PLUGIN_REVERT_START");

        Context context = waitingPluginContext(mPluginName, 3);
        if (context != null) {
            // Plugin data root, used as a second rebase target in copyFiles.
            mPluginRootDir = context.getFilesDir().getParentFile().getAbsolutePath();


            // continue in a do-while jumps to the times > 0 check, so each failed step moves to
            // the next attempt; only a missing URL waits 500 ms first, and only when attempts
            // remain.
            do {
                times--;
                String downloadUrl = checkBackup();
                if (downloadUrl == null) {
                    err = "download url is null";
                    Logger.error(TAG, "download url is null");

                    if (times > 0) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ie) {

                        }
                    }
                    continue;
                }
                String zipFile = download(downloadUrl);
                if (zipFile == null) {
                    err = "zip file is null";
                    Logger.error(TAG, "zip file is null");
                    continue;
                }
                String unzipFile = unzip(zipFile);
                if (unzipFile == null) {
                    err = "unzip dir is null";
                    Logger.error(TAG, "unzip dir is null");
                    continue;
                }
                boolean copyRet = copyFiles(unzipFile);
                Logger.info(TAG, "copy result: " + copyRet);
                if (copyRet) {
                    ret = true;
                    err = "";
                    break;
                } else {
                    err = "copy false";
                }

            } while (times > 0);
        } else {
            err = "plugin context is null";
            Logger.error(TAG, "plugin context is null");
        }

        if (ret) {
            PluginUtils.saveRevertFlag(mApplication);
            EventReporter.sendEvent("PLUGIN_REVERT_SUCCESS");
        } else {
            // The error event carries uid and package name; if building the JSON throws, the
            // partly filled object is sent.
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("uid", mUid);
                json.put("pkgName", mPkgName);
            } catch (Exception e) {
            }
            EventReporter.sendEvent("PLUGIN_REVERT_ERROR", json);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground; with no callback set the result is
        // dropped.
        if (mCallback != null) {
            mCallback.onResult(success, err);
        }
    }

    /**
     * Copies each "cp -rf SOURCE TARGET" entry of backup.sh from the extracted backup directory to
     * a rebased target. Returns true only if every attempted copy succeeded; skipped entries do
     * not change the result. A directory with fewer than two entries, or without backup.sh, gives
     * false.
     */
    private boolean copyFiles(String path) {
        boolean ret = true;
        File backupDir = new File(path);
        String[] files = backupDir.list();
        // At least two entries are needed, so backup.sh alone is not enough; a missing directory
        // lists as null and also fails here.
        if (files != null && files.length > 1) {
            File backup_sh = new File(path + "/backup.sh");
            if (!backup_sh.exists()) {
                Logger.error(TAG, "backup.sh is not exist");
                return false;
            }
            BufferedReader reader = null;

            try {
                ArrayList<String> copyFiles = new ArrayList<>();

                reader = new BufferedReader(new FileReader(backup_sh));
                // The first line is read before the loop and never matched; only lines from the
                // second on are checked for the cp prefix.
                String line = reader.readLine();
                while (line != null) {
                    line = reader.readLine();
                    if (line != null && line.startsWith("cp -rf ")) {
                        // Fields are split on single spaces: index 2 is the source and index 3 the
                        // target directory. Example: "cp -rf /x/backup/shared_prefs
                        // /data/data/PKG/;" gives copyFileName "shared_prefs" and copyToDir
                        // "/data/data/PKG/".
                        String[] splits = line.split(" ");

                        String copyFileName = null;
                        String copyToDir = null;
                        String pluginCopyToDir = null;
                        int index = splits[2].lastIndexOf("/");
                        if (index != -1) {
                            copyFileName = splits[2].substring(index + 1);
                        }
                        copyToDir = splits[3];
                        if (copyToDir.endsWith(";")) {
                            copyToDir = copyToDir.substring(0, copyToDir.length() - 1);
                        }
                        String copyFilePath = path + "/" + copyFileName;

                        // Targets in the game's data directory are rebased: the text after the
                        // last occurrence of the package name is appended to the data root, then
                        // the file name. In the example above sub is "/" and the target becomes
                        // mRootDir + "/shared_prefs".
                        if (copyToDir.startsWith("/data/data/" + mPkgName)) {
                            String sub = null;
                            int index2 = copyToDir.lastIndexOf(mPkgName);
                            if (index2 != -1) {
                                sub = copyToDir.substring(index2 + mPkgName.length());
                            }
                            copyToDir = mRootDir + sub + copyFileName;
                            if (!isInsideDir(mRootDir, copyToDir)) {
                                Logger.error(TAG, "cp target is outside of root dir: " + copyToDir);
                                continue;
                            }
                            // The same relative path is mapped into the plugin's data root and
                            // must stay inside it.
                            if (mPluginRootDir != null) {
                                pluginCopyToDir = mPluginRootDir + sub + copyFileName;
                                if (!isInsideDir(mPluginRootDir, pluginCopyToDir)) {
                                    Logger.error(TAG, "cp target is outside of plugin root dir: " + pluginCopyToDir);
                                    continue;
                                }
                            }
                        } else {
                            // Other targets are used as written with the file name appended, and
                            // must stay under that directory.
                            String targetBaseDir = copyToDir;
                            copyToDir += copyFileName;
                            if (!isInsideDir(targetBaseDir, copyToDir)) {
                                Logger.error(TAG, "cp target is outside of target dir: " + copyToDir);
                                continue;
                            }
                        }

                        // The source is taken from the backup directory by file name only and must
                        // resolve inside it.
                        if (!isInsideDir(path, copyFilePath)) {
                            Logger.error(TAG, "cp file is outside of backup dir: " + copyFilePath);
                            continue;
                        }

                        Logger.info(TAG, "cp " + copyFilePath + " " + copyToDir);
                        Logger.info(TAG, "cp " + copyFilePath + " " + pluginCopyToDir);

                        File copyFile = new File(copyFilePath);
                        if (!copyFile.exists()) {
                            Logger.error(TAG, "cp file is not exist");
                            continue;
                        }
                        boolean isFile = copyFile.isFile();
                        // When a plugin path exists the entry is copied only there; the rebased
                        // host path is used only without a plugin data root. Files and directories
                        // use different copy helpers.
                        if (pluginCopyToDir != null) {
                            boolean flag = false;
                            if (isFile) {
                                flag = FileUtils.copyFile(copyFilePath, pluginCopyToDir);
                            } else {
                                flag = FileUtils.copyFolder(copyFilePath, pluginCopyToDir);
                            }
                            copyFiles.add(copyFilePath + "," + copyToDir + "," + pluginCopyToDir + "," + flag);
                            ret = ret && flag;
                        } else {
                            boolean flag = false;
                            if (isFile) {
                                flag = FileUtils.copyFile(copyFilePath, copyToDir);
                            } else {
                                flag = FileUtils.copyFolder(copyFilePath, copyToDir);
                            }
                            copyFiles.add(copyFilePath + "," + copyToDir + "," + pluginCopyToDir + "," + flag);
                            ret = ret && flag;
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception while reading or copying, including an IOException from a
                // canonical path check, fails the whole copy.
                Logger.error(TAG, "copy dir error " + e.getMessage());
                ret = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            Logger.error(TAG, "backupDir list: " + backupDir.list());
            ret = false;
        }
        return ret;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
     * separator is appended to the base before the prefix test, so "/a/bc" does not count as
     * inside "/a/b"; the base itself does count.
     */
    private static boolean isInsideDir(String baseDir, String target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String child = new File(target).getCanonicalPath();
        return child.equals(base) || child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Clears the unzip directory, extracts the archive into it, and returns its "backup"
     * subdirectory if anything was extracted. Whether that subdirectory exists is left to
     * copyFiles, where listing it then gives null and false.
     */
    private String unzip(String zipFile) {
        File file = new File(zipFile);
        if (!file.exists()) {
            Logger.error(TAG, "unzip file is not exist");
            return null;
        }
        File unzipDir = new File(mUnzipDir);
        if (unzipDir.exists()) {
            FileUtils.deleteFolder(unzipDir);
        }
        unzipDir.mkdirs();
        Logger.info(TAG, "unzip dir: " + unzipDir.getAbsolutePath());
        CompressUtil.untarGZip(file, mUnzipDir);
        if (unzipDir.listFiles() != null && unzipDir.listFiles().length > 0) {
            return unzipDir.getAbsolutePath() + "/backup";
        } else {
            return null;
        }
    }

    /**
     * Saves the archive as PKG.tar.gz under the zip directory. Any earlier file is deleted first,
     * so offset is 0 and the Range header asks for the whole body, written in 1 KB chunks. Returns
     * the path if the file exists afterwards, or null on an exception.
     */
    private String download(String url) {
        String ret = null;
        try {
            File saveDir = new File(mZipDir);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File saveFile = new File(saveDir, mPkgName + ".tar.gz");
            if (saveFile.exists()) {
                saveFile.delete();
            }
            Logger.info(TAG, "path: " + saveFile.getAbsolutePath());
            long offset = saveFile.length();

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("range", "bytes=" + offset + "-");
            conn.connect();
            int code = conn.getResponseCode();
            // Both 200 and 206 are accepted, since a server may ignore or honour the Range header.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                InputStream in = conn.getInputStream();
                Logger.info(TAG, "contentLength: " + conn.getContentLength());
                try (in; RandomAccessFile ras = new RandomAccessFile(saveFile, "rw")) {
                    ras.seek(offset);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        ras.write(buf, 0, len);
                    }
                }
            } else {
                Logger.error(TAG, "download code " + code + " , msg " + conn.getResponseMessage());
            }
            conn.disconnect();
            if (saveFile.exists()) {
                ret = saveFile.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.error(TAG, "download backup file error " + e.getMessage());
        }
        return ret;
    }

    /**
     * Asks the server for a backup. The reply must be JSON with an integer rt and string fields
     * info and err; a missing field, or the empty string request returns on failure, throws and
     * yields null. When rt is 1, info is itself a JSON string whose optional "download" field is
     * the URL.
     */
    private String checkBackup() {
        String ret = null;
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("uid", mUid);
            param.put("pkgname", mPkgName);
            // Null optional fields are sent as empty strings rather than left out.
            param.put("padcode", mPadCode != null ? mPadCode : "");
            Map<String, String> appinfo = new HashMap<>();
            appinfo.put("vcode", mVerCode != null ? mVerCode : "");
            appinfo.put("vname", mVerName != null ? mVerName : "");
            param.put("appinfo", appinfo);
            String result = request(param);
            Logger.info(TAG, "check backup result: " + result);
            JSONObject json = new JSONObject(result);
            int rt = json.getInt("rt");
            String info = json.getString("info");
            json.getString("err");
            if (rt == 1) {
                json = new JSONObject(info);
                ret = json.optString("download", null);
            } else {
                Logger.error(TAG, "check backup result: " + result);
            }
        } catch (Exception e) {
            Logger.error(TAG, "e:" + e.getMessage());
        }
        return ret;
    }

    /**
     * POSTs the form body "f=check&p=<params as JSON>&v=1.0.0" to the control endpoint on the host
     * from the kp.host system property, with 10 second connect and read timeouts. Returns the body
     * with line breaks removed on HTTP 200, otherwise an empty string, also on any exception.
     */
    private String request(Map params) {
        String result = "";
        try {
            URL url = new URL(System.getProperty("kp.host", "https://api.example") + "/KpWebSDKApi/KpCloudCtrlsys/index.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            String f = "f=check";
            String p = "&p=" + (new JSONObject(params)).toString();
            String v = "&v=" + "1.0.0";
            String param = f + p + v;
            try (OutputStream os = conn.getOutputStream()) {
                os.write(param.getBytes());
                os.flush();
            }
            StringBuffer buffer = new StringBuffer();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                }
                result = buffer.toString();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasRevert() {
        return false;
    }

    /**
     * Receives the task result on the main thread; err is empty on success and otherwise holds the
     * last failure reason.
     */
    public static interface ICallback {
        void onResult(boolean result, String err);
    }
}
