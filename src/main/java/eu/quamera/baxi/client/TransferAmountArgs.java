package eu.quamera.baxi.client;

/**
 * This class is the parameter class for the transferAmount method.
 * 
 */
public class TransferAmountArgs {

  /**
   * This class checks nothing. Every setter stores its argument as given, including null, empty or
   * over-long strings. Fields never set read as null for strings and 0 for ints.
   */
  private String operID;
  /**
   * The three type/amount pairs are independent. A pair left unset reads as type 0 and amount 0.
   */
  private int type1;
  /**
   * Amounts are ints, so the largest value that can be held is 2147483647. Negative values are
   * stored unchanged.
   */
  private int amount1;
  private int type2;
  private int amount2;
  private int type3;
  private int amount3;
  private String hostData;
  private String articleDetails;
  private String paymentConditionCode;
  private String authCode;

  /**
   * Get the operator ID sent to the Terminal.
   * 
   * @return the operator ID.
   */
  public String getOperID() {
    return operID;
  }

  /**
   * Set the operator ID to be sent to the Terminal.
   * 
   * @param operID
   *        the operator ID.
   */
  public void setOperID(String operID) {
    this.operID = operID;
  }

  /**
   * Get the first payment type to be sent to the Terminal.
   * 
   * @return the first payment type.
   */
  public int getType1() {
    return type1;
  }

  /**
   * Set the first payment type to be sent to the Terminal.
   * 
   * @param type1
   *        the first payment type.
   */
  public void setType1(int type1) {
    this.type1 = type1;
  }

  /**
   * Get the amount of the first transfer amount.
   * 
   * @return the amount of the first transfer amount.
   */
  public int getAmount1() {
    return amount1;
  }

  /**
   * Set the amount of the first transfer amount to the Terminal.
   * 
   * @param amount1
   *        the amount of the first payment type.
   */
  public void setAmount1(int amount1) {
    this.amount1 = amount1;
  }

  /**
   * Get the second payment type to be sent to the Terminal.
   * 
   * @return the second payment type.
   */
  public int getType2() {
    return type2;
  }

  /**
   * Set the second payment type to be sent to the Terminal.
   * 
   * @param type2
   *        the second payment type.
   */
  public void setType2(int type2) {
    this.type2 = type2;
  }

  /**
   * Get the amount of the second transfer amount.
   * 
   * @return the amount of the second transfer amount.
   */
  public int getAmount2() {
    return amount2;
  }

  /**
   * Set the amount of the second transfer amount to the Terminal.
   * 
   * @param amount2
   *        the amount of the second payment type.
   */
  public void setAmount2(int amount2) {
    this.amount2 = amount2;
  }

  /**
   * Get the third payment type to be sent to the Terminal.
   * 
   * @return the third payment type.
   */
  public int getType3() {
    return type3;
  }

  /**
   * Set the third payment type to be sent to the Terminal.
   * 
   * @param type3
   *        the third payment type.
   */
  public void setType3(int type3) {
    this.type3 = type3;
  }

  /**
   * Get the amount of the third transfer amount.
   * 
   * @return the amount the third transfer amount.
   */
  public int getAmount3() {
    return amount3;
  }

  /**
   * Set the amount of the third transfer amount to the Terminal.
   * 
   * @param amount3
   *        the amount of the third payment type.
   */
  public void setAmount3(int amount3) {
    this.amount3 = amount3;
  }

  /**
   * Get the host data sent to the Terminal.
   * 
   * @return the host data.
   */
  public String getHostData() {
    return hostData;
  }

  /**
   * Set the host data to be sent to the Terminal.
   * 
   * @param hostData
   *        the host data.
   */
  public void setHostData(String hostData) {
    this.hostData = hostData;
  }

  /**
   * Get the article details sent to the Terminal.
   * 
   * @return the article details.
   */
  public String getArticleDetails() {
    return articleDetails;
  }

  /**
   * Set the article details to be sent to the Terminal.
   * 
   * @param articleDetails
   *        the article details.
   */
  public void setArticleDetails(String articleDetails) {
    this.articleDetails = articleDetails;
  }

  /**
   * Get the Payment condition code
   * 
   * @return the Payment condition code
   */
  public String getPaymentConditionCode() {
    return paymentConditionCode;
  }

  /**
   * Set the Payment condition code
   * 
   * @param paymentConditionCode
   *        the Payment condition code
   */
  public void setPaymentConditionCode(String paymentConditionCode) {
    this.paymentConditionCode = paymentConditionCode;
  }

  /**
   * Returns the auth code exactly as last set, or null if setAuthCode was never called.
   */
  public String getAuthCode() {
    return authCode;
  }

  /**
   * Set the auth code.
   * 
   * @param authCode
   *        the auth code.
   */
  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

}
