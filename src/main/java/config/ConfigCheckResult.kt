/*
 * Carries the version string returned by a configuration check.
 */
package config

data class ConfigCheckResult(val version: String)
