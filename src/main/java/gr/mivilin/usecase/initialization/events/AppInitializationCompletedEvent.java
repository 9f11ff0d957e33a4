/*
 * Marker event posted sticky once the whole initialization has completed.
 */
package gr.mivilin.usecase.initialization.events;

public class AppInitializationCompletedEvent {
}
