package pl.edu.sybeto.yadda.aas.proxy.licenses;

/**
 * Maps licence names to the numbers used as bit positions in the readable-licences bit sets
 * of the browse views.
 */
public interface ILicenseMapper {

	/**
	 * @param licenseName licence name
	 * @return the licence's number (a bit position, zero or more), or -1 for an unknown licence
	 */
	int getLicenseId(String licenseName);
}
