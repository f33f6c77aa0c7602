/*
 * An immutable value holding a CommonParams, a message and an int type, with value-based equality,
 * hashing and a text form. Instances are created only through ExceptionEventBuilder.build, which
 * checks that all three properties were set. toBuilder turns an existing value back into a
 * builder, so an edited copy can be made.
 */
package com.kwai.kanas.interfaces;

final class ExceptionEventValue extends ExceptionEvent {
    private final CommonParams commonParams;
    private final String message;
    private final int type;

    private ExceptionEventValue(CommonParams commonParams, String message, int type) {
        this.commonParams = commonParams;
        this.message = message;
        this.type = type;
    }

    @Override
    public final CommonParams commonParams() {
        return this.commonParams;
    }

    @Override
    public final String message() {
        return this.message;
    }

    @Override
    public final int type() {
        return this.type;
    }

    @Override
    public final String toString() {
        return "ExceptionEvent{commonParams=" + this.commonParams + ", message=" + this.message + ", type=" + this.type + "}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any ExceptionEvent, not only this class, and compares through its accessors. The
        // fields can be dereferenced directly because build and the setters never let commonParams
        // or message be null.
        if (!(obj instanceof ExceptionEvent)) {
            return false;
        }
        ExceptionEvent exceptionEvent = (ExceptionEvent) obj;
        return this.commonParams.equals(exceptionEvent.commonParams()) && this.message.equals(exceptionEvent.message()) && this.type == exceptionEvent.type();
    }

    @Override
    public final int hashCode() {
        // Folds each field into a running value by XORing it in and multiplying by 1000003, in the
        // same field order that equals compares them.
        return ((((this.commonParams.hashCode() ^ 1000003) * 1000003) ^ this.message.hashCode()) * 1000003) ^ this.type;
    }

    @Override
    public final Builder toBuilder() {
        return new ExceptionEventBuilder(this);
    }

    static final class ExceptionEventBuilder extends Builder {
        private CommonParams commonParams;
        private String message;
        /**
         * Boxed so that null marks "not yet set"; a plain int would default to 0, and build could
         * not tell an unset type from type 0.
         */
        private Integer type;

        ExceptionEventBuilder() {
        }

        private ExceptionEventBuilder(ExceptionEvent exceptionEvent) {
            this.commonParams = exceptionEvent.commonParams();
            this.message = exceptionEvent.message();
            this.type = Integer.valueOf(exceptionEvent.type());
        }

        @Override
        public final Builder commonParams(CommonParams commonParams) {
            if (commonParams != null) {
                this.commonParams = commonParams;
                return this;
            }
            throw new NullPointerException("Null commonParams");
        }

        @Override
        public final Builder message(String message) {
            if (message != null) {
                this.message = message;
                return this;
            }
            throw new NullPointerException("Null message");
        }

        @Override
        public final Builder type(int type) {
            this.type = Integer.valueOf(type);
            return this;
        }

        @Override
        final ExceptionEvent build() {
            // Collects the names of unset properties so one exception reports all of them. For
            // example, with only message set this yields " commonParams type", and the exception
            // reads "Missing required properties: commonParams type".
            String missing = "";
            if (this.commonParams == null) {
                missing = missing + " commonParams";
            }
            if (this.message == null) {
                missing = missing + " message";
            }
            if (this.type == null) {
                missing = missing + " type";
            }
            if (missing.isEmpty()) {
                return new ExceptionEventValue(this.commonParams, this.message, this.type.intValue());
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
