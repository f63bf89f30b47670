/*
 * Base for services that need the Spring ApplicationContext and the LoggerService logging methods.
 * Spring delivers the context through the ApplicationContextAware callback, and subclasses read it
 * back.
 */
package com.company.product.service.impl.common;

import com.company.util.logger.LoggerService;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class BaseService implements ApplicationContextAware, LoggerService {

  private ApplicationContext applicationContext;

  /**
   * Null until Spring calls setApplicationContext, which it does after injection, so calls made
   * during construction would see null.
   */
  protected ApplicationContext getApplicationContext() {
    return applicationContext;
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }
}
