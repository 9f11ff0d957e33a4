/*
 * Immutable pair of initialization inputs, a database identifier and an SLM id, assembled through
 * a fluent builder. Any value never set stays null, and the factory inspects both to pick an
 * initialization strategy.
 */
package gr.mivilin.usecase.initialization;

public class InitParams {

    private final String mDbIdentifier;
    private final String mSlmId;

    /**
     * Copies the builder's current values, so later setter calls on the builder do not change an
     * instance already built.
     */
    private InitParams(InitParamsBuilder builder) {
        mDbIdentifier = builder.mDbIdentifier;
        mSlmId = builder.mSlmId;
    }

    public String getSlmId() {
        return mSlmId;
    }

    public String getDbIdentifier() {
        return mDbIdentifier;
    }

    public static final class InitParamsBuilder {

        private String mDbIdentifier;
        private String mSlmId;

        public InitParamsBuilder() {
        }

        public InitParamsBuilder setSlmId(String slmId) {
            mSlmId = slmId;
            return this;
        }

        public InitParamsBuilder setDbIdentifier(String dbIdentifier) {
            this.mDbIdentifier = dbIdentifier;
            return this;
        }

        public InitParams build() {
            return new InitParams(this);
        }
    }
}
