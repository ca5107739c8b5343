package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * A member of the app: the guest member the device gets at its first start (type 2), or the user
 * who has logged in. VVPApplication.instance.user holds the current one; ChannelDao keeps them in
 * the member table.
 */
public class ChannelInfo implements Serializable {

    public int id;
    public int type;
    public int sex;
    /** In milliseconds. */
    public long birthday;
    public double balance;
    public String identifier;
    public String token;
    public String nickname;
    public String account;
    public String phone;
    public String mail;
    public String logoUrl;
    public int provinceId;
    /** 1 for a member the server has confirmed, 0 for one built locally before registering. */
    public int status;
    /** When the member was loaded, in milliseconds. */
    public long time;
    /** 1 when the member is a canvasser. */
    public int isCanvasser;
    /** The account the member logged in with, and the guest account it replaced. */
    public String accountId;
    public String guestAccountId;
    /** The account name kept to fill the login form. */
    public String savedAccount;

    public ChannelInfo() {
    }

    public ChannelInfo(int id, int type, int sex, long birthday, double balance, String identifier, String token,
                       String nickname, String account, String phone, String mail, String logoUrl, int provinceId,
                       int status, long time, int isCanvasser) {
        this.id = id;
        this.type = type;
        this.sex = sex;
        this.birthday = birthday;
        this.balance = balance;
        this.identifier = identifier;
        this.token = token;
        this.nickname = nickname;
        this.account = account;
        this.phone = phone;
        this.mail = mail;
        this.logoUrl = logoUrl;
        this.provinceId = provinceId;
        this.status = status;
        this.time = time;
        this.isCanvasser = isCanvasser;
    }

    /** The guest member of the device. */
    public boolean isGuest() {
        return type == 2;
    }

    public boolean isLogin() {
        return type != 2;
    }
}
