package com.bravano.vvportal.bean;

/** The member's bookshelf as last loaded; VVPApplication keeps it. */
public class BookShelf {
}
