package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.util.Conversions;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class TLDParser {

    public static final int TLD_FIELD_MAX_LENGTH = 1000;
    public static final int TLD_FIELD_MIN_LENGTH = 10;
    
    public static final byte US = 0x1F;
    public static final byte RS = 0x1E;
    
    public static final int MAX_LENGTH_TLD_DATA = 10000; //Local protection against too large data
    
    public enum enType  { 
        
            NOT_SET,
            REQUEST ,
            RESPONSE ,
            COMMAND ,
            STATUS ,
            INFO 
            
    };
    
    public static byte[] TLD_TAG_TEST_INFO                      = {0x31,0x30,0x30,0x30};
    public static byte[] TLD_TAG_STATUS_INFO                    = {0x31,0x30,0x30,0x31};
    public static byte[] TLD_TAG_TERMINAL_ID                    = {0x31,0x30,0x30,0x32};
    public static byte[] TLD_TAG_SITE_ID                        = {0x31,0x30,0x30,0x33};
    public static byte[] TLD_TAG_TERMINAL_VERSION               = {0x31,0x30,0x30,0x34};
    public static byte[] TLD_TAG_SWC_VERSION                    = {0x31,0x30,0x30,0x35};
    public static byte[] TLD_TAG_ITU_SERIAL_NO                  = {0x31,0x30,0x31,0x30};
    
    public static byte[] TLD_TAG_ENC_CARD_NO                    = {0x33,0x30,0x30,0x37};
    public static byte[] TLD_TAG_ENC_CARD_NO_AND_ISSUER         = {0x33,0x30,0x30,0x38};
    
    public static byte[] TLD_TAG_REPORTS_DATA_HEADER            = {0x34,0x30,0x30,0x30};
    public static byte[] TLD_TAG_RECONC_AMOUNTS                 = {0x34,0x30,0x30,0x31};
    public static byte[] TLD_TAG_X_REPORT_AMOUNTS               = {0x34,0x30,0x30,0x32};
    public static byte[] TLD_TAG_Z_REPORT_AMOUNTS               = {0x34,0x30,0x30,0x33};
    public static byte[] TLD_TAG_INFO_FIELD                     = {0x34,0x30,0x30,0x34};
    public static byte[] TLD_TAG_TOPUP_CODE_DATA                = {0x34,0x30,0x30,0x35};
    
    private static int _fieldPosition;
    private static int _currentTldTagValueLength;
    
    public static boolean createTldFieldFromReceivedSendData(DFS13SendDataMessage sendDataMessage,byte[][] tldField,String[] tldTypeAsString)
    {
        boolean bSuccess = true;
        byte[] data = null;
        
        tldTypeAsString[0] = "INFO";
        tldField[0] = null;
        
        DFS13SendDataMessage.SendDataCode sendDataCode = sendDataMessage.getSendDataCode();
        data = sendDataMessage.getDataFieldInSendDataBuffer();
        
        if (data.length > 0)
        {
            
             switch(sendDataCode){
                    case TLD_RESPONSE_FROM_ITU_TO_ECR:
                        tldField[0] = data;
                        tldTypeAsString[0] = "RESP";
                        
                        break;
                    case TLD_TERM_STAT_FROM_ITU_TO_ECR:
                        tldField[0] = data;
                        tldTypeAsString[0] = "STATUS";
                        
                        break;
                    case REC_DATA_AMOUNTS:
                        buildTLDField(TLD_TAG_RECONC_AMOUNTS,data, tldField);
                        
                        break;
                    case REPORTS_DATA_HEADER:
                        buildTLDField(TLD_TAG_REPORTS_DATA_HEADER,data, tldField);
                        
                        break;
                    case X_REPORT_DATA_AMOUNTS:
                        buildTLDField(TLD_TAG_X_REPORT_AMOUNTS,data, tldField);
                        
                        break;
                    case Z_REPORT_DATA_AMOUNTS:
                        buildTLDField(TLD_TAG_Z_REPORT_AMOUNTS,data, tldField);
                        
                        break;
                    case TOPUP_DATA_FROM_ITU_TO_ECR:
                        buildTLDField(TLD_TAG_TOPUP_CODE_DATA,data, tldField);
                        
                        break;
                    case INFO_FIELD:
                        buildTLDField(TLD_TAG_INFO_FIELD,data, tldField);
                        
                        break;
                    case ENCR_CARD_NUM:  
                        tldTypeAsString[0] = "RESP";
                        buildTLDField(TLD_TAG_ENC_CARD_NO,data, tldField);
                        
                        break;
                    case ENCR_CARD_NUM_AND_ISSUER_ID:
                        tldTypeAsString[0] = "RESP";
                        buildTLDField(TLD_TAG_ENC_CARD_NO_AND_ISSUER,data, tldField);
                        
                        break;
                    default:
                        bSuccess = false;
                        break;
                }
        }
        else
        {
            bSuccess = false;
        }
        
        return bSuccess;
    }
    
    public static enType getTldTypeFromString(String typeString)
    {
        enType type = enType.NOT_SET;
                
        if ("REQ" .equals(typeString))
        {
            type = enType.REQUEST;
        }
        else if ("RESP" .equals(typeString))
        {
            type = enType.RESPONSE;
        }
        else if ("CMD" .equals(typeString))
        {
            type = enType.COMMAND;
        }
        else if ("STATUS" .equals(typeString))
        {
            type = enType.STATUS;
        }
        else if ("INFO" .equals(typeString))
        {
            type = enType.INFO;
        }
        
        return type;
    }
    
    private static boolean isInRange(byte c,int minValue,int maxValue)
    {
        boolean bInRange;
        
        if (((c & 0xFF) <= maxValue) && ((c & 0xFF) >= minValue))
        {
            bInRange = true;
        }
        else
        {
            bInRange = false;
        }
        
        return bInRange;     
    }
    
    static void buildTLDField(byte[] type, byte[] data, byte[][] tldField)
    {
        tldField[0] = null;
        String tagDataLengthAsString;
        char[] tagDataLengthAsCharArr;
        byte[] dataLength;
        
        if (type.length == 4)
        {
            tagDataLengthAsString = Integer.toString(data.length);
            tagDataLengthAsCharArr = new char[]{'0','0','0','0'};
            
            //Copy into tagDataLengthAsCharArr the value of tagDataLengthAsString right aligned
            for (int i = 0;i < tagDataLengthAsString.length();i++)
            {
                tagDataLengthAsCharArr[i+(4-tagDataLengthAsString.length())] =  tagDataLengthAsString.toCharArray()[i];
            }
            
            dataLength = Conversions.charArr2ByteArr(tagDataLengthAsCharArr, tagDataLengthAsCharArr.length);

            tldField[0] = new byte[(data.length + 8)+3];

            //Copy tld type + US
            System.arraycopy(type, 0,tldField[0], 0, type.length);
            tldField[0][4] = US;

            //copy length + US
            System.arraycopy(dataLength,0,tldField[0],5,4);
            tldField[0][9] = US;

            //Copy Data
            System.arraycopy(data, 0,tldField[0],10,data.length);
            tldField[0][data.length + 10] = RS;
        }
        else
        {
            NetsError.getInstance().fatal("TLDType unexp length");
        }
    
    }
    
    private static boolean isEqualByteArrays(byte[] field1,byte[] field2)
    {
        boolean retVal = true;
        
        if (field1.length == field2.length)
        {
            for(int i = 0; i < field1.length;i++)
            {
                if (field1[i] != field2[i])
                {
                    retVal = false;
                    break;
                }
            }
        }
        else //Not equal length, so not equal. 
        {
            retVal = false;
        }
        
        return retVal;
    }
    
    public static boolean isBankModeSendDataTLDRequest(GuiCommand guiCmdSendData)
    {
        boolean bIsBankModeSendDataTLDRequest = false;
        
        if ((("1920000000".equals(guiCmdSendData.Data.substring(0, 10)) || ("1<20000000".equals(guiCmdSendData.Data.substring(0, 10))) )) && 
                ((guiCmdSendData.Data.charAt(10) == '2') || (guiCmdSendData.Data.charAt(10) == '3')))
        {
            bIsBankModeSendDataTLDRequest = true;
        }
        
        return bIsBankModeSendDataTLDRequest;
    }
    
    
    public static GuiCommand buildGuiCmdSendDataFromTLD(enType type,byte[] tldField)
    {
        GuiCommand guiCmdSendData = new GuiCommand(GuiCommand.enCommand.GUICMD_SENDDATA);
        
        if (type == enType.REQUEST){
            
            //Construct a proper SendData command
            if (isEqualByteArrays(tldField,TLD_TAG_ENC_CARD_NO))
            {
                guiCmdSendData.Data = "0820000000";
            }
            else if (isEqualByteArrays(tldField,TLD_TAG_ENC_CARD_NO_AND_ISSUER))
            {
                guiCmdSendData.Data = "0:200000000"; 
            }
            else
            {
                guiCmdSendData.Data = "1920000000" + new String(Conversions.byteArr2CharArr(tldField, tldField.length));
            }
        }
        else if (type == enType.COMMAND)
        {
            //Construct a proper SendData command
            guiCmdSendData.Data = "1<20000000" + new String(Conversions.byteArr2CharArr(tldField, tldField.length)); 
        }
        else //Wrong command 
        {
            guiCmdSendData.setCmd(GuiCommand.enCommand.GUICMD_INVALID);
        }
    
            return guiCmdSendData;
    }
    
    public static boolean validateTldField(enType type,byte[] tldField)
    {
        boolean bSuccess = true;
        int dataLength = 0;
            
        if (tldField.length < 4 )
        {
            bSuccess = false;
        }
        else if ((tldField.length != 4) && (tldField.length < 11))
        {
            bSuccess = false;
        }
        
        if (bSuccess)
        {
            for(int i = 0; i < 4;i++)
            {
                if (false == isInRange(tldField[i], '0', '9'))
                {
                    bSuccess = false;
                }
            }
        }
        
        if (bSuccess)
        {
            if (tldField.length == 4)
            {
                if (type != enType.REQUEST)
                {
                    bSuccess = false;
                }
            }
            else
            {
                //Check US
                if ((tldField[4] != US) || (tldField[9] != US))
                {
                    bSuccess = false;   
                }
                
                //validate the data length
                if (bSuccess)
                {
                    for(int i = 5; i < 9;i++)
                    {
                        if (false == isInRange(tldField[i], '0', '9'))
                        {
                            bSuccess = false;
                        }
                    }
                }
                
                if (bSuccess)
                {
                    dataLength = tldField.length - 11;
                    
                    // The declared four-digit length must match the data that follows.
                    if ((dataLength < 0) || (dataLength > MAX_LENGTH_TLD_DATA)
                            || (dataLength != Integer.parseInt(new String(tldField, 5, 4, StandardCharsets.US_ASCII))))
                    {
                        bSuccess = false;
                    }   
                    
                }
                
                //Check for RS
                if (bSuccess)
                {
                    if (tldField[tldField.length-1] != RS)
                    {
                        bSuccess = false;
                    }
                }
                
            }
        }
           
        return bSuccess;
    }
    
    private static boolean getNextTLDTag(byte[] tldBuffer,byte[] tldTag,byte[] tldTagValue)
    {
        boolean bTLDFound = false;
        boolean bFormatOk = false;
        _currentTldTagValueLength = 0;
        
        //There has to be at least 5 bytes left
        if (_fieldPosition < (tldBuffer.length-4))
        {
            if (tldBuffer[_fieldPosition + 4] == US)
            {
                for (int i = 0; i < 4; i++) {
                    tldTag[i] = tldBuffer[_fieldPosition + i];
                }

                _fieldPosition = _fieldPosition + 4 + 1;
                bFormatOk = true;
            }   
        }

        if (bFormatOk)
        {
            byte lengthBuf[] = new byte[10];

            if ((_fieldPosition + 4 < tldBuffer.length) && (tldBuffer[_fieldPosition + 4] == US)) //Data field length
            {
                for (int i = 0; i < 4; i++)
                {
                    lengthBuf[i] = tldBuffer[_fieldPosition + i]; //lengthBuff = data
                }

                _fieldPosition = _fieldPosition + 4 + 1;

                String lengthStr = new String(Conversions.byteArr2CharArr(lengthBuf, lengthBuf.length));
                lengthStr = lengthStr.replaceAll("\\u0000", "");

                try
                {
                    _currentTldTagValueLength = Integer.parseInt(lengthStr); //data_length from length tag

                    if ((_currentTldTagValueLength < 0) || (_currentTldTagValueLength > tldTagValue.length))
                    {
                        bFormatOk = false;
                    }
                }
                catch(RuntimeException e)
                {
                    bFormatOk = false;
                }
            } 
            else
            {
                bFormatOk = false;
            }
        }

        
        if (bFormatOk)
        {
            try
            {
                if (tldBuffer[_fieldPosition + _currentTldTagValueLength] == RS)
                {
                    for (int i = 0; i < _currentTldTagValueLength; i++) {
                        tldTagValue[i] = tldBuffer[_fieldPosition + i];
                    }

                    _fieldPosition = _fieldPosition + _currentTldTagValueLength + 1;
                    bTLDFound = true;
                }
                else
                {
                    bFormatOk = false;
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                bFormatOk = false;
            }

        }
        
        return bTLDFound;  
    }
    
    public static byte[] getTLDTag(byte[] wantedTldTag, byte[] tldBuffer) {

        boolean bAlike;
        byte[] currentTldTag = new byte[4];
        byte[] currentTldTagValue = new byte[1024];
        byte[] wantedTldTagValue = null;

        //Initialize
        _currentTldTagValueLength = 0;
        _fieldPosition = 0;

        while (getNextTLDTag(tldBuffer, currentTldTag, currentTldTagValue)) {
            bAlike = true;

            for (int i = 0; i < 4 && bAlike; i++) {
                if (wantedTldTag[i] != currentTldTag[i]) {
                    bAlike = false;
                }
            }
            
            if (bAlike) {
                wantedTldTagValue = new byte[_currentTldTagValueLength];
                System.arraycopy(currentTldTagValue, 0, wantedTldTagValue, 0, _currentTldTagValueLength);
                break;
            }
        }
        return wantedTldTagValue;
    }
    
    public static String getTLDReadable(byte[] tldArray){
        String TLD = new String(Conversions.byteArr2CharArr(tldArray, tldArray.length)); //XXXXUS[DATA]RS

          byte[] US = {TLDParser.US}; // US Unit separator
          byte[] RS = {TLDParser.RS}; // RS Record Separator

          String USStr = "";
          String RSStr = "";

          try {
          USStr = new String(US, "UTF-8");
          RSStr = new String(RS, "UTF-8");

          TLD = TLD.replaceAll(USStr ," ");
          TLD = TLD.replaceAll(RSStr,"\n");

          }catch (UnsupportedEncodingException ex){
          }
          return TLD;
    }
    
}
