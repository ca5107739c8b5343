package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;

/** A question blank on a page was tapped: the viewer takes its answer for it. */
public class BlankSelectEvent {

    public final int blankId;
    public final LinkView linkView;

    public BlankSelectEvent(int blankId, LinkView linkView) {
        this.blankId = blankId;
        this.linkView = linkView;
    }
}
