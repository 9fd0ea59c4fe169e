package eu.quamera.baxi.client.ef;

import eu.quamera.baxi.client.BaxiCtrl;
import eu.quamera.baxi.client.SendTldArgs;
import eu.quamera.baxi.client.TransferCardDataArgs;
import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13SendDataMessage;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.QueueType;
import eu.quamera.baxi.util.EventListenerList;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

/*! \cond PRIVATE */

/**
 * Extra functionality controller class.
 */
public class BaxiEF extends BaxiCtrl {

	/**
	 * State enumeration for BaxiEF.
	 */
	private enum EFState {

		/** IDLE state. */
		IDLE,

		/**
		 * Transaction state.
		 */
		TRANSACTION;
	}

	private EFState state = EFState.IDLE;

	/**
	 * Held between transferCardData and display text 1011.
	 */
	private TransferCardDataArgs transferCardDataArgs = null;

	/**
	 * Replaced whenever a new CardInfoAll starts, so listeners get a new instance for each card.
	 */
	private CardInfoAllArgs cardInfoAllArgs = null;

	private BaxiEFEventDispatcher efEventDispatcher;

	// Error codes not in BaxiCtrl:
	private static final int EF_NOT_ACTIVATED = 7999;

	// IssuerIDs for which customer info is requested once the card info of a
	// CardInfoAll request has been received and the IssuerID matches an ID in this set
	private Set<Integer> cgiIssuerIDSet = new HashSet<Integer>();

	/**
	 * This method will attempt to convert the given byte[] to UTF-8, if this fails for some reason it will be
	 * converted to a string in the default charactset instead. If passed a null value an empty string is returned.
	 *
	 * @param tldData
	 *            the data which should be converted to string
	 * @return data in string format, an empty string if the given byte buffer is null
	 */
	private String getDataString(final byte[] tldData) {
		// A null buffer yields "". Otherwise UTF-8 is tried first, with the platform default
		// charset as fallback.
		String str;
		try {
			if (tldData == null) {
				return "";
			}
			str = new String(tldData, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			str = new String(tldData);
		}
		return str;
	}

	/**
	 * Every reject code maps to the same text.
	 */
	private String getEFMethodRejectInfo(final int rejectCode) {
		String methodRejectStr = "";

		switch (rejectCode) {
		case EF_NOT_ACTIVATED:
			methodRejectStr = "EF FUNCTIONALITY IS NOT ACTIVATED";
			break;
		default:
			methodRejectStr = "EF FUNCTIONALITY IS NOT ACTIVATED";
			break;
		}
		return methodRejectStr;
	}

	/**
	 * Constructor. Sets the event dispatcher for the class.
	 */
	public BaxiEF() {
		// One dispatcher instance serves both fields, so events raised by the base controller and
		// by this class reach the same listener list.
		this.eventDispatcher = this.efEventDispatcher = new BaxiEFEventDispatcher(new EventListenerList());
	}

	/**
	 * Sends the TLD commands requesting the customer info.
	 *
	 * @return Success indication
	 */
	int sendCustomerInfo() {
		// The whole command list is sent in one REQ TLD. Its reply carries the VAS tag that
		// onEFDataReceived uses to recognise customer info.
		final TLDCommand[] commands = new TLDCommand[] { TLDCommand.VASCustomerInfo, TLDCommand.PspCommand,
				TLDCommand.CustomerId, TLDCommand.InformationField1, TLDCommand.CardValidation,
				TLDCommand.PspVasIdCustomerInfo };
		final SendTldArgs args = new SendTldArgs();
		args.setTldType("REQ");
		try {
			// On an encoding failure the field stays unset, but the TLD is still sent.
			args.setTldField(TLDCommand.getCommandListAsBytes(commands));
		} catch (final UnsupportedEncodingException e) {
			NetsError.getInstance().fatal("Extra Functionality could not understand TLD encoding");
		}
		return super.sendTLD(args);
	}

	/**
	 * Sends the TLD command requesting all card info tags.
	 *
	 * @return Success indication
	 */
	int sendCardInfoAllTags() {
		final TLDCommand command = TLDCommand.CardInfoAllTags;
		final SendTldArgs args = new SendTldArgs();
		args.setTldType("REQ");
		try {
			args.setTldField(command.getBytes());
		} catch (final UnsupportedEncodingException e) {
			NetsError.getInstance().fatal("Extra Functionality could not understand TLD encoding");
		}
		return super.sendTLD(args);
	}

	/**
	 * Passes the saved TransferCardData arguments on to the base controller.
	 */
	void sendTransferCardData() {
		// transferCardDataArgs is set only by transferCardData and cleared once sent, so a later 1011 in a
		// transaction started by card insertion does not resend old card data.
		if (transferCardDataArgs != null) {
			super.transferCardData(transferCardDataArgs);
			transferCardDataArgs = null;
		} else {
			NetsError.getInstance().fatal("No transferCardDataArgs in extra functionality::EFSender");
		}
	}

	/**
	 * Tries to parse the Data received from the Control Command to the corresponding TLD fields.
	 *
	 * @param type
	 *            The TLDField type in string representation
	 * @param tldData
	 *            byte[] representing the TLDField
	 */
	private void onEFDataReceived(final String type, final byte[] tldData) {
		// Three-step sequence. CardInsertedStatus starts a new CardInfoAll and requests the tags.
		// An ICC reply fills card data and may request customer info. A VAS reply completes the
		// customer info. OnCardInfoAll fires exactly once, from the ICC branch or from the VAS
		// branch.
		if (getTLDTag(TLDTag.CardInsertedStatus, tldData) != null) {
			this.createCardInfoAllArgs();
			this.sendCardInfoAllTags();
		} else if (getTLDTag(TLDTag.VAS, tldData) != null) {// PSP Customer Info
			if (this.cardInfoAllArgs != null) {
				byte[] data = getTLDTag(TLDTag.VAS, tldData);
				this.cardInfoAllArgs.setVAS(this.getDataString(data));
				data = getTLDTag(TLDTag.PspVasId, tldData);
				this.cardInfoAllArgs.setPspVasId(this.getDataString(data));
				data = getTLDTag(TLDTag.PspCommand, tldData);
				this.cardInfoAllArgs.setPspCommand(this.getDataString(data));
				data = getTLDTag(TLDTag.CustomerID, tldData);
				this.cardInfoAllArgs.setCustomerId(this.getDataString(data));
				data = getTLDTag(TLDTag.StatusCode, tldData);
				this.cardInfoAllArgs.setStatusCode(this.getDataString(data));
				data = getTLDTag(TLDTag.InformationField1, tldData);
				this.cardInfoAllArgs.setInformationField1(this.getDataString(data));
				data = getTLDTag(TLDTag.InformationField2, tldData);
				this.cardInfoAllArgs.setInformationField2(this.getDataString(data));
				data = getTLDTag(TLDTag.CardValidation, tldData);
				this.cardInfoAllArgs.setCardValidation(this.getDataString(data));
				this.efEventDispatcher.fire_OnCardInfoAll(this.cardInfoAllArgs);
			} else {
				NetsError.getInstance()
						.fatal("CardInfoAllArgs not created in extra functionality::CustomerInfo");
			}
		} else if (getTLDTag(TLDTag.ICC, tldData) == null) {
			NetsError.getInstance()
					.fatal("Wrong TLD sent to Extra functionality");
		}
		// Card Info All Tags
		else if (this.cardInfoAllArgs != null) {
			byte[] data = getTLDTag(TLDTag.ICC, tldData);
			this.cardInfoAllArgs.setICCGroupId(this.getDataString(data));

			data = getTLDTag(TLDTag.PAN, tldData);
			this.cardInfoAllArgs.setPAN(this.getDataString(data));

			data = getTLDTag(TLDTag.IssuerId, tldData);
			this.cardInfoAllArgs.setIssuerId(this.getDataString(data));

			data = getTLDTag(TLDTag.CountryCode, tldData);
			this.cardInfoAllArgs.setCountryCode(this.getDataString(data));

			data = getTLDTag(TLDTag.CardRestrictions, tldData);
			this.cardInfoAllArgs.setCardRestrictions(this.getDataString(data));

			data = getTLDTag(TLDTag.CardFee, tldData);
			this.cardInfoAllArgs.setCardFee(this.getDataString(data));

			data = getTLDTag(TLDTag.Track2, tldData);
			this.cardInfoAllArgs.setTrack2(this.getDataString(data));

			data = getTLDTag(TLDTag.TCC, tldData);
			this.cardInfoAllArgs.setTCC(this.getDataString(data));

			data = getTLDTag(TLDTag.BankAgent, tldData);
			this.cardInfoAllArgs.setBankAgent(this.getDataString(data));
			try {
				// check if IssuerID is in cgi set
				// then sendCustomerInfo command
				if (this.cgiIssuerIDSet.contains(Integer.parseInt(this.cardInfoAllArgs.getIssuerId()))) {
					sendCustomerInfo();
				} else {
					this.efEventDispatcher.fire_OnCardInfoAll(this.cardInfoAllArgs);
				}
			} catch (final NumberFormatException e) {
				// Not a number, so not in the cgi set: logged, and the card info still goes out.
				this.fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR,
						"IssuerID could not be converted to Integer");
				this.efEventDispatcher.fire_OnCardInfoAll(this.cardInfoAllArgs);
			}
		} else {
			NetsError.getInstance()
					.fatal("CardInfoAllArgs not created in extra functionality::CardInfoAllTags");
		}
	}

	/**
	 * Receives a {@link eu.quamera.baxi.client.TransferCardDataArgs}, sends TLD commands before sending the actual
	 * TransferCardData command.
	 *
	 * @param args
	 *            The {@link eu.quamera.baxi.client.TransferCardDataArgs}.
	 *
	 * @return Result of sending the card info request, 0 if CardInfoAll is not activated
	 */
	@Override
	public int transferCardData(final TransferCardDataArgs args) {
		// With CardInfoAll active, the card info tags are requested first and the arguments are
		// kept. The actual transfer is sent later, when display text 1011 arrives. With
		// CardInfoAll inactive nothing is sent and 0 is returned.
		if (super.getCardInfoAll()) { // CardInfoAll is activated.
			this.createCardInfoAllArgs();
			this.transferCardDataArgs = args; // Save the args for later
			return this.sendCardInfoAllTags();
		} else { // CardInfoAll is not activated.
			return 0;
		}
	}

	/**
	 * Get method reject info
	 *
	 * @return Method reject info
	 */
	@Override
	public String getMethodRejectInfo() {
		// Mirrors getMethodRejectCode so the reject text always matches the reject code.
		if (super.isOpen()) { // Terminal is open.
			if (super.getCardInfoAll()) { // CardInfoAll is active
				return super.getMethodRejectInfo();
			} else { // CardInfoAll is not active
				return this.getEFMethodRejectInfo(BaxiEF.EF_NOT_ACTIVATED);
			}
		} else { // Terminal is closed.
			return super.getMethodRejectInfo();
		}
	}

	/**
	 * Get method reject code
	 *
	 * @return Method reject code
	 */
	@Override
	public int getMethodRejectCode() {
		// An open terminal without CardInfoAll reports EF_NOT_ACTIVATED (7999), which the base
		// controller does not know. A closed terminal always defers to the base controller.
		if (super.isOpen()) { // Terminal is open.
			if (super.getCardInfoAll()) { // CardInfoAll is active
				return super.getMethodRejectCode();
			} else { // CardInfoAll is not active
				return BaxiEF.EF_NOT_ACTIVATED;
			}
		} else { // Terminal is closed.
			return super.getMethodRejectCode();
		}
	}

	/**
	 * Enters the transaction state and creates new CardInfoAll arguments.
	 */
	void createCardInfoAllArgs() {
		// The transaction state changes how display text, standard responses and received TLDs are
		// routed. It stays until TERMINAL_READY or LOCAL_MODE resets it to IDLE.
		this.state = EFState.TRANSACTION;
		this.cardInfoAllArgs = new CardInfoAllArgs(this);
	}

	/**
	 * Add a Nets listener to BaxiCtrl
	 *
	 * @param lis
	 *            Listener to add
	 */
	public void addBaxiEFListener(final BaxiEFEventListener lis) {
		this.efEventDispatcher.addBaxiEFListener(lis);
	}

	/**
	 * Remove a Nets listener from BaxiCtrl
	 *
	 * @param lis
	 *            Listener to remove
	 */
	public void removeBaxiEFListener(final BaxiEFEventListener lis) {
		this.efEventDispatcher.removeBaxiEFListener(lis);
	}

	/**
	 * Main thread workload.
	 * Extends message loop to handle some extra functionality.
	 */
	@Override
	protected void msgLoop() {
		while (true) {
			final Message message = this._msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL_MSG_REC).receive(
					"BaxiCtrl.DoMainBaxiCtrlMessageReceiverLoop", 0);

			// The exit flag is checked only after receive returns. A pending shutdown therefore
			// takes effect on the next message or empty receive, before that message is handled.
			if (this._exitThread == true) {
				// Return to end thread
				return;
			}

			boolean nullFound = false;
			if (message == null) {
				this.fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, "BaxiCtrl.msgLoop message == null");
				nullFound = true;
			} else if (message.getUserMessageType() == null) {
				this.fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR,
						"BaxiCtrl.msgLoop message.getUserMessageType() == null");
				nullFound = true;
			}
			// The one-second pause keeps the loop from spinning while the queue keeps returning
			// null or untyped messages. On interrupt the loop also continues and does not exit.
			if (nullFound) { // failsafe if something goes wrong
				try {
					Thread.sleep(1000);
					continue;
				} catch (final InterruptedException e) {
					NetsError.getInstance().fatal("BaxiCtrl: msgloop interrupted");
					continue;
				}
			}

			switch (message.getUserMessageType()) {
			case SRR_TLD:
				this._TerminalID = message.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID);
				this._TerminalType = message.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_VERSION);
				this._TerminalSerialNumber = message.getTLDEntryAsString(TLDParser.TLD_TAG_ITU_SERIAL_NO);
				this._TerminalDeviceData_TLD = message.getTerminalDeviceData();
				break;

			case DISPLAY_TEXT:
				// Check if transferCardData must be sent; without saved card data the text is
				// forwarded:
				if ((this.state == EFState.TRANSACTION)
						&& (message.getDisplayTextID() == 1011) && (this.transferCardDataArgs != null)) {
					this.sendTransferCardData();
				} else {
					this.efEventDispatcher.fire_OnDisplayText(message.getDisplayTextSourceID(),
							message.getDisplayTextID(), message.getDisplayText());
				}

				break;

			case TERMINAL_READY:
				if (this.state == EFState.TRANSACTION) {
					this.fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE,
							"Terminal ready event when in EFState.Transaction");
				}
				// TERMINAL_READY always ends the transaction state. The trace line only records
				// that it happened in mid-transaction.
				this.state = EFState.IDLE;
				this.efEventDispatcher.fire_OnTerminalReady();
				break;

			case PRINT_TEXT:
				this.efEventDispatcher.fire_OnPrintText(message.getPrintText());
				break;

			case LOCAL_MODE:
				this.state = EFState.IDLE;
				this.efEventDispatcher.fire_OnLocalMode(message.getLMResultData(),
						message.getLMResult(), message.getLMAckUpdate(), message.getLMIssuer(),
						message.getLMTruncatedPan(), message.getLMTimeStamp(),
						message.getLMVerificationMethod(), message.getLMSessionNumber(),
						message.getLMStanAuth(), message.getLMSequenceNumber(),
						message.getLMTotalAmount(), message.getLMRejectionSource(),
						message.getLMRejectionReason(), message.getLMTipAmount(),
						message.getLMSurchargeAmount(), message.getLM_TerminalID(),
						message.getLM_AcquirerMerchantID(), message.getLM_CardIssuerName(),
						message.getLM_ResponseCode(), message.getLM_TCC(), message.getLM_AID(),
						message.getLM_TVR(), message.getLM_TSI(), message.getLM_ATC(),
						message.getLM_AED(), message.getLM_IAC(),
						message.getLM_OrganisationNumber(), message.getLM_BankAgent(),
						message.getLM_EncryptedPAN(), message.getLM_AccountType());
				break;

			case LAST_FINANCIAL_RESULT: // Local Mode
				this.efEventDispatcher.fire_OnLastFinancialResult(message.getLMResultData(),
						message.getLMResult(), message.getLMAckUpdate(), message.getLMIssuer(),
						message.getLMTruncatedPan(), message.getLMTimeStamp(),
						message.getLMVerificationMethod(), message.getLMSessionNumber(),
						message.getLMStanAuth(), message.getLMSequenceNumber(),
						message.getLMTotalAmount(), message.getLMRejectionSource(),
						message.getLMRejectionReason(), message.getLMTipAmount(),
						message.getLMSurchargeAmount(), message.getLM_TerminalID(),
						message.getLM_AcquirerMerchantID(), message.getLM_CardIssuerName(),
						message.getLM_ResponseCode(), message.getLM_TCC(), message.getLM_AID(),
						message.getLM_TVR(), message.getLM_TSI(), message.getLM_ATC(),
						message.getLM_AED(), message.getLM_IAC(),
						message.getLM_OrganisationNumber(), message.getLM_BankAgent(),
						message.getLM_EncryptedPAN(), message.getLM_AccountType());
				break;

			case SEND_DATA:
				// The one-element arrays act as out parameters for the parsed TLD field and type.
				// The locals are read back from them after the call.
				final byte[][] tldFieldHolder = new byte[1][];
				final String[] tldTypeHolder = new String[1];

				final boolean tldCreated = TLDParser.createTldFieldFromReceivedSendData(
						(DFS13SendDataMessage) message, tldFieldHolder, tldTypeHolder);
				final byte[] tldField = tldFieldHolder[0];
				final String tldTypeAsString = tldTypeHolder[0];
				if (tldCreated) {
					if (this.getCardInfoAll()) { // CardInfoAll is activated.

						// Handle TCC
						// CardInsertedStatus means from CardInfoAllTags
						byte[] data = getTLDTag(TLDTag.CardInsertedStatus, tldField);
						if (data == null) {
							// Is the TLD for sending transfer card data?
							if (this.state == EFState.TRANSACTION) {
								// Only reached in the transaction state. The card data TLD
								// answering the CardInfoAllTags request carries no
								// CardInsertedStatus, so it arrives here and fills in the
								// CardInfoAll arguments.
								this.onEFDataReceived(tldTypeAsString, tldField);
							} else {
								// Normal TLD to be forwarded
								this.efEventDispatcher.fire_OnTLDReceived(tldTypeAsString, tldField);
							}
						} else { // CardInsertedStatus is received
							int cardInsertedStatus;
							try {
								cardInsertedStatus = Integer.parseInt(new String(data, "UTF-8"));

								boolean correctTCC = false;
								// Only status values 1 and 2 count as a usable inserted card.
								if ((cardInsertedStatus == 1) || (cardInsertedStatus == 2)) {
									correctTCC = true;
								}

								// in order for CardInfoAll to be successful we must have IssuerID > 0.
								if (correctTCC) {
									data = getTLDTag(TLDTag.IssuerId, tldField);
									// IssuerId is parsed as a decimal integer; a missing tag counts as
									// 0. A non-numeric value lands in the NumberFormatException
									// handler below.
									final int issuerId = (data == null) ? 0 : Integer.parseInt(new String(data, "UTF-8"));
									if (issuerId > 0) {
										// A CardInsertedStatus of 1 or 2 together with an IssuerId
										// above 0 starts the CardInfoAll sequence.
										// onEFDataReceived creates fresh arguments, enters the
										// transaction state and requests all card info tags. Any
										// other status or IssuerId is forwarded to listeners as an
										// ordinary TLD.
										this.onEFDataReceived(tldTypeAsString, tldField);
									} else {
										this.efEventDispatcher.fire_OnTLDReceived(tldTypeAsString,
												tldField);
									}
								} else {
									this.efEventDispatcher.fire_OnTLDReceived(tldTypeAsString,
											tldField);
								}

							} catch (final NumberFormatException e) {
								NetsError.getInstance()
										.fatal("Controller_OnBaxiCtrlUserMessage could not parse cardInserted");
							} catch (final UnsupportedEncodingException e) {
								NetsError.getInstance()
										.fatal("Controller_OnBaxiCtrlUserMessage unsupported enconding in cardInserted");
							}
						}
					} else { // CardInfoAll is not activated.
						// always fire_OnTLDReceived
						this.efEventDispatcher.fire_OnTLDReceived(tldTypeAsString, tldField);
					}
				} else { // TLD field could not be created from the received data
					// 7015 is the same code used for UNKNOWN_TERMINAL_FRAME.
					this.ctrlError(NetsError.ERR_UNKNOWN_TERMINAL_FRAME);
				}
				break;

			case STANDARD_RESPONSE:
				try {
					// Standard responses are withheld from listeners during a transaction. The
					// CardInfoAll exchange sends TLD requests, and their responses are not
					// forwarded.
					if (this.state != EFState.TRANSACTION) {
						this.efEventDispatcher.fire_OnStdRsp(message.getStdRspCodeString());
					}
				} catch (final NullPointerException e) {
					// ignored
				}
				break;

			case ERROR: // Propagate error event to listeners.
				// Error messages that are not control commands are dropped without an event.
				if (message.getMsgType() == Message.Type.CONTROL_COMMAND) {
					final ControlCommand ctrlCmd = (ControlCommand) message;
					int errorCode;
					switch (ctrlCmd.getctrlCmd()) {
					case NO_RESPONSE_FROM_TERMINAL:
						errorCode = NetsError.ERR_NO_RESPONSE_FROM_TERMINAL;
						break;

					case BAXI_LOCKED:
						errorCode = NetsError.ERR_BAXI_LOCKED;
						break;

					case SEND_LOW_LEVEL_FAIL:
						errorCode = NetsError.ERR_SEND_LOW_LEVEL_FAIL;
						break;

					case OBSOLETE_TERMINAL_VERSION:
						errorCode = NetsError.ERR_OBSOLETE_TERMINAL_VERSION;
						break;

					case UNEXPECTED_TERMINAL_FRAME:
						errorCode = NetsError.ERR_UNEXPECTED_TERMINAL_FRAME;
						break;

					case UNKNOWN_TERMINAL_FRAME:
						errorCode = NetsError.ERR_UNKNOWN_TERMINAL_FRAME;
						break;

					case MSGROUTER_CONNECTION_ERROR:
						errorCode = NetsError.MSGROUTER_CONNECTION_ERROR;
						break;

					case MSGROUTER_GENERAL_ERROR:
						errorCode = NetsError.MSGROUTER_GENERAL_ERROR;
						break;

					case MSGROUTER_MESSAGE_LENGTH_ERROR:
						errorCode = NetsError.MSGROUTER_MESSAGE_LENGTH_ERROR;
						break;

					case MSGROUTER_SENDING_OF_MESSAGE_FAILED:
						errorCode = NetsError.MSGROUTER_SENDING_OF_MESSAGE_FAILED;
						break;

					case MSGROUTER_SOCKET_ERROR:
						errorCode = NetsError.MSGROUTER_SOCKET_ERROR;
						break;

					case MSGROUTER_TIMEOUT:
						errorCode = NetsError.MSGROUTER_TIMEOUT;
						break;

					case HOST_CONNECT_FAILED:
						errorCode = NetsError.ERR_HOST_CONTACT;
						break;

					case SOCKET_CONNECTION_ERROR:
						errorCode = NetsError.SOCKET_CONNECTION_ERROR;
						break;

					case SOCKET_RECEIVE_GENERAL_ERROR:
						errorCode = NetsError.SOCKET_GENERAL_ERROR;
						break;

					case SOCKET_MESSAGE_LENGTH_ERROR:
						errorCode = NetsError.SOCKET_MESSAGE_LENGTH_ERROR;
						break;

					case SOCKET_SENDING_OF_MESSAGE_FAILED:
						errorCode = NetsError.SOCKET_SENDING_OF_MESSAGE_FAILED;
						break;

					case SOCKET_SOCKET_ERROR:
						errorCode = NetsError.SOCKET_SOCKET_ERROR;
						break;

					case SOCKET_TIMEOUT:
						errorCode = NetsError.SOCKET_TIMEOUT;
						break;

					default:
						BaxiDebug.Print("Unknown ControlCommand > " + ctrlCmd.getctrlCmd().toString());
						// Any control command without its own mapping is reported as 7001.
						errorCode = NetsError.ERR_UNKNOWN;
						break;
					}
					this.ctrlError(errorCode);
				}
				break;

			default:
				NetsError.getInstance()
						.fatal("Controller_OnBaxiCtrlUserMessage unexp UserMessageType");
				break;
			}
		}
	}

	/**
	 * Removes all IssuerIds from the CardInfoTags included in the internal Set.
	 */
	public void clearCGIIssuerIDSet() {
		this.cgiIssuerIDSet.clear();
	}

	/**
	 * Replaces the current set of CardInfoAll Tags (IssuerIds specified) with a new one,
	 * including the ones given as argument.
	 *
	 * @param cgiSet
	 *            The cgiSet with the issuerIds inside.
	 */
	public void setCGIIssuerIDSet(final Set<Integer> cgiSet) {
		// The caller's set is stored by reference, so later changes by the caller take effect
		// directly.
		this.cgiIssuerIDSet = cgiSet;
	}

	/**
	 * Returns the internal reference to the Set of CardInfoAllTags (IssuerIDs).
	 *
	 * @return the Set of IssuerIDs
	 */
	public Set<Integer> getCGIIssuerIDSet() {
		// Returns the live set. Changes made through it affect which issuers trigger a customer
		// info request.
		return this.cgiIssuerIDSet;
	}

	/**
	 * Removes the IssuerID passed as argument from the CardInfoAll Set (If included). If the specified IssuerID is not
	 * in the SET then no operation is performed, but no error is produced.
	 *
	 * @param issuerId
	 *            the IssuerID to be removed.
	 */
	public void removeFromCGIIssuerIDSet(final int issuerId) {
		this.cgiIssuerIDSet.remove(issuerId);
	}

	/**
	 * Add an IssuerID from to the current CGIIssuerID Set. If the IssuerID was already in the SET the operation does
	 * not add a duplicate.
	 *
	 * @param issuerId
	 *            the IssuerID to add.
	 */
	public void addIntoCGIIssuerIDSet(final int issuerId) {
		this.cgiIssuerIDSet.add(issuerId);
	}

}
/*! \endcond */
