/*
 * Compares the current terminal ID and serial number with the pair stored through TidSupervision.
 * On first use it records the pair, and later it locks the supervision file when either value
 * differs.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.log.FileAccess;

public class TamperingProtect {
    
    //Class variables
    private boolean _bPowerCycleCheck = false;
    private boolean _bTidSupervision  = false;
    private FileAccess _fileAccess;
    
    //Constants
    public static final String REJECT_ON_POWERCYCLE= "POWERCYCLE WARNING\nFOLLOW POSSIBLE FRAUD PROCEDURE";
    public static final String REJECT_ON_LOCKED_BAXI = "TERMINAL SWAPPED WARNING\nFOLLOW POSSIBLE FRAUD PROCEDURE";
    public static final String TERMINAL_SUPERVISION_FILE_NAME= "terminalid.txt";  //Fixed name
    public static final String BAXI_LOCKED_STRING = "LOCKED"; //Fixed name

    /**
     * Each check is turned on only by the exact value 1; any other number leaves it off.
     */
    public TamperingProtect(int TidSupervision,int powerCycleCheck,FileAccess fileAccess){
        if (TidSupervision == 1){
            _bTidSupervision = true;
        }
        if (powerCycleCheck == 1){
            _bPowerCycleCheck = true;
        }
        _fileAccess = fileAccess;
        
    }

	public void superviseTID(String terminalID,String terminalSerialNumber){

		if (_bTidSupervision){

			//Is the supervision of the TID file created?
			if (TidSupervision.isTIDSupervisionFileCreated()){
				// The limit of 2 splits at the first ';' only, so "T1;S1;X" gives ID "T1" and
				// serial "S1;X". Content with no ';' gives a single element, and reading index 1
				// then throws ArrayIndexOutOfBoundsException.
				String[] fromFile = TidSupervision.parseTIDFile().split(";", 2);
				String terminalIDFromFile      = fromFile[0];
				String terminalSerialNumberFromFile = fromFile[1];

				if ((false == terminalIDFromFile.equals(terminalID)) || (false == terminalSerialNumberFromFile.equals(terminalSerialNumber))){

					TidSupervision.lockTIDSupervisionFile();

				}
			}
			else{
				TidSupervision.createTIDSupervisionFile(terminalID,terminalSerialNumber);
			}
		}

		if (_bPowerCycleCheck){

		}
	}
    
    
}
