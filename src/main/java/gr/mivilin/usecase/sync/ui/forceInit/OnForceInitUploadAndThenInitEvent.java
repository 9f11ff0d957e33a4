package gr.mivilin.usecase.sync.ui.forceInit;

/**
 * Posted sticky by the dialog and removed by the delegation once it is handled.
 */
public class OnForceInitUploadAndThenInitEvent {
    // Used to identify the event the user returned from the force init dialog and wants to upload and then init
}
