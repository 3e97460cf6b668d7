/*
 * Declares a single no-argument, no-result callback that implementing classes must provide.
 */
package com.example.admin.smsmessenger;

public interface YourFragmentInterface {
    void fragmentBecameVisible();
}
