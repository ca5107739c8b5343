package com.bravano.vvportal.bookui;

/**
 * The 2.26.4 patch of VersionUpgrader: files that earlier versions left half downloaded in the
 * secondary cache are dropped, so they are fetched again in full.
 */
final class VersionPatch {

    private VersionPatch() {
    }

    static void apply() {
        StatsFileManager.resetSecondaryDirectory();
    }
}
