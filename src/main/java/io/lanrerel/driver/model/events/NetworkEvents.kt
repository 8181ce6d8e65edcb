package io.lanrerel.driver.model.events

/**
 * EventBus events of the server connection.
 */
class NetworkEvents {

    /**
     * Posted when the connection to the server opens.
     */
    class Marker
}
