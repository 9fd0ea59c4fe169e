/*
 * Wraps one NetsMessageQueue with send and receive operations and adds a debug trace of each
 * transfer. Senders append to the queue, or with placeFirst jump to its head, and then signal its
 * event. A receiver waits on that event with a timeout, then takes the head message.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.log.BaxiDebug;

public class NetsMessageQueueHandler {
    private NetsMessageQueue queue = null;
    
    public int numberOfMessagesInQueue() {
        // Locks the queue object itself, the same monitor the queue and putMessageOnQueue use, so
        // the count is consistent with concurrent adds and takes.
        synchronized (this.queue) {
            return this.queue.getList().size();
        }        
    }
    
    public NetsMessageQueueHandler(NetsMessageQueue queue) {
        this.queue = queue;
    }
    
    // Waits up to timeoutMs for a message; yields a TIMEOUT message if none arrived
    public Message receive(String receiver, int timeoutMs) {
        Message msg = null;
        // The queue is read even when the wait timed out, so a message that arrived just after the
        // timeout is delivered instead of a TIMEOUT.
        boolean waitResult = queue.getEvent().waitOne(timeoutMs);
        msg = queue.getMessageFromQueueAndBlockOnThreadEmpty();
        // If the event fired but the queue was already empty, msg stays null and null is returned,
        // so callers must handle null as well as TIMEOUT.
        if (msg == null && waitResult == false) {
            msg = new Message(Message.Type.TIMEOUT);
        }
        if (msg != null) {
            BaxiDebug.Print(receiver + "<msg." + msg.getName() + ">");
        }
        return msg;
    }

    public void send(String sender, Message msg, boolean placeFirst) {
        // A null message is still queued, without a trace, and a receiver later gets null from the
        // queue.
        if (msg == null) {
            putMessageOnQueue(msg, placeFirst);            
        } else {
            // DATA messages on the DFS_13_LOW_LEVEL queue are left out of the trace; every other
            // message is logged with its sender and the queue name.
            if (this.queue.getType() != QueueType.DFS_13_LOW_LEVEL || !"DATA".equals(msg.getName())) {
                BaxiDebug.Print("["+"sender." + sender + "]=> <msg." + msg.getName() + "> => ["+"queue." + this.queue.getType().name()+"]");
            }
            putMessageOnQueue(msg, placeFirst);
        }        
    }
    
    public void send(String sender, Message msg) {
        send(sender, msg, false);
    }
    
    private void putMessageOnQueue(Message msg, boolean placeFirst) {
        synchronized (this.queue) {
            // placeFirst inserts at index 0, so the message is taken before anything already
            // waiting; several messages placed first come out newest first.
            if (placeFirst) {
                this.queue.getList().add(0, msg);
            } else {
                this.queue.getList().add(msg);
            }
            // Setting the event inside the lock means a receiver cannot see it set before the
            // message is in the list.
            this.queue.getEvent().set();
        }
    }
}
