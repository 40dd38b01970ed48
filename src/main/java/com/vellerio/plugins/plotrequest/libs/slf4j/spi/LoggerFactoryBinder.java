/*
 * Exposes an ILoggerFactory instance plus the class name of that factory as a string.
 */
package com.vellerio.plugins.plotrequest.libs.slf4j.spi;

import com.vellerio.plugins.plotrequest.libs.slf4j.ILoggerFactory;

public interface LoggerFactoryBinder {

    public ILoggerFactory getLoggerFactory();

    public String getLoggerFactoryClassStr();
}
