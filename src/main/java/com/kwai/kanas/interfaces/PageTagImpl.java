/*
 * Holds an immutable page tag of three non-null values (page name, page identity and activity
 * hash) and builds it through PageTagImplBuilder. The builder rejects null in each setter, and
 * build() refuses to create an instance until all three are set, so equals and hashCode call
 * methods on every field without null checks. toBuilder() seeds a new builder from an existing tag
 * so a copy can be changed field by field and rebuilt.
 */
package com.kwai.kanas.interfaces;

final class PageTagImpl extends PageTag {
  private final String pageName;
  private final String pageIdentity;
  private final Integer activityHash;

  private PageTagImpl(String pageName, String pageIdentity, Integer activityHash) {
    this.pageName = pageName;
    this.pageIdentity = pageIdentity;
    this.activityHash = activityHash;
  }

  @Override
  public final String pageName() {
    return pageName;
  }

  @Override
  public final String pageIdentity() {
    return pageIdentity;
  }

  @Override
  public final Integer activityHash() {
    return activityHash;
  }

  @Override
  public final String toString() {
    return "PageTag{"
          + "pageName=" + pageName
          + ", pageIdentity=" + pageIdentity
          + ", activityHash=" + activityHash
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any PageTag, not only this class, and compares through its accessors, so tags with
    // equal name, identity and activity hash are equal whatever their concrete type.
    if (o instanceof PageTag) {
      PageTag that = (PageTag) o;
      return (this.pageName.equals(that.pageName()))
           && (this.pageIdentity.equals(that.pageIdentity()))
           && (this.activityHash.equals(that.activityHash()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Folds each field in by multiplying by 1000003 and then XOR-ing its hash; int overflow simply
    // wraps, and the result depends on the order the fields are folded.
    int h = 1;
    h *= 1000003;
    h ^= this.pageName.hashCode();
    h *= 1000003;
    h ^= this.pageIdentity.hashCode();
    h *= 1000003;
    h ^= this.activityHash.hashCode();
    return h;
  }

  @Override
  public final PageTag.Builder toBuilder() {
    return new PageTagImplBuilder(this);
  }

  static final class PageTagImplBuilder extends PageTag.Builder {
    private String pageName;
    private String pageIdentity;
    private Integer activityHash;
    PageTagImplBuilder() {
    }
    private PageTagImplBuilder(PageTag source) {
      this.pageName = source.pageName();
      this.pageIdentity = source.pageIdentity();
      this.activityHash = source.activityHash();
    }
    @Override
    public final PageTag.Builder pageName(String pageName) {
      if (pageName == null) {
        throw new NullPointerException("Null pageName");
      }
      this.pageName = pageName;
      return this;
    }
    @Override
    final String checkedPageName() {
      if (pageName == null) {
        throw new IllegalStateException("Property \"pageName\" has not been set");
      }
      return pageName;
    }
    @Override
    public final PageTag.Builder pageIdentity(String pageIdentity) {
      if (pageIdentity == null) {
        throw new NullPointerException("Null pageIdentity");
      }
      this.pageIdentity = pageIdentity;
      return this;
    }
    @Override
    final String checkedPageIdentity() {
      if (pageIdentity == null) {
        throw new IllegalStateException("Property \"pageIdentity\" has not been set");
      }
      return pageIdentity;
    }
    @Override
    final PageTag.Builder activityHash(Integer activityHash) {
      if (activityHash == null) {
        throw new NullPointerException("Null activityHash");
      }
      this.activityHash = activityHash;
      return this;
    }
    @Override
    final PageTag build() {
      // Gathers every unset property before failing, so one exception names all of them; with only
      // pageName set the message reads "Missing required properties: pageIdentity activityHash".
      String missing = "";
      if (pageName == null) {
        missing += " pageName";
      }
      if (pageIdentity == null) {
        missing += " pageIdentity";
      }
      if (activityHash == null) {
        missing += " activityHash";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new PageTagImpl(
          this.pageName,
          this.pageIdentity,
          this.activityHash);
    }
  }

}
