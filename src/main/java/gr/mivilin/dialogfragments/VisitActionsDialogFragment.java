/*
 * Builds one dialog whose title, message, buttons and click actions are chosen by an int id stored
 * in its arguments. newInstance copies the id into a Bundle. For some ids it also adds a message
 * from params[0], a canVisit int from params[1], or a non-cancelable flag. onCreateView picks a
 * layout with or without a number field, and onViewCreated reads the same arguments to set up the
 * widgets. The host activity is captured as VisitActionsDialogCallBacks in onAttach and cleared in
 * onDetach, and the button listeners report the user's choice to it through continueWith with a
 * DIALOG_ID.
 */
package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.dialogfragments.VisitActionsDialogCallBacks.DIALOG_ID;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;

/**
 * Dialog for visit actions. Its content depends on the int id given to
 * <b>newInstance</b>. See {@link #newInstance(int, Object[])}
 */
public class VisitActionsDialogFragment extends GeneralDialogFragment 
{

	/**
	 * For ids 38, 59, 35, 45, 42, 56 and 43, params must hold at least one element, and its
	 * toString() becomes the message. For 35 and 45, params[1] must be an Integer, or the cast
	 * throws. Ids 58 and all unlisted ids store only the id and never read params.
	 */
	public static VisitActionsDialogFragment newInstance(int id,Object[] params){
		VisitActionsDialogFragment frag= new VisitActionsDialogFragment();

		//set up bundle's content
		Bundle b=new Bundle();
		b.putInt("id", id);
		if(id==38){
			b.putString("message", (params[0]).toString());
		}else if(id==38){
			b.putString("message", (params[0]).toString());
		}else if(id==58){
			//do nothing		
		}else if(id==59){
			b.putString("message", (params[0]).toString());

		}else if(id==35){
			b.putString("message", (params[0]).toString());
			// canVisit is later handed to OnStartVisitClickListener, where only the value 0 lets
			// the visit start.
			b.putInt("canVisit", (Integer)(params[1]));
		}else if(id==45){
			b.putString("message", (params[0]).toString());
			b.putInt("canVisit", (Integer)(params[1]));
		}else if(id==42){
			// Only ids 42 and 43 store cancelable=false. onViewCreated reads the flag with a
			// default of true, so every other id gives a cancelable dialog.
			b.putBoolean("cancelable", false);
			b.putString("message", (params[0]).toString());
		}else if(id==56){
			b.putString("message", (params[0]).toString());
		}else if(id==43){
			b.putString("message", (params[0]).toString());
			b.putBoolean("cancelable", false);
		}
		// Setup data goes into the arguments Bundle rather than fields because Android keeps
		// fragment arguments when it re-creates the fragment.
		frag.setArguments(b);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// VisitActionsDialogCallBacks. A callbacks reference that is already set is kept.
		if(callbacks == null)
			callbacks = (VisitActionsDialogCallBacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Because of this reset, most listeners below check callbacks for null before calling
		// continueWith.
		callbacks = null;
	}

	//GUI
	/** 
	 * The return type is the View to be displayed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		int id=getArguments().getInt("id");

		//get correct layout and inflate it		
		if(id==59||id==43){
			// Ids 59 and 43 need the layout that contains visit_actions_edittext_id, because
			// onViewCreated looks that field up for them.
			return inflater.inflate(R.layout.visit_actions_dialog_fragment_layout_with_edittext, container);
		}else
			return inflater.inflate(R.layout.visit_actions_dialog_fragment_layout, container);			
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	

		//is cancelable
		if(getArguments().getBoolean("cancelable",true)){
			this.setCancelable(true);
		}else{
			this.setCancelable(false);
		}

		Bundle args=getArguments();
		// The same four widget ids are looked up whichever layout was inflated. okBtn and
		// cancelBtn are read at the end for every id, so both layouts must define them.
		final TextView tv=(TextView)view.findViewById(R.id.visit_actions_message_textview_id);
		final TextView tvTitle=(TextView)view.findViewById(R.id.visit_actions_message_title_textview_id);
		final Button okBtn=(Button)view.findViewById(R.id.ok);
		final Button cancelBtn=(Button)view.findViewById(R.id.cancel);

		//select correct gui and parameters to use
		if(args.getInt("id")==39){
			tv.setText("");
			getDialog().setTitle("Title");

			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

				}
			});


		}else if(args.getInt("id")==27){

			//set up widgets		
			tvTitle.setText(R.string.WarningTitle);
			tv.setText(R.string.VisitWarningMessage);
			// When the user confirms, the listener dismisses the dialog and reports
			// CANCELVISITTASKPROCEDURE. The other button only dismisses.
			okBtn.setOnClickListener(CancelingVisit_Ok_Btn_Click);
			okBtn.setText(R.string.WarningOKText);
			cancelBtn.setOnClickListener(cancelActionOnClick);
			cancelBtn.setText(R.string.WarningNOTOKText);
		}else if(args.getInt("id")==38){

			//set up widgets		
			tvTitle.setText(R.string.WarningTitle);
			tv.setText(args.getString("message"));
			okBtn.setText(R.string.WarningOKText);
			// Same shape as id 27, but the text comes from the message argument and confirming
			// reports DELETEVISITTASK.
			okBtn.setOnClickListener(CancelingVisit_Ok_Btn_Click2);
			cancelBtn.setOnClickListener(cancelActionOnClick);
			cancelBtn.setText(R.string.WarningNOTOKText);			
		}
		else if(args.getInt("id")==69){
			tvTitle.setText(R.string.WarningTitle);
			tv.setText(R.string.VisitActionsPendingDocsMuiscUsesCannotDelete);
			okBtn.setText(R.string.OKAlertBtn);
			// Only the OK button is labelled and wired here, and it just closes the dialog.
			okBtn.setOnClickListener(cancelActionOnClick);
		}
		else if(args.getInt("id")==58){

			//set up widgets		
			tvTitle.setText(R.string.WarningTitle);
			tv.setText(R.string.VisitActionsCancelHasExvan);
			okBtn.setText(R.string.WarningOKText);
			// Confirming dismisses the dialog and reports
			// SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN, which the host receives with one Object
			// param.
			okBtn.setOnClickListener(CancelVisitExvanYes_click);

			cancelBtn.setOnClickListener(cancelActionOnClick);
			cancelBtn.setText(R.string.WarningNOTOKText);
		}else if(args.getInt("id")==59){

			final EditText editText=(EditText)view.findViewById(R.id.visit_actions_edittext_id);
			editText.setHint(R.string.VisitActionsContinueAnywayDialogHidenInputText);
			// TYPE_CLASS_NUMBER limits the keyboard to digits, but the field can still be empty,
			// so the parse below can fail.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);

			tvTitle.setText(R.string.VisitActionsContinueAnywayDialogTitle);
			tv.setText(getArguments().getString("message"));

			okBtn.setText(R.string.OKAlertBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(callbacks!=null){

						long input;
						try{
							// Input "12" reports 12L and leaves the dialog open. An empty field
							// makes parseLong throw: the dialog is dismissed, a toast is shown,
							// and -2L is still reported with
							// SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN_YES.
							input=Long.parseLong(editText.getText().toString());
						}catch(Exception ignore){//on wrong data dismiss dialog
							input=-2L;
							dismiss();
							Toast.makeText(getActivity(), R.string.VisitActionsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
						}
						callbacks.continueWith(VisitActionsDialogCallBacks.DIALOG_ID.SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN_YES,input);
					}
				}
			});

		}else if(args.getInt("id")==35){
			tvTitle.setText(R.string.WarningTitle);
			tv.setText(args.getString("message"));
			okBtn.setText(R.string.OKAlertBtn);
			// true marks a regular visit. Id 45 below builds the same listener with false, which
			// takes the simple-visit path.
			okBtn.setOnClickListener(new OnStartVisitClickListener(getArguments().getInt("canVisit"), true));
			cancelBtn.setOnClickListener(cancelActionOnClick);
			cancelBtn.setText(R.string.CancelAlertBtn);			
		}
		else if(args.getInt("id")==45){			
			tvTitle.setText(R.string.WarningTitle);

			tv.setText(args.getString("message"));
			okBtn.setText(R.string.OKAlertBtn);
			okBtn.setOnClickListener(new OnStartVisitClickListener(getArguments().getInt("canVisit"), false));
			cancelBtn.setOnClickListener(cancelActionOnClick);
			cancelBtn.setText(R.string.CancelAlertBtn);

		}

		else if(args.getInt("id")==42){

			tvTitle.setText(R.string.WarningTitle);
			tv.setText(args.getString("message"));
			cancelBtn.setText(getActivity().getString(R.string.CancelAlertBtn));
			cancelBtn.setOnClickListener(cancelActionOnClick);
			okBtn.setText(getActivity().getString(R.string.VisitActionsContinueAnyway));
			// Continuing dismisses the dialog and reports UNFINISHED_TASKS, while the cancel
			// button only dismisses.
			okBtn.setOnClickListener(unfinishedTasksContinue);

		}else if(args.getInt("id")==56){

			tvTitle.setText(R.string.WarningTitle);
			tv.setText(args.getString("message"));
			okBtn.setText(getActivity().getString(R.string.OKAlertBtn));
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					// The dialog is dismissed first, then the system date settings screen is
					// opened with Settings.ACTION_DATE_SETTINGS.
					startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
				}
			});
			cancelBtn.setText(getActivity().getString(R.string.CancelAlertBtn));
			cancelBtn.setOnClickListener(cancelActionOnClick);
		}else if(args.getInt("id")==43){

			tvTitle.setText(R.string.VisitActionsContinueAnywayDialogTitle);
			final EditText editText=(EditText)view.findViewById(R.id.visit_actions_edittext_id);
			editText.setHint(R.string.VisitActionsContinueAnywayDialogHidenInputText);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);

			tv.setText(args.getString("message"));
			cancelBtn.setText(R.string.CancelAlertBtn);
			cancelBtn.setOnClickListener(cancelActionOnClick);
			okBtn.setText(R.string.OKAlertBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(callbacks!=null){

						long input;
						try{
							// Unlike id 59, a parse failure here only shows the toast: the dialog
							// stays open and -2L is reported with UNFINISHED_TASKS_CONTINUE_CLICK.
							// A valid number such as "7" reports 7L.
							input=Long.parseLong(editText.getText().toString());
						}catch(Exception ignore){//on wrong data show a message
							input=-2L;
							Toast.makeText(getActivity(), R.string.VisitActionsContinueAnywayDialogWrongInput, Toast.LENGTH_SHORT).show();
						}
						callbacks.continueWith(VisitActionsDialogCallBacks.DIALOG_ID.UNFINISHED_TASKS_CONTINUE_CLICK,input);

					}
				}
			});
		}else if(args.getInt("id")==71){
			tvTitle.setText(R.string.WarningTitle);
			tv.setText(R.string.VisitActionsPendingDocsCollectionCannotDelete);
			okBtn.setText(R.string.OKAlertBtn);
			// As with id 69, the single labelled OK button just dismisses the dialog.
			okBtn.setOnClickListener(cancelActionOnClick);			
		}else if(args.getInt("id")==76){
			tvTitle.setText(R.string.WarningTitle);
			tv.setText(R.string.VisitActionsMustHandleXVanAsDraftDocs);
			cancelBtn.setText(R.string.CancelAlertBtn);
			cancelBtn.setOnClickListener(cancelActionOnClick);
			okBtn.setText(R.string.VisitActionsInvoicesList);
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(callbacks!=null){
						// No params are given, so the host gets an empty varargs array. The dialog
						// is dismissed only when callbacks is set.
						callbacks.continueWith(DIALOG_ID.OPEN_INVOICES_LIST);
						dismiss();
					}

				}
			});
		}

		// A button still blank after the branch above is removed with GONE, so branches that label
		// only one button show only that one if the layout's text for the other is blank.
		if(StringUtils.isBlank(okBtn.getText().toString()))
			okBtn.setVisibility(View.GONE);

		if(StringUtils.isBlank(cancelBtn.getText().toString()))
			cancelBtn.setVisibility(View.GONE);		
	}


	//Callbacks
	private VisitActionsDialogCallBacks callbacks;

	//private visit_actions_cancel button click listeners
	private OnClickListener CancelingVisit_Ok_Btn_Click2=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(callbacks!=null){
				// Each confirm listener dismisses before calling continueWith, so the host acts
				// once this dialog is closing.
				dismiss();
				callbacks.continueWith(DIALOG_ID.DELETEVISITTASK,new Object());

			}		

		}
	};	
	private OnClickListener CancelingVisit_Ok_Btn_Click=new OnClickListener() {
		@Override
		public void onClick(View v) 
		{		
			if(callbacks!=null){
				dismiss();
				callbacks.continueWith(DIALOG_ID.CANCELVISITTASKPROCEDURE,new Object());
			}			
		}
	};

	//canceling visit actions no button
	private OnClickListener cancelActionOnClick=new OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			// Used as the cancel action in most branches and as the only OK action for ids 69 and
			// 71.
			dismiss();		
		}
	};

	//continue anyway
	private OnClickListener unfinishedTasksContinue=new OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			if(callbacks!=null){
				dismiss();
				callbacks.continueWith(DIALOG_ID.UNFINISHED_TASKS,new Object());
			}
		
		}
	};

	//yes exvan click
	private OnClickListener CancelVisitExvanYes_click=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(callbacks!=null){
				dismiss();
				callbacks.continueWith(DIALOG_ID.SHOW_DIALOG_VISIT_ACTIONS_CANCEL_HASEXVAN,new Object());	
			}			
		}
	};

	//starts the visit if allowed, otherwise shows an error, then closes the popup
	private class OnStartVisitClickListener implements View.OnClickListener{
		/**
		 * Copied from the canVisit argument, where 0 allows the visit and any other value shows an
		 * error toast.
		 */
		int can_visit;
		boolean isRegularVisit;
		public OnStartVisitClickListener(int can_visit,boolean isRegularVisit){
			super();
			this.can_visit=can_visit;
			this.isRegularVisit=isRegularVisit;
		}

		@Override
		public void onClick(View v) {

			// With can_visit 0, a regular visit reports CONTINUE_WITH_GETBARCODINGTYPE_TASK when
			// getFieldService() is 1 and CONTINUE_WITH_STARTVISIT_INTENT for any other value. A
			// simple visit always reports CONTINUE_WITH_STARTSIMPLEVISIT.
			if(can_visit==0){

				if(isRegularVisit){

					if(mConfiguration.getFieldService()==1)
						callbacks.continueWith(DIALOG_ID.CONTINUE_WITH_GETBARCODINGTYPE_TASK,new Object());
					else
						callbacks.continueWith(DIALOG_ID.CONTINUE_WITH_STARTVISIT_INTENT,new Object());

				}else{//simple visit

					callbacks.continueWith(DIALOG_ID.CONTINUE_WITH_STARTSIMPLEVISIT,new Object());
				}
			}
			else {//toast message error
				// Any non-zero can_visit shows a long toast, choosing its message by the same
				// getFieldService() == 1 check.
				if(mConfiguration.getFieldService()==1)
					Toast.makeText(getActivity(), R.string.ServiceCallsDetailsActivityCannotStartServiceCall, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), R.string.CustomersDetailsActivityCannotVisitCustomer, Toast.LENGTH_LONG).show();
			}

			// The dialog closes on every path, after either continueWith or the toast.
			dismiss();	
		}


	}

	/**
	 * Obtained when the fragment is constructed and read only by the getFieldService checks in
	 * OnStartVisitClickListener.
	 */
	private final Configuration mConfiguration=Configuration.newInstance();
}
