package event

/**
 * Carries no data; its type alone is the finish signal.
 */
class FinishEvent
