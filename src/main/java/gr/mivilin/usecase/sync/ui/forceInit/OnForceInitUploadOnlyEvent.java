package gr.mivilin.usecase.sync.ui.forceInit;

/**
 * Same lifecycle: posted sticky by the dialog, removed by the delegation after handling.
 */
public class OnForceInitUploadOnlyEvent {
    // Used to identify the event the user returned from the force init dialog and wants to upload only
}
