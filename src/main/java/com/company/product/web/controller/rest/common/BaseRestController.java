/*
 * Base for REST controllers that adds nothing to BaseController, so subclasses inherit its logging
 * methods.
 */
package com.company.product.web.controller.rest.common;

import com.company.product.web.controller.common.BaseController;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class BaseRestController extends BaseController {
}
