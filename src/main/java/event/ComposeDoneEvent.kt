package event

/**
 * Carries no data; its type alone marks that composing finished.
 */
class ComposeDoneEvent
