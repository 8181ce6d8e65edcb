package io.lanrerel.driver.model.dao

import com.google.gson.reflect.TypeToken
import io.lanrerel.driver.model.model.config.AppConfig
import java.lang.reflect.Type

/**
 * Keeps one AppConfig; the instance is held in memory after the first read so later reads
 * skip the database.
 */
class ApplicationConfigDAO : BaseDAO<AppConfig>("application_config") {

    override fun getObjectType(): Type {
            return object : TypeToken<AppConfig>() {

            }.type
        }

    private var applicationConfig: AppConfig? = null

    override fun isSingletonDAO(): Boolean = true

    /**
     * A null config counts as invalid rather than throwing.
     */
    override fun isValidObject(config: AppConfig?): Boolean {
        return config?.isValid ?: false
    }

    @Synchronized
    override fun save(item: AppConfig) {
        // The cache is updated before the write so readers see the new value even if the store
        // call fails.
        applicationConfig = item
        super.save(item)
    }

    @Synchronized
    override fun delete(item: AppConfig) {
        applicationConfig = null
        super.delete(item)
    }

    // Returns the cached config, loading it or creating and storing a default one on first access
    @Synchronized
    private fun iGetApplicationConfig(): AppConfig {
        var config = applicationConfig
        if (config == null) {
            // Cache miss: try the stored singleton first; only when none exists is a default built
            // and persisted.
            config = singletonInstance
            if (config == null) {
                config = AppConfig()
                save(config)
            }
            applicationConfig = config
        }
        return config
    }

    companion object {
        val instance = ApplicationConfigDAO()
        val applicationConfig: AppConfig
            get() = instance.iGetApplicationConfig()
    }
}
