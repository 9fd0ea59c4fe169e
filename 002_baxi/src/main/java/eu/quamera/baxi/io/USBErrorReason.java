/*
 * Kinds of failure passed to USBIOListener.sendErrorToLinkLayer.
 */
package eu.quamera.baxi.io;

public enum USBErrorReason 
{
	Scan,
	Read,
	Write,
	Close,
	Connect,
	DeviceNotFound
}
