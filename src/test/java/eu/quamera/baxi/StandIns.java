/*
 * Gives each test its own environment: two free TCP ports, a baxi.ini built from the repository
 * template with those ports, and stub programs started as child processes on them. Tests call
 * writeIni before constructing the library, then terminal or host, and stopAll at the end, which
 * ends every process started since the last stopAll. Recorder collects callbacks from library
 * threads in a blocking queue that the test thread reads in order with next.
 */
package eu.quamera.baxi;

import eu.quamera.baxi.client.*;
import eu.quamera.baxi.client.ef.BaxiEFEventListener;
import eu.quamera.baxi.client.ef.CardInfoAllArgs;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: writes baxi.ini for this run into the working directory, starts the terminal and
 * host stand-ins of stubs/ as their own processes on free ports, and records library events.
 */
public class StandIns {

	/**
	 * Repository root from the basedir system property, else the working directory; the template
	 * ini and the stubs are resolved against it.
	 */
	public static final File BASEDIR = new File(System.getProperty("basedir", "."));

	public final int terminalPort = freePort();
	public final int hostPort = freePort();
	private final List<Process> processes = new ArrayList<Process>();

	/**
	 * The repository's baxi.ini with this run's ports, then the given key=value settings.
	 */
	public void writeIni(String... settings) throws IOException {
		// Insertion order keeps the template's line order; a later put on an existing key replaces
		// the value in place.
		Map<String, String> values = new LinkedHashMap<String, String>();
		// Only key=value lines not starting with # are kept; the key ends at the first =, so a
		// value may itself contain =.
		for (String line : Files.readAllLines(new File(BASEDIR, "baxi.ini").toPath(), StandardCharsets.ISO_8859_1)) {
			if (line.contains("=") && !line.startsWith("#")) {
				values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
			}
		}
		values.put("SocketListenerPort", String.valueOf(terminalPort));
		values.put("HostPort", String.valueOf(hostPort));
		// Settings are applied after the ports, so they can override them too; a setting without =
		// makes substring throw.
		for (String setting : settings) {
			values.put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		}
		StringBuilder ini = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			ini.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		// Written to the working directory, not to BASEDIR.
		Files.write(Paths.get("baxi.ini"), ini.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	public Process terminal(String... args) throws IOException {
		List<String> all = new ArrayList<String>(Arrays.asList("--port", String.valueOf(terminalPort)));
		all.addAll(Arrays.asList(args));
		return start("TerminalStandIn", all);
	}

	public Process host(String... args) throws IOException {
		List<String> all = new ArrayList<String>(Arrays.asList("--port", String.valueOf(hostPort)));
		all.addAll(Arrays.asList(args));
		return start("HostStandIn", all);
	}

	public Process start(String stub, List<String> args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), new File(BASEDIR, "stubs/" + stub + ".java").getPath()));
		command.addAll(args);
		// Output and errors go, appended, to <stub>.log in the working directory.
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(stub + ".log"))).start();
		processes.add(p);
		return p;
	}

	public void stopAll() throws InterruptedException {
		for (Process p : processes) {
			p.destroy();
			p.waitFor();
		}
		processes.clear();
	}

	public static int freePort() {
		// Port 0 lets the OS pick a free port; the socket closes on return, so the port is only
		// known to be free at that moment.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the library and waits for the terminal's handshake.
	 */
	public static void openWithTerminal(BaxiCtrl ctrl) throws InterruptedException {
		assertEquals(1, ctrl.open());
		// Polls up to 300 times at 100 ms, about 30 s, until the handshake has filled in the
		// terminal ID.
		for (int i = 0; i < 300 && ctrl.getTerminalID().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("12345678", ctrl.getTerminalID());
	}

	public static TransferAmountArgs payment(int amount, String hostData) {
		TransferAmountArgs pay = new TransferAmountArgs();
		pay.setOperID("0001");
		pay.setType1(0x30);
		pay.setType2(0x30);
		pay.setType3(0x30);
		pay.setAmount1(amount);
		pay.setHostData(hostData);
		return pay;
	}

	/**
	 * Records every event in arrival order.
	 */
	public static class Recorder implements BaxiEFEventListener {
		private final BlockingQueue<EventObject> events = new LinkedBlockingQueue<EventObject>();
		public final List<EventObject> seen = new ArrayList<EventObject>();

		/**
		 * The next event of the given type; events before it are kept in seen.
		 */
		public <T extends EventObject> T next(Class<T> type) throws InterruptedException {
			// One 40 s budget for the whole call: poll gets the time still left and returns null
			// once it is used up.
			long end = System.currentTimeMillis() + 40000;
			EventObject e;
			while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				seen.add(e);
				if (type.isInstance(e)) {
					return type.cast(e);
				}
			}
			// fail throws, so the return is never reached.
			fail("no " + type.getSimpleName() + " event; seen " + seen);
			return null;
		}

		public void OnStdRspReceived(StdRspReceivedEventArgs args) { events.add(args); }
		public void OnLocalMode(LocalModeEventArgs args) { events.add(args); }
		public void OnLastFinancialResult(LastFinancialResultEventArgs args) { events.add(args); }
		public void OnDisplayText(DisplayTextEventArgs args) { events.add(args); }
		public void OnPrintText(PrintTextEventArgs args) { events.add(args); }
		public void OnTerminalReady(TerminalReadyEventArgs args) { events.add(args); }
		public void OnTLDReceived(TLDReceivedEventArgs args) { events.add(args); }
		public void OnBaxiError(BaxiErrorEventArgs args) { events.add(args); }
		public void OnCardInfoAll(CardInfoAllArgs args) { events.add(args); }
	}
}
