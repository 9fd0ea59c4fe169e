/*
 * Holds device attribute values as public fields and reshapes the Baxi version string when it is
 * set.
 */
package eu.quamera.baxi.protocols.dfs13;

public class DeviceAttributesData {
    
    public int DisplayWidth;
    public int UseDisplayTextID;
    public int IndicateEotTransaction;
    public int CutterSupport;
    public int PrinterWidth;
    public int TerminalReady;
    public int AutoGetCustomerInfo;
    public int UseSplitDisplayText;
    public int UseExtendedLocalMode;
    
    public String BBSData;
    public String ECRData;
    private String _BaxiVersion;

    public String getBaxiVersion() {
        return _BaxiVersion;
    }

    public void setBaxiVersion(String value) {
        
        // Dotted versions are packed into four characters with the dots dropped and anything after
        // the fourth remaining character ignored, so "1.2.3.4.5" becomes "1234". Values without a
        // dot are stored unchanged, and a null value throws NullPointerException from contains.
        if (value.contains(".")){
            
            //Keep at most the first 4 non-dot characters
            char[] BaxiVersionNoDots = new char[4];
            int j = 0;
            for (int i = 0; i < value.length(); i++) {
                if (value.charAt(i) != '.') {
                    if (j < 4) {
                        BaxiVersionNoDots[j] = value.charAt(i);
                        j++;
                    }
                }
            }
            _BaxiVersion = new String(BaxiVersionNoDots);
        } else {
            _BaxiVersion = value;
        }
    }
    
}
