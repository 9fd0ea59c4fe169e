package eu.quamera.baxi.client;

/**
 * This class is the parameter class for the biBTransaction method.
 */
public class BiBTransactionArgs {

	private int amount;
	/**
	 * Subcode, then the fields of that subcode, as the BIB transaction dialog builds it.
	 */
	private String transactionData;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getTransactionData() {
		return transactionData;
	}

	public void setTransactionData(String transactionData) {
		this.transactionData = transactionData;
	}
}
