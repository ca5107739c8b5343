/*
 * Stand-in for Aliyun's video SDK (its VOD downloader), which can't be had: a small downloader.
 * prepareDownloadMedia asks the video service for the encodings of a vid with the STS keys given
 * (GET <service>/vod/<vid>, the service being the system property aliyun.vod.endpoint, which the
 * backend stand-in sets to itself) and reports them through onPrepared; startDownloadMedia fetches
 * one into the download folder, taking up a file cut short with an HTTP Range, and reports
 * onStart, onProgress and onCompletion, or onError. Expired keys are renewed once through the
 * refresh callback. The security image must be there for a download, as the SDK requires.
 */
package com.aliyun.vodplayer.downloader;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunVidSts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliyunDownloadManager {

    private static AliyunDownloadManager instance;

    private final List<AliyunDownloadInfoListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<AliyunDownloadMediaInfo, Boolean> added = new ConcurrentHashMap<>();
    private volatile AliyunRefreshStsCallback refreshCallback;
    private volatile AliyunDownloadConfig config = new AliyunDownloadConfig();

    private AliyunDownloadManager() {
    }

    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunDownloadManager();
        }
        return instance;
    }

    public void setRefreshStsCallback(AliyunRefreshStsCallback callback) {
        refreshCallback = callback;
    }

    public void addDownloadInfoListener(AliyunDownloadInfoListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadInfoListener(AliyunDownloadInfoListener listener) {
        listeners.remove(listener);
    }

    public void clearDownloadInfoListener() {
        listeners.clear();
    }

    public void setDownloadConfig(AliyunDownloadConfig config) {
        this.config = config;
    }

    /** Asks the service for the vid's encodings; they come to onPrepared. */
    public void prepareDownloadMedia(AliyunVidSts sts) {
        new Thread(() -> {
            AliyunDownloadMediaInfo failed = new AliyunDownloadMediaInfo(sts.getVid(), "", "", 0, null);
            try {
                JSONObject reply = playInfo(sts);
                if (reply == null && refreshCallback != null) {
                    AliyunVidSts renewed = refreshCallback.refreshSts(sts.getVid(), "", "", "", false);
                    reply = renewed == null ? null : playInfo(renewed);
                }
                if (reply == null) {
                    error(failed, AliyunErrorCode.ALIVC_ERR_QEQUEST_MTS_SERVER_ERROR, "keys refused");
                    return;
                }
                List<AliyunDownloadMediaInfo> infos = new ArrayList<>();
                JSONArray list = reply.getJSONArray("PlayInfoList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    infos.add(new AliyunDownloadMediaInfo(sts.getVid(), item.getString("Definition"),
                            item.getString("Format"), item.getLong("Size"), item.getString("PlayURL")));
                }
                for (AliyunDownloadInfoListener listener : listeners) {
                    listener.onPrepared(infos);
                }
            } catch (Exception e) {
                error(failed, AliyunErrorCode.ALIVC_ERR_QEQUEST_MTS_SERVER_ERROR, String.valueOf(e));
            }
        }, "aliyun-prepare").start();
    }

    /** The service's play info, or null when it refuses the keys. */
    private static JSONObject playInfo(AliyunVidSts sts) throws Exception {
        String endpoint = System.getProperty("aliyun.vod.endpoint", "");
        URL url = new URL(endpoint + "/vod/" + URLEncoder.encode(sts.getVid(), "UTF-8")
                + "?AccessKeyId=" + URLEncoder.encode(String.valueOf(sts.getAcId()), "UTF-8")
                + "&SecurityToken=" + URLEncoder.encode(String.valueOf(sts.getSecurityToken()), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            if (conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                return null;
            }
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    public void addDownloadMedia(AliyunDownloadMediaInfo info) {
        added.put(info, Boolean.TRUE);
    }

    public void removeDownloadMedia(AliyunDownloadMediaInfo info) {
        added.remove(info);
    }

    /** Starts fetching an added encoding; the code of ALIVC_SUCCESS, or of the error. */
    public int startDownloadMedia(AliyunDownloadMediaInfo info) {
        if (!added.containsKey(info)) {
            return AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_INPUTFILE.getCode();
        }
        info.savePath = new File(config.downloadDir, info.getVid() + "_" + info.getQuality() + "." + info.getFormat()).getPath();
        // Every start gets its own thread, so maxNums in the config has no effect here and onWait
        // is never reported, unlike the SDK, which runs at most maxNums downloads at once and
        // keeps the rest waiting.
        new Thread(() -> download(info), "aliyun-download").start();
        return AliyunErrorCode.ALIVC_SUCCESS.getCode();
    }

    private void download(AliyunDownloadMediaInfo info) {
        if (config.secretImagePath == null || !new File(config.secretImagePath).exists()) {
            error(info, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE, "no security image");
            return;
        }
        for (AliyunDownloadInfoListener listener : listeners) {
            listener.onStart(info);
        }
        File file = new File(info.savePath);
        File tmp = new File(info.savePath + ".part");
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try {
            long offset = tmp.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
            try {
                if (conn.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    offset = 0;
                }
                long total = offset + conn.getContentLengthLong();
                try (RandomAccessFile raf = new RandomAccessFile(tmp, "rw"); InputStream in = conn.getInputStream()) {
                    raf.setLength(offset);
                    raf.seek(offset);
                    byte[] buffer = new byte[8192];
                    long done = offset;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (!added.containsKey(info)) {
                            for (AliyunDownloadInfoListener listener : listeners) {
                                listener.onStop(info);
                            }
                            return;
                        }
                        raf.write(buffer, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != info.progress) {
                            info.progress = percent;
                            for (AliyunDownloadInfoListener listener : listeners) {
                                listener.onProgress(info, percent);
                            }
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename " + tmp);
            }
            for (AliyunDownloadInfoListener listener : listeners) {
                listener.onCompletion(info);
            }
        } catch (Exception e) {
            error(info, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NETWORK, String.valueOf(e));
        }
    }

    private void error(AliyunDownloadMediaInfo info, AliyunErrorCode code, String msg) {
        for (AliyunDownloadInfoListener listener : listeners) {
            listener.onError(info, code.getCode(), msg, "");
        }
    }
}
