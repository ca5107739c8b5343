package com.bravano.vvportal.page;

/**
 * A page's configuration, which BroadcastDataFragment keeps for its screen across configuration changes
 * (setPageConfig / getPageConfig). Nothing in the code reads or fills its contents yet.
 */
public class PageConfig {
}
