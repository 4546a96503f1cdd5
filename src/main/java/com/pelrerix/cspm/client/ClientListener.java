/*
 * Declares the start and stop callbacks for listeners that are registered with the event
 * dispatcher.
 */
package com.pelrerix.cspm.client;

public interface ClientListener {
   void onStart();

   void onStop();
}
