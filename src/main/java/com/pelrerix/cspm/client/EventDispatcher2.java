/*
 * Routes client events by name to a registered ClientService listener. A lazily created shared
 * dispatcher holds the listener list; addListener appends to it. Each dispatch method walks the
 * list, acts on the first ClientService listener whose event name it recognises, and returns.
 * Unknown names cause no action, and listeners of other types are passed over.
 */
package com.pelrerix.cspm.client;

import java.util.ArrayList;
import java.util.Iterator;

public class EventDispatcher2 {
   private ArrayList listeners;
   /**
    * Volatile, so the double-checked locking in getInstance publishes a fully built dispatcher to
    * other threads.
    */
   private static volatile EventDispatcher2 instance = null;

   public EventDispatcher2() {
      this.listeners = new ArrayList(1);
   }

   /**
    * The constructor is public, so this returns the shared dispatcher but not necessarily the only
    * instance.
    */
   public static EventDispatcher2 getInstance() {
      if (instance == null) {
         synchronized (EventDispatcher2.class) {
            if (instance == null) {
               instance = new EventDispatcher2();
            }
         }
      }

      return instance;
   }

   public final void addListener(ClientListener eventListener) {
      this.listeners.add(eventListener);
   }

   /**
    * checkVersion and getPatchFile call static ClientService methods; updateAccount starts polling
    * on the matched listener. The event name must be set, because it is compared with equals as
    * soon as a ClientService listener is found.
    */
   public final void dispatchScriptEvent(ClientEvent event) {
      Iterator itor = this.listeners.iterator();

      while (itor.hasNext()) {
         ClientListener listener = (ClientListener)itor.next();

         if (listener instanceof ClientService) {
            if (event.getEventName().equals("checkVersion")) {
               ClientService.checkVersion();
               return;
            }

            if (event.getEventName().equals("getPatchFile")) {
               ClientService.getPatchFile();
               return;
            }

            if (event.getEventName().equals("updateAccount")) {
               ((ClientService)listener).startPolling();
               return;
            }
         }
      }
   }

   /**
    * Each known name calls one ClientService or EventService method and passes the callback.
    * upgradePatch runs on a new EventHandlerThread so this call returns at once, and
    * sendClientPing is accepted with no action.
    */
   public final void dispatchEventWithCallback(ClientEvent event, EventInterface eventInterface) {
      Iterator itor = this.listeners.iterator();

      while (itor.hasNext()) {
         ClientListener listener = (ClientListener)itor.next();

         if (listener instanceof ClientService) {
            if (event.getEventName().equals("cleanupCache")) {
               ((ClientService)listener).cleanupCache(event, eventInterface);
               return;
            }

            if (event.getEventName().equals("notifyScriptAddEvent")) {
               ((ClientService)listener).handleScriptEvent(event, eventInterface);
               return;
            }

            if (event.getEventName().equals("getRequestServerKey")) {
               ((ClientService)listener).updateKey(eventInterface);
               return;
            }

            if (event.getEventName().equals("notifyGetFingerprintEvent")) {
               ((ClientService)listener).postFingerprints(eventInterface);
               return;
            }

            if (event.getEventName().equals("flushCache")) {
               ClientService eventProcessor = (ClientService)listener;
               EventService.processFlushCacheEvent(eventProcessor, eventInterface);
               return;
            }

            if (event.getEventName().equals("cleanupCacheIndv")) {
               ClientService eventProcessor = (ClientService)listener;
               EventService.processCleanupCacheByIndividualId(event, eventInterface);
               return;
            }

            if (event.getEventName().equals("cleanupAllCacheCredentials")) {
               ClientService.cleanupAllCacheCredentials(event, eventInterface);
               return;
            }

            if (event.getEventName().equals("upgradePatch")) {
               EventHandlerThread eventHandler = new EventHandlerThread(listener, event, eventInterface);

               eventHandler.start();
               return;
            }

            if (event.getEventName().equals("sendClientPing")) {
               return;
            }
         }
      }
   }

   /**
    * Returns the matched listener's fetchAccount result only for a getAccount event whose source
    * is an AbstractScriptService or a subclass; any other event gives null. EventObject never
    * holds a null source, so getSource().getClass() does not fail here.
    */
   public final Account lookupAccount(ClientEvent event, String executionId) {
      Iterator itor = this.listeners.iterator();

      while (itor.hasNext()) {
         ClientListener listener = (ClientListener)itor.next();

         if (listener instanceof ClientService && AbstractScriptService.class.isAssignableFrom(event.getSource().getClass())
                 && event.getEventName().equals("getAccount")) {
            return ((ClientService)listener).fetchAccount(event, executionId);
         }
      }

      return null;
   }

   /**
    * Inner thread whose run calls upgradePatch on the listener. The constructor casts its first
    * argument to ClientService, so any other type throws ClassCastException when the thread is
    * created.
    */
   final class EventHandlerThread extends Thread {
      private ClientService clientService;
      private ClientEvent event;
      private EventInterface callback;
      private EventDispatcher2 dispatcher;

      public EventHandlerThread(Object eventProcessor, ClientEvent event, EventInterface eventInterface) {
         this.clientService = (ClientService)eventProcessor;
         this.event = event;
         this.callback = eventInterface;
      }

      @Override
      public final void run() {
         this.clientService.upgradePatch();
      }
   }
}
