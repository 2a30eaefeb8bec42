/*
 * Mutable bean holding one document of the similarity index. The id, name, text, category and
 * language are strings, while the authors, licenses and name-value entries are lists. Every field
 * is null until its setter runs.
 */
package pl.edu.sybeto.yadda.service2.similarity;

import java.util.List;

/**
 * A document of the similarity index.
 */
public class SimilarityDocument {

	private String id;

	private String name;

	private String text;

	/**
	 * The list setters store the reference they are given and the getters return that same list,
	 * so a caller who changes a list afterwards changes the document too.
	 */
	private List<String> authors;

	private String category;

	private String language;

	private List<String> licenses;

	private List<String> values;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getAuthors() {
		return authors;
	}

	public void setAuthors(List<String> authors) {
		this.authors = authors;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public List<String> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<String> licenses) {
		this.licenses = licenses;
	}

	/**
	 * @return name-value entries
	 */
	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}
}
