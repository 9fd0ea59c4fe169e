/*
 * Example ECR program: opens the library with baxi.ini from the working directory, prints every
 * event, pays the amount given (in øre) with transferAmount, waits for the local mode result and
 * closes. A second argument is passed on as host data, e.g. ONLINE.
 *
 * Run: java -cp "target/classes:$(cat target/classpath.txt)" example/EcrExample.java 12550
 */

import eu.quamera.baxi.client.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs one payment from start to finish, with a latch tying the local mode event to the main flow.
 */
public class EcrExample {

    public static void main(String[] args) throws Exception {
        // Count of one: OnLocalMode releases it, and the main flow waits on it only after
        // transferAmount is accepted.
        final CountDownLatch result = new CountDownLatch(1);
        BaxiCtrl baxi = new BaxiCtrl();
        baxi.addBaxiCtrlEventListener(new BaxiCtrlEventListener() {
            public void OnStdRspReceived(StdRspReceivedEventArgs a) { System.out.println("StdRsp " + a.getResponseCode()); }
            public void OnDisplayText(DisplayTextEventArgs a) { System.out.println("Display " + a.getTextID() + " " + a.getDisplayText()); }
            public void OnPrintText(PrintTextEventArgs a) { System.out.println("Print\n" + a.getPrintText()); }
            public void OnTerminalReady(TerminalReadyEventArgs a) { System.out.println("TerminalReady"); }
            public void OnTLDReceived(TLDReceivedEventArgs a) { System.out.println("TLD " + a.getTelegramType() + " " + new String(a.getTelegram())); }
            public void OnBaxiError(BaxiErrorEventArgs a) { System.out.println("Error " + a.getErrorCode() + " " + a.getErrorString()); }
            public void OnLastFinancialResult(LastFinancialResultEventArgs a) { System.out.println("LastFinancialResult " + a.getTotalAmount()); }
            public void OnLocalMode(LocalModeEventArgs a) {
                System.out.println("LocalMode result " + a.getResult() + " total " + a.getTotalAmount() + " PAN " + a.getTruncatedPan());
                result.countDown();
            }
        });
        // Any return other than 1 counts as a rejection; the reject code and info give the reason,
        // and the program exits with status 1 without calling close.
        if (baxi.open() != 1) {
            System.out.println("open rejected: " + baxi.getMethodRejectCode() + " " + baxi.getMethodRejectInfo());
            System.exit(1);
        }
        // Polls every 100 ms, at most 300 times (about 30 s), until a terminal ID is reported;
        // after that it goes on even if the ID is still empty.
        for (int i = 0; i < 300 && baxi.getTerminalID().isEmpty(); i++) Thread.sleep(100);
        System.out.println("Terminal " + baxi.getTerminalID() + " " + baxi.getTerminalSerialNumber());

        TransferAmountArgs pay = new TransferAmountArgs();
        pay.setOperID("0001");
        pay.setType1(0x30);
        pay.setType2(0x30);
        pay.setType3(0x30);
        // A missing or non-numeric first argument throws here, before any payment starts; for
        // example, 12550 pays 125.50.
        pay.setAmount1(Integer.parseInt(args[0]));
        if (args.length > 1) pay.setHostData(args[1]);
        if (baxi.transferAmount(pay) != 1) {
            System.out.println("payment rejected: " + baxi.getMethodRejectCode() + " " + baxi.getMethodRejectInfo());
        } else {
            // The await result is ignored, so after 60 s without a local mode event the program
            // still closes.
            result.await(60, TimeUnit.SECONDS);
            Thread.sleep(500);
        }
        baxi.close();
        // Exits with status 0 even when the payment was rejected.
        System.exit(0);
    }
}
