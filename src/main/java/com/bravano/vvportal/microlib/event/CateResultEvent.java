package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroLibKind;

import java.util.List;

/** Posted when a micro-library's kinds have loaded; kinds is null when the request failed. */
public class CateResultEvent {

    public List<MicroLibKind> kinds;

    public CateResultEvent(List<MicroLibKind> kinds) {
        this.kinds = kinds;
    }
}
