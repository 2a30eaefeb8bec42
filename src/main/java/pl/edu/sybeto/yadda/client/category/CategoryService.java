package pl.edu.sybeto.yadda.client.category;

import java.util.List;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;

/**
 * Reads the category trees of the classifications.
 */
public interface CategoryService {

    /**
     * @param classification ext id of the classification
     * @param code code of a category in it
     * @return the category of that code followed by its ancestors up to the root, nearest first
     *         (empty when there is no such category)
     * @throws ServiceException when the category tree cannot be read
     */
    List<CategoryInfo> getSupercategories(String classification, String code) throws ServiceException;
}
