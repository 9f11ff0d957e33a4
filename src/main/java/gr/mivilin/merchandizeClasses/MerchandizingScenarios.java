package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

/**
 * This is Class handles a merchandize scenario.
 */
public class MerchandizingScenarios implements Serializable {

	/**
	 * Changing this id breaks deserialization of instances that were already serialized.
	 */
	private static final long serialVersionUID = -2983941524707433293L;

	/**
	 * saveAllLines = The integer number that determines if
	 * the user will be able to use the write to all lines button.
	 * name = The name of the merchandize scenario
	 */
	private String name;
	private int id;
	/**
	 * An int flag that controls whether the write-to-all-lines button can be used. writeToAllLines
	 * holds the user's current choice.
	 */
	private int saveAllLines;
	private boolean writeToAllLines;
	private boolean hasRange;
	private int addProduct;
	private String xml;
	
	/**
	 * Constructor
	 * @param name
	 * @param id
	 * @param enableSaveAllLines
	 * @param hasRange
	 * @param addProduct
	 * @param xml
	 */
	public MerchandizingScenarios(String name, int id, int enableSaveAllLines, boolean hasRange, int addProduct, String xml) {

		// The id and other flags are stored exactly as given, with no range check.
		this.id = id;
		this.name = name;
		this.saveAllLines = enableSaveAllLines;
		// Goes through the setter, so any logic added to setHasRange also applies at construction.
		setHasRange(hasRange);
		// Always starts off, whatever saveAllLines allows. Only setWriteToAllLines turns it on.
		this.writeToAllLines = false;
		this.addProduct = addProduct;
		// The text is kept as given. It is not parsed here.
		this.xml = xml;
	}


	/**
	 * @return the saveAllLines
	 */
	public int getSaveAllLines() {
		return this.saveAllLines;
	}
	/**
	 * @param saveAllInventoryBool the saveAllLines to set
	 */
	public void setSaveAllLines(int saveAllInventoryBool) {
		this.saveAllLines = saveAllInventoryBool;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the addProduct
	 */
	public int getAddProduct() {
		return addProduct;
	}

	/**
	 * @param addProduct the addProduct to set
	 */
	public void setAddProduct(int addProduct) {
		this.addProduct = addProduct;
	}

	/**
	 * @return the writeToAllLines
	 */
	public boolean getWriteToAllLines() {
		return writeToAllLines;
	}


	/**
	 * @param writeToAllLines the writeToAllLines to set
	 */
	public void setWriteToAllLines(boolean writeToAllLines) {
		this.writeToAllLines = writeToAllLines;
	}


	/**
	 * @param xml the xml to set
	 */
	public void setXml(String xml) {
		this.xml = xml;
	}


	/**
	 * @return the xml
	 */
	public String getXml() {
		return xml;
	}


	/**
	 * @param hasRange the hasRange to set
	 */
	public void setHasRange(boolean hasRange) {
		this.hasRange = hasRange;
	}


	/**
	 * @return the hasRange
	 */
	public boolean hasRange() {
		return hasRange;
	}
}
