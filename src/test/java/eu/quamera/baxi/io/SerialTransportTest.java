/*
 * Runs the example ECR program as a separate JVM that pays 12550 over a serial line, then checks
 * its exit code and the local mode result in its log. The steps have to run in order. The
 * serial-port script must first create both device files. Then the TerminalStandIn program is
 * started on the terminal end, and the ini is written. Only then does the ECR start on
 * /dev/ttyS49. tearDown ends the spawned processes even when an assertion fails.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.StandIns;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The example ECR program pays over the serial transport: SerialWrapperIO, SerialWrapper and
 * nrjavaserial on a pseudo-terminal pair from the serial port stand-in, with the terminal
 * stand-in on its other end.
 */
public class SerialTransportTest {

	private final StandIns standIns = new StandIns();
	/**
	 * Kept in a field so tearDown can end the serial-port script even after a failed assertion.
	 */
	private Process port;

	@After
	public void tearDown() throws Exception {
		standIns.stopAll();
		// Null when the test failed before the script was started; waitFor makes sure the script
		// has exited before the next test runs.
		if (port != null) {
			port.destroy();
			port.waitFor();
		}
	}

	@Test
	public void openAndPayOverSerialPort() throws Exception {
		int comPort = 50;
		File terminalEnd = new File("terminal-pty").getAbsoluteFile();
		port = new ProcessBuilder("bash", new File(StandIns.BASEDIR, "stubs/serial-port.sh").getPath(),
				String.valueOf(comPort), terminalEnd.getPath()).redirectErrorStream(true)
				.redirectOutput(new File("serial-port.log")).start();
		// ComPort 50 is looked for as /dev/ttyS49, one lower.
		File device = new File("/dev/ttyS" + (comPort - 1));
		// Polls up to 100 times at 100 ms, about 10 seconds, for both device files. On timeout the
		// loop just ends, and the steps below fail instead.
		for (int i = 0; i < 100 && !(device.exists() && terminalEnd.exists()); i++) {
			Thread.sleep(100);
		}
		standIns.start("TerminalStandIn", Arrays.asList("--serial", terminalEnd.getPath()));
		standIns.writeIni("SocketListener=0", "ComPort=" + comPort);

		// Starts the same Java with the same class path to run the single-file source.
		// gnu.io.rxtx.SerialPorts names the device so the serial library enumerates it.
		ProcessBuilder ecr = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dgnu.io.rxtx.SerialPorts=" + device.getPath(),
				new File(StandIns.BASEDIR, "example/EcrExample.java").getPath(), "12550")
				.redirectErrorStream(true).redirectOutput(new File("ecr-serial.log"));
		ecr.environment().put("LD_PRELOAD", new File(StandIns.BASEDIR, "target/parity-shim.so").getPath());
		Process p = ecr.start();
		// waitFor with a timeout returns false if the child is still running after 120 seconds.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(new File("ecr-serial.log").toPath()), StandardCharsets.UTF_8);
		// The log text is the assertion message, so a failure shows what the ECR printed.
		assertEquals(output, 0, p.exitValue());
		assertTrue(output, output.contains("LocalMode result 0 total 12550"));
	}
}
