/*
 * Defines how a visit actions dialog reports the user's choice to its host: a DIALOG_ID naming the
 * chosen action, plus any extra values passed through continueWith.
 */
package gr.mivilin.dialogfragments;

/**
 * Interface returning data from a {@link VisitActionsDialogFragment}
 */
public interface VisitActionsDialogCallBacks{

	static public enum DIALOG_ID{
		CANCELVISITTASKPROCEDURE,
		DELETEVISITTASK,
		SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN,
		SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN_YES,
		CONTINUE_WITH_GETBARCODINGTYPE_TASK,
		CONTINUE_WITH_STARTVISIT_INTENT,
		CONTINUE_WITH_STARTSIMPLEVISIT,
		UNFINISHED_TASKS,
		UNFINISHED_TASKS_CONTINUE_CLICK,
		SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASMUSICUSESDOCUMENTS,
		OPEN_INVOICES_LIST
	}
	public void continueWith(DIALOG_ID id,Object...params);
}
