/*
 * Holds constant four-byte tag values as public static arrays that the package refers to by name;
 * the class has no state or methods of its own. The constants fall into groups that share a first
 * byte.
 */
package eu.quamera.baxi.client.ef;

public class TLDTag {

	/**
	 * Each tag is an array, so matching it against bytes read from a buffer has to compare
	 * contents, for example with Arrays.equals, because == only tests whether two references point
	 * to the same array.
	 */
	public static final byte[] CardInsertedStatus = new byte[] { 0x31, 0x30, 0x31, 0x33 };

	public static final byte[] ITUStatusInfo = new byte[] { 0x31, 0x30, 0x30, 0x31 }; // 1001

	/**
	 * Together with InformationField2 below, the tags from VAS to BankAgent carry the same names
	 * as the seventeen fields of CardInfoAllArgs.
	 */
	public static final byte[] VAS = new byte[] { 0x32, 0x30, 0x30, 0x30 }; // 2000
	public static final byte[] PspVasId = new byte[] { 0x32, 0x30, 0x30, 0x38 }; // 2008
	public static final byte[] PspCommand = new byte[] { 0x32, 0x30, 0x30, 0x32 }; // 2002
	public static final byte[] CustomerID = new byte[] { 0x32, 0x30, 0x30, 0x31 }; // 2001
	public static final byte[] StatusCode = new byte[] { 0x32, 0x30, 0x30, 0x33 }; // 2003
	public static final byte[] InformationField1 = new byte[] { 0x32, 0x30, 0x30, 0x36 }; // 2006
	public static final byte[] CardValidation = new byte[] { 0x32, 0x30, 0x31, 0x35 }; // 2015
	public static final byte[] ICC = new byte[] { 0x33, 0x30, 0x30, 0x30 }; // 3000
	public static final byte[] PAN = new byte[] { 0x33, 0x30, 0x30, 0x31 }; // 3001
	public static final byte[] IssuerId = new byte[] { 0x33, 0x30, 0x30, 0x32 }; // 3002
	public static final byte[] CountryCode = new byte[] { 0x33, 0x30, 0x30, 0x33 }; // 3003
	public static final byte[] CardRestrictions = new byte[] { 0x33, 0x30, 0x30, 0x34 }; // 3004
	public static final byte[] CardFee = new byte[] { 0x33, 0x30, 0x30, 0x35 }; // 3005
	public static final byte[] Track2 = new byte[] { 0x33, 0x30, 0x30, 0x39 }; // 3009
	public static final byte[] TCC = new byte[] { 0x33, 0x30, 0x31, 0x31 }; // 3011
	public static final byte[] BankAgent = new byte[] { 0x33, 0x30, 0x31, 0x32 }; // 3012

	/**
	 * ReportDataHeader, ReconciliationData, ZReportData and INFO share a first byte.
	 */
	public static final byte[] ReportDataHeader = new byte[] { 0x34, 0x30, 0x30, 0x30 }; // 4000
	public static final byte[] ReconciliationData = new byte[] { 0x34, 0x30, 0x30, 0x31 }; // 4001
	public static final byte[] ZReportData = new byte[] { 0x34, 0x30, 0x30, 0x33 }; // 4003
	/**
	 * Its bytes place it beside InformationField1 rather than with the report tags around it.
	 */
	public static final byte[] InformationField2 = new byte[] { 0x32, 0x30, 0x30, 0x37 }; // 2007
	/**
	 * RecurringToken shares its first byte with the card tags from ICC to BankAgent.
	 */
	public static final byte[] RecurringToken = new byte[] { 0x33, 0x30, 0x33, 0x37 }; // 3037

	public static final byte[] INFO = new byte[] { 0x34, 0x30, 0x30, 0x34 }; // 4004
}
