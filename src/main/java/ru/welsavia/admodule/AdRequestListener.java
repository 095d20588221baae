/*
 * Called before each ad's first VAST request, not on wrapper redirects.
 */
package ru.welsavia.admodule;

public interface AdRequestListener {
    void onVastRequested();
}
