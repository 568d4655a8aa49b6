/*
 * An empty marker posted on EventBus when a payment is cancelled.
 */
package r4

class PayCancelEvent
