package pl.edu.sybeto.yadda.process.common.license.holder;

/**
 * Interface to data storage for license processor:
 * <br>- document2 service batch data
 * <br>- storage service batch data
 * <br>- etc.<br>
 */
public interface IDataHolder {

}
