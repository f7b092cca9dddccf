package app.network;

/**
 * A message to NetworkEventLoop.
 */
public abstract class NetworkEvent {
}
