package eu.quamera.baxi.client;

import eu.quamera.baxi.StandIns;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import static eu.quamera.baxi.StandIns.openWithTerminal;
import static eu.quamera.baxi.StandIns.payment;
import static org.junit.Assert.*;

/**
 * Every BaxiCtrl job as an ECR program runs it, against the terminal and host stand-ins.
 */
public class BaxiCtrlJobsTest {

	private StandIns standIns;
	private BaxiCtrl ctrl;
	private StandIns.Recorder events;

	@Before
	public void setUp() throws Exception {
		standIns = new StandIns();
		new File("terminalid.txt").delete();
	}

	@After
	public void tearDown() throws Exception {
		// Null when the test closed or disposed ctrl itself.
		if (ctrl != null) {
			ctrl.close();
		}
		standIns.stopAll();
		new File("terminalid.txt").delete();
	}

	/**
	 * The ini must be written before BaxiCtrl is constructed, since the constructor reads its
	 * settings from baxi.ini.
	 */
	private void start(String... settings) throws Exception {
		standIns.writeIni(settings);
		ctrl = new BaxiCtrl();
		events = new StandIns.Recorder();
		ctrl.addBaxiCtrlEventListener(events);
	}

	/**
	 * Waits for TerminalReady as well, so the next job is not sent while the terminal is still
	 * finishing this one.
	 */
	private void pay(int amount) throws Exception {
		assertEquals(1, ctrl.transferAmount(payment(amount, null)));
		assertEquals(amount, events.next(LocalModeEventArgs.class).getTotalAmount());
		events.next(TerminalReadyEventArgs.class);
	}

	@Test
	public void openHandshakesWithTerminalWaitingBeforeOpen() throws Exception {
		start();
		// The terminal starts two seconds before open, so the handshake must succeed with a
		// terminal that was up first.
		standIns.terminal();
		Thread.sleep(2000);
		openWithTerminal(ctrl);
		assertTrue(ctrl.isOpen());
		assertEquals("3001", ctrl.getTermType());
		assertEquals("SN12345678", ctrl.getTerminalSerialNumber());
	}

	@Test
	public void closeThenOpenAgainInOneProcess() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		assertEquals(1, ctrl.close());
		assertFalse(ctrl.isOpen());
		// After close, jobs return 0 and the reject code tells why.
		assertEquals(0, ctrl.transferAmount(payment(100, null)));
		assertEquals(7103, ctrl.getMethodRejectCode());

		assertEquals(1, ctrl.open());
		// jobs are refused until the terminal has reconnected and handshaken again
		for (int i = 0; i < 100 && ctrl.transferAmount(payment(4200, null)) != 1; i++) {
			// Retries up to 100 times, 200 ms apart, about 20 s.
			Thread.sleep(200);
		}
		assertEquals(4200, events.next(LocalModeEventArgs.class).getTotalAmount());
		// dispose also leaves the library closed; ctrl is nulled so tearDown does not close it
		// again.
		ctrl.dispose();
		assertFalse(ctrl.isOpen());
		ctrl = null;
	}

	@Test
	public void openAgainWhileOpenKeepsOneEventReceiver() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		// A second open while already open returns 0.
		assertEquals(0, ctrl.open());
		assertEquals(1, ctrl.close());
		ctrl = null;
		Thread.sleep(1000);
		// One second after close, no thread's stack may still be in msgLoop, so the second open
		// started no extra receiver.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertNotEquals("msgLoop", frame.getMethodName());
			}
		}
	}

	@Test
	public void cardPaymentGivesDisplayPrintResultAndTerminalReady() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		assertEquals(1, ctrl.transferAmount(payment(12550, null)));
		// Each next consumes events up to the one asked for, so these checks also fix the order:
		// response, display, print, result, ready.
		assertEquals("00", events.next(StdRspReceivedEventArgs.class).getResponseCode());
		// The amount 12550 is shown as 125,50.
		assertEquals("BEL\u00d8P 125,50", events.next(DisplayTextEventArgs.class).getDisplayText());
		assertTrue(events.next(PrintTextEventArgs.class).getPrintText().contains("KJ\u00d8P 0001"));
		LocalModeEventArgs result = events.next(LocalModeEventArgs.class);
		assertEquals(0, result.getResult());
		assertEquals(12550, result.getTotalAmount());
		assertEquals("12345678", result.getTerminalID());
		events.next(TerminalReadyEventArgs.class);
	}

	@Test
	public void administrationReconciliationAndLastFinancialResult() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		pay(12550);

		// Code 0x3130 returns totals in a TLD; the single payment above gives count 1 and sum
		// 12550.
		assertEquals(1, ctrl.administration(new AdministrationArgs(0x3130, "0001")));
		TLDReceivedEventArgs totals = events.next(TLDReceivedEventArgs.class);
		assertEquals("INFO", totals.getTelegramType());
		assertEquals("ANTALL;1;SUM;12550", new String(ctrl.getTLDTag(TLDParser.TLD_TAG_RECONC_AMOUNTS, totals.getTelegram()), StandardCharsets.ISO_8859_1));
		events.next(LocalModeEventArgs.class);
		events.next(TerminalReadyEventArgs.class);

		// Code 0x313D reports the payment made before the reconciliation.
		assertEquals(1, ctrl.administration(new AdministrationArgs(0x313D, "0001")));
		LastFinancialResultEventArgs last = events.next(LastFinancialResultEventArgs.class);
		assertEquals(12550, last.getTotalAmount());
		assertEquals(0, last.getResult());
	}

	@Test
	public void manualCardDataInBankMode() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		TransferCardDataArgs card = new TransferCardDataArgs();
		card.setTrackType('2');
		card.setTrackData("5413000000001234=2612");
		assertEquals(1, ctrl.transferCardData(card));
		// Only the last four digits of the keyed PAN are reported.
		assertEquals("************1234", events.next(LocalModeEventArgs.class).getTruncatedPan());
	}

	@Test
	public void sendTldRequestGetsTldReply() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		SendTldArgs request = new SendTldArgs();
		request.setTldType("REQ");
		request.setTldField("1002".getBytes(StandardCharsets.US_ASCII));
		assertEquals(1, ctrl.sendTLD(request));
		assertEquals("00", events.next(StdRspReceivedEventArgs.class).getResponseCode());
		TLDReceivedEventArgs reply = events.next(TLDReceivedEventArgs.class);
		assertEquals("RESP", reply.getTelegramType());
		assertEquals("12345678", new String(ctrl.getTLDTag(TLDParser.TLD_TAG_TERMINAL_ID, reply.getTelegram()), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void bibAdministration() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		assertEquals(1, ctrl.biBAdministration(new BiBAdministrationArgs(0x313B, "000001")));
		assertEquals("BIB ADMIN 000001 1;", events.next(DisplayTextEventArgs.class).getDisplayText());
		events.next(LocalModeEventArgs.class);
	}

	@Test
	public void bibTransactionInLocalMode() throws Exception {
		start();
		standIns.terminal();
		openWithTerminal(ctrl);
		// cancel ends the bank mode of the start-up, as BIB transactions start in local mode only
		assertEquals(1, ctrl.administration(new AdministrationArgs(0x3132, "0001")));
		// Cancel reports result 2, and TerminalReady follows before the BIB job is sent.
		assertEquals(2, events.next(LocalModeEventArgs.class).getResult());
		events.next(TerminalReadyEventArgs.class);

		BiBTransactionArgs bib = new BiBTransactionArgs();
		bib.setAmount(5000);
		// The transaction data is the type digit 3 followed by its fields; the display shows type
		// and amount, 5000 as 50,00.
		bib.setTransactionData("3" + "123456" + "23046147987" + "16283601866" + "250210");
		assertEquals(1, ctrl.biBTransaction(bib));
		assertEquals("BIB 3 50,00", events.next(DisplayTextEventArgs.class).getDisplayText());
		assertEquals(5000, events.next(LocalModeEventArgs.class).getTotalAmount());
	}

	@Test
	public void onlinePaymentIsRelayedToTheHost() throws Exception {
		start();
		standIns.host();
		standIns.terminal();
		openWithTerminal(ctrl);
		assertEquals(1, ctrl.transferAmount(payment(30000, "ONLINE")));
		assertTrue(events.next(PrintTextEventArgs.class).getPrintText().contains("APPROVED "));
		assertEquals(0, events.next(LocalModeEventArgs.class).getResult());
	}

	@Test
	public void errorReachesListenerWhenNoTerminalConnects() throws Exception {
		// without logging too
		start("TraceLevel=0");
		assertEquals(1, ctrl.open());
		// No terminal is started, so open returns 1 but error 2116 follows.
		BaxiErrorEventArgs error = events.next(BaxiErrorEventArgs.class);
		assertEquals(2116, error.getErrorCode());
		// next put the error last in seen, so the two events before it are its display and print
		// copies, which carry the same text.
		DisplayTextEventArgs display = (DisplayTextEventArgs) events.seen.get(events.seen.size() - 3);
		assertEquals(3, display.getSourceID());
		assertEquals("ERROR: 2116 " + error.getErrorString(), display.getDisplayText());
		assertEquals(display.getDisplayText(), ((PrintTextEventArgs) events.seen.get(events.seen.size() - 2)).getPrintText());
	}

	@Test
	public void threeLogFilesPerDayAndOldLogsDeleted() throws Exception {
		// The directory name carries this run's port, making it unique; the stale log is dated ten
		// days back, beyond the seven-day limit.
		File dir = new File("logs-" + standIns.terminalPort);
		dir.mkdirs();
		File old = new File(dir, "baxilogBax_2000_01_01.log");
		old.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
		start("LogFilePath=" + dir.getName(), "LogAutoDeleteDays=7");
		standIns.terminal();
		openWithTerminal(ctrl);
		String day = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
		// Each of the three logs must exist for today and be non-empty after one handshake.
		for (String log : new String[] { "Bax", "Appl", "Link" }) {
			assertTrue(log, new File(dir, "baxilog" + log + "_" + day + ".log").length() > 0);
		}
		assertFalse(old.exists());
	}

	@Test
	public void tidSupervisionPassesSameTerminalAndLocksSwappedOne() throws Exception {
		// Three runs keep terminalid.txt, deleted only in setUp and tearDown: the first two
		// handshake with ID 12345678 and the second still pays, the third terminal reports
		// 87654321 and jobs are refused with 7101 and error 6006.
		start("TidSupervision=1");
		standIns.terminal();
		openWithTerminal(ctrl);
		ctrl.close();
		standIns.stopAll();

		start("TidSupervision=1");
		standIns.terminal();
		openWithTerminal(ctrl);
		pay(1000);
		ctrl.close();
		standIns.stopAll();

		start("TidSupervision=1");
		standIns.terminal("--tid", "87654321");
		assertEquals(1, ctrl.open());
		// Polled here because openWithTerminal would assert the usual ID.
		for (int i = 0; i < 300 && ctrl.getTerminalID().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(0, ctrl.transferAmount(payment(1000, null)));
		assertEquals(7101, ctrl.getMethodRejectCode());
		assertEquals(6006, events.next(BaxiErrorEventArgs.class).getErrorCode());
	}
}
