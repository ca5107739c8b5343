package com.bravano.vvportal.page;

/**
 * A page's plan, which BroadcastDataFragment keeps for its screen across configuration changes
 * (setPagePlan / getPagePlan). Nothing in the code reads or fills its contents yet.
 */
public class PagePlan {
}
