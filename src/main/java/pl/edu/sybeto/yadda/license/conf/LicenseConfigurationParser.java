/*
 * Turns a licence configuration XML into a map from collection id to its configuration. The
 * constructor compiles the schema once, and it must succeed before anything can be parsed. Both
 * public entry points wrap their input in an InputSource and pass it to the private parse. That
 * method builds a DOM with a builder that fails on errors, validates the DOM against the schema,
 * and then walks the collection and data-type children.
 */
package pl.edu.sybeto.yadda.license.conf;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads the licence configuration: XML validated against the schema, e.g.
 * <pre>
 * &lt;license-config&gt;
 *   &lt;collection id="*"&gt;
 *     &lt;data-type name="bwmeta"&gt;
 *       &lt;remove&gt;*&lt;/remove&gt;
 *       &lt;add&gt;aas.security.license.public&lt;/add&gt;
 *     &lt;/data-type&gt;
 *   &lt;/collection&gt;
 * &lt;/license-config&gt;
 * </pre>
 */
public class LicenseConfigurationParser {

	/**
	 * Warnings are ignored, but errors and fatal errors are rethrown, so a malformed document
	 * stops the parse instead of being reported and skipped.
	 */
	private static final ErrorHandler FAILING_HANDLER = new ErrorHandler() {
		@Override
		public void warning(SAXParseException exception) {
		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}
	};

	/**
	 * A single compiled Schema is kept, and each parse makes its own Validator from it.
	 */
	private final Schema schema;

	/**
	 * @param schemaLocation location of the XML Schema (a Spring resource location: "classpath:...",
	 *        a URL or a class path)
	 * @throws IOException when the schema can't be read
	 * @throws SAXException when the schema is not a valid XML Schema
	 */
	public LicenseConfigurationParser(String schemaLocation) throws IOException, SAXException {
		Resource schemaResource = new DefaultResourceLoader().getResource(schemaLocation);
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try (InputStream in = schemaResource.getInputStream()) {
			// The schema's URL is passed as the system id so that relative includes and imports in
			// the schema resolve against it.
			StreamSource source = new StreamSource(in, schemaResource.getURL().toExternalForm());
			this.schema = schemaFactory.newSchema(source);
		}
	}

	/**
	 * @param resource the configuration XML
	 * @return configurations by collection id
	 */
	public Map<String, CollectionConfigurationElement> parse(Resource resource) throws IOException, SAXException {
		try (InputStream in = resource.getInputStream()) {
			return parse(new InputSource(in));
		}
	}

	/**
	 * @param xmlContent the configuration XML
	 * @return configurations by collection id
	 */
	public Map<String, CollectionConfigurationElement> parseContent(String xmlContent) throws IOException, SAXException {
		return parse(new InputSource(new StringReader(xmlContent)));
	}

	private Map<String, CollectionConfigurationElement> parse(InputSource input) throws IOException, SAXException {
		Document document = newDocumentBuilder().parse(input);
		// A document that breaks the schema throws a SAXException here, before any configuration
		// is built.
		schema.newValidator().validate(new DOMSource(document));

		// The LinkedHashMap keeps document order, and a repeated id replaces the earlier entry;
		// for example, a second collection with id "*" wins over the first.
		Map<String, CollectionConfigurationElement> result = new LinkedHashMap<String, CollectionConfigurationElement>();
		for (Element collection : childElements(document.getDocumentElement(), "collection")) {
			Map<String, DataTypeConfigurationElement> dataTypes = new LinkedHashMap<String, DataTypeConfigurationElement>();
			for (Element dataType : childElements(collection, "data-type")) {
				// The name is trimmed, so " bwmeta " is stored as "bwmeta"; a repeated name within
				// one collection replaces the earlier data type.
				String name = dataType.getAttribute("name").trim();
				dataTypes.put(name, new DataTypeConfigurationElement(name,
						childTexts(dataType, "remove"), childTexts(dataType, "add")));
			}
			String id = collection.getAttribute("id").trim();
			result.put(id, new CollectionConfigurationElement(id, dataTypes));
		}
		return result;
	}

	private DocumentBuilder newDocumentBuilder() throws SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because childElements matches on getLocalName, which is
		// null for nodes from a builder that is not namespace-aware.
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(FAILING_HANDLER);
			return builder;
		} catch (ParserConfigurationException e) {
			// Wrapping the exception means callers handle only SAXException and IOException.
			throw new SAXException(e);
		}
	}

	private static List<Element> childElements(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		// Only direct children are matched, not deeper descendants.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getLocalName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static Set<String> childTexts(Element parent, String name) {
		Set<String> result = new LinkedHashSet<String>();
		for (Element element : childElements(parent, name)) {
			// Texts are trimmed and collected in a set, so two entries of "x" under add give one
			// entry, and an empty element gives "".
			result.add(element.getTextContent().trim());
		}
		return result;
	}
}
