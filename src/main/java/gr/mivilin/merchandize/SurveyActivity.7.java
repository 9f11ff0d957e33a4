package gr.mivilin.merchandize;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import gr.mivilin.merchandizeClasses.ActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.SurveyAnswerFromDB;
import gr.mivilin.merchandizeClasses.SurveyQuestion;
import gr.mivilin.merchandizeClasses.SurveyQuestionDefaultValueItem;
import gr.mivilin.merchandizeClasses.SurveyTagObject;
import gr.mivilin.merchandizeManagers.JSONArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;

public class SurveyActivity extends ActivityCallingWebServiceMerch {

	private HashMap<String, Object> surveysAnswers;
	private HashMap<String, Object> surveyDBAnswers;

	private SurveyTagObject selected_answer_for_qtype_2;

	private SurveyTagObject selectedTagObject;

	private class MakeUIAccordingToQuestion implements Runnable{

		private String questionTitle;
		private JSONArray possibleAnswers;
		private int questionNo;
		private Vector<SurveyQuestionDefaultValueItem> defaultValueItems;
		private int questionID;
		private Activity currentContext;
		private SurveyQuestion surveyQuestion;
		private JSONArray bufferedPossibleAnswers;

		/**
		 * Makes a Radio Group
		 * for the possible answers to a question and
		 * returns the number of possible answer options.
		 * 
		 * @param possibleAnswers A JSON array that is created from the question's PossibleAnswers property which is a JSON string and describes the possible answers that the user can choose from.
		 * @return The number of possible answer options this question has.
		 */
		private int 	makeRadioGroup(JSONArray possibleAnswers)
		{
			RadioGroup surveyRadioGroup = (RadioGroup)SurveyActivity.this.findViewById(R.id.SurveyRadioGroup);

			int possibleAnswersLength = possibleAnswers.length();
			// Keys take the form "questionNo"+n, for example "questionNo3". Tag objects already in
			// the list are reused by case-insensitive display value, so their picks survive a
			// rebuild. The saved-answer and default logic runs only for new objects.
			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			for(int i=0; i<possibleAnswersLength; i++)
			{

				try {
					RadioButton rb = new RadioButton(currentContext);
					rb.setText(possibleAnswers.getJSONObject(i).getString("Display_Value"));

					SurveyTagObject rbtn_tagObject = null;
					final String display_value = possibleAnswers.getJSONObject(i).getString("Display_Value");
					if(al != null)
						for(int j=0; j<al.size();j++){
							if(al.get(j).getDisplayValue().equalsIgnoreCase(display_value)){
								rbtn_tagObject = al.get(j);
								break;
							}
						}

					if(rbtn_tagObject == null)//if no TagObject is found create a new object
					{
						rbtn_tagObject = new SurveyTagObject();

						rbtn_tagObject.setQuestionID(this.questionID);
						rbtn_tagObject.setDisplayValue(display_value);
						rbtn_tagObject.setPickListID(possibleAnswers.getJSONObject(i).getInt("SPicklistID"));
						rbtn_tagObject.setStoreValue(possibleAnswers.getJSONObject(i).getString("Store_Value"));

						// A pick remembered by clearRadioGroup is restored here only when both the
						// display value (case-sensitive) and the question ID match, and it is not
						// limited by the default-once counter.
						if(selected_answer_for_qtype_2 != null && selected_answer_for_qtype_2.getDisplayValue().equals(display_value) && rbtn_tagObject.getQuestionID() == selected_answer_for_qtype_2.getQuestionID()){
							rbtn_tagObject.setIsPicked(true);
						}

						// Saved answers and defaults apply only while
						// getHasTakenDefaultValueOnce() is 0. The counter goes up after the loop,
						// so a rebuild caused by filtering never picks them again. For radio
						// questions the stored value is a single SurveyAnswerFromDB.
						if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
							SurveyAnswerFromDB dbAnswer = (SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+this.questionNo);
							if(dbAnswer.getPickListID() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
								rbtn_tagObject.setIsPicked(true);
							}
						}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
							try{
								for(SurveyQuestionDefaultValueItem dItem : defaultValueItems){
									// Integer.valueOf throws NumberFormatException on a
									// non-numeric first value. The catch leaves this option
									// unpicked.
									if(Integer.valueOf(dItem.getFirstValue()).intValue() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
										rbtn_tagObject.setIsPicked(true);

										break;
									}
								}

							}catch(Exception exc){
								exc.printStackTrace();
								rbtn_tagObject.setIsPicked(false);
							}
						}
					}


					// "other" counts as absent whether it is JSON null or the literal string
					// "null". A non-numeric value makes getInt throw JSONException, which is
					// handled once per item below.
					if(!possibleAnswers.getJSONObject(i).isNull("other") && !possibleAnswers.getJSONObject(i).getString("other").equalsIgnoreCase("null"))
					{
						int other = possibleAnswers.getJSONObject(i).getInt("other");
						rbtn_tagObject.setOther(other);

						if(rbtn_tagObject.getOther() == 1)
						{
							rb.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									selectedTagObject = (SurveyTagObject) v.getTag();

									// A RadioButton cannot be unchecked by tapping it. A tap on
									// the picked option therefore clears the pick and the whole
									// group check.
									if(selectedTagObject.getIsPicked())//if the radio button is already selected attempt to unselect it.
									{
										selectedTagObject.setIsPicked(false);

										if(selectedTagObject.getDisplayValue().equalsIgnoreCase(display_value)){
											surveyRadioGroup.clearCheck();
										}
									}

									else//unselect the others and select this one
									{
										// Every child carries a SurveyTagObject, because
										// makeRadioGroup sets the tag before adding the view, so
										// the cast holds.
										for(int i=0; i<surveyRadioGroup.getChildCount(); i++)
										{
											((SurveyTagObject)surveyRadioGroup.getChildAt(i).getTag()).setIsPicked(false);
										}
										selectedTagObject.setIsPicked(true);

										selected_answer_for_qtype_2 = selectedTagObject;

										// The dialog opens only when the "other" option gets
										// picked, never when it is unpicked.
										showDialog(37);//shown when the radio button which has the property other is marked.
									}

									

								}
							});
						}
						else
						{
							rb.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									selectedTagObject = (SurveyTagObject) v.getTag();

									if(selectedTagObject.getIsPicked())//if the radio button is already selected attempt to unselect it.
									{
										selectedTagObject.setIsPicked(false);

										if(selectedTagObject.getDisplayValue().equalsIgnoreCase(display_value)){
											surveyRadioGroup.clearCheck();
										}
									}

									else//unselect the others and select this one
									{
										for(int i=0; i<surveyRadioGroup.getChildCount(); i++)
										{
											((SurveyTagObject)surveyRadioGroup.getChildAt(i).getTag()).setIsPicked(false);
										}
										selectedTagObject.setIsPicked(true);

										selected_answer_for_qtype_2 = selectedTagObject;
									}
								}
							});
						}

					}
					else//do the same
					{
						rb.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								selectedTagObject = (SurveyTagObject) v.getTag();

								if(selectedTagObject.getIsPicked())
								{
									selectedTagObject.setIsPicked(false);

									if(selectedTagObject.getDisplayValue().equalsIgnoreCase(display_value)){
										surveyRadioGroup.clearCheck();
									}
								}

								else
								{
									for(int i=0; i<surveyRadioGroup.getChildCount(); i++)
									{
										((SurveyTagObject)surveyRadioGroup.getChildAt(i).getTag()).setIsPicked(false);
									}

									selectedTagObject.setIsPicked(true);	

									selected_answer_for_qtype_2 = selectedTagObject;
								}
							}
						});
					}

					/**Sets the TagObject to the radio buttons*/
					rb.setTag(rbtn_tagObject);

					surveyRadioGroup.addView(rb);

					/**Check the radio buttons that have been picked*/
					if(rbtn_tagObject.getIsPicked()){
						// The buttons are created without an id. RadioGroup gives a child
						// RadioButton a generated id when it is added, so addView must come before
						// check(rb.getId()).
						surveyRadioGroup.check(rb.getId());
					}

				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}

			}//end for

			surveyQuestion.increaseHasTakenDefaultValueOnce();

			// Runs after every button is added, so the picked button is moved to the front of the
			// list.
			orderRadioGroup();

			return possibleAnswersLength;
		}

		private void makeSearchEditTextForQtype3(int possibleAnswersLength)
		{
			EditText searchEditText = (EditText) SurveyActivity.this.findViewById(R.id.SurveyQtype3SearchEditTxt);

			// The search box appears only when the answer count is at least the threshold. For
			// example, with a threshold of 20, a list of 15 answers hides it.
			int threshold = ((MerchandiseApp)SurveyActivity.this.getApplication()).getConfigObj().getSurveyListSearchThreshold();

			if(possibleAnswersLength < threshold){
				searchEditText.setVisibility(View.GONE);
			}else{
				searchEditText.addTextChangedListener(searchTextWatcher);
			}
		}

		/***
		 *  Remembers the picked answer and removes all the child views from a RadioGroup
		 */
		private void clearRadioGroup()
		{
			RadioGroup rg = (RadioGroup) SurveyActivity.this.findViewById(R.id.SurveyRadioGroup);
			int rb_count = rg.getChildCount();
			// Only the first picked tag is kept. If nothing is picked, selected_answer_for_qtype_2
			// keeps its earlier value.
			for(int i=0; i<rb_count; i++)
			{
				Object o = rg.getChildAt(i).getTag();
				if(o != null && o instanceof SurveyTagObject)
				{
					SurveyTagObject temp = (SurveyTagObject)o;
					if(temp.getIsPicked()){
						selected_answer_for_qtype_2 = temp;
						break;
					}
				}
			}

			rg.removeAllViews();
		}

		/***
		 *  Orders the RadioGroup.
		 *  So the radioButton which has been selected previously is shown at the beginning of the RadioGroup.
		 */
		private void orderRadioGroup()
		{
			RadioGroup rg = (RadioGroup) SurveyActivity.this.findViewById(R.id.SurveyRadioGroup);
			int rb_count = rg.getChildCount();
			// Removing index i and reinserting at 0 only shifts the children before i, so the next
			// index is still unvisited. With [A,B,C] and C picked, the result is [C,A,B]. If
			// several are picked, the last one ends up first.
			for(int i=0; i<rb_count; i++)
			{
				View v = rg.getChildAt(i);
				Object o = rg.getChildAt(i).getTag();
				if(o != null && o instanceof SurveyTagObject)
				{
					SurveyTagObject temp = (SurveyTagObject)o;
					if(temp.getIsPicked()){
						rg.removeViewAt(i);
						rg.addView(v, 0);
					}
				}
			}
		}

		private void filterPossibleAnwers(int filter, String pickListCode_, String filterText){
			JSONArray possibleAnswers_;
			// An empty filter restores the buffered full list without a database query. A null
			// query result leaves the group as it is.
			if(filterText.length() <= 0){
				possibleAnswers_ = bufferedPossibleAnswers;
			}else{
				possibleAnswers_ = getPicklistsFromDb(filter, pickListCode_, filterText);
				if(possibleAnswers_ == null){
					return;
				}
			}

			// makeRadioGroup only appends, so any existing buttons stay unless the group was
			// cleared first.
			makeRadioGroup(possibleAnswers_);

		}


		/**
		 * Makes the check boxes for the possible answers to a question.
		 * 
		 * @param qType This method is supposed to be called when question type = 3 || 8
		 */
		private void makeRadioButtons(final int qType){

			// The tag object lives on the quantity EditText for qType 8 and on the CheckBox for
			// qType 3. The click listeners read it from the matching view.
			TableLayout tblLayout =(TableLayout) SurveyActivity.this.findViewById(R.id.SurveyRadioButtonLayout);

			ArrayList<SurveyTagObject> al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			SurveyTagObject tagObject;

			int answerCount = possibleAnswers.length();

			for(int i=0; i<answerCount; i++){
				try {


					final TableRow row = new TableRow(currentContext);

					final CheckBox box = new CheckBox(currentContext);

					box.setText(possibleAnswers.getJSONObject(i).getString("Display_Value"));

					// setChecked(true) below triggers this listener for preselected boxes. The
					// click listeners react only to user taps.
					box.setOnCheckedChangeListener(checkBox_Checked);

					row.addView(box);

					tagObject = null;

					/**Creates and sets tagObject*/
					String display_value = possibleAnswers.getJSONObject(i).getString("Display_Value"); 
					if(al != null)
						for(int j=0; j<al.size();j++){
							if(al.get(j).getDisplayValue().equalsIgnoreCase(display_value)){
								tagObject = al.get(j);
								break;
							}
						}
					if(tagObject == null)//if none tag object was found
					{
						tagObject = new SurveyTagObject();

						tagObject.setPickListID(possibleAnswers.getJSONObject(i).getInt("SPicklistID"));
						tagObject.setDisplayValue(display_value);
						tagObject.setStoreValue(possibleAnswers.getJSONObject(i).getString("Store_Value"));
						tagObject.setQuestionID(questionID);

						if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
							// Checkbox questions store a list of database answers, one per picked
							// option. For qType 8 the stored value is the quantity.
							ArrayList<SurveyAnswerFromDB> surveyAnswersFromDB = (ArrayList<SurveyAnswerFromDB>) surveyDBAnswers.get("questionNo"+this.questionNo);
							for(SurveyAnswerFromDB o : surveyAnswersFromDB){
								if(o.getPickListID() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
									tagObject.setIsPicked(true);	
									if(qType == 8){
										tagObject.setStoreValue(o.getStoreValue());
									}
								}
							}
						}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
							try{
								for(SurveyQuestionDefaultValueItem dItem : defaultValueItems){
									if(Integer.valueOf(dItem.getFirstValue()).intValue() == possibleAnswers.getJSONObject(i).getInt("SPicklistID")){
										tagObject.setIsPicked(true);
										if(qType == 8){
											// The round trip through Integer normalises the
											// quantity, so "007" becomes "7". A non-numeric value
											// throws, and the catch unpicks the box while keeping
											// the JSON store value.
											tagObject.setStoreValue(String.valueOf(Integer.valueOf(dItem.getSecondValue())));
										}
										break;
									}
								}
							}catch(Exception exc){
								exc.printStackTrace();
								tagObject.setIsPicked(false);
							}
						}

					}


					if(!possibleAnswers.getJSONObject(i).isNull("other") && !possibleAnswers.getJSONObject(i).getString("other").equalsIgnoreCase("null"))
					{
						int other = possibleAnswers.getJSONObject(i).getInt("other");
						tagObject.setOther(other);

						if(tagObject.getOther() == 1)//the "other" option opens a dialog when checked
						{
							box.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									if(qType == 8){
										// Index 1 is the quantity EditText, added to the row after
										// the box at index 0.
										EditText txt = (EditText)((TableRow)v.getParent()).getChildAt(1);
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) txt.getTag();
										selectedTagObject.setIsPicked(box.isChecked());
										if(box.isChecked()){
											showDialog(37);
										}
									}else{
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) v.getTag();
										selectedTagObject.setIsPicked(box.isChecked());
										if(box.isChecked()){
											showDialog(37);
										}
									}


								}
							});
						}
						else//do the same
						{
							box.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									if(qType == 8){
										EditText txt = (EditText)((TableRow)v.getParent()).getChildAt(1);
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) txt.getTag();
										selectedTagObject.setIsPicked(box.isChecked());
									}else{
										CheckBox box = (CheckBox) v;

										selectedTagObject = (SurveyTagObject) v.getTag();
										selectedTagObject.setIsPicked(box.isChecked());	
									}
									
								}
							});
						}

					}

					else//do the same
					{
						box.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								if(qType == 8){
									EditText txt = (EditText)((TableRow)v.getParent()).getChildAt(1);
									CheckBox box = (CheckBox) v;

									selectedTagObject = (SurveyTagObject) txt.getTag();
									selectedTagObject.setIsPicked(box.isChecked());
								}else{
									CheckBox box = (CheckBox) v;

									selectedTagObject = (SurveyTagObject) v.getTag();
									selectedTagObject.setIsPicked(box.isChecked());
								}

								
							}
						});
					}

					/**Check the check boxes that have been picked*/
					if(tagObject.getIsPicked()){// check box
						box.setChecked(true);
					}

					if(qType == 8){//this will consider that the possible answers are of qType==8
						EditText text = new EditText(currentContext);
						text.setSelectAllOnFocus(true);

						text.addTextChangedListener(qtyTextWatcher);

						text.setHint(R.string.SurveyQuantity);
						text.setInputType(InputType.TYPE_CLASS_NUMBER);
						text.setTag(tagObject);
						// A quantity is filled in only for picked options. Unpicked rows show the
						// hint.
						if(tagObject.getIsPicked()){
							text.setText(tagObject.getStoreValue());
						}
						row.addView(text);
					}else if(qType == 3){
						//sets the tag to the checkBox.
						box.setTag(tagObject);
					}

					tblLayout.addView(row);

				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}
			}//end for
			// The counter goes up even when the list is empty, which ends default handling for
			// this question.
			surveyQuestion.increaseHasTakenDefaultValueOnce();

		}

		/**
		 * Assigns the question title to the TextView 
		 * 
		 *
		 */
		private void makeTitle()
		{
			TextView tv = (TextView) SurveyActivity.this.findViewById(R.id.SurveyQuestionTitleTxtView); 
			tv.setText(this.questionTitle);//set the question title to the Textview
		}

		/**
		 * Finds or creates a tag object, assigns it to the text input EditText
		 * and fills in the stored, previously answered or default value.
		 *
		 */
		private void setTagForEditText()
		{
			EditText txtField = (EditText) SurveyActivity.this.findViewById(R.id.SurveyInputEditText);
			ArrayList<SurveyTagObject> al;
			al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			SurveyTagObject tagForTxtField = null;
			// For a text question, the first element of the stored list is its only answer.
			if(al != null)
				if(al.get(0) != null)
					tagForTxtField = al.get(0);

			if(tagForTxtField == null){//if none tag object was found
				tagForTxtField = new SurveyTagObject();
				tagForTxtField.setQuestionID(this.questionID);

				if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
					SurveyAnswerFromDB dbAnswer = (SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+this.questionNo);
					txtField.setText(dbAnswer.getStoreValue());
				}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
					// The first default value is shown as text exactly as it is stored.
					txtField.setText(defaultValueItems.get(0).getFirstValue());
				}

			}else{				

				txtField.setText(tagForTxtField.getStoreValue());
			}

			txtField.setTag(tagForTxtField);//sets the new or found TagObject to the texView
			// Marks defaults as taken, so recreating this view later shows the stored tag value
			// instead.
			surveyQuestion.increaseHasTakenDefaultValueOnce();
		}


		private void setTagForIntegerEditText()
		{
			EditText txtField = (EditText) SurveyActivity.this.findViewById(R.id.SurveyIntegerInputEditText);
			ArrayList<SurveyTagObject> al;
			al = (ArrayList<SurveyTagObject>) surveysAnswers.get("questionNo"+Integer.toString(questionNo));

			SurveyTagObject tagForTxtField = null;
			if(al != null)
				if(al.get(0) != null)
					tagForTxtField = al.get(0);

			if(tagForTxtField == null){//if none tag object was found
				tagForTxtField = new SurveyTagObject();
				tagForTxtField.setQuestionID(this.questionID);

				if(surveyDBAnswers.containsKey("questionNo"+this.questionNo) && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if is answered
					SurveyAnswerFromDB dbAnswer = (SurveyAnswerFromDB)surveyDBAnswers.get("questionNo"+this.questionNo);
					txtField.setText(dbAnswer.getStoreValue());
				}else if(defaultValueItems!=null && !defaultValueItems.isEmpty() && surveyQuestion.getHasTakenDefaultValueOnce()==0){//if isn't answered and has DefaultOptions
					try{
						// Parsing normalises the default, so "042" becomes "42". A non-numeric
						// default leaves the field empty.
						txtField.setText(String.valueOf(Integer.valueOf(defaultValueItems.get(0).getFirstValue())));
					}catch(Exception exc){
						exc.printStackTrace();
						txtField.setText("");
					}
				}

			}else{				
				txtField.setText(tagForTxtField.getStoreValue());
			}

			txtField.setTag(tagForTxtField);//sets the new or found TagObject to the texView
			surveyQuestion.increaseHasTakenDefaultValueOnce();
		}

		

	}

}
