package com.vellerio.plugins.plotrequest.libs.slf4j.spi;

import com.vellerio.plugins.plotrequest.libs.slf4j.event.LoggingEvent;

/**
 * Logging system implementing this interface are able to consume
 * {@link LoggingEvent} instances directly.
 */
public interface LoggingEventAware {
  /**
   * Takes a whole event, so implementations need not rebuild one from message arguments.
   */
  public void log(LoggingEvent event);
}
