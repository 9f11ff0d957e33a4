/*
 * Exposes a validity flag and an error text through read-only getters.
 */
package gr.mivilin.xmlparsing;

public class ValidationResult {

    private boolean valid;
    private String error;

    public boolean getValid() {
        return valid;
    }

    public String getVError() {
        return error;
    }

}
