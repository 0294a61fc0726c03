package be.peldania.app.event

/**
 * Posted on App.mBus when a chat message notification arrives.
 */
class NewMessageEvent
