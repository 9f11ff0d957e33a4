/*
 * Serializable pair of a product list and a column list. The constructor and setters store the
 * caller's lists by reference, so later changes made through either reference show through the
 * getters.
 */
package gr.mivilin.merchandizeClasses;

import java.io.Serializable;
import java.util.ArrayList;

public class MerchandizeLayoutManager implements Serializable{
	
	private static final long serialVersionUID = -6657467588254122657L;
	/**
	 * The object serializes only if every element does. Both element classes shown implement
	 * Serializable, and ArrayList itself is serializable.
	 */
	ArrayList<MerchandizingProducts> products;
	ArrayList<MerchandizingProductColumns> columns;
	public MerchandizeLayoutManager(ArrayList<MerchandizingProducts> products, ArrayList<MerchandizingProductColumns> columns){
		this.products = products;
		this.columns  = columns;
	}
	public ArrayList<MerchandizingProducts> getProducts() {
		return products;
	}
	public void setProducts(ArrayList<MerchandizingProducts> products) {
		this.products = products;
	}
	public ArrayList<MerchandizingProductColumns> getColumns() {
		return columns;
	}
	public void setColumns(ArrayList<MerchandizingProductColumns> columns) {
		this.columns = columns;
	}	
}
