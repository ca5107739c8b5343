/*
 * Stand-in for Aliyun's video SDK: where the downloader keeps its files, its security image, and
 * how many downloads run at once.
 */
package com.aliyun.vodplayer.downloader;

public class AliyunDownloadConfig {

    String secretImagePath;
    String downloadDir;
    int maxNums = 1;

    public void setSecretImagePath(String secretImagePath) {
        this.secretImagePath = secretImagePath;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setMaxNums(int maxNums) {
        this.maxNums = maxNums;
    }
}
