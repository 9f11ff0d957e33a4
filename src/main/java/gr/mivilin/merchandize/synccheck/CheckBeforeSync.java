/*
 * Holds the list of checks to run before a sync, and CheckEngine turns it into JSON as one object.
 * The Builder keeps the list reference it is given, and build passes that same reference on.
 */
package gr.mivilin.merchandize.synccheck;

import java.io.Serializable;
import java.util.List;

public final class CheckBeforeSync implements Serializable {

    /**
     * List of checks to perform.
     */
    protected final List<Check> checks;

    public List<Check> getChecks() {
        return checks;
    }

    private CheckBeforeSync(Builder builder) {
        checks = builder.getChecks();
    }


    public static final class Builder {
        private List<Check> mChecks;

        public List<Check> getChecks() {
            return mChecks;
        }

        /**
         * The list is not copied, so later changes to it show through any CheckBeforeSync built
         * from this builder.
         */
        public Builder checks(List<Check> checks) {
            this.mChecks = checks;
            return this;
        }


        public CheckBeforeSync build() {
            return new CheckBeforeSync(this);
        }
    }
}
