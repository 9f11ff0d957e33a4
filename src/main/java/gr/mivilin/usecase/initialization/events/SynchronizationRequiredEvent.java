/*
 * Marker event posted sticky when the database existence check job is cancelled.
 */
package gr.mivilin.usecase.initialization.events;

public class SynchronizationRequiredEvent {
}
