/*
 * Bundles a list of string-keyed row maps, an int period array, a double array of period sums and
 * a list of DynamicItemData for one customer. The setters store the given references as they are,
 * so the holder and the caller share the same arrays and lists, and nothing checks that periods
 * and periodSums have equal lengths.
 */
package gr.mivilin.merchandizeClasses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerDetailsFinancialData {
	
	private List<HashMap<String, String>> arrayData;
	private int[] periods;
	private double[] periodSums;
	private ArrayList<DynamicItemData> dynamicData;
	
	public List<HashMap<String, String>> getArrayData() {
		return arrayData;
	}

	public void setArrayData(List<HashMap<String, String>> arrayData) {
		this.arrayData = arrayData;
	}
	
	public int[] getPeriods() {
		return periods;
	}

	public void setPeriods(int[] periods) {
		this.periods = periods;
	}
	
	public double[] getPeriodSums() {
		return periodSums;
	}

	public void setPeriodSums(double[] periodSums) {
		this.periodSums = periodSums;
	}

	public ArrayList<DynamicItemData> getDynamicData() {
		return dynamicData;
	}

	public void setDynamicData(ArrayList<DynamicItemData> dynamicData) {
		this.dynamicData = dynamicData;
	}

}
