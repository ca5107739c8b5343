/*
 * Declares a class with no members beyond its default constructor.
 */
package com.bravano.vvportal.login.event;

public class LoginCache {
}
