package events

/**
 * Carries no data; its type alone signals the account cancellation.
 */
class CancelAccountEvent
