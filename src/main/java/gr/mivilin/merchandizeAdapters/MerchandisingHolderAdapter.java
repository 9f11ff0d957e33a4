/*
 * Serializable container of public fields with no behaviour. It keeps categories, companies, a
 * scenario, grid values, row state and layout state together in one object that can be serialized
 * as a whole.
 */
package gr.mivilin.merchandizeAdapters;

import gr.mivilin.merchandizeClasses.MerchandiseCompany;
import gr.mivilin.merchandizeClasses.MerchandizeLayoutManager;
import gr.mivilin.merchandizeClasses.MerchandizingCategories;
import gr.mivilin.merchandizeClasses.MerchandizingScenarios;

import java.io.Serializable;
import java.util.ArrayList;

public class MerchandisingHolderAdapter implements Serializable{
	
	/**
	 * Fixed version id for serialization; writing the object succeeds only if the objects held in
	 * its reference fields are themselves serializable at runtime.
	 */
	private static final long serialVersionUID = 3193892259617267428L;

	public ArrayList<CharSequence> productCategories;
	
	public ArrayList<MerchandiseCompany> companies;

	public ArrayList<MerchandizingCategories> categories;
	
	public MerchandizingScenarios scenario;

	public int[] alternateRows;

	public int CategoryID;
	
	public int CompanyID;

	public String[][] gridValues;
	
	public boolean rowsChanged;
	
	public MerchandizeLayoutManager productsFinal;
	

}
