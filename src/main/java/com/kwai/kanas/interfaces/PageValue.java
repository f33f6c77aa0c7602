/*
 * An immutable page record in which name, identity, actionType, status, pageType and commonParams
 * are required, while params, details and createDuration may be null. PageBuilder gathers the
 * values through null-checking setters, and build creates the PageValue only when every required
 * one is present. toBuilder copies an existing page back into a builder for edited copies. equals
 * and hashCode check only the three optional fields for null, which holds because the setters and
 * build reject null for the rest.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

final class PageValue extends Page {
    private final Integer actionType;
    private final CommonParams commonParams;
    private final Long createDuration;
    private final String details;
    private final String identity;
    private final String name;
    private final String params;
    /**
     * Only pageType is stored as a primitive. actionType and status stay boxed Integers, so equals
     * compares them with equals rather than ==.
     */
    private final int pageType;
    private final Integer status;

    private PageValue(String name, String identity, @Nullable String params, @Nullable String details, Integer actionType, Integer status, int pageType, @Nullable Long createDuration, CommonParams commonParams) {
        this.name = name;
        this.identity = identity;
        this.params = params;
        this.details = details;
        this.actionType = actionType;
        this.status = status;
        this.pageType = pageType;
        this.createDuration = createDuration;
        this.commonParams = commonParams;
    }

    @Override
    public final String name() {
        return this.name;
    }

    @Override
    public final String identity() {
        return this.identity;
    }

    @Override
    @Nullable
    public final String params() {
        return this.params;
    }

    @Override
    @Nullable
    public final String details() {
        return this.details;
    }

    @Override
    public final Integer actionType() {
        return this.actionType;
    }

    @Override
    public final Integer status() {
        return this.status;
    }

    @Override
    public final int pageType() {
        return this.pageType;
    }

    @Override
    @Nullable
    public final Long createDuration() {
        return this.createDuration;
    }

    @Override
    public final CommonParams commonParams() {
        return this.commonParams;
    }

    @Override
    public final String toString() {
        return "Page{name=" + this.name + ", identity=" + this.identity + ", params=" + this.params + ", details=" + this.details + ", actionType=" + this.actionType + ", status=" + this.status + ", pageType=" + this.pageType + ", createDuration=" + this.createDuration + ", commonParams=" + this.commonParams + "}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Page)) {
            return false;
        }
        Page page = (Page) obj;
        // Accepts any Page implementation through its accessors. Optional fields match when both
        // are null or both are equal, while required fields are dereferenced directly because
        // build never lets them be null.
        if (this.name.equals(page.name()) && this.identity.equals(page.identity()) && (this.params == null ? page.params() == null : this.params.equals(page.params())) && (this.details == null ? page.details() == null : this.details.equals(page.details())) && this.actionType.equals(page.actionType()) && this.status.equals(page.status()) && this.pageType == page.pageType() && (this.createDuration == null ? page.createDuration() == null : this.createDuration.equals(page.createDuration())) && this.commonParams.equals(page.commonParams())) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Follows the field order of equals: each step XORs the next field's hash into the running
        // value and multiplies by 1000003. A null optional field contributes 0, so a page without
        // params hashes as if params had hash 0.
        int nameIdentityHash = ((this.name.hashCode() ^ 1000003) * 1000003) ^ this.identity.hashCode();
        int detailsHash = 0;
        int paramsHash = ((nameIdentityHash * 1000003) ^ (this.params == null ? 0 : this.params.hashCode())) * 1000003;
        if (this.details != null) {
            detailsHash = this.details.hashCode();
        }
        // Continues the chain with details, actionType and status, then XORs in the raw pageType
        // int.
        int pageTypeHash = ((((((paramsHash ^ detailsHash) * 1000003) ^ this.actionType.hashCode()) * 1000003) ^ this.status.hashCode()) * 1000003) ^ this.pageType;
        int createDurationHash = 0;
        if (this.createDuration != null) {
            createDurationHash = this.createDuration.hashCode();
        }
        // Finishes with createDuration and commonParams, ending on an XOR with no final multiply.
        return ((pageTypeHash * 1000003) ^ createDurationHash) * 1000003 ^ this.commonParams.hashCode();
    }

    @Override
    public final Builder toBuilder() {
        return new PageBuilder(this);
    }

    static final class PageBuilder extends Builder {
        private Integer actionType;
        private CommonParams commonParams;
        private Long createDuration;
        private String details;
        private String identity;
        private String name;
        private String params;
        /**
         * Boxed so that null means pageType was never set, which lets build report it as missing
         * instead of silently using 0.
         */
        private Integer pageType;
        private Integer status;

        PageBuilder() {
        }

        /**
         * Copies every property, so a builder made from a valid page can build again without any
         * setter call. pageType is boxed again from its int.
         */
        private PageBuilder(Page page) {
            this.name = page.name();
            this.identity = page.identity();
            this.params = page.params();
            this.details = page.details();
            this.actionType = page.actionType();
            this.status = page.status();
            this.pageType = Integer.valueOf(page.pageType());
            this.createDuration = page.createDuration();
            this.commonParams = page.commonParams();
        }

        @Override
        public final Builder name(String name) {
            if (name != null) {
                this.name = name;
                return this;
            }
            throw new NullPointerException("Null name");
        }

        /**
         * Reads name while the builder is in use and throws IllegalStateException when it is still
         * unset. This differs from the setter, which throws NullPointerException for a null
         * argument.
         */
        @Override
        final String requireName() {
            if (this.name != null) {
                return this.name;
            }
            throw new IllegalStateException("Property \"name\" has not been set");
        }

        @Override
        public final Builder identity(String identity) {
            if (identity != null) {
                this.identity = identity;
                return this;
            }
            throw new NullPointerException("Null identity");
        }

        /**
         * Works like requireName, but for identity.
         */
        @Override
        final String requireIdentity() {
            if (this.identity != null) {
                return this.identity;
            }
            throw new IllegalStateException("Property \"identity\" has not been set");
        }

        @Override
        public final Builder params(@Nullable String params) {
            // There is no null check here: params, details and createDuration accept null, which
            // clears any earlier value, including one copied in by toBuilder.
            this.params = params;
            return this;
        }

        @Override
        public final Builder details(@Nullable String details) {
            this.details = details;
            return this;
        }

        @Override
        public final Builder actionType(Integer actionType) {
            if (actionType != null) {
                this.actionType = actionType;
                return this;
            }
            throw new NullPointerException("Null actionType");
        }

        @Override
        public final Builder status(Integer status) {
            if (status != null) {
                this.status = status;
                return this;
            }
            throw new NullPointerException("Null status");
        }

        @Override
        public final Builder pageType(int pageType) {
            this.pageType = Integer.valueOf(pageType);
            return this;
        }

        @Override
        public final Builder createDuration(@Nullable Long createDuration) {
            this.createDuration = createDuration;
            return this;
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
        final Page build() {
            // Lists every unset required property before failing, so one exception names all of
            // them. For example, a fresh builder given only name and identity throws "Missing
            // required properties: actionType status pageType commonParams". params, details and
            // createDuration are not checked.
            String missing = "";
            if (this.name == null) {
                missing = missing + " name";
            }
            if (this.identity == null) {
                missing = missing + " identity";
            }
            if (this.actionType == null) {
                missing = missing + " actionType";
            }
            if (this.status == null) {
                missing = missing + " status";
            }
            if (this.pageType == null) {
                missing = missing + " pageType";
            }
            if (this.commonParams == null) {
                missing = missing + " commonParams";
            }
            if (missing.isEmpty()) {
                return new PageValue(this.name, this.identity, this.params, this.details, this.actionType, this.status, this.pageType.intValue(), this.createDuration, this.commonParams);
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
