/*
 * Contract for starting and stopping socket listeners, one at a time or all together, and for
 * ending the application immediately or after waiting.
 */
package com.company.product.service;

@SuppressWarnings({"unused", "SameParameterValue"})
public interface AdministrativeService {

  void startSocketListener(String host, int port);

  void startSocketListeners();

  void stopSocketListener(String host, int port);

  void stopSocketListeners();

  void shutdownApplicationImmediately();

  void shutdownApplicationWaitingUntilAllServicesWillBeCompleted();
}
