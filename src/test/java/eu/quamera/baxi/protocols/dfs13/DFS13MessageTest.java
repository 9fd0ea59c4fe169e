/*
 * Parses terminal frames through createMessageFromITU and checks the fields each leading command
 * letter yields. The letters covered are display text, print text, local mode compared with last
 * financial result, and the old lower-case status response. The last test goes the other way: it
 * builds a BIB transaction frame from a GuiCommand and checks its amount field, its length and its
 * final byte.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * Terminal frames as the link layer hands them to DFS13Message.createMessageFromITU.
 */
public class DFS13MessageTest {

	private static DFS13Message fromTerminal(String frame) {
		// ISO-8859-1 maps each char below 256 to one byte, so the frame bytes are the string's
		// chars.
		byte[] bytes = frame.getBytes(StandardCharsets.ISO_8859_1);
		return DFS13Message.createMessageFromITU(Message.Type.DFS_13_FRAME, bytes, bytes.length);
	}

	@Test
	public void displayTextGivesSourceIdAndNationalLetters() {
		// After A come source id 2 and text id 1011, then the text. In the text, backslash, [ and
		// } are expected back as Ø, Æ and å.
		DFS13Message msg = fromTerminal("A21011SETT INN KORT\\ [}");
		assertEquals(Message.UsrMsgType.DISPLAY_TEXT, msg.getUserMessageType());
		assertEquals(2, msg.getDisplayTextSourceID());
		assertEquals(1011, msg.getDisplayTextID());
		assertEquals("SETT INN KORT\u00d8 \u00c6\u00e5", msg.getDisplayText());

		// Built locally from text rather than parsed, this message gets source id 3.
		DFS13DisplayTextMessage warning = new DFS13DisplayTextMessage("TERMINAL SWAPPED WARNING");
		assertEquals(3, warning.getDisplayTextSourceID());
		assertEquals("TERMINAL SWAPPED WARNING", warning.getDisplayText());
	}

	@Test
	public void printTextKeepsNationalLettersAboveAscii() {
		// B, two spaces and a star come before the text; here {, | and } become æ, ø and å.
		assertEquals("KJ\u00d8P \u00e6\u00f8\u00e5", fromTerminal("B  *KJ\\P {|}").getPrintText());
	}

	@Test
	public void lastFinancialResultReadsLikeLocalMode() {
		// Semicolon-separated fields, where 12550 is read as the total amount and 100 as the tip.
		String body = "  03************0123;20261217120000;1;0002;100001;000001;12550;0;;100;5;12345678;M1;VISA;00;0000;A0001;00;E800;0001;;;987;BANK;TOKEN;1";
		DFS13Message local = fromTerminal("D" + body);
		// The D and E frames share one body, so every field read from E must match the D reading.
		DFS13Message last = fromTerminal("E" + body);
		assertEquals(Message.UsrMsgType.LAST_FINANCIAL_RESULT, last.getUserMessageType());
		assertEquals(DFS13Message.Cmd.LAST_FINANCIAL_RESULT, last.getCmd());
		assertEquals(local.getLMResult(), last.getLMResult());
		assertEquals(local.getLMIssuer(), last.getLMIssuer());
		assertEquals(local.getLMTruncatedPan(), last.getLMTruncatedPan());
		assertEquals(12550, last.getLMTotalAmount());
		assertEquals(100, last.getLMTipAmount());
		assertEquals(local.getLM_TerminalID(), last.getLM_TerminalID());
		assertEquals(local.getLM_AccountType(), last.getLM_AccountType());
	}

	@Test
	public void oldStatusRequestResponseIsRecognised() {
		DFS13Message msg = fromTerminal("b0000");
		assertEquals(DFS13Message.Cmd.STATUS_REQUEST_RESPONSE, msg.getCmd());
		assertEquals(Message.Type.DFS_13_FRAME, msg.getMsgType());
	}

	@Test
	public void bibTotalOfflineWithShortDataStillBuildsItsFrame() {
		GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_BIB_TRANSACTION);
		cmd.bibAmount = 5000;
		// Fields of 1, 6, 11, 11 and 11 characters, 40 in all.
		cmd.bibData = "1" + "123456" + "16283601866" + "77777777777" + "88888888888";
		byte[] frame = new DFS13BibTransaction(cmd).getByteArray();
		// Bytes 8 to 18 hold the amount 5000, zero-padded to 11 digits.
		assertEquals("00000005000", new String(frame, 8, 11, StandardCharsets.ISO_8859_1));
		// data that ends before the commission date gives the frame without one
		cmd.bibData += "0001";
		frame = new DFS13BibTransaction(cmd).getByteArray();
		// With the four extra characters the frame is 55 bytes, and its last byte is the 0x1c
		// separator.
		assertEquals(55, frame.length);
		assertEquals(0x1c, frame[54]);
	}
}
