package com.bravano.vvportal.page;

/**
 * A page's catalogue, which BroadcastDataFragment keeps for its screen across configuration changes
 * (setPageCatalog / getPageCatalog). Nothing in the code reads or fills its contents yet.
 */
public class PageCatalog {
}
