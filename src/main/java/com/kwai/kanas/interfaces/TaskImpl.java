/*
 * Holds an immutable task record and builds it through TaskImplBuilder: action, type, status,
 * operation type and direction, common params, and optional params, session id and details. Action
 * and common params are checked non-null by their setters and again by build(). The four int
 * properties are kept as Integer in the builder so build() can tell an unset value from zero.
 * Params, session id and details may stay null, and equals and hashCode treat null as a value of
 * its own. toBuilder() copies an existing task into a fresh builder for field-by-field changes.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

final class TaskImpl extends Task {
  private final String action;
  private final String params;
  private final int type;
  private final int status;
  private final int operationType;
  private final int operationDirection;
  private final String sessionId;
  private final String details;
  private final CommonParams commonParams;

  private TaskImpl(
      String action,
      @Nullable String params,
      int type,
      int status,
      int operationType,
      int operationDirection,
      @Nullable String sessionId,
      @Nullable String details,
      CommonParams commonParams) {
    this.action = action;
    this.params = params;
    this.type = type;
    this.status = status;
    this.operationType = operationType;
    this.operationDirection = operationDirection;
    this.sessionId = sessionId;
    this.details = details;
    this.commonParams = commonParams;
  }

  @Override
  public final String action() {
    return action;
  }

  @Nullable
  @Override
  public final String params() {
    return params;
  }

  @Override
  public final int type() {
    return type;
  }

  @Override
  public final int status() {
    return status;
  }

  @Override
  public final int operationType() {
    return operationType;
  }

  @Override
  public final int operationDirection() {
    return operationDirection;
  }

  @Nullable
  @Override
  public final String sessionId() {
    return sessionId;
  }

  @Nullable
  @Override
  public final String details() {
    return details;
  }

  @Override
  public final CommonParams commonParams() {
    return commonParams;
  }

  @Override
  public final String toString() {
    return "Task{"
          + "action=" + action
          + ", params=" + params
          + ", type=" + type
          + ", status=" + status
          + ", operationType=" + operationType
          + ", operationDirection=" + operationDirection
          + ", sessionId=" + sessionId
          + ", details=" + details
          + ", commonParams=" + commonParams
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Task) {
      Task that = (Task) o;
      // Compares against any Task through its accessors. The nullable strings match when both are
      // null or both are equal, the ints match by value, and action and commonParams use equals
      // directly since build() keeps them non-null.
      return (this.action.equals(that.action()))
           && ((this.params == null) ? (that.params() == null) : this.params.equals(that.params()))
           && (this.type == that.type())
           && (this.status == that.status())
           && (this.operationType == that.operationType())
           && (this.operationDirection == that.operationDirection())
           && ((this.sessionId == null) ? (that.sessionId() == null) : this.sessionId.equals(that.sessionId()))
           && ((this.details == null) ? (that.details() == null) : this.details.equals(that.details()))
           && (this.commonParams.equals(that.commonParams()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR folding in the same field order as equals. A null
    // optional string contributes 0, and the int fields are XOR-ed in directly rather than through
    // a hash.
    int h = 1;
    h *= 1000003;
    h ^= this.action.hashCode();
    h *= 1000003;
    h ^= (params == null) ? 0 : this.params.hashCode();
    h *= 1000003;
    h ^= this.type;
    h *= 1000003;
    h ^= this.status;
    h *= 1000003;
    h ^= this.operationType;
    h *= 1000003;
    h ^= this.operationDirection;
    h *= 1000003;
    h ^= (sessionId == null) ? 0 : this.sessionId.hashCode();
    h *= 1000003;
    h ^= (details == null) ? 0 : this.details.hashCode();
    h *= 1000003;
    h ^= this.commonParams.hashCode();
    return h;
  }

  @Override
  public final Task.Builder toBuilder() {
    return new TaskImplBuilder(this);
  }

  static final class TaskImplBuilder extends Task.Builder {
    private String action;
    private String params;
    /**
     * Boxed so that null means not yet set; build() lists any of the four int properties still
     * null as missing, while a value of 0 counts as set.
     */
    private Integer type;
    private Integer status;
    private Integer operationType;
    private Integer operationDirection;
    private String sessionId;
    private String details;
    private CommonParams commonParams;
    TaskImplBuilder() {
    }
    /**
     * The source's int values are reboxed here, so a builder from toBuilder() starts with every
     * required property set and can build immediately.
     */
    private TaskImplBuilder(Task source) {
      this.action = source.action();
      this.params = source.params();
      this.type = source.type();
      this.status = source.status();
      this.operationType = source.operationType();
      this.operationDirection = source.operationDirection();
      this.sessionId = source.sessionId();
      this.details = source.details();
      this.commonParams = source.commonParams();
    }
    @Override
    public final Task.Builder action(String action) {
      if (action == null) {
        throw new NullPointerException("Null action");
      }
      this.action = action;
      return this;
    }
    @Override
    public final Task.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }
    @Override
    public final Task.Builder type(int type) {
      this.type = type;
      return this;
    }
    @Override
    public final Task.Builder status(int status) {
      this.status = status;
      return this;
    }
    @Override
    public final Task.Builder operationType(int operationType) {
      this.operationType = operationType;
      return this;
    }
    @Override
    public final Task.Builder operationDirection(int operationDirection) {
      this.operationDirection = operationDirection;
      return this;
    }
    @Override
    public final Task.Builder sessionId(@Nullable String sessionId) {
      this.sessionId = sessionId;
      return this;
    }
    @Override
    public final Task.Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }
    @Override
    public final Task.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }
    @Override
    final CommonParams checkedCommonParams() {
      if (commonParams == null) {
        throw new IllegalStateException("Property \"commonParams\" has not been set");
      }
      return commonParams;
    }
    @Override
    public final Task build() {
      // Collects every missing required property before throwing. A builder with only action set
      // fails with "Missing required properties: type status operationType operationDirection
      // commonParams"; params, sessionId and details are never checked.
      String missing = "";
      if (action == null) {
        missing += " action";
      }
      if (type == null) {
        missing += " type";
      }
      if (status == null) {
        missing += " status";
      }
      if (operationType == null) {
        missing += " operationType";
      }
      if (operationDirection == null) {
        missing += " operationDirection";
      }
      if (commonParams == null) {
        missing += " commonParams";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new TaskImpl(
          this.action,
          this.params,
          this.type,
          this.status,
          this.operationType,
          this.operationDirection,
          this.sessionId,
          this.details,
          this.commonParams);
    }
  }

}
