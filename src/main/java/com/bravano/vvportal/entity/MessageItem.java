package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * A message to the member: a text, and the book or series it is about with the period goods
 * it offers or was bought as. The same object stands for the shelf items checked against the server
 * (orderId is their activation code).
 */
public class MessageItem implements Serializable {

    public int id;
    public String content;
    public String title;
    /** In seconds. */
    public long time;
    /** The item type the message is about: 1 book, 2 series. */
    public int type;
    public String link;
    /** The activation code (lesson code) of the item. */
    public String orderId;
    /** The book or series the message is about, or null. */
    public BookInfo2 item;
    public int status;
    /** The member the message belongs to, and that member's type. */
    public int memberId;
    public int memberType;
    /** The period goods of the item the message refers to, or null. */
    public PeriodGoods order;

    public MessageItem(int id, String content, String title, long time, int type, String link,
                       String orderId, BookInfo2 item, int status, int memberId, int memberType,
                       PeriodGoods order) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.time = time;
        this.type = type;
        this.link = link;
        this.orderId = orderId;
        this.item = item;
        this.status = status;
        this.memberId = memberId;
        this.memberType = memberType;
        this.order = order;
    }
}
