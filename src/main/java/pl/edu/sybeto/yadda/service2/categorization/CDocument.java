package pl.edu.sybeto.yadda.service2.categorization;

/**
 * A document for the categorization service: id, text and language (ISO 639-1 code).
 */
public class CDocument {

	private String id;

	private String text;

	private String language;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
