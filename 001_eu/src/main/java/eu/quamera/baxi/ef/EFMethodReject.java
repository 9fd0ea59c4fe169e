/*
 * Maps method reject codes to display text, adding messages for two EF codes, 7999 (not activated)
 * and 7998 (busy), and passing every other code unchanged to the inherited MethodReject lookup.
 */
package eu.quamera.baxi.ef;

import eu.quamera.baxi.client.MethodReject;

public class EFMethodReject extends MethodReject 
		{ 


	protected static final int EF_NOT_ACTIVATED = 7999;			
	protected static final int EF_BUSY         = 7998;




protected static String getMethodRejectString( int methodRejectCode )
{
	
	String methodRejectStr = "";
	switch(methodRejectCode) {

        case EF_BUSY:
        	methodRejectStr = "EF FUNCTIONALITY IS BUSY";
        	break;
        case EF_NOT_ACTIVATED:
        	methodRejectStr = "EF FUNCTIONALITY IS NOT ACTIVATED";
        	break;

        default:
        	methodRejectStr = MethodReject.getMethodRejectString(methodRejectCode);
        	break;	
    }	
	
    return methodRejectStr;
}



}
