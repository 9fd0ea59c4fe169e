/*
 * The five queues NetsMessageQueueMap creates, one handler each.
 */
package eu.quamera.baxi.threadIO.message;

public enum QueueType {
	DFS_13_LOW_LEVEL,
	DFS_13_CONTROLLER,
	BAXI_CTRL,
	BAXI_CTRL_MSG_REC,
	HOST
}
