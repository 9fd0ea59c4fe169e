package eu.quamera.baxi.client.ef;

import eu.quamera.baxi.StandIns;
import eu.quamera.baxi.client.DisplayTextEventArgs;
import eu.quamera.baxi.client.LocalModeEventArgs;
import eu.quamera.baxi.client.TLDReceivedEventArgs;
import eu.quamera.baxi.client.TerminalReadyEventArgs;
import eu.quamera.baxi.client.TransferCardDataArgs;
import eu.quamera.baxi.protocols.dfs13.DFS13Message;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static eu.quamera.baxi.StandIns.openWithTerminal;
import static org.junit.Assert.assertEquals;

/**
 * BaxiEF's card-info-all and customer-info sequences against the terminal stand-in.
 */
public class BaxiEFTest {

	private StandIns standIns;
	private BaxiEF ef;
	private StandIns.Recorder events;

	@Before
	public void setUp() throws Exception {
		standIns = new StandIns();
		standIns.writeIni("CardInfoAll=1");
		standIns.terminal("--card", "4571999999990123=2512", "--issuer", "3");
		ef = new BaxiEF();
		events = new StandIns.Recorder();
		ef.addBaxiEFListener(events);
		openWithTerminal(ef);
	}

	@After
	public void tearDown() throws Exception {
		ef.close();
		standIns.stopAll();
	}

	private TransferCardDataArgs keyedCard() {
		TransferCardDataArgs card = new TransferCardDataArgs();
		card.setTrackType('2');
		card.setTrackData("5413000000001234=2612");
		return card;
	}

	/** A TLD frame from the terminal, as the controller hands it on to the library's receiver. */
	private void terminalSendsTld(String tlds) {
		// The frame goes on BAXI_CTRL_MSG_REC of the process-wide queue map, the queue the library
		// receives from, so no socket is involved.
		byte[] frame = ("I1:" + "20000000" + tlds).getBytes(StandardCharsets.ISO_8859_1);
		NetsMessageQueueMap.getInstance().getMessageQueueHandler(QueueType.BAXI_CTRL_MSG_REC).send("test",
				DFS13Message.createMessageFromITU(Message.Type.DFS_13_FRAME, frame, frame.length));
	}

	@Test
	public void cardInsertedWithoutIssuerIsAnOrdinaryTld() throws Exception {
		// Tag 1013 alone, with no issuer tag 3002, is passed on as an ordinary TLD event.
		terminalSendsTld("1013\u001f0001\u001f1\u001e");
		assertEquals("RESP", events.next(TLDReceivedEventArgs.class).getTelegramType());
	}

	@Test
	public void cardInfoAllThenSavedCardDataOnDisplayText1011() throws Exception {
		assertEquals(1, ef.transferCardData(keyedCard()));
		CardInfoAllArgs info = events.next(CardInfoAllArgs.class);
		assertEquals("************0123", info.getPAN());
		assertEquals("3", info.getIssuerId());
		assertEquals("4571999999990123=2512", info.getTrack2());
		assertEquals("BANK4571", info.getBankAgent());
		// VAS stays null because no CGI issuer set is given in this test.
		assertEquals(null, info.getVAS());
		// the card data saved by transferCardData is sent when the terminal asks for it
		assertEquals("************1234", events.next(LocalModeEventArgs.class).getTruncatedPan());

		events.next(TerminalReadyEventArgs.class);
		// a card inserted later starts card info all on its own; no old card data goes out
		terminalSendsTld("1013\u001f0001\u001f1\u001e3002\u001f0001\u001f3\u001e");
		assertEquals("3", events.next(CardInfoAllArgs.class).getIssuerId());
		assertEquals(1011, events.next(DisplayTextEventArgs.class).getTextID());
	}

	@Test
	public void issuerInCgiSetGetsCustomerInfo() throws Exception {
		// Issuer 3 in the CGI set adds the customer-info fields to the event before the keyed card
		// is sent.
		ef.setCGIIssuerIDSet(Collections.singleton(3));
		assertEquals(1, ef.transferCardData(keyedCard()));
		CardInfoAllArgs info = events.next(CardInfoAllArgs.class);
		assertEquals("3", info.getIssuerId());
		assertEquals("VAS3", info.getVAS());
		assertEquals("CUST0123", info.getCustomerId());
		assertEquals("V2002", info.getPspCommand());
		assertEquals("V2006", info.getInformationField1());
		assertEquals("V2015", info.getCardValidation());
		assertEquals("V2008", info.getPspVasId());
		assertEquals("************1234", events.next(LocalModeEventArgs.class).getTruncatedPan());
	}
}
