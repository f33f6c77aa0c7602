package com.kwai.chat.components.router.generated;

import com.kwai.chat.components.router.common.AnnotationRouterUriHandler;

/**
 * WARNING!!!
 * THIS IS A GENERATED CLASS. DO NOT MODIFY.
 */
public class AnnotationRouterUriInit {
  /**
   * Registers the single known route: path "/login" opens LoginActivity.
   */
  public static void init(AnnotationRouterUriHandler map) {
    map.register("", "", "/login", "com.kwai.experience.combus.login.LoginActivity", false);
  }
}
