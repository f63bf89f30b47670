/*
 * Spring controller base that gives subclasses the LoggerService logging methods.
 */
package com.company.product.web.controller.common;

import com.company.util.logger.LoggerService;

import org.springframework.stereotype.Controller;

@Controller
public class BaseController implements LoggerService {
}
