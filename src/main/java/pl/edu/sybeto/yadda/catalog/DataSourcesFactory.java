package pl.edu.sybeto.yadda.catalog;

import pl.edu.sybeto.yadda.model.source.YModelSource;

/**
 * Gives access to the data sources of the catalog.
 */
public interface DataSourcesFactory {

    /**
     * @return the source of bwmeta model objects kept in the catalog
     * @throws ModelDataSourceException when the source cannot be reached
     */
    YModelSource getYCatalogDataSource() throws ModelDataSourceException;
}
