/*
 * Empty class with no fields or behavior.
 */
package gr.mivilin.usecase.sync.process.models;

public class SyncWarning {
}
