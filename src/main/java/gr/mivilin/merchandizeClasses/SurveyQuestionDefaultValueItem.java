/*
 * Holds one or two default-value strings; the one-argument constructor leaves the second value
 * null.
 */
package gr.mivilin.merchandizeClasses;

public class SurveyQuestionDefaultValueItem {

	private String value1=null;
	private String value2=null;
	
	public SurveyQuestionDefaultValueItem(String _value1){
		value1= _value1;
	}
	
	public SurveyQuestionDefaultValueItem(String _value1,String _value2){
		value1= _value1;
		value2= _value2;
	}
	
	public String getFirstValue(){
		return value1;
	}
	
	public String getSecondValue(){
		return value2;
	}
	
}
