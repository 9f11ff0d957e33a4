/*
 * Checked exception type with no fields or message of its own.
 */
package gr.mivilin.usecase.sync.exception;

public class ForcedInitNeededException extends Exception {
}
