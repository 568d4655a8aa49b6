package platform

/** Why a material could not be had. */
enum class PlatformError { NETWORK_ERROR, FILE_ERROR }
