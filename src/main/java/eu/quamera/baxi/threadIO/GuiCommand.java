/*
 * Carries a command from the GUI side into the message queues as a Message of type GUI_COMMAND.
 * The command kind is held in an enCommand, and its parameters in public fields that senders fill
 * in directly. getName turns the command into the text that NetsMessageQueueHandler prints when
 * the message is sent or received, so the command must be set before the message is queued.
 */
package eu.quamera.baxi.threadIO;

import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.threadIO.message.Message;

public class GuiCommand extends Message{
    
        /**
         * Each constant carries a numeric code from -1 to 10 in _value; GUICMD_INVALID is the only
         * one without its own branch in getName.
         */
        public enum enCommand {
        GUICMD_INVALID (-1),
        GUICMD_INTERNAL_RESEND (0),
        GUICMD_OPEN_REQUEST (1),
        GUICMD_OPEN (2),                  // Opens the terminal for transactions           
        GUICMD_CLOSE (3),                 // Closes a previously opened terminal           
        GUICMD_ADMINISTRATION (4),
        GUICMD_INJECTED_ADMIN_CANCEL (5),
        GUICMD_TRANSACTION (6) ,
        GUICMD_SENDDATA (7),
        GUICMD_TRANSFER_CARDDATA (8),
        GUICMD_BIB_TRANSACTION (9),
        GUICMD_BIB_ADMINISTRATION (10);
        
        private int _value;
        
        enCommand (int value) {
            this._value = value;
        }        
    }
        
    private int _AdminCode;
    
    
    public int getAdminCode() {
        return this._AdminCode;
    }
    public void setAdminCode(int value) {
        this._AdminCode = value;
    }

    private enCommand _Cmd;
    public enCommand getCmd() {
        return this._Cmd;
    }
    public void setCmd(enCommand cmd) {
        this._Cmd = cmd;
    }

    @Override
    public String getName() {
        String commandName = null;
        // Switching on a null _Cmd, as left by the no-argument constructor until setCmd is called,
        // throws NullPointerException. Names are not uniform: OPEN, OPEN_REQUEST, ADMINISTRATION,
        // TRANSACTION, SENDDATA and INTERNAL_RESEND get a GUI_ prefix, while the rest keep their
        // full GUICMD_ constant name.
        switch (this.getCmd()) {
            case GUICMD_OPEN:
                commandName = "GUI_OPEN";
                break;
            case GUICMD_CLOSE:
                commandName = "GUICMD_CLOSE";
                break;
            case GUICMD_OPEN_REQUEST:
                commandName = "GUI_OPEN_REQUEST";
                break;
            case GUICMD_ADMINISTRATION:
                commandName = "GUI_ADMINISTRATION";
                break;
            case GUICMD_TRANSACTION:
                commandName = "GUI_TRANSACTION";
                break;
            case GUICMD_SENDDATA:
                commandName = "GUI_SENDDATA";
                break;
            case GUICMD_INTERNAL_RESEND:
                commandName = "GUI_INTERNAL_RESEND";
                break;
            case GUICMD_TRANSFER_CARDDATA:
                commandName = "GUICMD_TRANSFER_CARDDATA";
                break;
            case  GUICMD_INJECTED_ADMIN_CANCEL:
                commandName = "GUICMD_INJECTED_ADMIN_CANCEL";
                break;
            case  GUICMD_BIB_ADMINISTRATION:
                commandName = "GUICMD_BIB_ADMINISTRATION";
                break;
            case  GUICMD_BIB_TRANSACTION:
                commandName = "GUICMD_BIB_TRANSACTION";
                break;
            // Reached only by GUICMD_INVALID; if fatal returns, commandName is still null and null
            // is returned.
            default:
                NetsError.getInstance().fatal("unknown gui cmd");
       }
       return commandName;
    }
  
    
    // Data Members

    public String OperID;

    /**
     * Up to three type and amount pairs, assigned directly by the sender.
     */
    public int Type1;
    public int Amount1;
    public int Type2;
    public int Amount2;
    public int Type3;
    public int Amount3;
    public String Data;
    public String ArticleDetails;
    
    public byte TrackType;
    public String TrackData;
    public String PaymentConditionCode;
    
    public String bibData;
    public int bibAmount;
    
    public String AuthCode;
    
    public GuiCommand(){
        super(Message.Type.GUI_COMMAND);
    }
    /**
     * Suits senders that know the command at creation, since getName and the queue trace need it.
     */
    public GuiCommand(enCommand enCmd) {
        super(Message.Type.GUI_COMMAND);
        this._Cmd = enCmd;
    }
            

}
