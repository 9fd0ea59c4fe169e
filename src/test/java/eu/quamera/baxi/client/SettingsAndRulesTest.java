package eu.quamera.baxi.client;

import eu.quamera.baxi.StandIns;
import eu.quamera.baxi.client.ef.TLDCommand;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.threadIO.GuiCommand;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * Settings from baxi.ini, the input validation of each command with its reject texts, and TLD
 * tag extraction.
 */
public class SettingsAndRulesTest {

	/**
	 * The constructor reads the file, so each test writes it first.
	 */
	private static BaxiCtrl withIni(String ini) throws Exception {
		Files.write(new File("baxi.ini").toPath(), ini.getBytes(StandardCharsets.ISO_8859_1));
		return new BaxiCtrl();
	}

	@Test
	public void iniValuesWinOverDefaultsAndSettersOverIni() throws Exception {
		// The quotes around VendorInfoExtended are dropped and the backslash in LogFilePath is
		// kept; keys not in the file keep their defaults, 24 and 4 here.
		BaxiCtrl ctrl = withIni("HostIpAddress=127.0.0.1\nHostPort=9999\nVendorInfoExtended=\"ABC;Shop;1.0;42;x\"\n"
				+ "LogFilePath=logs\\baxi\nSocketListener=1\nSocketListenerPort=" + StandIns.freePort() + "\n");
		assertEquals(9999, ctrl.getHostPort());
		assertEquals("ABC;Shop;1.0;42;x", ctrl.getVendorInfoExtended());
		assertEquals("logs\\baxi", ctrl.getLogFilePath());
		assertEquals(24, ctrl.getPrinterWidth());
		assertEquals(4, ctrl.getTraceLevel());

		// An out-of-range trace level set after construction is caught by open, which returns 0.
		ctrl.setTraceLevel(9);
		assertEquals(0, ctrl.open());
		assertEquals(7405, ctrl.getMethodRejectCode());
		assertEquals("PROPERTY_TRACE_LEVEL", ctrl.getMethodRejectInfo());
		ctrl.close();
	}

	@Test
	public void missingFileLeavesDefaults() throws Exception {
		// With no file the constructor keeps its defaults.
		new File("baxi.ini").delete();
		BaxiCtrl ctrl = new BaxiCtrl();
		assertEquals(0, ctrl.getSocketListener());
		assertEquals("logfiles", ctrl.getLogFilePath());
		assertEquals(6001, ctrl.getSocketListenerPort());
	}

	@Test
	public void openRejectsBadSettings() throws Exception {
		BaxiCtrl ctrl = withIni("HostIpAddress=127.0.0.1\nVendorInfoExtended=ABC;Shop;1.0;42;x\n");
		InputValidator validator = new InputValidator(ctrl);
		assertEquals(-1, validator.validateForOpen());
		// This vendor string is rejected where ABC;Shop;1.0;42;x passes.
		ctrl.setVendorInfoExtended("Acme;Retail;02.13.01;57807343803;");
		assertEquals(7404, validator.validateForOpen());
		ctrl.setVendorInfoExtended("ABC;Shop;1.0;42;x");
		// Port 80 fails while 9670 passes.
		ctrl.setHostPort(80);
		assertEquals(7408, validator.validateForOpen());
		ctrl.setHostPort(9670);
		// Com port 0 together with an empty device string is rejected.
		ctrl.setComPort(0);
		ctrl.setDeviceString("");
		assertEquals(7416, validator.validateForOpen());
		assertEquals("PROPERTY_VENDOR_INFO_EXTENDED", MethodReject.getMethodRejectString(7404));
		assertEquals("PROPERTY_HOST_PORT", MethodReject.getMethodRejectString(7408));
	}

	@Test
	public void transferAmountRejects() throws Exception {
		InputValidator validator = new InputValidator(withIni(""));
		GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_TRANSACTION);
		cmd.OperID = "0001";
		cmd.Type1 = 0x30;
		assertEquals(-1, validator.validateForTransferAmount(cmd));
		// Type2 256 is out of range.
		cmd.Type2 = 256;
		assertEquals(7503, validator.validateForTransferAmount(cmd));
		cmd.Type2 = 0x30;
		// 41 characters of data are too many.
		cmd.Data = "12345678901234567890123456789012345678901";
		assertEquals(7504, validator.validateForTransferAmount(cmd));
		cmd.Data = null;
		cmd.OperID = "01";
		assertEquals(7506, validator.validateForTransferAmount(cmd));
		cmd.OperID = "0001";
		// A hyphen gives 7512; four letters give 7511, PCC too long.
		cmd.PaymentConditionCode = "A-1";
		assertEquals(7512, validator.validateForTransferAmount(cmd));
		cmd.PaymentConditionCode = "ABCD";
		assertEquals(7511, validator.validateForTransferAmount(cmd));
		cmd.PaymentConditionCode = null;
		// A 16-digit AuthCode is rejected with 7513.
		cmd.AuthCode = "1234567890123456";
		assertEquals(7513, validator.validateForTransferAmount(cmd));
		assertEquals("ARG_TRANSFER_AMOUNT_INVALID_TYPE", MethodReject.getMethodRejectString(7503));
		assertEquals("ARG_TRANSFER_AMOUNT_PCC_TOO_LONG", MethodReject.getMethodRejectString(7511));
	}

	@Test
	public void cardDataAndAdministrationRejects() throws Exception {
		InputValidator validator = new InputValidator(withIni(""));
		assertEquals(-1, validator.validateForTransferCardData('2', "4571999999990123=2512"));
		assertEquals(7502, validator.validateForTransferCardData('2', ""));

		// Admin takes a two-byte code and a four-digit operator ID; 0x2F00, or a letter in the ID,
		// fails.
		assertEquals(-1, validator.validateForAdmin(0x3130, "0001"));
		assertEquals(7507, validator.validateForAdmin(0x2F00, "0001"));
		assertEquals(7506, validator.validateForAdmin(0x3130, "00a1"));

		// BIB admin takes a six-character operator ID, here with leading spaces; the four-digit
		// form is rejected.
		assertEquals(-1, validator.validateForBibAdmin(0x31, "  0001"));
		assertEquals(7507, validator.validateForBibAdmin(0x20, "000001"));
		assertEquals(7506, validator.validateForBibAdmin(0x31, "0001"));
		BiBTransactionArgs bib = new BiBTransactionArgs();
		bib.setTransactionData("");
		assertEquals(7500, validator.validateForBibTransaction(bib));
		assertEquals("ARG_INVALID_TRACK_LENGTH", MethodReject.getMethodRejectString(7502));
		assertEquals("ARG_INVALID_ADMIN_CODE", MethodReject.getMethodRejectString(7507));
		assertEquals("ARG_INVALID_OPERID", MethodReject.getMethodRejectString(7506));
	}

	@Test
	public void tldFieldRulesOfSendTldAcceptTheExtraFunctionalityRequests() throws Exception {
		// ASK is no TLD type, so parsing gives NOT_SET.
		assertEquals(TLDParser.enType.NOT_SET, TLDParser.getTldTypeFromString("ASK"));
		// The card-info-all tag list is allowed in a request but not in a command.
		assertTrue(TLDParser.validateTldField(TLDParser.enType.REQUEST, TLDCommand.CardInfoAllTags.getBytes()));
		assertFalse(TLDParser.validateTldField(TLDParser.enType.COMMAND, TLDCommand.CardInfoAllTags.getBytes()));
		byte[] list = TLDCommand.getCommandListAsBytes(new TLDCommand[] { TLDCommand.VASCustomerInfo, TLDCommand.PspCommand, TLDCommand.CustomerId });
		// The command list comes out as one TLD record: tag 2000, 0x1F, length 0008, 0x1F, the
		// eight characters 20022001, then 0x1E.
		assertEquals("2000\u001f0008\u001f20022001\u001e", new String(list, StandardCharsets.ISO_8859_1));
		assertTrue(TLDParser.validateTldField(TLDParser.enType.REQUEST, list));
		// The same codes without separators and length fail validation.
		assertFalse(TLDParser.validateTldField(TLDParser.enType.REQUEST, "20002001".getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	public void tldTagExtraction() throws Exception {
		BaxiCtrl ctrl = withIni("");
		// Records of tag, 0x1F, four-digit length, 0x1F, value, 0x1E: 1002 with 8 bytes, 3000 with
		// none, 1010 with S01.
		byte[] tld = "1002\u001f0008\u001f12345678\u001e3000\u001f0000\u001f\u001e1010\u001f0003\u001fS01\u001e".getBytes(StandardCharsets.ISO_8859_1);
		assertArrayEquals("S01".getBytes(StandardCharsets.ISO_8859_1), ctrl.getTLDTag("1010".getBytes(StandardCharsets.US_ASCII), tld));
		// A tag present with length 0000 gives an empty array, while an absent tag gives null.
		assertEquals(0, ctrl.getTLDTag("3000".getBytes(StandardCharsets.US_ASCII), tld).length);
		assertNull(ctrl.getTLDTag("2000".getBytes(StandardCharsets.US_ASCII), tld));
		// a length that overruns the record separator ends the search
		byte[] broken = "1002\u001f0009\u001f12345678\u001e1010\u001f0003\u001fS01\u001e".getBytes(StandardCharsets.ISO_8859_1);
		assertNull(ctrl.getTLDTag("1010".getBytes(StandardCharsets.US_ASCII), broken));
	}
}
