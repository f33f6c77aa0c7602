/*
 * IOException subclass, so code that catches IOException, KanasLogUploader.post included, treats
 * it as a failed call while keeping the request and HTTP code.
 */
package com.kwai.kanas.network;

import java.io.IOException;

import okhttp3.Request;

/**
 * Wraps what went wrong in a call together with its request and HTTP code, so the event listener
 * can log the call that failed.
 */
public class HttpEventLogException extends IOException {
  public final Request request;
  public final int httpCode;
  public final String expire;

  public HttpEventLogException(Exception cause, Request request, int httpCode, String expire) {
    super(cause);
    this.request = request;
    this.httpCode = httpCode;
    this.expire = expire;
  }
}
