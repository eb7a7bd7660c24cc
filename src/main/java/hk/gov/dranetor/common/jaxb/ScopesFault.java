package hk.gov.dranetor.common.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class ScopesFault.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="ScopesFault")
public class ScopesFault {

    /** The timestamp. */
    @XmlElement(required = true)
	protected String timestamp;
    
	/** The originator. */
	@XmlElement(required = true)
	protected String originator;
    
	/** The category. */
	@XmlElement(required = true)
	protected String category;
    
	/** The code. */
	@XmlElement(required = true)
	protected String code;
    
	/** The description. */
	@XmlElement(required = true)
	protected String description;

	/**
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	
	public String getTimestamp() {
		// Field access makes each field name the XML element name; these match the IFaultFields
		// constants.
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 *
	 * @param value the new timestamp
	 */
	public void setTimestamp(String value) {
		// Stored as given; no timestamp format is checked.
		this.timestamp = value;
	}

	/**
	 * Gets the originator.
	 *
	 * @return the originator
	 */
	public String getOriginator() {
		return originator;
	}

	/**
	 * Sets the originator.
	 *
	 * @param value the new originator
	 */
	public void setOriginator(String value) {
		this.originator = value;
	}

	/**
	 * Gets the category.
	 *
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the category.
	 *
	 * @param value the new category
	 */
	public void setCategory(String value) {
		this.category = value;
	}

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the code.
	 *
	 * @param value the new code
	 */
	public void setCode(String value) {
		// Kept as a string, so codes with leading zeros such as "00012" survive unchanged.
		this.code = value;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param value the new description
	 */
	public void setDescription(String value) {
		this.description = value;
	}

}
