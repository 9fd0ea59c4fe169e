package eu.quamera.baxi.client;

public class AdministrationArgs{
	public int AdmCode;
	public String OperID;

	/**
	 * Constructor for class AdministrationArgs. 
	 */
	public AdministrationArgs () {
		// Both defaults pass validateForAdmin: 12594 lies within 12336..12800, and "0000" is four
		// digits.
		OperID = "0000";
		AdmCode = 12594; // 0x3132, the characters '1' '2'
	}

	/**
	 * Constructor for class AdministrationArgs. 
	 * @param AdmCode 
	 * @param OperID
	 */
	public AdministrationArgs(int AdmCode, String OperID) {
		this.AdmCode = AdmCode;
		this.OperID = OperID;
	}		
}
