package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * A kind (top-level category) of a micro-library ("cateResult"), with its category tree.
 * position is the kind's index in the server's list, so the server's order is kept.
 */
public class MicroLibKind {

    public int kindId;
    public String kindCode;
    public String kindName;
    public long updateTime;
    public List<MicroLibKindChild> children;
    public int position;

    public MicroLibKind(int kindId, String kindCode, String kindName, long updateTime,
                        List<MicroLibKindChild> children, int position) {
        this.kindId = kindId;
        this.kindCode = kindCode;
        this.kindName = kindName;
        this.updateTime = updateTime;
        this.children = children;
        this.position = position;
    }
}
