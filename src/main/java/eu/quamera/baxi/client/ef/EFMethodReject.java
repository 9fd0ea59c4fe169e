/*
 * Turns reject codes into readable text: the two EF codes get their own messages, and every other
 * code is passed to the base MethodReject lookup.
 */
package eu.quamera.baxi.client.ef;

import eu.quamera.baxi.client.MethodReject;

/*
 *EFMethodReject extends basic MethodReject with values used in EF functionality
 */
public class EFMethodReject extends MethodReject
{
    protected static final int EF_NOT_ACTIVATED                                 = 7999;
    protected static final int EF_BUSY                                          = 7998;

    /**
     * Because this method is static, it hides the base method rather than overriding it, so a call
     * made through MethodReject gets only the base text.
     */
    protected static String getMethodRejectString(int methodRejectCode)
        {
            String methodRejectStr = "";
            switch(methodRejectCode)
            {

                case EF_BUSY:
                    methodRejectStr = "EF FUNCTIONALITY IS BUSY";
                    break;
                case EF_NOT_ACTIVATED:
                    methodRejectStr = "EF FUNCTIONALITY IS NOT ACTIVATED";
                    break;
                default:
                    // Any code other than 7998 or 7999 gets whatever text the base class returns
                    // for it.
                    methodRejectStr = MethodReject.getMethodRejectString(methodRejectCode);
                    break;
            }
            return methodRejectStr;
        }
}
