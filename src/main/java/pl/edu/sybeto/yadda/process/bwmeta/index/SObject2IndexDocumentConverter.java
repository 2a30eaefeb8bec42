package pl.edu.sybeto.yadda.process.bwmeta.index;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;

/**
 * Turns an SElement into an index document whose id is the element's extId, with one field per
 * SElement property, named after the property:
 * <ul>
 * <li>texts, numbers, flags and enum constants give their text; dates give their epoch
 * milliseconds;</li>
 * <li>arrays and collections give one value per item;</li>
 * <li>any other object (a date with precision, a category, a contributor, an info) gives one
 * field per property of its own, named "&lt;property&gt;.&lt;its property&gt;";</li>
 * <li>null values give nothing.</li>
 * </ul>
 */
public class SObject2IndexDocumentConverter {

    public IndexDocument convert(SElement element) throws YaddaException {
        IndexDocument document = new IndexDocument(element.getExtId());
        addProperties(document, "", element);
        return document;
    }

    private void addProperties(IndexDocument document, String prefix, Object object) throws YaddaException {
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    addValue(document, prefix + field.getName(), field.get(object));
                } catch (IllegalAccessException | RuntimeException e) {
                    throw new YaddaException("Cannot read property " + field.getName() + " of " + type.getName(), e);
                }
            }
        }
    }

    private void addValue(IndexDocument document, String name, Object value) throws YaddaException {
        if (value == null) {
            return;
        }
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                addValue(document, name, item);
            }
        } else if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                addValue(document, name, item);
            }
        } else if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            document.addField(name, value.toString());
        } else if (value instanceof Date) {
            document.addField(name, Long.toString(((Date) value).getTime()));
        } else {
            addProperties(document, name + ".", value);
        }
    }
}
