/*
 * Loads a JavaScript code unit from the local tblCodeUnits table on a background task, runs one
 * named function from it in Rhino, and then may call a Java method by reflection on a given
 * object. The background query stores the script text in code and its row id in mCodeUnitID.
 * onPostExecute on the UI thread then opens an editing dialog, runs the script, or goes straight
 * to the Java call. After a script runs, continueExecution calls the Java method unless
 * showingDialog is set; every dialog here clears that flag and calls continueExecution again.
 * setJavaMethodParameters must be called before loading, since reflection looks the method up by
 * the classes of those arguments.
 */
package gr.mivilin.scripting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.lang.reflect.Method;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

public abstract class ScriptingHandler implements Debugger{

	protected Context context;
	public String code;
	/**
	 * Text result of the last successful executeMethod call; executeMethod does not clear it on
	 * failure or an undefined result.
	 */
	private String jsResult;
	/**
	 * Arguments for the reflective call, with their runtime classes kept in the next field for the
	 * method lookup.
	 */
	private Object[] javaMethodParameters;
	private Class[] javaMethodParametersClass;
	/**
	 * Target method name and object, set on the outer instance by each GetCodeUnitsForForm
	 * constructor, so the latest task decides both.
	 */
	String method;
	Object classObj;
	/**
	 * While true, continueExecution returns without doing anything; the dialogs clear it before
	 * resuming.
	 */
	protected boolean showingDialog;
	/**
	 * Pairs of {search, replacement} applied to code just before it runs.
	 */
	protected String[][] replacedTokens;

	/**
	 * Script text shown in the debug editor, kept current by JavascriptEditTextWatcher and saved
	 * or run by its buttons.
	 */
	private String mCodeToDebug;
	private ISessionParams mSessionParams = SessionParamsProvider.provide();
	/**
	 * Id of the last row read by GetCodeUnitsForForm; updateTblCodeUnits writes to that row.
	 */
	private String mCodeUnitID;
	/**
	 * Rebuilt on every executeMethod or execute call, so no global state carries over between
	 * runs.
	 */
	private ScriptableObject scope;
	
	public ScriptingHandler(Context context,
			String code) {
		super();
		this.code = code;
		this.context = context;
	}
	
	public ScriptingHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * getMethod later needs exact types: a String argument finds m(String) but not m(Object). A
	 * null argument throws NullPointerException at getClass. With no arguments both arrays are
	 * empty and callJavaMethod uses the no-argument lookup.
	 */
	public void setJavaMethodParameters(Object ... arguments){
		
		javaMethodParameters = arguments;
		javaMethodParametersClass = new Class[arguments.length];
		for(int i=0;i<javaMethodParameters.length;i++){
			
			javaMethodParametersClass[i] = javaMethodParameters[i].getClass();
			
		}
	}

	/**
	 * Default hooks show an error dialog and return null to the caller; subclasses that support
	 * these features override them.
	 */
	protected Object getListViewRows(String name){
		showErrorDialog("The method listView detail by index is not implemented for the current parameters");
		return null;
	}
	
	protected Object implListViewDetailByIndex(String name,int position,String columnNameOrDetail){ 
		
		showErrorDialog("The method listView detail by index is not implemented for the current parameters");
		return null;
	}
	
	protected Object implListViewDetailByKey(String name,String key,String columnName){
		
		showErrorDialog("The method listView detail by index is not implemented for the current parameters");
		return null;
	}
	protected Object getFormValueByKey(String key){
		
		showErrorDialog("The specified key is not recognised in the current form");
		return null;
	}
	/**
	 * Runs a function of the already loaded code without querying it again. A null name does
	 * nothing, and exceptions from continueExecution are printed, not passed on.
	 */
	protected void callCustomEvent(String code,Object[] arguments) {
		
		if (code==null){
			return;
		}
		executeMethod(code,arguments);
		try {
			if(jsResult!=null){
				continueExecution();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected Object implGetGridCurrentCellValue(String key){
		
		showErrorDialog("The method grid current row value is not implemented for the current parameters");
		return null;
	}
	
	protected void implSetGridCurrentCellValue(String key,String value){
		
		showErrorDialog("The method grid current row value is not implemented for the current parameters");
	}
	
	protected void implProtect(){
		
		showErrorDialog("The method protect is not implemented for the current parameters");
	}
	
	protected Object getSelectedRows(){
		
		showErrorDialog("The method getSelectedRows is not implemented for the current parameters");
		return null;
	}
	
	
	/**
	 * Returns at once; the query runs off the UI thread and the result is handled in
	 * onPostExecute.
	 */
	public void getScriptAndExecute(String codeUnitName,final String javascriptMethodToCall,final Object[] arguments,Object interfaceImplementation,String interfaceMethod){
		
		GetCodeUnitsForForm getCodeUnitsTask = new GetCodeUnitsForForm(interfaceImplementation,interfaceMethod,javascriptMethodToCall,arguments);
		getCodeUnitsTask.execute(codeUnitName);
		
	}
	
	/**
	 * Selects the active javascript MODULE row with this name. A null name becomes the text null
	 * in the query, since null concatenates as "null".
	 */
	private String createSqlForCodeUnits(String codeUnitName){
		
		// quotes are doubled so the name stays a single SQL literal
		String escapedName = codeUnitName == null ? null : codeUnitName.replace("'", "''");
		return 
		"SELECT CUCode,CodeUnitID FROM tblCodeUnits"
				+ "\tWHERE (CULanguage = 'javascript')"
				+ " AND (CUInactive = 0)"
				+ " AND (CUName = '"+escapedName+"')"
                + " AND (CUType = 'MODULE')";
	
	}
	
 	 /**
 	  * Copies every edit into mCodeToDebug, so both run buttons use the edited text.
 	  */
 	 private class JavascriptEditTextWatcher implements TextWatcher{

		 public JavascriptEditTextWatcher() {
		 }

		 @Override
		 public void onTextChanged(CharSequence s, int start, int before,
				 int count) {
			 mCodeToDebug = s.toString();
		 }
		 @Override
		 public void beforeTextChanged(CharSequence s, int start, int count,
				 int after) {
		 }
		 @Override
		 public void afterTextChanged(Editable editable) {

		 }

	 }

	 /**
	  * With mModifiedSciptShouldBeSaved true the edited text is written to tblCodeUnits first; in
	  * both cases it then replaces code and runs.
	  */
	 public class executeScriptButtonClickListener implements OnClickListener {
		 private boolean mModifiedSciptShouldBeSaved;
		 private String mjavascriptMethodToCall;
		 private Object[] marguments;

		 public executeScriptButtonClickListener(final String javascriptMethodToCall,final Object[] arguments, boolean modifiedSciptShouldBeSaved) {
			 super();
			 mModifiedSciptShouldBeSaved = modifiedSciptShouldBeSaved;
			 mjavascriptMethodToCall = javascriptMethodToCall;
			 marguments = arguments;
		 }

		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 try {
				 dialog.dismiss();
				 if (mModifiedSciptShouldBeSaved) {
					 updateTblCodeUnits(context);
				 }
				 code = mCodeToDebug;
				 executeJavascriptLogic(mjavascriptMethodToCall,marguments);

			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		 }

	 }
	 /**
	  * code is changed in place, so replaced tokens stay replaced for later calls; pairs with a
	  * null side are skipped. For example {"$SLMID$", "42"} turns "x=$SLMID$" into "x=42".
	  */
	 private void executeJavascriptLogic(String javascriptMethodToCall,Object[] arguments) throws Exception {
		 if (replacedTokens != null && replacedTokens.length != 0) {
			 for (int i = 0; i < replacedTokens.length; i++) {
				 if(replacedTokens[i][0] != null && replacedTokens[i][1] != null){
					 code = code.replace(replacedTokens[i][0], replacedTokens[i][1]);
				 }
			 }
		 }
		 jsResult = executeMethod(javascriptMethodToCall,arguments);

		 // May call the Java method right away unless a dialog raised by the script set
		 // showingDialog.
		 continueExecution();
	 }
	 
	 private class GetCodeUnitsForForm extends AsyncTask<String, Void, Boolean>{
		 private String javascriptMethodToCall;
		 private Object[] arguments;
		 private boolean error;
		 private String errorMessage;

		 public GetCodeUnitsForForm(Object interfaceImplementation,String interfaceMethod,String javascriptMethodToCall,Object[] arguments){
			 super();
			 classObj=interfaceImplementation;
			 method=interfaceMethod;
			 this.javascriptMethodToCall = javascriptMethodToCall;
			 this.arguments = arguments;
		 }
		 @Override
		 protected void onPreExecute() {

			 super.onPreExecute();
		 }
		 @Override
		 protected Boolean doInBackground(String... params) {

			 // Returns true only when the table check fails or a row cannot be read; true keeps
			 // onPostExecute from running the script.
			 LocalDbManager ld = new LocalDbManager( context, mSessionParams.getCurrentSlm().getSlmid());
			 boolean callJavaCode = false;

			 // When this check fails no query runs, code keeps its earlier value, and
			 // onPostExecute takes the Java path unless code starts with "debugger;".
			 if(!SqlUtilities.FieldExists(context,ld.getDbHelper(), "tblCodeUnits", "codeunitid", "0", "0","0", "0")){
				 error = false;
				 callJavaCode=true;
			 }else{
				 String cursor1sql = createSqlForCodeUnits(params[0]);

				 DbResult<Cursor> result = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(
						 context.getApplicationContext(),
						 cursor1sql,
						 new CoreDatabaseProperties(context.getApplicationContext())
						 );
				 // A failed query is only logged; code stays as before and false is returned.
				 if(result.getErrorOccured()){
					 Log.e("SCRIPTING", UtilitiesCore.getErrorFormatedMessage(context.getApplicationContext(), "ScriptingHandler", "GetCodeUnitsForFormAT", result.getErrorMessage()));
				 }else{
					 Cursor cursor = result.getResult();


					 // Each row overwrites code and mCodeUnitID, so with several matches the last
					 // row wins; with none both keep their earlier values.
					 cursor.moveToFirst();
					 while (!cursor.isAfterLast()) {

						 try{

							 if(cursor.getColumnIndex("CUCode")!=-1){
								 code=cursor.getString(cursor.getColumnIndex("CUCode"));
							 }
							 if(cursor.getColumnIndex("CodeUnitID")!=-1){
								 mCodeUnitID =cursor.getString(cursor.getColumnIndex("CodeUnitID"));
							 }
						 }catch(Exception e){
							 e.printStackTrace();
							 error = true;
							 errorMessage = e.getMessage();
							 // With error set, onPostExecute shows the message instead of
							 // running the script or the Java method.
							 cursor.close();
							 return true;
						 }
						 cursor.moveToNext();
					 }
					 cursor.close();
				 }
			 }
			 return callJavaCode;
		 }
		 @Override
		 protected void onPostExecute(Boolean result) {

			 super.onPostExecute(result);

			 // The debugger prefix is checked first, so a script starting with "debugger;" opens
			 // the editor whatever the result. A non-null code with result false runs the script;
			 // anything else, such as code still null, calls the Java method directly.
			 if(error){
				 showErrorDialog(errorMessage);
				 return;
			 }

			 try {
				 if(code!=null && code.startsWith("debugger;")){
					 mCodeToDebug = code;
					 showJavascriptDebugDialog(javascriptMethodToCall,arguments);
				 }else if (code!=null && !result) {
					 executeJavascriptLogic(javascriptMethodToCall,arguments);

				 }else{

					 callJavaMethod(classObj, method);

				 }
			 } catch (Exception e) {
				 e.printStackTrace();
				 showErrorDialog(e.getMessage());
			 }
		 }
	 }
	 /**
	  * Cancel only dismisses, so neither the script nor the Java method runs. The neutral button
	  * saves then runs; the positive button runs without saving.
	  */
	 private void showJavascriptDebugDialog(final String javascriptMethodToCall,final Object[] arguments){
		 // 1. Instantiate an AlertDialog.Builder with its constructor
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);

		 // Get the layout inflater
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 View form = inflater.inflate(R.layout.javascript_debug_dialog, null);
		 // Inflate and set the layout for the dialog
		 // Pass null as the parent view because its going in the dialog layout
		 builder.setView(form);


		 EditText textEditText = (EditText) form.findViewById(R.id.JavascriptSourceToDebugEditText);
		 textEditText.setText(mCodeToDebug);

		 textEditText.addTextChangedListener(new JavascriptEditTextWatcher());
		 builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();

			 }

		 });
		 builder.setNeutralButton(R.string.SubmitBtnText, new executeScriptButtonClickListener(javascriptMethodToCall, arguments,true));
		 builder.setPositiveButton(R.string.QueryAnalyzerExecuteButtonLabel, new executeScriptButtonClickListener(javascriptMethodToCall, arguments,false));

		 Dialog dialog = builder.create();
		 dialog.show();
	 }
	/**
	 * Does nothing if the object or method name is null. getMethod finds only public methods, and
	 * lookup or invocation failures are thrown to the caller.
	 */
	void callJavaMethod(Object classObj,String method) throws Exception{

		if(classObj!=null && method!=null){
			if(javaMethodParameters==null || javaMethodParameters.length==0){
				classObj.getClass().getMethod(method).invoke(classObj);
			}else{
				Method javaMethod= classObj.getClass().getMethod(method,javaMethodParametersClass);

				javaMethod.invoke(classObj, javaMethodParameters);

			}
		}
	}
	 /**
	  * Stores mCodeToDebug as CUCode in the row last loaded. Only SQLException is caught; the
	  * statement is closed in finally either way.
	  */
	 public void updateTblCodeUnits(Context context){
		 SQLiteStatement statement = null;
				try{
					LocalDbManager ld = new LocalDbManager(context,mSessionParams.getCurrentSlm().getSlmid(),new CoreDatabaseProperties(context));
					ld.openDBWritable();

					String statementSql = "UPDATE tblCodeUnits set CUCode = (?) where CodeUnitID="+mCodeUnitID;	
					statement = ld.compileStatement(statementSql);

					statement.bindString(1, mCodeToDebug);

					statement.executeUpdateDelete();
					statement.clearBindings();

				}catch (SQLException e) {
					e.printStackTrace();
				}finally{
					if(statement!=null){
						statement.close();
					}
				}
	 }
	
	/**
	 * A script that opened a dialog sets showingDialog, so this returns and the dialog's button
	 * calls it again later. Otherwise the subclass hook decides whether the Java method runs.
	 */
	public void continueExecution() throws Exception{

		if(showingDialog){return;}
		if(getResultFromScript(jsResult)){
			callJavaMethod(classObj, method);
		}
		
	}
	
	
	/**
	 * Hook for subclasses to inspect the script's text result; the default always lets the Java
	 * method run.
	 */
	protected boolean getResultFromScript(String result){
		
		return true;
	}
	
	/**
	 * Each call builds a fresh scope holding the standard objects and SF, a ScriptingFunctions
	 * bound to this handler, then evaluates the whole code before calling the function, so
	 * top-level statements run every time. Optimization level -1 makes Rhino interpret rather than
	 * generate classes, as its debugger requires. Numbers come back as Double text, e.g. 3 becomes
	 * "3.0"; undefined gives null; other result types fall into the generic catch and show an
	 * error.
	 */
	public String executeMethod(String methodName,Object[] parameters){
		
		String resultText;
		Object result;
		org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
		rhino.setOptimizationLevel(-1);
		try {
			
			// Initialize the standard objects (Object, Function, etc.)
			// This must be done before scripts can be executed. Returns
			// a scope object that we use in later calls.

			
			scope = rhino.initStandardObjects();

			ScriptingFunctions sf = new ScriptingFunctions();
			sf.setContext(context);
			sf.setHandler(this);
			ScriptableObject.putProperty(scope, "SF", org.mozilla.javascript.Context.javaToJS(sf, scope));

			// Now evaluate the string we've colected to initialize the
			// function

			rhino.setDebugger(this, "");
			rhino.evaluateString(scope, code, "", 1, null);

			if (scope.get(methodName, scope) == null) {
				return null;
			}

			// A function name missing from the script is caught here and returns null without
			// calling anything.
			if (!scope.has(methodName, scope)) {
				return null;
			}

			// If the name holds something other than a function, the cast throws and the generic
			// catch shows an error dialog.
			Function jsFunction = (Function) scope.get(methodName, scope);

			// The scope serves as both the function's scope and its this object.
			result = jsFunction.call(rhino, scope, scope, parameters);
			if (result instanceof Undefined) {
				return null;
			} else if (result instanceof Double) {
				resultText = String.valueOf(result);
			} else if (result instanceof String) {
				resultText = (String) result;

			} else if (result instanceof Boolean) {
				resultText = String.valueOf(result);
			} else {
				throw new Exception("Result type is not recognised");
			}
			jsResult = resultText;
			return resultText;
		} catch (EvaluatorException e) {
			e.printStackTrace();
			// Evaluation errors set showingDialog so that continueExecution waits for OK. The
			// generic Exception branch below sets it too.
			showingDialog = true;
			showErrorDialog(createErrorMsg(e));

			return null;
		} catch (java.lang.Error e) {
			e.printStackTrace();
			showingDialog = true;
			showErrorDialog(createErrorMsg(e));

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			showingDialog = true;
			showErrorDialog(e.getMessage());
			return null;
		} finally {
			// Pairs with Context.enter so the thread's Rhino context is released on every path.
			org.mozilla.javascript.Context.exit();
		}

	}
	
	
	/**
	 * Runs the top-level code only: no function is called, jsResult is not set and
	 * continueExecution is not called.
	 */
	public void execute() {

		org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
		rhino.setOptimizationLevel(-1);
		try {

			scope = rhino.initStandardObjects();

			ScriptingFunctions sf = new ScriptingFunctions();
			sf.setContext(context);
			sf.setHandler(this);
			ScriptableObject.putProperty(scope, "SF", org.mozilla.javascript.Context.javaToJS(sf, scope));
			
			rhino.setDebugger(this, "");
			rhino.compileString(code, "", 1, null).exec(rhino, scope);
		} catch (EvaluatorException e) {
			// If an error occurred, this will indicate what
			// the error was

			e.printStackTrace();
			showingDialog = true;
			showErrorDialog(createErrorMsg(e));
		} catch (java.lang.Error e) {
			// If an error occurred, this will indicate what
			// the error was

			e.printStackTrace();
			showingDialog = true;
			showErrorDialog(createErrorMsg(e));
		} catch (Exception e) {
			// Unlike the other branches this leaves showingDialog as it is; the dialog's OK still
			// calls continueExecution.
			e.printStackTrace();
			showErrorDialog(e.getMessage());
		} finally {
			org.mozilla.javascript.Context.exit();

		}
	}
	
	
	

	/**
	 * Callers pass only EvaluatorException or Error, so the cast in the else branch holds; it adds
	 * the failing line number and source text.
	 */
	private String createErrorMsg(Throwable e) {
		ErrorMessageFactoryCore errorMessageFactory = new ErrorMessageFactoryCore(context);
		String content = "";

		errorMessageFactory.setCallingActivity(ScriptingHandler.class);
		errorMessageFactory.setCallingMethod("executeMethod");
		if (e instanceof java.lang.Error) {
			content = errorMessageFactory.createErrorMessage(e);
		}else{
			content = e.getLocalizedMessage() + "\n" + Html.fromHtml(context.getString(
					R.string.ScriptingEvaluationError, ((EvaluatorException)e).lineNumber(), ((EvaluatorException)e).lineSource()));
			content = errorMessageFactory.createErrorMessage(content);
		}

		return content;
	}

	/**
	 * Does not set showingDialog itself. Its OK button clears the flag and calls
	 * continueExecution, so after an error the Java method can still run if getResultFromScript
	 * allows it.
	 */
	public void showErrorDialog(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog
		.setTitle(R.string.ScriptingError)
		.setMessage(message)
		.setNeutralButton(
				context.getString(R.string.OKAlertBtn),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

						dialog.dismiss();

						showingDialog = false;
						
						try {
							ScriptingHandler.this.continueExecution();
						} catch (Exception e) {
							
							e.printStackTrace();
						}

					}
				}).create().show();

	}

	/**
	 * Setting showingDialog makes the continueExecution that follows the current script return.
	 * The button runs okFunction if one is given, then resumes; a null or blank okText uses the
	 * default OK label.
	 */
	public void showAlertWithOneButton(String message,String okText,final String okFunction) {

		showingDialog = true;
		if(okText == null || okText.trim().equalsIgnoreCase("")){
			okText = context.getString(R.string.OKAlertBtn);
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog
		.setMessage(message)
		.setNeutralButton(
				okText,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

						try {
							dialog.dismiss();
							showingDialog = false;

							if(okFunction == null){
								continueExecution();
							}else{
								executeMethod(okFunction,new Object[]{});
								continueExecution();
							}

						} catch (Exception e) {
							e.printStackTrace();
							showingDialog = false;
							showErrorDialog(e.getMessage());
						}



					}
				}).create().show();



	}

	/**
	 * Not cancelable, so the dialog cannot be dismissed without choosing a button. Each button
	 * clears showingDialog, optionally runs its named function, then resumes; blank labels fall
	 * back to the default OK and Cancel texts.
	 */
	public void showAlertWithTwoButtons(String message,String okText,final String okFunction,String cancelText,final String cancelFunction) {

		showingDialog = true;
		if(okText == null || okText.trim().equalsIgnoreCase("")){
			okText = context.getString(R.string.OKAlertBtn);
		}
		if(cancelText == null || cancelText.trim().equalsIgnoreCase("")){
			cancelText = context.getString(R.string.CancelAlertBtn);
		}

		Dialog alertDialog = new AlertDialog.Builder(context)
		.setCancelable(false)
		.setMessage(message)

		.setPositiveButton(
				okText,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

						try {
							dialog.dismiss();
							showingDialog = false;
							if(okFunction == null){
								continueExecution();
							}else{
								executeMethod(okFunction,new Object[]{});
								continueExecution();
							}


						} catch (Exception e) {
							e.printStackTrace();
							 
							showingDialog = false;
							showErrorDialog(e.getMessage());
						}



					}
				}
				)   
				.setNegativeButton(
						cancelText,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									dialog.dismiss();
									showingDialog = false;
									if(cancelFunction == null){
										continueExecution();
									}else{
										executeMethod(cancelFunction,new Object[]{});
										continueExecution();
									}

								} catch (Exception e) {
									e.printStackTrace();
									
									showingDialog = false;
									showErrorDialog(e.getMessage());
								}


							}
						}


						).create();


		alertDialog.show();



	}

	@Override
	public void handleCompilationDone(org.mozilla.javascript.Context rhino, DebuggableScript clazz, String source) {
	}
	/**
	 * Rhino asks for a frame on each entry into a script or function; a new one is returned every
	 * time.
	 */
	@Override
	public DebugFrame getFrame(org.mozilla.javascript.Context rhino, DebuggableScript clazz) {
		return new PocketBizJavascriptDebugFrame();
	}


}
