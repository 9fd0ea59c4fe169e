/*
 * Holds messages in an ArrayList in arrival order, together with a ManualResetEvent that is set
 * while messages are waiting. NetsMessageQueueHandler adds messages and sets the event while
 * holding this object's monitor. getMessageFromQueueAndBlockOnThreadEmpty removes them under that
 * same monitor. getList and getEvent expose the live list and event, so other users must lock this
 * object too.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.threadIO.ManualResetEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class NetsMessageQueue {

    private ArrayList<Message> list = new ArrayList<Message>();
    private ManualResetEvent msgOnQueueEvent = new ManualResetEvent(false);
    private QueueType type;
    private FileAccess fileAccess;

    public NetsMessageQueue(QueueType type, FileAccess fileAccess) {
        this.type = type;
        this.fileAccess = fileAccess;
    }

    public ArrayList<Message> getList() {
        return list;
    }

    public ManualResetEvent getEvent() {
        return msgOnQueueEvent;
    }

    // Takes first message from queue
    public Message getMessageFromQueueAndBlockOnThreadEmpty() {
        Message msg = null;
        // Locking this object matches the synchronized(queue) blocks in NetsMessageQueueHandler,
        // so adding and taking cannot interleave.
        synchronized (this) {
            Iterator<Message> myEnumerator = this.list.iterator();
            if (myEnumerator.hasNext()) {
                msg = myEnumerator.next();
                this.list.remove(0);
            } else {
                // An empty queue yields null after logging; the handler turns that into a TIMEOUT
                // only when its wait also timed out.
                fileAccess.writeToLog(enTraceLevel.LOG_ERR, "GetMessageFromQueue queue empty !!");
            }

            // If queue is emptied, reset the event
            if (this.list.isEmpty()) {
                this.msgOnQueueEvent.reset();
            }
        }
        return msg;
    }

    public QueueType getType() {
        return this.type;
    }
}
