package org.slf4j.impl;

import org.slf4j.ILoggerFactory;

/**
 * The binding of {@link LoggerFactory} class with an actual instance of {@link ILoggerFactory} is performed using
 * information returned by this class.
 *
 */
public class LoggerFactoryBinder implements org.slf4j.spi.LoggerFactoryBinder {
    private AndroidLoggerFactory factory;
 
    
    /**
     * Double-checked lazy creation; the field is not volatile, so the check outside the lock
     * offers no guarantee between threads.
     */
    public ILoggerFactory getLoggerFactory() {
      if (this.factory == null) {
        synchronized (LoggerFactoryBinder.class) {
          if (this.factory == null) {
            this.factory = new AndroidLoggerFactory();
          }
        }
      }
      return this.factory;
    }

    public String getLoggerFactoryClassStr() {
      // Gives the class name without creating the factory.
      return AndroidLoggerFactory.class.getName();
    }
  }
