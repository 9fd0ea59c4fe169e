/*
 * Shows a Swing dialog where a user picks one of twelve transaction kinds with radio buttons,
 * fills in the text fields that kind uses, and on OK turns them into a single transaction string.
 * Clicking a radio button calls setTransactionType, which stores the kind in _transactionType and
 * enables only the fields that kind reads. The OK handler then either takes the "Direct
 * Transaction String" text as typed or calls setTransactionData to join a leading code character
 * with the kind's field texts. Callers show the dialog and, once it is hidden, read
 * getDialogResult, getTransactionData and getAmount. The amount field is always enabled but never
 * part of the built string; only getAmount reads it.
 */
package eu.quamera.baxi.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * State lives in the Swing components plus three plain fields. OK and Cancel only hide the dialog,
 * so one instance can be shown again and keeps its last typed texts, selection, result and string.
 */
public class BibTransactionDialog extends JDialog {

	private static final long serialVersionUID = 9211360025512340729L;
	
	/**
	 * Result string of the last OK press. It is null from construction until then, and Cancel or
	 * closing the window leaves it unchanged.
	 */
	private String _transactionData;
	
	/**
	 * Kinds the radio buttons select. They are used only as switch labels in setTransactionType
	 * and setTransactionData, never by ordinal, so the declaration order, which differs from the
	 * button order, has no effect. A new constant needs a case in both switches, or it enables
	 * only the amount field and builds an empty string.
	 */
	private enum transType {
		Deposit,
		Deposit2,
		GiroDeposit,
		CurrencyDeposit,
		Withdrawal,
		CashWithdrawalWcreditcard,
		CurrencyWithdrawal,
		GiroWithdrawal,
		CashCheck,
		BankCheck,
		Reversal,
		Saldo
	};
	
	/**
	 * Kind set by the last radio click, Deposit at start; only the OK handler reads it, to choose
	 * the branch of setTransactionData.
	 */
	private transType _transactionType;
	
	/**
	 * Creates new form BibTransactionDialog.
	 * @param parent Parent frame on which BiBTransactionDialog will be called
	 * @param title Title of dialog
	 * @param modal Sets modality of dialog
	 */
	public BibTransactionDialog(java.awt.Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		// initComponents must run first: setTransactionType below calls setEnabled on the text
		// fields, which stay null until initComponents creates them.
		initComponents();
		
		_transactionData = null;
		// Deposit matches the radio button initComponents preselects, so the enabled fields agree
		// with the visible selection before any click.
		setTransactionType(transType.Deposit);
		
	}

	/**
	 * Parses the amount field as a base-10 int, e.g. "1000" gives 1000 and "-5" gives -5. Empty
	 * text, letters, surrounding spaces or a value beyond the int range throw
	 * NumberFormatException and yield 0, so a 0 here cannot be told apart from bad input. It reads
	 * the field live, whatever the dialog result is.
	 */
	public int getAmount() {
		int result;
		try {
			result = Integer.parseInt(this.jAmountTextField.getText(), 10);
		}
		catch (NumberFormatException e) {
			result = 0;
		}
			
		return result;
	}
	
	/**
	 * Returns null until OK has been pressed, and afterwards whichever string the OK handler
	 * stored: the direct text or the one setTransactionData built. Check getDialogResult first,
	 * since a later Cancel leaves an earlier OK's string in place.
	 */
	public String getTransactionData() {
		return _transactionData;
	}
		
	/**
	 * Applies a kind chosen by a radio button: it stores the kind and switches the field set so
	 * the user edits only what setTransactionData reads for it. Each call first resets every field
	 * to the same base state, so the outcome depends only on tType and not on the kind selected
	 * before.
	 */
	private void setTransactionType(transType tType){
		
		this._transactionType = tType;
		// enable the amount field and disable all other fields at beginning
		this.jAmountTextField.setEnabled(true);
		// The direct transaction string field is not in this list and stays editable for every
		// kind, because the OK handler lets it override the built string.
		this.jOperIDTextField.setEnabled(false);
		this.jPersonNumberTextField.setEnabled(false);
		this.jAccountNoTextField.setEnabled(false);
		this.jBuntNoTextField.setEnabled(false);
		this.jFormNoTextField.setEnabled(false);
		this.jKidNoTextField.setEnabled(false);
		this.jPrefixTextField.setEnabled(false);
		this.jCommisionDateTextField.setEnabled(false);
		this.jValidDateTextField.setEnabled(false);
		this.jIssueDateTextField.setEnabled(false);
		this.jSequenceNumberTextField.setEnabled(false);
		// The check box is reset too. Only Deposit, Deposit2, Withdrawal and Saldo turn it back
		// on, since those are the kinds whose strings contain the person number that toggling the
		// box rewrites.
		this.jWithCardCheckBox.setEnabled(false);
				
		// enable the fields needed by the transaction type
		switch (tType) {
			// Each case enables exactly the fields that the matching case of setTransactionData
			// joins together. When a field is added to one switch, update the other as well.
			// Otherwise the string contains text the user could not edit, or a field is editable
			// but has no effect.
			case Deposit:
			case Deposit2:
			case Withdrawal:
				this.jOperIDTextField.setEnabled(true);
				this.jPersonNumberTextField.setEnabled(true);
				this.jAccountNoTextField.setEnabled(true);
				this.jCommisionDateTextField.setEnabled(true);
				this.jWithCardCheckBox.setEnabled(true);
				break;
				
			// This is the only kind that enables the KID field, because GiroDeposit is the only
			// string that can include it. Leaving it empty switches to the shorter string form.
			case GiroDeposit:
				this.jOperIDTextField.setEnabled(true);
				this.jAccountNoTextField.setEnabled(true);
				this.jBuntNoTextField.setEnabled(true);
				this.jFormNoTextField.setEnabled(true);
				this.jKidNoTextField.setEnabled(true);
				this.jPrefixTextField.setEnabled(true);
				this.jCommisionDateTextField.setEnabled(true);
				break;
				
			case CurrencyDeposit:
			case CurrencyWithdrawal:
				this.jOperIDTextField.setEnabled(true);
				this.jAccountNoTextField.setEnabled(true);
				this.jCommisionDateTextField.setEnabled(true);
				break;
				
			// Only OperID is enabled, apart from amount; the built string is the code character
			// plus OperID.
			case CashWithdrawalWcreditcard:
				this.jOperIDTextField.setEnabled(true);
				break;
				
			// The only kind that enables the issue and valid date fields, which only its string
			// reads.
			case GiroWithdrawal:
				this.jOperIDTextField.setEnabled(true);
				this.jFormNoTextField.setEnabled(true);
				this.jBuntNoTextField.setEnabled(true);
				this.jAccountNoTextField.setEnabled(true);
				this.jIssueDateTextField.setEnabled(true);
				this.jValidDateTextField.setEnabled(true);
				this.jPrefixTextField.setEnabled(true);
				this.jCommisionDateTextField.setEnabled(true);
				break;
				
			case CashCheck:
				this.jOperIDTextField.setEnabled(true);
				this.jAccountNoTextField.setEnabled(true);
				this.jBuntNoTextField.setEnabled(true);
				this.jFormNoTextField.setEnabled(true);
				this.jPrefixTextField.setEnabled(true);
				this.jCommisionDateTextField.setEnabled(true);
				break;

			case BankCheck:
				this.jOperIDTextField.setEnabled(true);
				this.jAccountNoTextField.setEnabled(true);
				this.jBuntNoTextField.setEnabled(true);
				this.jPrefixTextField.setEnabled(true);
				break;

			// No account or date here: the string is just OperID plus person number, and the With
			// Card box can blank the person number.
			case Saldo:
				this.jOperIDTextField.setEnabled(true);
				this.jPersonNumberTextField.setEnabled(true);
				this.jWithCardCheckBox.setEnabled(true);
				break;
				
			// The sequence number field is enabled only here, since Reversal is the only kind that
			// reads it.
			case Reversal:
				this.jOperIDTextField.setEnabled(true);
				this.jSequenceNumberTextField.setEnabled(true);
				break;

			// Not reached by the twelve declared constants. A newly added constant lands here and
			// keeps only the amount field enabled.
			default:
				break;
		}
		
	}
	
	/**
	 * Builds _transactionData for tType by joining a one-character code with field texts in a
	 * fixed order per kind. Texts are taken exactly as typed, with no trimming, padding or length
	 * check, so a field shorter or longer than its initial text shifts every later part. Only the
	 * OK handler calls this, and only when the direct string field is empty. Example with the
	 * initial texts for Deposit: "4" + "123456" + "23046147987" + "16283601866" + "250210" gives
	 * 35 characters.
	 */
	private void setTransactionData(transType tType){
		
		switch (tType) {
		case Deposit:
			// make deposit string
			_transactionData = "4"
					+ this.jOperIDTextField.getText()
					+ this.jPersonNumberTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ this.jCommisionDateTextField.getText();
			
			break;
		// Same fields and order as Deposit; only the leading code character differs, as with
		// Withdrawal below.
		case Deposit2:
			_transactionData = "D"
					+ this.jOperIDTextField.getText()
					+ this.jPersonNumberTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ this.jCommisionDateTextField.getText();
			
			break;
		case Withdrawal:
			_transactionData = "3"
					+ this.jOperIDTextField.getText()
					+ this.jPersonNumberTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ this.jCommisionDateTextField.getText();			
			break;
			
		case GiroDeposit:
			// The branch depends only on whether the KID text is empty; a field holding only
			// spaces counts as filled and picks the longer form. With the initial texts, the KID
			// form is 1 + 6 + 11 + 11 + 11 + 25 + 4 + 6 = 75 characters, and the other form is 50.
			if (!"".equals(this.jKidNoTextField.getText())) {
				_transactionData = "7"
						+ this.jOperIDTextField.getText()
						+ this.jAccountNoTextField.getText()
						+ this.jBuntNoTextField.getText()
						+ this.jFormNoTextField.getText()
						+ this.jKidNoTextField.getText()
						+ this.jPrefixTextField.getText()
						+ this.jCommisionDateTextField.getText();
			}
			else {
				_transactionData = "1"
						+ this.jOperIDTextField.getText()
						+ this.jAccountNoTextField.getText()
						+ this.jBuntNoTextField.getText()
						+ this.jFormNoTextField.getText()
						+ this.jPrefixTextField.getText()
						+ this.jCommisionDateTextField.getText();				
						
			} 
			break;

		// Account is followed by a fixed run of 11 + 11 + 25 + 4 = 51 spaces, then the commission
		// date. These runs have the same lengths as the initial bunt, form, KID and prefix texts.
		// With the initial texts the result is 1 + 6 + 11 + 51 + 6 = 75 characters, as long as
		// GiroDeposit's KID form.
		case CurrencyDeposit:	
			_transactionData = "B"
					+ this.jOperIDTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ "           "			// 11 spaces
					+ "           "			// 11 spaces
					+ "                         " // 25 spaces
					+ "    "					// 4 spaces
					+ this.jCommisionDateTextField.getText();
			break;
			
		// Same layout as CurrencyDeposit apart from the code character.
		case CurrencyWithdrawal:
			_transactionData = "C"
					+ this.jOperIDTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ "           "			// 11 spaces
					+ "           "			// 11 spaces
					+ "                         " // 25 spaces
					+ "    "					// 4 spaces
					+ this.jCommisionDateTextField.getText();
			break;

		// Shortest form: code character plus OperID, 7 characters with the initial text.
		case CashWithdrawalWcreditcard:
			this._transactionData = "A"
				+ this.jOperIDTextField.getText();
			break;
			
		// The order differs from the deposit kinds: form number, then bunt number, then account,
		// then issue and valid dates. A fixed block of spaces comes next, then prefix and
		// commission date.
		case GiroWithdrawal:
			this._transactionData = "2"
					+ this.jOperIDTextField.getText()
					+ this.jFormNoTextField.getText()
					+ this.jBuntNoTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ this.jIssueDateTextField.getText()
					+ this.jValidDateTextField.getText()
					+ "             "
					+ this.jPrefixTextField.getText()
					+ this.jCommisionDateTextField.getText();
			break;
			
		// Same parts in the same order as the GiroDeposit form without KID; only the code
		// character differs.
		case CashCheck:
			this._transactionData = "8"
					+ this.jOperIDTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ this.jBuntNoTextField.getText()
					+ this.jFormNoTextField.getText()
					+ this.jPrefixTextField.getText()
					+ this.jCommisionDateTextField.getText();

			break;
			
		// Like CashCheck but without form number and commission date, so no date field is read.
		case BankCheck:
			this._transactionData = "@"
					+ this.jOperIDTextField.getText()
					+ this.jAccountNoTextField.getText()
					+ this.jBuntNoTextField.getText()
					+ this.jPrefixTextField.getText();
			break;
			
		// With the initial texts this is "5" + "123456" + "23046147987", 18 characters. When With
		// Card is checked, the person-number part is blanks instead.
		case Saldo:
			this._transactionData = "5"
				+ this.jOperIDTextField.getText()
				+ this.jPersonNumberTextField.getText();
			break;
			
		// Two spaces follow the sequence number. With the initial texts, "9" + "123456" +
		// "123456789" + two spaces gives 18 characters.
		case Reversal:
			this._transactionData = "9"
				+ this.jOperIDTextField.getText()
				+ this.jSequenceNumberTextField.getText()
				+ "  ";			// 2 spaces
			break;

		// Reached only by an enum constant with no case. It stores an empty string rather than
		// null, so getTransactionData still returns non-null after OK.
		default:
			this._transactionData = "";
			break;
		}	
	}

	/**
	 * Returns "OK" after the OK button, and "Cancel" initially or after Cancel. Closing through
	 * the window control changes nothing, so a reused dialog keeps the previous result unless the
	 * caller resets it.
	 */
	public String getDialogResult() {
		return dialogResult;
	}

	/**
	 * Lets a caller reset the result, e.g. to "Cancel" before showing the dialog again, so a close
	 * through the window control is not read as an earlier OK.
	 */
	public void setDialogResult(String dialogResult) {
		this.dialogResult = dialogResult;
	}
    
	/**
	 * Starts as "Cancel" so a dialog closed without pressing either button reads as cancelled.
	 */
	private String dialogResult = "Cancel";
	
	/**
	 * <p>This method is called from within the constructor to initialize the form.</p>
	 */
	@SuppressWarnings("unchecked")
    private void initComponents() {

		// Creates every component before any listener, layout or later method uses it; the
		// constructor relies on this having run before setTransactionType.
		buttonGroup1 = new ButtonGroup();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jDepositRadioButton = new JRadioButton();
		jDeposit2RadioButton = new JRadioButton();
		jGiroDepositRadioButton = new JRadioButton();
		jCurrencyDepositRadioButton = new JRadioButton();
		jWithdrawalRadioButton = new JRadioButton();
		jCashWithdrawRadioButton = new JRadioButton();
		jCurrencyWithdrawRadioButton = new JRadioButton();
		jGiroWithdrawRadioButton = new JRadioButton();
		jSaldoRadioButton = new JRadioButton();
		jCashCheckRadioButton = new JRadioButton();
		jBankCheckRadioButton = new JRadioButton();
		jReversalRadioButton = new JRadioButton();
		jPanel2 = new JPanel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jOperIDTextField = new JTextField();
		jLabel5 = new JLabel();
		jAmountTextField = new JTextField();
		jLabel6 = new JLabel();
		jSequenceNumberTextField = new JTextField();
		jLabel7 = new JLabel();
		jAccountNoTextField = new JTextField();
		jLabel8 = new JLabel();
		jBuntNoTextField = new JTextField();
		jLabel9 = new JLabel();
		jFormNoTextField = new JTextField();
		jLabel10 = new JLabel();
		jKidNoTextField = new JTextField();
		jLabel11 = new JLabel();
		jLabel12 = new JLabel();
		jLabel13 = new JLabel();
		jLabel14 = new JLabel();
		jCommisionDateTextField = new JTextField();
		jIssueDateTextField = new JTextField();
		jValidDateTextField = new JTextField();
		jPersonNumberTextField = new JTextField();
		jLabel15 = new JLabel();
		jPrefixTextField = new JTextField();
		jWithCardCheckBox = new JCheckBox();
		jLabel2 = new JLabel();
		jTransStringTextField = new JTextField();
		jOkButton = new JButton();
		jCancelButton = new JButton();

		// Closing with the window control disposes the dialog without running either button
		// handler, so dialogResult and _transactionData keep their previous values.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jLabel1.setForeground(new Color(51, 51, 255));
		jLabel1.setText("Bib Transaction");

		// All twelve radio buttons join buttonGroup1, so selecting one deselects the others. Each
		// ActionListener forwards to a handler that calls setTransactionType with its kind.
		buttonGroup1.add(jDepositRadioButton);
		// Preselected to match the Deposit kind that the constructor applies.
		jDepositRadioButton.setSelected(true);
		jDepositRadioButton.setText("Deposit");
		jDepositRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jDepositRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jDeposit2RadioButton);
		jDeposit2RadioButton.setText("Deposit2");
		jDeposit2RadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jDeposit2RadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jGiroDepositRadioButton);
		jGiroDepositRadioButton.setText("Giro Deposit");
		jGiroDepositRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jGiroDepositRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jCurrencyDepositRadioButton);
		jCurrencyDepositRadioButton.setText("Currency Deposit");
		jCurrencyDepositRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCurrencyDepositRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jWithdrawalRadioButton);
		jWithdrawalRadioButton.setText("Withdrawal");
		jWithdrawalRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jWithdrawalRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jCashWithdrawRadioButton);
		jCashWithdrawRadioButton.setText("Cash Withdrawal w credit card");
		jCashWithdrawRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCashWithdrawRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jCurrencyWithdrawRadioButton);
		jCurrencyWithdrawRadioButton.setText("Currency Withdrawal");
		jCurrencyWithdrawRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCurrencyWithdrawRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jGiroWithdrawRadioButton);
		jGiroWithdrawRadioButton.setText("Giro Withdrawal");
		jGiroWithdrawRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jGiroWithdrawRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jSaldoRadioButton);
		jSaldoRadioButton.setText("Saldo");
		jSaldoRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jSaldoRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jCashCheckRadioButton);
		jCashCheckRadioButton.setText("Cash Check");
		jCashCheckRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCashCheckRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jBankCheckRadioButton);
		jBankCheckRadioButton.setText("Bank Check");
		jBankCheckRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jBankCheckRadioButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(jReversalRadioButton);
		jReversalRadioButton.setText("Reversal");
		jReversalRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jReversalRadioButtonActionPerformed(evt);
			}
		});

		// Left panel: a label, then the radio buttons in one column. Fixed 36-pixel gaps split
		// them into a deposit block, a withdrawal block, and a block with Saldo, the two check
		// kinds and Reversal.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addGap(25, 25, 25)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jReversalRadioButton)
					.addComponent(jBankCheckRadioButton)
					.addComponent(jCashCheckRadioButton)
					.addComponent(jSaldoRadioButton)
					.addComponent(jGiroWithdrawRadioButton)
					.addComponent(jCurrencyWithdrawRadioButton)
					.addComponent(jCashWithdrawRadioButton)
					.addComponent(jWithdrawalRadioButton)
					.addComponent(jCurrencyDepositRadioButton)
					.addComponent(jGiroDepositRadioButton)
					.addComponent(jDeposit2RadioButton)
					.addComponent(jDepositRadioButton)
					.addComponent(jLabel1))
				.addContainerGap(32, Short.MAX_VALUE))
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addGap(19, 19, 19)
				.addComponent(jLabel1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jDepositRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jDeposit2RadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jGiroDepositRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCurrencyDepositRadioButton)
				.addGap(36, 36, 36)
				.addComponent(jWithdrawalRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCashWithdrawRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCurrencyWithdrawRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jGiroWithdrawRadioButton)
				.addGap(36, 36, 36)
				.addComponent(jSaldoRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCashCheckRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jBankCheckRadioButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jReversalRadioButton)
				.addContainerGap(87, Short.MAX_VALUE))
		);

		jLabel3.setForeground(new Color(51, 51, 255));
		jLabel3.setText("Method Properties");

		// The fields start with fixed texts, so OK yields a complete string without typing. Their
		// lengths set the widths in the examples of setTransactionData: OperID 6; account, bunt,
		// form and person number 11; KID 25; prefix 4; each date 6; sequence number 9.
		jLabel4.setText("OperID");

		jOperIDTextField.setText("123456");

		jLabel5.setText("Amount");

		// No built string contains the amount; getAmount parses this text, so the initial value
		// gives 1000.
		jAmountTextField.setText("1000");

		jLabel6.setText("Sequence Number");

		jSequenceNumberTextField.setText("123456789");

		jLabel7.setText("Account No/Info1");

		jAccountNoTextField.setText("16283601866");

		jLabel8.setText("Bunt num/Info2");

		jBuntNoTextField.setText("77777777777");

		jLabel9.setText("Form Num/Info3");

		jFormNoTextField.setText("88888888888");

		jLabel10.setText("KID No/Info4");

		jKidNoTextField.setText("1234567890123456789012345");

		jLabel11.setText("Commission Date");

		jLabel12.setText("Issue date");

		jLabel13.setText("Valid Date");

		jLabel14.setText("Person Number");

		jCommisionDateTextField.setText("250210");

		jIssueDateTextField.setText("250210");

		jValidDateTextField.setText("250213");

		// The With Card handler writes back this same text when the box is unchecked. Changing one
		// without the other makes unchecking restore a different value.
		jPersonNumberTextField.setText("23046147987");

		jLabel15.setText("Prefix/Info5");

		jPrefixTextField.setText("GIIN");

		jWithCardCheckBox.setText("With Card");
		// ItemListener fires on every state change, including programmatic setSelected calls, and
		// the event carries the new state the handler tests.
		jWithCardCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				jWithCardCheckBoxItemStateChanged(evt);
			}
		});

		// Right panel: two label-and-field columns. The left holds OperID, amount, sequence
		// number, account, bunt, form, prefix and KID. The right holds commission date, issue
		// date, valid date, person number and the With Card box.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addGap(21, 21, 21)
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jLabel4)
							.addComponent(jLabel5)
							.addComponent(jLabel6)
							.addComponent(jLabel8)
							.addComponent(jLabel9)
							.addComponent(jLabel10)
							.addComponent(jLabel7)
							.addComponent(jLabel15))
						.addGap(59, 59, 59)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
								.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
									.addComponent(jBuntNoTextField)
									.addComponent(jAccountNoTextField, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
									.addComponent(jSequenceNumberTextField, GroupLayout.Alignment.LEADING)
									.addComponent(jAmountTextField)
									.addComponent(jOperIDTextField))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 106, Short.MAX_VALUE)
								.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(jPanel2Layout.createSequentialGroup()
										.addComponent(jLabel11)
										.addGap(39, 39, 39)
										.addComponent(jCommisionDateTextField, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE))
									.addGroup(jPanel2Layout.createSequentialGroup()
										.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
											.addComponent(jLabel13)
											.addComponent(jLabel14)
											.addComponent(jLabel12))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
											.addComponent(jWithCardCheckBox)
											.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jIssueDateTextField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
												.addComponent(jValidDateTextField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
												.addComponent(jPersonNumberTextField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE))))))
							.addGroup(jPanel2Layout.createSequentialGroup()
								.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(jKidNoTextField, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
									.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
										.addComponent(jPrefixTextField, GroupLayout.Alignment.LEADING)
										.addComponent(jFormNoTextField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)))
								.addGap(0, 0, Short.MAX_VALUE))))
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addComponent(jLabel3)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		// Rows pair fields across both columns on a shared baseline: OperID with commission date,
		// amount with issue date, sequence number with valid date, and account with person number.
		// The With Card box sits under person number, beside the bunt row.
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addGap(27, 27, 27)
				.addComponent(jLabel3)
				.addGap(18, 18, 18)
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel4)
					.addComponent(jOperIDTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel11)
					.addComponent(jCommisionDateTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel5)
					.addComponent(jAmountTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel12)
					.addComponent(jIssueDateTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(20, 20, 20)
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel6)
					.addComponent(jSequenceNumberTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel13)
					.addComponent(jValidDateTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(25, 25, 25)
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel7)
					.addComponent(jAccountNoTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel14)
					.addComponent(jPersonNumberTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addGap(25, 25, 25)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jLabel8)
							.addComponent(jBuntNoTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(26, 26, 26)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jLabel9)
							.addComponent(jFormNoTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(23, 23, 23)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jLabel15)
							.addComponent(jPrefixTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(33, 33, 33)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jLabel10)
							.addComponent(jKidNoTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jWithCardCheckBox)))
				.addContainerGap(47, Short.MAX_VALUE))
		);

		// Any non-empty text in the field labelled here replaces the built string when OK is
		// pressed.
		jLabel2.setText("Direct Transaction String");

		jOkButton.setText("OK");
		jOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jOkButtonActionPerformed(evt);
			}
		});

		jCancelButton.setText("Cancel");
		jCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCancelButtonActionPerformed(evt);
			}
		});

		// Content pane: the radio panel sits on the left. The field panel is on the right above
		// the direct string field, with OK and Cancel stacked beside that field.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jTransStringTextField, GroupLayout.PREFERRED_SIZE, 569, GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabel2))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addComponent(jCancelButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jOkButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)))
					.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(26, 26, 26)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(9, 9, 9)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(layout.createSequentialGroup()
								.addComponent(jLabel2)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTransStringTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(0, 0, Short.MAX_VALUE))
							.addGroup(layout.createSequentialGroup()
								.addComponent(jOkButton)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
								.addComponent(jCancelButton))))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);

		// Sizes the dialog to the preferred sizes of the layouts above before it is first shown.
		pack();
	}

	/**
	 * When user selects "Deposit" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jDepositRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// Clicking the already selected button fires again and simply reapplies the same kind,
		// resetting the field states.
		setTransactionType(transType.Deposit);
	}

	/**
	 * When user selects "Deposit2" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jDeposit2RadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// Enables the same fields as Deposit; the two kinds differ only in the code character
		// setTransactionData writes.
		setTransactionType(transType.Deposit2);

	}                                                 

	/**
	 * When user selects "Giro Deposit" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jGiroDepositRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// This kind enables the KID field, which decides between the two GiroDeposit string forms.
		setTransactionType(transType.GiroDeposit);
	}                                                      

	/**
	 * When user selects "Currency Deposit" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jCurrencyDepositRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		setTransactionType(transType.CurrencyDeposit);
	}                                                           

	/**
	 * When user selects "Withdrawal" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jWithdrawalRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		setTransactionType(transType.Withdrawal);
	}                                                    

	/**
	 * When user selects "Cash Withdrawal w credit card" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jCashWithdrawRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// Leaves only OperID and amount editable.
		setTransactionType(transType.CashWithdrawalWcreditcard);
	}                                                           

	/**
	 * When user selects "Currency Withdrawal" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jCurrencyWithdrawRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		setTransactionType(transType.CurrencyWithdrawal);
	}                                                               

	/**
	 * When user selects "Giro Withdrawal" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jGiroWithdrawRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// The only kind that enables the issue and valid date fields.
		setTransactionType(transType.GiroWithdrawal);
	}                                                          

	/**
	 * When user selects "Saldo" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jSaldoRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// Enables the With Card box together with the person number field.
		setTransactionType(transType.Saldo);
	}                                                   

	/**
	 * When user selects "Cash Check" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jCashCheckRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		setTransactionType(transType.CashCheck);
	}                                                     

	/**
	 * When user selects "Bank Check" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jBankCheckRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		setTransactionType(transType.BankCheck);
	}                                                 

	/**
	 * When user selects "Reversal" radio button, calls set methods for setting needed parameters of transaction
	 * @param evt Event that has been accepted
	 */
	private void jReversalRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// The only kind that enables the sequence number field.
		setTransactionType(transType.Reversal);
	}                                                   

	/**
	 * Action performed when user clicks OK button
	 * @param evt Event that has been accepted
	 */
	private void jOkButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// The direct string wins whenever it is not empty, even if it holds only spaces; the
		// selected kind and other fields are then ignored. An empty field falls back to building
		// from _transactionType.
		if (!this.jTransStringTextField.getText().equals("")) {
			this._transactionData = this.jTransStringTextField.getText();
		}
		else {
			this.setTransactionData(this._transactionType);
		}
		// The result is set after _transactionData, so a caller that sees "OK" also sees the new
		// string.
		this.dialogResult = "OK";
		// Hiding rather than disposing ends a modal setVisible(true) call in the caller and keeps
		// the instance reusable with its current texts.
		this.setVisible(false);
	}                                        

	/**
	 * Action performed when user checks or unchecks check box "With Card"
	 * @param evt Event that has been accepted
	 */
	private void jWithCardCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		// Checking replaces the person number with a string of spaces, so the person-number slot
		// of the built string holds blanks. Unchecking writes back the initial person number and
		// discards any number typed before the box was checked.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			this.jPersonNumberTextField.setText("           ");
	    } 

	    else {
	    	this.jPersonNumberTextField.setText("23046147987");
	    }
		// Re-enables the box after each change, whatever kind is selected.
		this.jWithCardCheckBox.setEnabled(true);
	}                                         

	/**
	 * Action performed on "Cancel" button
	 * @param evt Event that has been accepted
	 */
	private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt) {  

		// Leaves _transactionData untouched, so a string from an earlier OK stays readable;
		// callers decide by the result value.
		this.dialogResult = "Cancel";
		this.setVisible(false);
	}

	/**
	 * Main method for checking
	 */
	public static void main(String args[]) {
	    
		// Switches to the Nimbus look and feel if it is installed. If it is absent or fails, the
		// failure is logged and the default look and feel stays in use.
		try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(BibTransactionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(BibTransactionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(BibTransactionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(BibTransactionDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

		
		/* Create and display the dialog */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Created on the event dispatch thread as Swing requires, with a fresh,
				// never-shown JFrame as owner and modality on. The setVisible call below therefore
				// blocks until OK or Cancel hides the dialog.
				BibTransactionDialog dialog = new BibTransactionDialog(new javax.swing.JFrame(), "FormBibTransaction", true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						// Only the window close control exits the JVM; OK and Cancel just hide the
						// dialog, and this method never reads the result.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Components created in initComponents; each stays null until it runs, which is why the
	 * constructor calls it first.
	 */
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JTextField jAccountNoTextField;
	private javax.swing.JTextField jAmountTextField;
	private javax.swing.JRadioButton jBankCheckRadioButton;
	private javax.swing.JTextField jBuntNoTextField;
	private javax.swing.JButton jCancelButton;
	private javax.swing.JRadioButton jCashCheckRadioButton;
	private javax.swing.JRadioButton jCashWithdrawRadioButton;
	private javax.swing.JTextField jCommisionDateTextField;
	private javax.swing.JRadioButton jCurrencyDepositRadioButton;
	private javax.swing.JRadioButton jCurrencyWithdrawRadioButton;
	private javax.swing.JRadioButton jDeposit2RadioButton;
	private javax.swing.JRadioButton jDepositRadioButton;
	private javax.swing.JTextField jFormNoTextField;
	private javax.swing.JRadioButton jGiroDepositRadioButton;
	private javax.swing.JRadioButton jGiroWithdrawRadioButton;
	private javax.swing.JTextField jIssueDateTextField;
	private javax.swing.JTextField jKidNoTextField;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel14;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JButton jOkButton;
	private javax.swing.JTextField jOperIDTextField;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JTextField jPersonNumberTextField;
	private javax.swing.JTextField jPrefixTextField;
	private javax.swing.JRadioButton jReversalRadioButton;
	private javax.swing.JRadioButton jSaldoRadioButton;
	private javax.swing.JTextField jSequenceNumberTextField;
	private javax.swing.JTextField jTransStringTextField;
	private javax.swing.JTextField jValidDateTextField;
	private javax.swing.JCheckBox jWithCardCheckBox;
	private javax.swing.JRadioButton jWithdrawalRadioButton;
}
