package io.lanrerel.driver.model.dao

import com.google.gson.reflect.TypeToken
import io.lanrerel.driver.model.model.config.AppConfig as ApplicationConfig
import java.lang.reflect.Type

/**
 * Keeps one ApplicationConfig; the instance is held in memory after the first read so later reads
 * skip the database.
 */
class ApplicationConfigDAO : BaseDAO<ApplicationConfig>("application_config") {

    override fun getObjectType(): Type {
            return object : TypeToken<ApplicationConfig>() {

            }.type
        }

    private var applicationConfig: ApplicationConfig? = null

    override fun isSingletonDAO(): Boolean = true

    /**
     * A null config counts as invalid rather than throwing.
     */
    override fun isValidObject(config: ApplicationConfig?): Boolean {
        return config?.isValid ?: false
    }

    @Synchronized
    override fun save(item: ApplicationConfig) {
        // The cache is updated before the write so readers see the new value even if the store
        // call fails.
        applicationConfig = item
        super.save(item)
    }

    @Synchronized
    override fun delete(item: ApplicationConfig) {
        applicationConfig = null
        super.delete(item)
    }

    // Returns the cached config, loading it or creating and storing a default one on first access
    @Synchronized
    private fun iGetApplicationConfig(): ApplicationConfig {
        var config = applicationConfig
        if (config == null) {
            // Cache miss: try the stored singleton first; only when none exists is a default built
            // and persisted.
            config = singletonInstance
            if (config == null) {
                config = ApplicationConfig()
                save(config)
            }
            applicationConfig = config
        }
        return config
    }

    companion object {
        val instance = ApplicationConfigDAO()
        val applicationConfig: ApplicationConfig
            get() = instance.iGetApplicationConfig()
    }
}
