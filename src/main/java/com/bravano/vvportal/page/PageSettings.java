package com.bravano.vvportal.page;

/**
 * A page's settings, which BroadcastDataFragment keeps for its screen across configuration changes
 * (setPageSettings / getPageSettings). Nothing in the code reads or fills its contents yet.
 */
public class PageSettings {
}
