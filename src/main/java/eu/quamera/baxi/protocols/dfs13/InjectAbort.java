/*
 * Schedules an injected admin-cancel GuiCommand. Each delayedAdminCancel call starts a new thread
 * that waits one second and then sends the command to the DFS_13_CONTROLLER queue.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InjectAbort implements Runnable {

    private Thread _fireAbortThread;
    
    private NetsMessageQueueMap _msgQueueMap;
    
    private static final int DELAY_BEFORE_ADMIN_CANCEL_IN_MS = 1000; //1 sec
    
    public InjectAbort(NetsMessageQueueMap queueMap){
        
        _msgQueueMap = queueMap;
       
    }
    
    /**
     * The method is synchronized on the instance, so overlapping calls run one after another: two
     * calls made together send their cancels about one and two seconds later. An interrupted sleep
     * is logged and the cancel is then sent at once.
     */
    private synchronized void fireDelayedAdminCancelLoop() { //Sleep before sending the admin cancel
        
        try {
            Thread.sleep(DELAY_BEFORE_ADMIN_CANCEL_IN_MS);
        } catch (InterruptedException ex) {
            Logger.getLogger(InjectAbort.class.getName()).log(Level.SEVERE, null, ex);
        }
        _msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("InjectAbort.FireDelayedAdminCancelLoop", createAdminAbortGuiCommandMessage());
    }
    
    public GuiCommand createAdminAbortGuiCommandMessage() {
        
        GuiCommand guiCommand = new GuiCommand(GuiCommand.enCommand.GUICMD_INJECTED_ADMIN_CANCEL);
        guiCommand.OperID = "0000";
        guiCommand.setAdminCode(0x3132); //char '1' and char '2'
        
        return guiCommand;
    }
    
    public void delayedAdminCancel() { //Sleep and then send admin cancel
        
            // The field keeps only the latest thread; earlier threads still run to completion.
            _fireAbortThread = new Thread(this);
            _fireAbortThread.start();
        
    }
    
    @Override
    public void run(){
        fireDelayedAdminCancelLoop();
    }
    
}
