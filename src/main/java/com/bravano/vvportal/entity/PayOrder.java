package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * An order of an item (or a recharge) as the server prepares it for payment: the item, the period
 * goods bought, the price, and what each pay SDK needs (Alipay, WeChat, Apple). PurchaseDao keeps
 * the pending ones in the alipay table.
 */
public class PayOrder implements Serializable {

    public int goodsId;
    public String goodsIdentifier;
    /** The item type: book, series, or 99 for a recharge. */
    public int goodsType;
    public int companyId;
    public String companyIdentifier;
    public int bookType;
    public PeriodGoods periodGoods;
    public String name;
    public String cover;
    public String author;
    public String categoryName;
    public int periodBuyId;
    /** 2 when the order is already paid. */
    public int orderStatus;
    public double totalPrice;
    public String orderNo;
    /** The purchase time the server gives, in seconds; -1 when not given. */
    public long timestamp;
    /** The state of the stored order (alipay.pay_status): 0 pending, 1 done, 3 paying. */
    public int payStatus;
    /** The member who orders. */
    public int userId;
    public int payMethod;
    public String partnerId;
    public String sign;
    public String subject;
    public String body;
    public String service;
    public String charset;
    public String signType;
    public String notifyUrl;
    public String paymentType;
    public String sellerId;
    public String itBPay;
    public String nonceStr;
    public String prepayId;
    public String packageValue;
    /** The signed parameters handed to the Alipay SDK. */
    public String orderInfo;
    /** How the order is paid: 1 by the pay SDKs, 2 by recharge, 3 from the wallet. */
    public int payType;
    public String wxUserId;
    public String wxCompanyId;
    public String wxItemType;
    public String wxItemId;
    public String wxItemPeriodId;
    public String wxToken;
    public String wxAppId;
    public String appleCId;
    public String appleDId;
    public String appleStartTime;
    public String appleEndTime;
    public String distributorId;
    public String promotionId;
    public double price;
    public double payWallet;
    public String prompt;
    public int payFinish;
    public boolean isTrial;

    public PayOrder(int goodsId, String goodsIdentifier, int goodsType, int companyId,
                    String companyIdentifier, int bookType, PeriodGoods periodGoods, String name,
                    String cover, String author, String categoryName, int periodBuyId, int orderStatus,
                    double totalPrice, String orderNo, long timestamp, int payStatus, int userId,
                    int payMethod, String partnerId, String sign, String subject, String body,
                    String service, String charset, String signType, String notifyUrl, String paymentType,
                    String sellerId, String itBPay, String nonceStr, String prepayId, String packageValue,
                    String orderInfo, int payType, String wxUserId, String wxCompanyId, String wxItemType,
                    String wxItemId, String wxItemPeriodId, String wxToken, String wxAppId, String appleCId,
                    String appleDId, String appleStartTime, String appleEndTime, String distributorId,
                    String promotionId, double price, double payWallet, String prompt, int payFinish,
                    boolean isTrial) {
        this.goodsId = goodsId;
        this.goodsIdentifier = goodsIdentifier;
        this.goodsType = goodsType;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.bookType = bookType;
        this.periodGoods = periodGoods;
        this.name = name;
        this.cover = cover;
        this.author = author;
        this.categoryName = categoryName;
        this.periodBuyId = periodBuyId;
        this.orderStatus = orderStatus;
        this.totalPrice = totalPrice;
        this.orderNo = orderNo;
        this.timestamp = timestamp;
        this.payStatus = payStatus;
        this.userId = userId;
        this.payMethod = payMethod;
        this.partnerId = partnerId;
        this.sign = sign;
        this.subject = subject;
        this.body = body;
        this.service = service;
        this.charset = charset;
        this.signType = signType;
        this.notifyUrl = notifyUrl;
        this.paymentType = paymentType;
        this.sellerId = sellerId;
        this.itBPay = itBPay;
        this.nonceStr = nonceStr;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.orderInfo = orderInfo;
        this.payType = payType;
        this.wxUserId = wxUserId;
        this.wxCompanyId = wxCompanyId;
        this.wxItemType = wxItemType;
        this.wxItemId = wxItemId;
        this.wxItemPeriodId = wxItemPeriodId;
        this.wxToken = wxToken;
        this.wxAppId = wxAppId;
        this.appleCId = appleCId;
        this.appleDId = appleDId;
        this.appleStartTime = appleStartTime;
        this.appleEndTime = appleEndTime;
        this.distributorId = distributorId;
        this.promotionId = promotionId;
        this.price = price;
        this.payWallet = payWallet;
        this.prompt = prompt;
        this.payFinish = payFinish;
        this.isTrial = isTrial;
    }

    public boolean isRecharge() {
        return goodsType == 99;
    }
}
