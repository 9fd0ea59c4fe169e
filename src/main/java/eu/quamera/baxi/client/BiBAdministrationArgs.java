package eu.quamera.baxi.client;

public class BiBAdministrationArgs {
	public int AdmCode;
	public String OperID;

	/**
	 * Constructor for class BiBAdministrationArgs.
	 * @param AdmCode
	 * @param OperID
	 */
	public BiBAdministrationArgs(int AdmCode, String OperID) {
		this.AdmCode = AdmCode;
		this.OperID = OperID;
	}
}
