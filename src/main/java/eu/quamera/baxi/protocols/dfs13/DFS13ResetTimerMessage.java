package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * Reset timer frame: 'C' followed by three ASCII decimal digits giving the time in seconds.
 */
public class DFS13ResetTimerMessage extends DFS13Message {

    private int _resetTime; // time in seconds

    DFS13ResetTimerMessage(byte[] inFrame,int inLength) {
        super(Message.Type.DFS_13_FRAME);

        // Only a 4-byte frame carries the digits. For example "C045" gives 45 seconds.
        if(inLength == 4) {
            _resetTime = ((inFrame[3]&0xff) - 48)  + 10 * ((inFrame[2]&0xff) - 48) + 100 * ((inFrame[1]&0xff) - 48);
        }
        else {
            _resetTime = 60; // default when the frame carries no time
        }

        // Keeps the caller's array rather than a copy, so later writes to inFrame show up here.
        _data = inFrame;
        _dataLength = inLength;
        _cmd = Cmd.RESET_TIMER;
    }


    public int getResetTime() {
        // Converts seconds to milliseconds, for example 45 becomes 45000 and the default 60
        // becomes 60000.
        return _resetTime * 1000;
    }

    @Override
    public byte[] getByteArray()
    {
        byte[] ByteArray = new byte[4];
        // Sends the command and the three digits. A shorter frame leaves the remaining bytes zero.
        System.arraycopy(_data, 0, ByteArray, 0, Math.min(4, _data.length));
        return ByteArray;
    }

}
