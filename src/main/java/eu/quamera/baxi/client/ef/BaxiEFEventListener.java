/*
 * Adds a card-information callback to the inherited base listener callbacks.
 */
package eu.quamera.baxi.client.ef;

import eu.quamera.baxi.client.BaxiCtrlEventListener;

//interface for the listener
public  interface BaxiEFEventListener extends BaxiCtrlEventListener {
	public void OnCardInfoAll(CardInfoAllArgs args);
}
