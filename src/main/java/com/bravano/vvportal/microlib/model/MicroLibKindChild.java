package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * A category under a MicroLibKind. A category with sub-categories is TYPE_PARENT, one without is
 * TYPE_LEAF; children is never null. kindId is the id of the kind the tree belongs to, code the
 * category's own code; position counts within its own sibling list.
 */
public class MicroLibKindChild {

    public static final int TYPE_PARENT = 1;
    public static final int TYPE_LEAF = 2;

    public int id;
    public int parentId;
    public int kindId;
    public String code;
    public String name;
    public long updateTime;
    public List<MicroLibKindChild> children;
    public int position;
    public int type;

    public MicroLibKindChild(int id, int parentId, int kindId, String code, String name, long updateTime,
                             List<MicroLibKindChild> children, int position, int type) {
        this.id = id;
        this.parentId = parentId;
        this.kindId = kindId;
        this.code = code;
        this.name = name;
        this.updateTime = updateTime;
        this.children = children;
        this.position = position;
        this.type = type;
    }
}
