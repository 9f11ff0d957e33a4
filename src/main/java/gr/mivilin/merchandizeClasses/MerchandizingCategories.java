package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

/**
 *		A Merchandize Category Object.
 *
 * This Class handle the MerchandizeCategory with each product of which, 
 * has a MerchandizingCategory.
 * 
 */
public class MerchandizingCategories implements Serializable {

	/**
	 * Changing this id breaks deserialization of instances that were already serialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * categoryID = The id of the MerchandizingCategory
	 * shownText = The shown name of the Category.
	 */
	int categoryID;
	String shownText;
	String code;



	/**
	 * The name argument is stored as the displayed text returned by getText. categoryID has no
	 * setter and is fixed once constructed.
	 */
	public MerchandizingCategories(int categoryID, String name, String code) {
		this.categoryID = categoryID;
		this.shownText = name;
		this.code = code;
	}

	/**
	 * @return the categoryID
	 */
	public int getCategoryID() {
		return categoryID;
	}


	/**
	 * @return the shownText
	 */
	public String getText() {
		return shownText;
	}

	/**
	 * @param shownText the shownText to set
	 */
	public void setText(String shownText) {
		this.shownText = shownText;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
}
