package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

/**
 * A merchandising company (MerchCompanyID, Name, ShortName).
 */
public class MerchandiseCompany implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id of the entry that stands for all the companies.
	 */
	public static final int ALL_CATEGORIES = -1;

	private int id;
	private String name;
	private String shortName;

	public MerchandiseCompany(int id, String name, String shortName) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}
}
