/*
 * Couchbase data access bound to the database named "splyt-driver".
 */
package io.lanrerel.driver.app

import android.content.Context
import com.zalretro.common.database.CouchbaseDao

class SplytDatabaseHelper(context: Context) : CouchbaseDao(context, "splyt-driver") {
}
