/*
 * Holds one fixed sample of the parameters of a driver-lookup-created push for a pool journey. The
 * sample is built by parsing an inline JSON literal with the application's shared Gson instance
 * into DriverLookUpCreatedPush.Parameters. The JSON nests a driver lookup with four pending
 * actions and two waiting passenger groups. Both groups share the same pickup, dropoff and
 * estimates, but they differ in their ride options and pool strategy fields.
 */
package io.lanrerel.driver.model.e

import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush

/**
 * Sample parameters of a "driver lookup created" push for a pool journey with two passenger groups.
 */
object PoolLookupSample {
    /**
     * The getter runs fromJson on every access, so each read returns a newly parsed Parameters
     * object and no instance is shared between callers. A malformed edit to the literal makes Gson
     * throw when the property is read, not when the class loads. The actions_sequence lists, in
     * order, the pickup of the first group, the pickup of the second, the dropoff of the first and
     * the dropoff of the second, each referring to a passenger group by its _id. The keys under
     * driver_lookup match DriverLookup's serialized names. Because passenger_groups is non-empty,
     * DriverLookup.type on that data resolves to POOL, whatever the "type" key holds, and
     * departure_time is absent, so it would stay null.
     */
    val driverLookupCreatedPool: DriverLookUpCreatedPush.Parameters
        get() = SplytApplication.gson.fromJson("{" +
                "\"created\": \"2016-05-25T15:19:55.474Z\"," +
                "\"timeout\": 15," +
                "\"driver_lookup\": {" +
                "\"partner_id\": \"5645bac81439193b6899c095\"," +
                "\"type\": \"pool\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b2\"," +
                "\"updated\": null," +
                "\"created\": \"2016-05-25T15:19:55.358Z\"," +
                "\"actions_sequence\": [" +
                "{" +
                "\"action\": \"pickup\"," +
                "\"state\": \"pending\"," +
                "\"passenger_group_id\": \"5745c29bb73d2fe6458764b6\"," +
                "\"_id\": \"5745c29bb73d2fe6458764bc\"" +
                "}," +
                "{" +
                "\"action\": \"pickup\"," +
                "\"state\": \"pending\"," +
                "\"passenger_group_id\": \"5745c29bb73d2fe6458764b3\"," +
                "\"_id\": \"5745c29bb73d2fe6458764bb\"" +
                "}," +
                "{" +
                "\"action\": \"dropoff\"," +
                "\"state\": \"pending\"," +
                "\"passenger_group_id\": \"5745c29bb73d2fe6458764b6\"," +
                "\"_id\": \"5745c29bb73d2fe6458764ba\"" +
                "}," +
                "{" +
                "\"action\": \"dropoff\"," +
                "\"state\": \"pending\"," +
                "\"passenger_group_id\": \"5745c29bb73d2fe6458764b3\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b9\"" +
                "}" +
                "]," +
                "\"passenger_groups\": [" +
                "{" +
                "\"state\": \"waiting\"," +
                "\"created\": \"2016-05-25T15:19:55.359Z\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b6\"," +
                "\"state_transitions\": [" +
                "{" +
                "\"state\": \"waiting\"," +
                "\"date\": \"2016-05-25T15:19:55.359Z\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b7\"" +
                "}" +
                "]," +
                "\"passengers\": [" +
                "{" +
                "\"passenger\": {" +
                "\"_id\": \"567ac1407a4d44c3558597be\"," +
                "\"first_name\": \"Jordan 5\"," +
                "\"gender\": \"male\"," +
                "\"profile_picture\": \"profile-picture\\/99\\/9l\\/li\\/1453075000449_872761775.jpg\"," +
                "\"stats\": {" +
                "\"number_of_pool_journeys\": 11," +
                "\"number_of_journeys\": 40" +
                "}," +
                "\"rating\": 1," +
                "\"flags\": {" +
                "\"is_facebook_linked\": false" +
                "}" +
                "}," +
                "\"payment_id\": \"56c7135d10a47ef4567b3b7c\"," +
                "\"invitation_status\": \"initiator\"," +
                "\"phone_number\": \"+447700900123\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b8\"," +
                "\"mutual_friends\": {" +
                "\"total_number\": 0," +
                "\"items\": []" +
                "}" +
                "}" +
                "]," +
                "\"estimated\": {" +
                "\"classic\": {" +
                "\"distance\": {" +
                "\"total\": 17890" +
                "}," +
                "\"duration\": {" +
                "\"total\": 1087" +
                "}," +
                "\"price_range\": {" +
                "\"lower\": 3944," +
                "\"upper\": 4684" +
                "}," +
                "\"pickup_eta\": 89" +
                "}," +
                "\"pool\": {" +
                "\"savings\": {" +
                "\"percentage\": 40" +
                "}," +
                "\"distance\": {" +
                "\"total\": 17890," +
                "\"shared\": 17890" +
                "}," +
                "\"duration\": {" +
                "\"total\": 1087" +
                "}," +
                "\"pickup_eta\": 89," +
                "\"strategy\": \"1212\"," +
                "\"route_string\": \"TRS\"" +
                "}" +
                "}," +
                "\"dropoff\": {" +
                "\"address\": \"Hatfield, Hertfordshire, UK\"," +
                "\"location\": {" +
                "\"latitude\": 51.763366," +
                "\"longitude\": -0.22309" +
                "}" +
                "}," +
                "\"pickup\": {" +
                "\"address\": \"Stevenage, Hertfordshire, UK\"," +
                "\"location\": {" +
                "\"latitude\": 51.903761," +
                "\"longitude\": -0.196612" +
                "}" +
                "}," +
                "\"options\": {" +
                "\"post_to_facebook\": false," +
                "\"quiet_ride\": false," +
                "\"has_luggage\": false," +
                "\"women_only\": false" +
                "}" +
                "}," +
                "{" +
                "\"state\": \"waiting\"," +
                "\"created\": \"2016-05-25T15:19:55.360Z\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b3\"," +
                "\"state_transitions\": [" +
                "{" +
                "\"state\": \"waiting\"," +
                "\"date\": \"2016-05-25T15:19:55.360Z\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b4\"" +
                "}" +
                "]," +
                "\"passengers\": [" +
                "{" +
                "\"passenger\": {" +
                "\"_id\": \"5645bac81439193b6899c0e3\"," +
                "\"first_name\": \"Passenger 12\"," +
                "\"stats\": {" +
                "\"number_of_pool_journeys\": 1," +
                "\"number_of_journeys\": 3" +
                "}," +
                "\"rating\": 0.6621621621621622," +
                "\"flags\": {" +
                "\"is_facebook_linked\": false" +
                "}" +
                "}," +
                "\"payment_id\": \"56cb1a96811968d9559383fd\"," +
                "\"invitation_status\": \"initiator\"," +
                "\"phone_number\": \"+4412345678899\"," +
                "\"_id\": \"5745c29bb73d2fe6458764b5\"," +
                "\"mutual_friends\": {" +
                "\"total_number\": 0," +
                "\"items\": []" +
                "}" +
                "}" +
                "]," +
                "\"estimated\": {" +
                "\"classic\": {" +
                "\"distance\": {" +
                "\"total\": 17890" +
                "}," +
                "\"duration\": {" +
                "\"total\": 1087" +
                "}," +
                "\"price_range\": {" +
                "\"lower\": 3944," +
                "\"upper\": 4684" +
                "}," +
                "\"pickup_eta\": 89" +
                "}," +
                "\"pool\": {" +
                "\"savings\": {" +
                "\"percentage\": 40" +
                "}," +
                "\"distance\": {" +
                "\"total\": 17890," +
                "\"shared\": 17890" +
                "}," +
                "\"duration\": {" +
                "\"total\": 1087" +
                "}," +
                "\"pickup_eta\": 89," +
                "\"strategy\": \"2121\"," +
                "\"route_string\": \"RSQ\"" +
                "}" +
                "}," +
                "\"dropoff\": {" +
                "\"address\": \"Hatfield, Hertfordshire, UK\"," +
                "\"location\": {" +
                "\"latitude\": 51.763366," +
                "\"longitude\": -0.22309" +
                "}" +
                "}," +
                "\"pickup\": {" +
                "\"address\": \"Stevenage, Hertfordshire, UK\"," +
                "\"location\": {" +
                "\"latitude\": 51.903761," +
                "\"longitude\": -0.196612" +
                "}" +
                "}," +
                "\"options\": {" +
                "\"post_to_facebook\": false," +
                "\"quiet_ride\": true," +
                "\"has_luggage\": true," +
                "\"women_only\": false" +
                "}" +
                "}" +
                "]" +
                "}" +
                "}",
                DriverLookUpCreatedPush.Parameters::class.java)
}
