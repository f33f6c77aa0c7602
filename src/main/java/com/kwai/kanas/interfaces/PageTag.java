/*
 * Abstract value type naming one showing of a page. Only this package can set activityHash or call
 * build, so outside callers fill in the name and identity.
 */
package com.kwai.kanas.interfaces;

/**
 * Identifies a page: its name, the identity of one showing, and the activity that shows it.
 */
public abstract class PageTag {

  public abstract String pageName();

  public abstract String pageIdentity();

  public abstract Integer activityHash();

  public abstract Builder toBuilder();

  public abstract static class Builder {

    public abstract Builder pageName(String pageName);

    abstract String checkedPageName();

    public abstract Builder pageIdentity(String pageIdentity);

    abstract String checkedPageIdentity();

    abstract Builder activityHash(Integer activityHash);

    abstract PageTag build();
  }
}
