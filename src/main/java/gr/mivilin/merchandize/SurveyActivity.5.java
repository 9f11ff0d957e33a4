package gr.mivilin.merchandize;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;

import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.merchandizeAdapters.SurveyImageAdapter;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.SurveyAnswerFromDB;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyQuestionDefaultValueItem;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.JSONArray;
import gr.mivilin.merchandizeManagers.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;

public class SurveyActivity extends ActivityCallingWebServiceMerch {
	private String cusidSelected;
	private int SurveyID;
	private boolean showProgressDialog;
	private boolean show_question_list;
	private MakeUIAccordingToQuestion makeUIAccordingToQuestionObject;	
	private HashMap<Integer, SurveyQuestion> surveyQIDAndDetails;

	// To keep track of unanswered questions
	private HashMap<Integer, Boolean> questionsAnswered;

	private HashMap<String, Object> surveyDBAnswers;
	private int lastAnswer;

	// IDs of the questions gone through so far, in order
	private Vector<Integer> questionsIDOrder;
	// in case of editing
	private String surveyAnswersDataId;
	private HashMap<Integer, Integer> positionQidMapping;

	private class GetSurveyAnswersAsyncTask extends AsyncTask<String, Void, JSONArray> {
		private boolean anwersDataExist = true;

		@Override
		protected void onPreExecute() {
			if (showProgressDialog) {
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,
						myActivityContext.getString(R.string.SurveyCheckingForRules)));
				activitysProgressDialog.setCancelable(false);
			}

		}

		@Override
		protected JSONArray doInBackground(String... params) {
			// A null ID still runs the query, but the flag makes onPostExecute ignore any rows it
			// returns.
			if (params[0] == null) {
				anwersDataExist = false;
			}
			JSONArray array = DatabaseFunctions.getSurveyAnswersDataBySurveyDataId(myActivityContext, params[0],
					activitysProgressDialog);
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			dismissActivitysProgressDialog();

			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
						return;
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
							if (jArray.length() == 0) {
								anwersDataExist = false;
							}
							if (anwersDataExist) {
								for (int i = 0; i < jArray.length(); i++) {
									obj = jArray.getJSONObject(i);
									SurveyAnswerFromDB temp = new SurveyAnswerFromDB();
									temp.setqType(obj.getInt("qtype"));
									temp.setPickListID(obj.getInt("spicklist_id"));
									temp.setQuestionID(obj.getInt("surveyquestion_id"));
									temp.setStoreValue(obj.getString("store_value"));
									temp.setqPosition(obj.getInt("q_position"));
									// This flips an entry pre-filled with false in
									// GetSurveyDataAsyncTask. A position outside 1 to the question
									// count adds a new key instead.
									questionsAnswered.put(temp.getqPosition(), true);
									int qType = temp.getqType();
									// lastAnswer keeps the highest stored position. The survey
									// resumes from it, and 0 means nothing was stored.
									if (temp.getqPosition() > lastAnswer) {
										lastAnswer = temp.getqPosition();
									}
									// Type 0 rows count as answered and can raise lastAnswer, but
									// they put nothing in surveyDBAnswers.
									if (qType == 0) {
										continue;
									} else if (qType == 1) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 2) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 3) {
										// MultiSelect: following rows of the same question are collected into one list
										int currentQuestionId = temp.getQuestionID();
										// For this question type the map value is an ArrayList of
										// SurveyAnswerFromDB, not a single answer. Readers of
										// surveyDBAnswers have to cast by question type.
										ArrayList<SurveyAnswerFromDB> tempList = new ArrayList<SurveyAnswerFromDB>();
										tempList.add(temp);
										while (true) {
											// The pre-increment looks ahead one row. Only
											// consecutive rows with the same surveyquestion_id are
											// grouped, so a question's rows must be adjacent in
											// the result.
											if (++i != jArray.length() && currentQuestionId == jArray.getJSONObject(i).getInt("surveyquestion_id")) {
												obj = jArray.getJSONObject(i);
												SurveyAnswerFromDB multiSelecttemp = new SurveyAnswerFromDB();
												multiSelecttemp.setqType(obj.getInt("qtype"));
												multiSelecttemp.setPickListID(obj.getInt("spicklist_id"));
												multiSelecttemp.setQuestionID(obj.getInt("surveyquestion_id"));
												multiSelecttemp.setStoreValue(obj.getString("store_value"));
												temp.setqPosition(obj.getInt("q_position"));
												tempList.add(multiSelecttemp);
											} else {
												surveyDBAnswers.put("questionNo" + temp.getqPosition(), tempList);
												// Stepping i back undoes the look-ahead, so the
												// outer loop's i++ lands on the first row of the
												// next question. Without it, that row would be
												// skipped.
												--i;
												break;
											}
										}
									} else if (qType == 4) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 5) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 7) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 6) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 8) {
										// Grouped the same way as type 3: consecutive rows of one
										// question become a single list under one key.
										int currentQuestionId = temp.getQuestionID();
										ArrayList<SurveyAnswerFromDB> tempList = new ArrayList<SurveyAnswerFromDB>();
										tempList.add(temp);
										while (true) {
											if (++i != jArray.length() && currentQuestionId == jArray.getJSONObject(i).getInt("surveyquestion_id")) {
												obj = jArray.getJSONObject(i);
												SurveyAnswerFromDB multiSelecttemp = new SurveyAnswerFromDB();
												multiSelecttemp.setqType(obj.getInt("qtype"));
												multiSelecttemp.setPickListID(obj.getInt("spicklist_id"));
												multiSelecttemp.setQuestionID(obj.getInt("surveyquestion_id"));
												multiSelecttemp.setStoreValue(obj.getString("store_value"));
												temp.setqPosition(obj.getInt("q_position"));
												tempList.add(multiSelecttemp);
											} else {
												surveyDBAnswers.put("questionNo" + temp.getqPosition(), tempList);
												--i;
												break;
											}
										}

									} else if (qType == 9) {
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									} else if (qType == 10) {
										// Image
										temp.setPickListID(obj.getInt("docimageid"));
										temp.setPath(obj.getString("docimagefilepath"));
										surveyDBAnswers.put("questionNo" + temp.getqPosition(), temp);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					showFatalMessage("error in getting answers");
				}

				if (lastAnswer == 0) {
					new GetNextQuestionAsyncTask().execute((int) 1);
				}

				else {
					// Position lastAnswer itself is never added here. It is reopened by the
					// GetNextQuestionAsyncTask started below.
					for (Integer key : questionsAnswered.keySet()) {
						// With no rules, every mapped position below lastAnswer is replayed,
						// whether answered or not.
						if (show_question_list) {
							if (positionQidMapping.containsKey(key)) {
								if (key < lastAnswer) {
									questionsIDOrder.add(positionQidMapping.get(key));
									increaseCurrentAnswer(1);
								}
							}
						} else {
							// With rules, answered positions before the last are replayed.
							// Unanswered ones are kept only when their question has type 0.
							if (questionsAnswered.get(key) && key != lastAnswer) {
								questionsIDOrder.add(positionQidMapping.get(key));
								increaseCurrentAnswer(1);
							} else if (!questionsAnswered.get(key)) {
								SurveyQuestion qObject = surveyQIDAndDetails.get(positionQidMapping.get(key));
								if (qObject.getQType() == 0) {
									questionsIDOrder.add(positionQidMapping.get(key));
									increaseCurrentAnswer(1);
								}

							}
						}

					}
					new GetNextQuestionAsyncTask().execute((int) lastAnswer);
				}
			}

		}

	}

	private class GetSurveyDataAsyncTask extends AsyncTask<Object, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			if (showProgressDialog) {
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,
						myActivityContext.getString(R.string.SurveyCheckingForRules)));
				activitysProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected JSONArray doInBackground(Object... arg0) {
			// Only index 1, the survey ID, is read. Index 0 is passed in but not used.
			return getSurveyDataBySurveyIDFromWS(Integer.parseInt(arg0[1].toString()));
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
						return;
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
							if (jArray.length() == 0) {
								showFatalMessage(myActivityContext.getString(R.string.SurveyNoQuestionsFoundError));
								return;
							} else {
								addSurveyDataToHashMap(jArray);
							}

						}
					}
				} catch (JSONException e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
				// The vector is replaced while holding locker, so the swap is ordered with other
				// code that holds the same lock.
				synchronized (locker) {
					questionsIDOrder = new Vector<Integer>();
				}
				surveyDBAnswers = new HashMap<String, Object>();
				questionsAnswered = new HashMap<Integer, Boolean>();
				// Positions are 1-based, from 1 to the number of questions. Each starts
				// unanswered, and GetSurveyAnswersAsyncTask flips stored positions to true.
				for (int i = 1; i <= surveyQIDAndDetails.size(); i++) {
					questionsAnswered.put(i, false);
				}
				// A null surveyAnswersDataId starts a new survey at question 1. Otherwise the
				// stored answers are loaded first so the survey can resume.
				if (surveyAnswersDataId == null) {
					new GetNextQuestionAsyncTask().execute((int) 1);
				} else {
					new GetSurveyAnswersAsyncTask().execute(surveyAnswersDataId);

				}
			}
		}
	}

	private class GetSQLDefaultValueAsyncTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			if (showProgressDialog) {
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,
						myActivityContext.getString(R.string.SurveyGetDefaultSQLValue)));
				activitysProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			return getSurveyDefaultSQLValue(params[0], cusidSelected);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
						return;
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
							Vector<SurveyQuestionDefaultValueItem> defaultValueItems = new Vector<SurveyQuestionDefaultValueItem>();

							boolean addDefaultValues = true;
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								// An empty row stops parsing and leaves the default values unset
								// for the whole question, even if earlier rows were read.
								if (jObj.length() == 0) {
									addDefaultValues = false;
									break;
								}
								Iterator<String> iter = jObj.keys();
								Vector<String> values = new Vector<String>();
								SurveyQuestionDefaultValueItem item = null;
								int j = 0;
								int first_column = 0;
								int second_column = 0;
								// Only the first two columns of a row are read. A column named
								// quantity (any case) gives the second value and any other column
								// gives the first. Example: columns name then quantity give
								// first_column 0 and second_column 1. With quantity first, the
								// indexes swap.
								while (iter.hasNext() && j <= 1) {
									String columnName = iter.next();

									if (columnName.equalsIgnoreCase("quantity")) {
										values.add(getString(jObj, columnName));
										second_column = j;
										j++;
									} else {

										values.add(getString(jObj, columnName));
										first_column = j;
										j++;
									}

								}
								if (values.size() > 1) {
									item = new SurveyQuestionDefaultValueItem(values.get(first_column), values.get(second_column));
								} else
									item = new SurveyQuestionDefaultValueItem(values.get(first_column));
								defaultValueItems.add(item);

							}
							if (addDefaultValues)
								makeUIAccordingToQuestionObject.setSqlDefaultValueItems(defaultValueItems);
						}
					}

				} catch (JSONException e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				}
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the question
				// builder immediately. It runs even when parsing failed or the defaults were
				// skipped.
				runOnUiThread(makeUIAccordingToQuestionObject);

			}
		}

	}

	private class CheckForRulesAsyncTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			// The dialog is created only here. The later tasks reuse activitysProgressDialog and
			// only change its message.
			activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.CustomerListProgressDialogTitle),
					myActivityContext.getString(R.string.SurveyProgressDialogRetrieving));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			return checkForExistingRules();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					if (!obj.getBoolean("success")) {
						showFatalMessage(obj.getString("description"));
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray == null) {
							showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						} else {
							if (jArray.length() > 0) {
								obj = jArray.getJSONObject(0);
								if (obj.isNull("result")) {
									showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
								} else {
									int rules_count = obj.getInt("result");
									// A rules count of 0 shows the question list. Any other count
									// hides it.
									if (rules_count == 0) {
										show_question_list = true;
									} else {
										show_question_list = false;
									}
									// invalidateOptions is called only from API level 11.
									if (Build.VERSION.SDK_INT >= 11) {
										invalidateOptions();
									}
									new GetSurveyDataAsyncTask().execute(cusidSelected, SurveyID);

								}
							} else {
								showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							}

						}
					}
				} catch (JSONException e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				} catch (Exception e) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));

				}

			}

		}
	}

	@SuppressWarnings("unchecked")
	private class MakeUIAccordingToQuestion implements Runnable {
		private Activity currentContext;
		private int filter;
		private String pickListCode;
		private Vector<SurveyQuestionDefaultValueItem> defaultValueItems;
		private SurveyImageAdapter surveyImageAdapter;
		private TextWatcher searchTextWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The radio choice is cleared before refiltering, so a selection the filter hides is
			// not kept.
			public void afterTextChanged(Editable s) {
				clearRadioGroup();
				filterPossibleAnwers(filter, pickListCode, s.toString());
			}

		};
		private TextWatcher qtyTextWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Typing a quantity checks the row's checkbox and marks its tag picked. Clearing the
			// text unchecks it and unmarks the tag.
			public void afterTextChanged(Editable s) {

				View view = currentContext.getCurrentFocus();
				if (view instanceof EditText) {
					EditText etWithFocus = (EditText) view;
					if (etWithFocus != null) {
						// The focused EditText's parent is cast to TableRow, and only the first
						// CheckBox in that row is changed.
						TableRow tr = (TableRow) etWithFocus.getParent();
						int l = tr.getChildCount();
						for (int i = 0; i < l; i++) {
							if (tr.getChildAt(i) instanceof CheckBox) {
								CheckBox cb = (CheckBox) tr.getChildAt(i);
								SurveyTagObject tagObject = (SurveyTagObject) etWithFocus.getTag();
								if (s.length() > 0) {
									cb.setChecked(true);
									tagObject.setIsPicked(true);
								} else {
									cb.setChecked(false);
									tagObject.setIsPicked(false);
								}
								break;
							}
						}
					}
				}

			}

		};

	}

}
