/*
 * Result type passed to LoginCallback on a successful login; it has no fields.
 */
package com.fentenix.ui.activity;

public class LoginResult {
}
