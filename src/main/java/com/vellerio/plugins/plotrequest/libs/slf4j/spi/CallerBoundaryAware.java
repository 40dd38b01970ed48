package com.vellerio.plugins.plotrequest.libs.slf4j.spi;

/**
 * Underlying implementations must use <code>fqcn</code> as a
 * caller boundary.
 */
public interface CallerBoundaryAware {
  /**
   * The boundary is passed as a class name string, not as a Class object.
   */
  public void setCallerBoundary(final String fqcn);
}
