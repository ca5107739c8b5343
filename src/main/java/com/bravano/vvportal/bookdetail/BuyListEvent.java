package com.bravano.vvportal.bookdetail;

/**
 * Posted by ApiWorker.loadBuyListAsync with the reply of the messages request. A failure carries
 * only the progress; the other fields keep their defaults.
 */
public class BuyListEvent {

    public boolean success;
    public String message;
    public boolean isFirst;
    public int progress;
    public boolean needLogin;
    public int flag;
    public int siteType;

    public BuyListEvent(boolean success, String message, boolean isFirst, int progress, boolean needLogin, int flag,
                        int siteType) {
        this.success = success;
        this.message = message;
        this.isFirst = isFirst;
        this.progress = progress;
        this.needLogin = needLogin;
        this.flag = flag;
        this.siteType = siteType;
    }

    public BuyListEvent(boolean success, int progress) {
        this.success = success;
        this.progress = progress;
    }
}
