package gr.mivilin.merchandizeClasses;

/**
 * The settings of the tax registry lookup of the new customer XML (taxis tag).
 */
public class TaxisData {

	private String username;
	private String password;
	private String callforafm;
	private String url;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCallforafm() {
		return callforafm;
	}

	public void setCallforafm(String callforafm) {
		this.callforafm = callforafm;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
