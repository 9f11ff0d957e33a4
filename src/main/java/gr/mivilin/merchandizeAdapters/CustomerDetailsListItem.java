package gr.mivilin.merchandizeAdapters;

/**
 * A row of the customer details list: label and value, the group (category) it is shown under, its business type
 * (null = none) and whether its value is the customer id.
 */
public class CustomerDetailsListItem {

	private String label;
	private String value = "";
	private String category = "";
	private String businessType;
	private Boolean isCusIdItem = Boolean.FALSE;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public Boolean getIsCusIdItem() {
		return isCusIdItem;
	}

	public void setIsCusIdItem(Boolean isCusIdItem) {
		this.isCusIdItem = isCusIdItem;
	}
}
