package event

/**
 * Carries no data; posting an instance of this type is the signal.
 */
class ChooseAgainEvent
