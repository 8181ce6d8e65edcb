/*
 * Lists the server methods this client can call, each paired with the dotted method name sent to
 * the server. BaseNetworkRequest passes an entry's method to ApiRequest as the request method and
 * compares it with JOURNEY_SUMMARY for debug logging, so changing a string changes what the server
 * receives.
 */
package io.lanrerel.driver.controller.network

enum class Endpoint(val method: String) {
    CONFIG("driver.config"),

    // Journey
    JOURNEY_CREATED("driver.journey.created"),
    JOURNEY_ARRIVED("driver.journey.arrived"),
    JOURNEY_DROPOFF("driver.journey.dropoff"),
    JOURNEY_GET("driver.journey.get-current"),
    JOURNEY_CANCEL("driver.journey.cancel"),
    JOURNEY_CHARGE("driver.journey.charge"),
    JOURNEY_END("driver.journey.end"),
    JOURNEY_SUMMARY("driver.journey.summary"),
    JOURNEY_NOSHOW("driver.journey.not-show"),
    JOURNEY_PICKUP("driver.journey.pickup"),
    JOURNEY_HISTORY("driver.journey.history"),
    JOURNEY_UPDATED("driver.journey.updated"),
    JOURNEY_GET_PHONE_NUMBER("driver.journey.get-phone-number"),

    UPDATE_LOCATIONS("driver.update-locations"),
    ME("driver.me"),

    // Lookup.
    LOOKUP_GET_CURRENT("driver.driver-lookup.current.get"),
    LOOKUP_CREATED("driver.driver-lookup.created"),
    LOOKUP_UPDATED("driver.driver-lookup.updated"),
    LOOKUP_RESPOND("driver.driver-lookup.respond"),

    // Pay.
    PAY_GET("driver.pay.get"),

    // Sign in/out.
    SIGN_IN("driver.sign-in"),
    UPDATE_STATE("driver.update-state"),

    // Voting.
    VOTING_GET("driver.voting.get"),
    VOTING_VOTE("driver.voting.vote"),

    /**
     * These two entries are the only names here outside the driver. namespace.
     */
    JOURNEY_POLYLINE("passenger.journey.polyline"),
    TOOLS_POLYLINE("tools.polyline"),

    REPORT_FAKE_GPS("driver.report.fake-gps")
}
